/*
 * Carries one controller key going down or up between processes as a Parcelable. The event time,
 * controller id, key code and action are written to a Parcel in a fixed order, and CREATOR reads
 * them back in that same order into a new instance. Key codes and actions reuse Android's view
 * constants, so they compare directly with android.view.KeyEvent values.
 */
package com.vallerel.controller;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A key of a controller going down or up. Key codes and actions have Android's values.
 */
public class KeyEvent implements Parcelable {
	/**
	 * Android's ACTION_DOWN is 0 and ACTION_UP is 1, the same numbers the service's 'K' reports
	 * carry, so actions pass through without translation.
	 */
	public static final int ACTION_DOWN = android.view.KeyEvent.ACTION_DOWN;
	public static final int ACTION_UP = android.view.KeyEvent.ACTION_UP;

	public static final int KEYCODE_DPAD_UP = android.view.KeyEvent.KEYCODE_DPAD_UP;
	public static final int KEYCODE_DPAD_DOWN = android.view.KeyEvent.KEYCODE_DPAD_DOWN;
	public static final int KEYCODE_DPAD_LEFT = android.view.KeyEvent.KEYCODE_DPAD_LEFT;
	public static final int KEYCODE_DPAD_RIGHT = android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
	public static final int KEYCODE_BUTTON_A = android.view.KeyEvent.KEYCODE_BUTTON_A;
	public static final int KEYCODE_BUTTON_B = android.view.KeyEvent.KEYCODE_BUTTON_B;
	public static final int KEYCODE_BUTTON_L1 = android.view.KeyEvent.KEYCODE_BUTTON_L1;
	public static final int KEYCODE_BUTTON_R1 = android.view.KeyEvent.KEYCODE_BUTTON_R1;
	public static final int KEYCODE_BUTTON_L2 = android.view.KeyEvent.KEYCODE_BUTTON_L2;
	public static final int KEYCODE_BUTTON_R2 = android.view.KeyEvent.KEYCODE_BUTTON_R2;
	public static final int KEYCODE_BUTTON_START = android.view.KeyEvent.KEYCODE_BUTTON_START;
	public static final int KEYCODE_BUTTON_SELECT = android.view.KeyEvent.KEYCODE_BUTTON_SELECT;

	final long mEventTime;
	final int mControllerId;
	final int mKeyCode;
	final int mAction;

	public KeyEvent(long eventTime, int controllerId, int keyCode, int action) {
		mEventTime = eventTime;
		mControllerId = controllerId;
		mKeyCode = keyCode;
		mAction = action;
	}

	public int getControllerId() {
		return mControllerId;
	}

	public int getKeyCode() {
		return mKeyCode;
	}

	public int getAction() {
		return mAction;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// This write order, one long then three ints, is the parcel format; createFromParcel must
		// read in exactly this order or the fields shift into each other.
		out.writeLong(mEventTime);
		out.writeInt(mControllerId);
		out.writeInt(mKeyCode);
		out.writeInt(mAction);
	}

	public static final Parcelable.Creator<KeyEvent> CREATOR = new Parcelable.Creator<KeyEvent>() {
		@Override
		public KeyEvent createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the reads land in eventTime,
			// controllerId, keyCode and action in the order writeToParcel wrote them.
			return new KeyEvent(in.readLong(), in.readInt(), in.readInt(), in.readInt());
		}

		@Override
		public KeyEvent[] newArray(int size) {
			return new KeyEvent[size];
		}
	};
}

/*
 * Carries one change of a controller's state between processes as a Parcelable, with the same
 * fixed field order as KeyEvent: event time, controller id, state, action.
 */
package com.vallerel.controller;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A state of a controller changing: state 1 is the connection (action 0 disconnected, 1
 * connected), state 2 is the power low flag (0 or 1).
 */
public class StateEvent implements Parcelable {
	final long mEventTime;
	final int mControllerId;
	final int mState;
	final int mAction;

	public StateEvent(long eventTime, int controllerId, int state, int action) {
		mEventTime = eventTime;
		mControllerId = controllerId;
		mState = state;
		mAction = action;
	}

	public int getControllerId() {
		return mControllerId;
	}

	public int getState() {
		return mState;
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
		// createFromParcel passes its reads in argument order, so state must be written before
		// action; swapping either side swaps their meaning, and a disconnect (state 1, action 0)
		// would read back as state 0, action 1.
		out.writeLong(mEventTime);
		out.writeInt(mControllerId);
		out.writeInt(mState);
		out.writeInt(mAction);
	}

	public static final Parcelable.Creator<StateEvent> CREATOR = new Parcelable.Creator<StateEvent>() {
		@Override
		public StateEvent createFromParcel(Parcel in) {
			return new StateEvent(in.readLong(), in.readInt(), in.readInt(), in.readInt());
		}

		@Override
		public StateEvent[] newArray(int size) {
			return new StateEvent[size];
		}
	};
}

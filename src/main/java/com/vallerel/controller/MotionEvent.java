package com.vallerel.controller;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The axes of a controller that moved, each key with its value, plus the precision values the
 * controller sent with them. Axis ids have Android's values.
 */
public class MotionEvent implements Parcelable {
	public static final int AXIS_X = android.view.MotionEvent.AXIS_X;
	public static final int AXIS_Y = android.view.MotionEvent.AXIS_Y;

	final long mEventTime;
	final int mControllerId;
	final int[] mAxisKeys;
	final float[] mAxisValues;
	final int[] mPrecisionKeys;
	final float[] mPrecisionValues;

	public MotionEvent(long eventTime, int controllerId, int[] axisKeys, float[] axisValues,
			int[] precisionKeys, float[] precisionValues) {
		mEventTime = eventTime;
		mControllerId = controllerId;
		mAxisKeys = axisKeys;
		mAxisValues = axisValues;
		mPrecisionKeys = precisionKeys;
		mPrecisionValues = precisionValues;
	}

	public int getControllerId() {
		return mControllerId;
	}

	/* The value of the axis, 0 when the event does not carry it. */
	public float getAxisValue(int axis) {
		for (int i = 0; i < mAxisKeys.length; i++) {
			if (mAxisKeys[i] == axis)
				return mAxisValues[i];
		}
		return 0.0f;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(mEventTime);
		out.writeInt(mControllerId);
		out.writeIntArray(mAxisKeys);
		out.writeFloatArray(mAxisValues);
		out.writeIntArray(mPrecisionKeys);
		out.writeFloatArray(mPrecisionValues);
	}

	public static final Parcelable.Creator<MotionEvent> CREATOR = new Parcelable.Creator<MotionEvent>() {
		@Override
		public MotionEvent createFromParcel(Parcel in) {
			return new MotionEvent(in.readLong(), in.readInt(), in.createIntArray(),
					in.createFloatArray(), in.createIntArray(), in.createFloatArray());
		}

		@Override
		public MotionEvent[] newArray(int size) {
			return new MotionEvent[size];
		}
	};
}

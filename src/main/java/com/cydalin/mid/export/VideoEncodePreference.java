/*
 * Carries an export's video settings (width, height, frame rate, key frame interval, an enabled
 * flag and a codec string) and passes them between Android components as a Parcelable. The setters
 * store values as given, with no range checks. The Parcel constructor must read in exactly the
 * order writeToParcel writes, because four values of mixed types come before the flag and codec
 * and any mismatch shifts every later read.
 */
package com.cydalin.mid.export;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The video settings of an export: size, frame rate, key frame interval (used as the bit rate) and
 * codec.
 */
public class VideoEncodePreference implements Parcelable {
    private int mWidth;
    private int mHeight;
    private double mFrameRate;
    private int mKeyFrameInteval;
    private boolean mEnabled;
    private String mDecoderFourcc;

    public int getmWidth() {
        return mWidth;
    }

    public void setmWidth(int width) {
        mWidth = width;
    }

    public int getmHeight() {
        return mHeight;
    }

    public void setmHeight(int height) {
        mHeight = height;
    }

    public double getmFrameRate() {
        return mFrameRate;
    }

    public void setmFrameRate(double frameRate) {
        mFrameRate = frameRate;
    }

    public int getmKeyFrameInteval() {
        return mKeyFrameInteval;
    }

    public void setmKeyFrameInteval(int interval) {
        mKeyFrameInteval = interval;
    }

    public boolean ismEnabled() {
        return mEnabled;
    }

    public void setmEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public String getDecoderFourcc() {
        return mDecoderFourcc;
    }

    public void setDecoderFourcc(String fourcc) {
        mDecoderFourcc = fourcc;
    }

    public VideoEncodePreference() {
    }

    protected VideoEncodePreference(Parcel in) {
        mWidth = in.readInt();
        mHeight = in.readInt();
        // The frame rate is written and read as a double; reading it with readInt would misalign
        // everything after it.
        mFrameRate = in.readDouble();
        mKeyFrameInteval = in.readInt();
        // Enabled travels as 1 or 0, and any nonzero int reads back as true.
        mEnabled = in.readInt() != 0;
        mDecoderFourcc = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeDouble(mFrameRate);
        dest.writeInt(mKeyFrameInteval);
        dest.writeInt(mEnabled ? 1 : 0);
        dest.writeString(mDecoderFourcc);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild a preference from a parcel and create typed arrays of it.
     */
    public static final Creator<VideoEncodePreference> CREATOR = new Creator<VideoEncodePreference>() {
        @Override
        public VideoEncodePreference createFromParcel(Parcel in) {
            return new VideoEncodePreference(in);
        }

        @Override
        public VideoEncodePreference[] newArray(int size) {
            return new VideoEncodePreference[size];
        }
    };
}

/*
 * Carries an export's audio settings (channel count, sample rate, an enabled flag and a codec
 * string) and passes them between Android components as a Parcelable. The setters store values
 * without any checks. The Parcel constructor reads the fields back in exactly the order
 * writeToParcel writes them, which is what lets a preference survive the trip.
 */
package com.cydalin.mid.export;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The audio settings of an export: channels, sample rate and codec.
 */
public class AudioEncodePreference implements Parcelable {
    private int mChannels;
    private int mSampleRete;
    private boolean mEnabled;
    private String mDecoderFourcc;

    public int getmChannels() {
        return mChannels;
    }

    public void setmChannels(int channels) {
        mChannels = channels;
    }

    public int getmSampleRete() {
        return mSampleRete;
    }

    public void setmSampleRete(int sampleRate) {
        mSampleRete = sampleRate;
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

    public AudioEncodePreference() {
    }

    /**
     * Reads must follow writeToParcel's order exactly: channels, sample rate, enabled, codec; a
     * new field has to go in at the same place on both sides.
     */
    protected AudioEncodePreference(Parcel in) {
        mChannels = in.readInt();
        mSampleRete = in.readInt();
        // The flag travels as an int, 1 for true and 0 for false; any nonzero value reads back as
        // true.
        mEnabled = in.readInt() != 0;
        mDecoderFourcc = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mChannels);
        dest.writeInt(mSampleRete);
        dest.writeInt(mEnabled ? 1 : 0);
        dest.writeString(mDecoderFourcc);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AudioEncodePreference> CREATOR = new Creator<AudioEncodePreference>() {
        @Override
        public AudioEncodePreference createFromParcel(Parcel in) {
            return new AudioEncodePreference(in);
        }

        @Override
        public AudioEncodePreference[] newArray(int size) {
            return new AudioEncodePreference[size];
        }
    };
}

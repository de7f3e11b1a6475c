/*
 * Mutable pair of frame indexes whose ends are both inclusive, so its length is end - start + 1.
 * It copies itself, round-trips through JSON under "mStart" and "mEnd", and compares and hashes by
 * both ends. length() and getLength() return the same value.
 */
package com.cydalin.mid.base;

import com.cydalin.mid.project.IDataSerializer;

import org.json.JSONObject;

/**
 * A range of frames; both ends are inclusive, so (0, 9) spans 10 frames.
 */
public class TimeRange implements ICopying<TimeRange>, IDataSerializer {
    public long mStart;
    public long mEnd;

    public TimeRange() {
    }

    public TimeRange(long start, long end) {
        mStart = start;
        mEnd = end;
    }

    public long getStart() {
        return mStart;
    }

    public void setStart(long start) {
        mStart = start;
    }

    public long getEnd() {
        return mEnd;
    }

    public void setEnd(long end) {
        mEnd = end;
    }

    public long getLength() {
        // (5, 5) is 1 frame; (5, 4) gives 0 and smaller ends give negative lengths, since nothing
        // here checks the order of the ends.
        return mEnd - mStart + 1;
    }

    @Override
    public TimeRange copy() {
        return new TimeRange(mStart, mEnd);
    }

    @Override
    public JSONObject toSerializer() {
        JSONObject json = new JSONObject();
        try {
            json.put("mStart", mStart);
            json.put("mEnd", mEnd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void deSerializer(JSONObject json) {
        if (json == null) return;
        // Missing keys read as 0, so an empty object gives (0, 0), a one-frame range.
        mStart = json.optLong("mStart");
        mEnd = json.optLong("mEnd");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TimeRange)) return false;
        TimeRange that = (TimeRange) o;
        return mStart == that.mStart && mEnd == that.mEnd;
    }

    @Override
    public int hashCode() {
        // Computed as 31 * start + end and cast to int; (0, 9) hashes to 9 and (1, 0) hashes to
        // 31.
        return (int) (31 * mStart + mEnd);
    }

    @Override
    public String toString() {
        return "TimeRange{" + mStart + ", " + mEnd + "}";
    }

    public long length() {
        return getLength();
    }
}

/*
 * Holds the delays and animator lists for text animation at five levels (background, word,
 * alphabet, line, whole), mapped from JSON keys through Gson annotations, and carries them across
 * a Parcel. The private Parcel constructor and writeToParcel must read and write the same values
 * in the same order. That order is five longs, then one int, then five lists. Each list is
 * preceded by a presence flag and an element count.
 */
package com.calnonex.text.component.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Every property has a zero or null default, so an instance can be built with no arguments. A null
 * list is kept apart from an empty list when it crosses a Parcel.
 */
data class TextAnimators(
    @SerializedName("background_delay")
    val backgroundDelay: Long = 0,
    @SerializedName("word_delay")
    val wordDelay: Long = 0,
    @SerializedName("alphabet_delay")
    val alphabetDelay: Long = 0,
    @SerializedName("line_delay")
    val lineDelay: Long = 0,
    @SerializedName("whole_delay")
    val wholeDelay: Long = 0,
    @SerializedName("shuffle_chars_delays")
    val shuffleCharsDelays: Int = 0,
    @SerializedName("alphabet_animators")
    val alphaAnimators: List<TextAnimatorInfo>? = null,
    @SerializedName("whole_animators")
    val wholeAnimators: List<TextAnimatorInfo>? = null,
    @SerializedName("line_animators")
    val lineAnimators: List<TextAnimatorInfo>? = null,
    @SerializedName("word_animators")
    val wordAnimators: List<TextAnimatorInfo>? = null,
    @SerializedName("background_animators")
    val backgroundAnimators: List<TextAnimatorInfo>? = null,
) : Parcelable {

    /**
     * Arguments are positional. The five longs fill backgroundDelay, wordDelay, alphabetDelay,
     * lineDelay and wholeDelay in that order, and the int fills shuffleCharsDelays.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readInt(),
        if (parcel.readInt() == 0) null else {
            // Only reached when the flag was non-zero, so a count follows. For example, a
            // two-element list is read as 1, 2, then two TextAnimatorInfo records.
            val n = parcel.readInt()
            val list = ArrayList<TextAnimatorInfo>(n)
            repeat(n) {
                // Each element must consume exactly what TextAnimatorInfo.writeToParcel produced,
                // or every later field is read misaligned.
                list.add(TextAnimatorInfo.CREATOR.createFromParcel(parcel))
            }
            list
        },
        if (parcel.readInt() == 0) null else {
            val n = parcel.readInt()
            val list = ArrayList<TextAnimatorInfo>(n)
            repeat(n) {
                list.add(TextAnimatorInfo.CREATOR.createFromParcel(parcel))
            }
            list
        },
        if (parcel.readInt() == 0) null else {
            val n = parcel.readInt()
            val list = ArrayList<TextAnimatorInfo>(n)
            repeat(n) {
                list.add(TextAnimatorInfo.CREATOR.createFromParcel(parcel))
            }
            list
        },
        if (parcel.readInt() == 0) null else {
            val n = parcel.readInt()
            val list = ArrayList<TextAnimatorInfo>(n)
            repeat(n) {
                list.add(TextAnimatorInfo.CREATOR.createFromParcel(parcel))
            }
            list
        },
        if (parcel.readInt() == 0) null else {
            val n = parcel.readInt()
            val list = ArrayList<TextAnimatorInfo>(n)
            repeat(n) {
                list.add(TextAnimatorInfo.CREATOR.createFromParcel(parcel))
            }
            list
        })

    /**
     * The list order here (alphabet, whole, line, word, background) differs from the delay order
     * but must stay identical to the constructor's.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(backgroundDelay)
        out.writeLong(wordDelay)
        out.writeLong(alphabetDelay)
        out.writeLong(lineDelay)
        out.writeLong(wholeDelay)
        out.writeInt(shuffleCharsDelays)
        // A null list writes a single 0. An empty list writes 1 then 0 and is read back as an
        // empty list, not null.
        alphaAnimators.let {
            if (it == null) out.writeInt(0)
            else {
                out.writeInt(1)
                out.writeInt(it.size)
                it.forEach { info -> info.writeToParcel(out, flags) }
            }
        }
        wholeAnimators.let {
            if (it == null) out.writeInt(0)
            else {
                out.writeInt(1)
                out.writeInt(it.size)
                it.forEach { info -> info.writeToParcel(out, flags) }
            }
        }
        lineAnimators.let {
            if (it == null) out.writeInt(0)
            else {
                out.writeInt(1)
                out.writeInt(it.size)
                it.forEach { info -> info.writeToParcel(out, flags) }
            }
        }
        wordAnimators.let {
            if (it == null) out.writeInt(0)
            else {
                out.writeInt(1)
                out.writeInt(it.size)
                it.forEach { info -> info.writeToParcel(out, flags) }
            }
        }
        backgroundAnimators.let {
            if (it == null) out.writeInt(0)
            else {
                out.writeInt(1)
                out.writeInt(it.size)
                it.forEach { info -> info.writeToParcel(out, flags) }
            }
        }
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android looks up to
     * rebuild this type.
     */
    companion object CREATOR : Parcelable.Creator<TextAnimators> {
        override fun createFromParcel(parcel: Parcel): TextAnimators {
            return TextAnimators(parcel)
        }

        override fun newArray(size: Int): Array<TextAnimators?> {
            return arrayOfNulls(size)
        }
    }
}

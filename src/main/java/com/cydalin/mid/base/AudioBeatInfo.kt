/*
 * Stores beat time lists in an Int-keyed map whose slots are the KEY_BEAT_* constants, converts
 * them to and from JSON, deep-copies them and compares them ignoring list order. toSerializer
 * writes each key as a decimal string inside a "data" object, and deSerializer reads that shape
 * back, turning keys into Ints and numbers into Floats. Instances are mutable, and copy returns
 * lists that are not shared with the source.
 */
package com.cydalin.mid.base

import com.cydalin.mid.project.IDataSerializer
import org.json.JSONArray
import org.json.JSONObject
import java.util.Objects

/**
 * data: Key0 KEY_BEAT_FOREHAND的参数
        Key1 KEY_BEAT_BACKHAND的参数
        Key2 用户自定义的KEY_BEAT_USER，
        Key3 保存原正手鼓点
 */
class AudioBeatInfo : ICopying<AudioBeatInfo>, IDataSerializer {
    companion object {
        const val KEY_BEAT_FOREHAND = 0
        const val KEY_BEAT_BACKHAND = 1
        const val KEY_BEAT_USER = 2
        const val KEY_BEAT_FOREHAND_COPY = 3

        const val TYPE_BEAT_1 = 0x00
        const val TYPE_BEAT_2 = 0x01
    }

    var data: HashMap<Int, MutableList<Float>> = HashMap()

    /**
     * Two null lists are equal and one null is not; otherwise sizes must match and each element of
     * daList must occur somewhere in la, so [1.0, 2.0] and [2.0, 1.0] compare equal.
     */
    private fun compareList(daList: MutableList<Float>?, la: MutableList<Float>?): Boolean {
        if (daList == null || la == null) {
            return daList == null && la == null
        }
        if (daList.size != la.size) {
            return false
        }
        for (n in daList.indices) {
            if (!la.contains(daList[n])) {
                return false
            }
        }
        return true
    }


    /**
     * Entries are merged into the current map rather than replacing it, so keys absent from the
     * JSON keep their old lists; a null json, a non-array value or a non-numeric key throws.
     */
    override fun deSerializer(json: JSONObject?) {
        val scale = json!!.optJSONObject("data")
        if (scale != null && scale.length() > 0) {
            var iterator = scale.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                val array = scale[key] as JSONArray

                val daList = mutableListOf<Float>()

                if (array.length() > 0) {
                    for (i in 0 until array.length()) {
                        daList.add(array.getDouble(i).toFloat())
                    }
                }

                data[key.toInt()] = daList
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as AudioBeatInfo

        val map = other.data

        // Both maps must hold the same number of keys, so together with the loop below the key
        // sets match.
        if (map.size != data.size) {
            return false
        }

        for (daLa in map) {
            if (!data.containsKey(daLa.key)) {
                return false
            }
            if (!compareList(data[daLa.key], daLa.value)) {
                return false
            }
        }
        return true
    }

    /**
     * Hashes only the keys and list sizes, since equals ignores list order.
     */
    override fun hashCode(): Int {
        return Objects.hash(data.mapValues { it.value.size })
    }

    fun isEmpty(): Boolean {
        return data.isEmpty()
    }

    /**
     * Only the forehand slot decides this; a list under KEY_BEAT_FOREHAND_COPY or any other key
     * does not count.
     */
    fun isOpenAutoBeat(): Boolean {
        val d = data[KEY_BEAT_FOREHAND]
        if (d == null || d.isEmpty()) return false
        return true
    }

    /**
     * An empty map yields {} with no "data" key, which deSerializer treats as nothing to load; {0:
     * [0.5]} yields {"data":{"0":[0.5]}}. Any exception is printed and the object built so far is
     * returned.
     */
    override fun toSerializer(): JSONObject {
        val beatObj = JSONObject()
        try {
            if (data.isNotEmpty()) {
                val daObj = JSONObject()
                for (daDa in data) {
                    val dArr = JSONArray()
                    if (daDa.value.isNotEmpty()) {
                        for (i in 0..daDa.value.lastIndex) {
                            // Float widens to Double here, so a value like 0.1f is written as
                            // 0.10000000149011612.
                            dArr.put(daDa.value[i].toDouble())
                        }
                    }
                    daObj.put(daDa.key.toString(), dArr)
                }
                beatObj.put("data", daObj)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return beatObj
    }

    /**
     * Every key is kept, including keys with empty lists, and each list is a fresh copy so later
     * edits on either object don't reach the other.
     */
    override fun copy(): AudioBeatInfo {
        val da = AudioBeatInfo()
        val daMap = HashMap<Int, MutableList<Float>>()
        for (key in data.keys) {
            val daData = mutableListOf<Float>()
            val curData = data[key]
            if (curData != null && curData.isNotEmpty()) {
                daData.addAll(curData)
            }
            daMap[key] = daData
        }
        da.data = daMap
        return da
    }

}

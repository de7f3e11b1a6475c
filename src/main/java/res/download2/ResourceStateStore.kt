/*
 * Stores one ResourceState per resource name as JSON in shared preferences, under the key
 * "resource_download_state" followed by the name. There is one shared instance, held in a nested
 * object that the JVM initializes on first use. Both public methods are synchronized on that
 * instance, so a read and a write never interleave.
 */
package res.download2

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.calnonex.component.base.component.res.ResourceState
import com.calnonex.component.base.utils.SharedPreferencesUtil

class ResourceStateStore private constructor() {
    private object SingletonHolder {
        private val instance = ResourceStateStore()

        fun getInstance() = instance
    }

    @Synchronized
    fun getResourceState(context: Context?, resName: String): ResourceState? {
        // A missing key yields the empty default, which is reported as null instead of being
        // parsed.
        val json = getString(context, "resource_download_state" + resName, "")
        return if (TextUtils.isEmpty(json)) {
            null
        } else Gson().fromJson(json, ResourceState::class.java)
    }

    private fun getString(context: Context?, key: String, defaultValue: String): String {
        return SharedPreferencesUtil.get(context, key, defaultValue) as String
    }

    private fun putString(context: Context?, key: String, value: String) {
        SharedPreferencesUtil.put(context, key, value)
    }

    companion object {
        fun getInstance() = SingletonHolder.getInstance()
    }

    @Synchronized
    fun saveResourceState(context: Context?, resourceState: ResourceState) {
        val json = Gson().toJson(resourceState, ResourceState::class.java)
        // The key comes from the state's own resName, so a later save for the same name overwrites
        // the earlier one, and getResourceState finds it only with that exact name.
        putString(context, "resource_download_state" + resourceState.resName, json)
    }
}

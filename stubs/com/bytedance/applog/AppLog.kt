// Stand-in for the analytics service, which no registry serves: a small working replacement with
// the members the app calls. init records the config; each event is written to logcat, tag AppLog,
// as "event {params as JSON}".
package com.bytedance.applog

import android.content.Context
import android.util.Log
import org.json.JSONObject

class InitConfig(val appId: String, val channel: String) {
    // The service's region and play-time tracking: this replacement sends nothing, so both are moot.
    fun setUriConfig(uriConfig: Int) {
    }

    fun setEnablePlay(enable: Boolean) {
    }
}

object AppLog {
    var config: InitConfig? = null
        private set

    // The service's own debug log; events are written to logcat either way.
    @JvmStatic
    fun setEnableLog(enable: Boolean) {
    }

    @JvmStatic
    fun init(context: Context, config: InitConfig) {
        this.config = config
    }

    @JvmStatic
    fun onEventV3(event: String, params: JSONObject = JSONObject()) {
        Log.i("AppLog", "$event $params")
    }
}

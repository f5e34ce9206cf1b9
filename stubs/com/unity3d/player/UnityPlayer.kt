// Stand-in for the Unity engine, which can't run here: the engine would hand the message to the
// scene's object; this writes it to logcat, tag Unity, as gameObject.method(message).
package com.unity3d.player

import android.util.Log

object UnityPlayer {
    @JvmStatic
    fun UnitySendMessage(gameObject: String, method: String, message: String) {
        Log.i("Unity", "$gameObject.$method($message)")
    }
}

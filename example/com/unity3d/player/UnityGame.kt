// The start: Android launches the app and answers the permission dialog, then Unity calls the
// activity's public methods by name, one for each "method arg ..." in the system property calls
// (split on ';'). Logcat goes to stdout.
package com.unity3d.player

import android.content.pm.PackageManager
import java.lang.reflect.InvocationTargetException
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class UnityGame {
    @Test
    fun play() {
        ShadowLog.stream = System.out
        // setup() runs the activity through create, start and resume, so the permission request it
        // makes on startup is already recorded when the next line reads it.
        val activity = Robolectric.buildActivity(AdContainerActivity::class.java).setup().get()
        val request = shadowOf(activity).lastRequestedPermission
        // Permissions are granted on the application's shadow first, so later permission checks
        // agree with the granted answer delivered below.
        shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        val granted = IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted)

        // For example, -Dcalls="showAd Revive; reportDrawPlaneGuide 3" gives ["showAd","Revive"]
        // and ["reportDrawPlaneGuide","3"]; an unset property, or a trailing ';', gives a call
        // whose name is empty.
        for (call in System.getProperty("calls", "").split(';').map { it.trim().split(' ') }) {
            if (call[0].isEmpty()) continue
            try {
                // The method is matched by name and argument count only, and the first match wins;
                // when nothing matches, first throws NoSuchElementException, which the catch
                // prints.
                val method = activity.javaClass.methods.first { it.name == call[0] && it.parameterCount == call.size - 1 }
                val args = method.parameterTypes.mapIndexed { i, type ->
                    when (type) {
                        // Only Int and Long parameters are converted from the word; any other
                        // parameter type receives the word as a String.
                        Int::class.java -> call[i + 1].toInt()
                        Long::class.java -> call[i + 1].toLong()
                        else -> call[i + 1]
                    }
                }
                method.invoke(activity, *args.toTypedArray())
            } catch (e: Exception) {
                // An exception thrown by the game method arrives wrapped in
                // InvocationTargetException, so it is unwrapped before printing; one failing call
                // never stops the calls after it.
                println((e as? InvocationTargetException)?.targetException ?: e)
            }
        }
    }
}

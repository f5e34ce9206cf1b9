/*
 * Runs the game activity, the application and the ad handler under Robolectric and checks what
 * they do through logcat. Messages to the engine are read under tag Unity, and analytics events
 * are read under tag AppLog. Most tests drive the activity built with the stub SDK, where every ad
 * plays to the end. The show helper instead builds an AdHandler on a hand-made TTAdNative, so it
 * can script load errors, skips and early closes. JUnit makes a new instance for each test, so
 * every test starts with a freshly set-up activity.
 */
package com.unity3d.player

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.unity3d.player.ad.AdHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GameTest {
    /**
     * Building with setup() already runs onCreate, so the permission request and the five ad
     * registrations exist before any test body starts.
     */
    private val activity = Robolectric.buildActivity(AdContainerActivity::class.java).setup().get()

    /**
     * Only the message text is kept, so assertions compare the strings exactly as the stubs wrote
     * them.
     */
    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test
    fun appStartCreatesTheDeviceIdOnceAndReusesIt() {
        val app = RuntimeEnvironment.getApplication() as GameApplication
        val prefs = app.getSharedPreferences("ID", Context.MODE_PRIVATE)
        // The first start already saved the id under file "ID", key "DeviceId", and the static
        // field holds that same value.
        assertEquals(GameApplication.deviceId, prefs.getString("DeviceId", ""))
        assertEquals(36, GameApplication.deviceId.length)

        // commit() writes synchronously, so the onCreate below reads "stored"; the test shows that
        // a saved id is reused, not replaced.
        prefs.edit().putString("DeviceId", "stored").commit()
        app.onCreate()
        assertEquals("stored", GameApplication.deviceId)
    }

    @Test
    fun activityStartAsksPermissionsAndRegistersTheFiveAds() {
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(1, request.requestCode)
        assertEquals(
            listOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE),
            request.requestedPermissions.toList()
        )
        // No events are logged yet, because analytics start only once the permission answer
        // arrives, as the next test shows.
        assertEquals(emptyList<String>(), logs("AppLog"))

        val names = listOf("Revive", "SavePlane", "Dead", "RecommendPlane", "NextLevel")
        names.forEach { activity.showAd(it) }
        // Since the stub SDK always plays to the end, each name sends exactly one completion to
        // the engine, in the order shown.
        assertEquals(names.map { "AdHandler.OnAdComplete($it)" }, logs("Unity"))
    }

    @Test
    fun permissionAnswerStartsAnalyticsGrantedOrDenied() {
        val permissions = arrayOf(Manifest.permission.READ_PHONE_STATE)
        activity.onRequestPermissionsResult(1, permissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        activity.onRequestPermissionsResult(1, permissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        // A grant and a denial both log app_launch, so analytics start whatever the answer; each
        // answer starts them again, which gives two entries.
        assertEquals(listOf("app_launch {}", "app_launch {}"), logs("AppLog"))
    }

    @Test
    fun rewardAdWatchedToTheEndCompletes() {
        activity.showAd("Revive")
        assertEquals(listOf("gt_ad_show {\"position\":\"Revive\"}", "gt_ad_show_end {\"position\":\"Revive\"}"), logs("AppLog"))
        assertEquals(listOf("AdHandler.OnAdComplete(Revive)"), logs("Unity"))
    }

    @Test
    fun unregisteredNameThrows() {
        // Only names registered at startup can be shown; any other name throws instead of failing
        // quietly.
        assertThrows(IllegalArgumentException::class.java) { activity.showAd("Nope") }
    }

    @Test
    fun gameReportsLogTheirEvents() {
        activity.report("level_up")
        activity.reportAdExpose("Revive")
        activity.reportAdClick("Dead")
        activity.reportStartPlay()
        activity.reportDrawPlaneGuide(3)
        // Expects 2999 to be logged as duration 2, so the conversion truncates (rounding would
        // give 3); the other arguments pass through unchanged as score, ecTypeName and result.
        activity.reportEndPlay("gt_end_play", 2999, 10, "L1", "win")
        assertEquals(
            listOf(
                "level_up {}", "gt_ad_exposure {\"position\":\"Revive\"}", "gt_ad_button_click {\"position\":\"Dead\"}",
                "gt_start_play {}", "draw_plane_guide {\"step\":3}",
                "gt_end_play {\"duration\":2,\"score\":10,\"ecTypeName\":\"L1\",\"result\":\"win\"}"
            ),
            logs("AppLog")
        )
    }

    /** Shows [name] through an AdHandler whose ads load with [error] or play as [reward] / [full] say. */
    private fun show(
        name: String,
        error: String? = null,
        reward: TTRewardVideoAd.RewardAdInteractionListener.() -> Unit = {},
        full: TTFullScreenVideoAd.FullScreenVideoAdInteractionListener.() -> Unit = {}
    ): List<String> {
        // Answers loads synchronously: with error set, onError(1, error) is called; otherwise an
        // ad is handed over whose show runs the scripted lambda on the listener AdHandler
        // attached.
        val native = object : TTAdNative {
            override fun loadRewardVideoAd(slot: AdSlot, listener: TTAdNative.RewardVideoAdListener) =
                if (error != null) listener.onError(1, error) else listener.onRewardVideoAdLoad(object : TTRewardVideoAd {
                    // This is set when AdHandler attaches its listener; showing before that would
                    // throw UninitializedPropertyAccessException.
                    lateinit var viewer: TTRewardVideoAd.RewardAdInteractionListener
                    override fun setRewardAdInteractionListener(listener: TTRewardVideoAd.RewardAdInteractionListener) {
                        viewer = listener
                    }
                    override fun showRewardVideoAd(activity: Activity) = viewer.reward()
                })

            override fun loadFullScreenVideoAd(slot: AdSlot, listener: TTAdNative.FullScreenVideoAdListener) =
                if (error != null) listener.onError(1, error) else listener.onFullScreenVideoAdLoad(object : TTFullScreenVideoAd {
                    lateinit var viewer: TTFullScreenVideoAd.FullScreenVideoAdInteractionListener
                    override fun setFullScreenVideoAdInteractionListener(
                        listener: TTFullScreenVideoAd.FullScreenVideoAdInteractionListener
                    ) {
                        viewer = listener
                    }
                    override fun showFullScreenVideoAd(activity: Activity) = viewer.full()
                })
        }
        // Clearing the logs means the returned list holds only what this one show produced.
        ShadowLog.clear()
        // Registers Revive as a reward ad with amount 1 and Dead as a full-screen ad, on a new
        // handler separate from the activity's.
        AdHandler(native, activity).apply { reward("Revive", "code", 1); fullscreen("Dead", "code") }.showAd(name)
        // Engine messages come first, followed by any gt_ad_show_end events; the failure cases
        // expect none of the latter.
        return logs("Unity") + logs("AppLog").filter { it.startsWith("gt_ad_show_end") }
    }

    @Test
    fun rewardAdFailsOnceWhenNotVerifiedSkippedOrBroken() {
        val failed = listOf("AdHandler.OnAdFailed(Revive)")
        // Each script still ends with onAdClose after the failure signal, yet exactly one
        // OnAdFailed is expected, with no completion and no second report.
        assertEquals(failed, show("Revive", reward = { onAdShow(); onRewardVerify(false, 1, "Revive"); onAdClose() }))
        assertEquals(failed, show("Revive", reward = { onAdShow(); onSkippedVideo(); onAdClose() }))
        assertEquals(failed, show("Revive", reward = { onAdShow(); onVideoError(); onAdClose() }))
        assertEquals(failed, show("Revive", error = "no fill"))
        // The load error's message is also shown to the player as a toast.
        assertEquals("no fill", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun fullScreenAdFailsOnceWhenClosedEarlySkippedOrNotLoaded() {
        // A close that comes without onVideoComplete counts as a failed view for a full-screen ad.
        assertEquals(listOf("AdHandler.OnAdFailed(Dead)"), show("Dead", full = { onAdShow(); onAdClose() }))
        assertEquals(listOf("AdHandler.OnAdFailed(Dead)"), show("Dead", full = { onAdShow(); onSkippedVideo(); onAdClose() }))
        assertEquals(listOf("AdHandler.OnAdFailed(Dead)"), show("Dead", error = "timeout"))
        assertEquals("timeout", ShadowToast.getTextOfLatestToast())
    }
}

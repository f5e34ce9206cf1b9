/*
 * Hosts the game's ad and analytics calls: on creation it builds an ad loader from the
 * application's ad manager and registers each named reward and full-screen slot with an AdHandler,
 * then starts AppLog analytics once the permission question is settled. The public methods are
 * entry points that forward to AdHandler.showAd or send AppLog events, and the report methods
 * assume initOcean has already run.
 */
package com.unity3d.player

import android.Manifest
import android.app.Activity
import android.os.Build
import android.os.Bundle
import com.bytedance.applog.AppLog
import com.bytedance.applog.InitConfig
import com.bytedance.sdk.openadsdk.TTAdNative
import com.unity3d.player.ad.AdHandler
import org.json.JSONObject

class AdContainerActivity : Activity() {
    private lateinit var adNative: TTAdNative
    private lateinit var adHandler: AdHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // GameApplication.onCreate must have run first, since adManager and the deviceId read by
        // each slot are lateinit.
        adNative = GameApplication.adManager.createAdNative(this)
        adHandler = AdHandler(adNative, this).apply {
            this.reward("Revive", "YOUR_REWARD_CODE_ID", 1)
            this.reward("SavePlane", "YOUR_REWARD_CODE_ID", 1)

            this.fullscreen("Dead", "YOUR_FULLSCREEN_CODE_ID")
            this.fullscreen("RecommendPlane", "YOUR_FULLSCREEN_CODE_ID")
            this.fullscreen("NextLevel", "YOUR_FULLSCREEN_CODE_ID")
        }

        // On API 23 and up, analytics start only after the permission dialog answers; older
        // versions start them at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(
            arrayOf(
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ),
                1
            )
        } else {
            initOcean()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Starts analytics whatever the grant results, so a denial still initializes AppLog.
        initOcean()
    }

    private fun initOcean() {
        val config = InitConfig("YOUR_APPLOG_APP_ID", "1")
        config.setUriConfig(0)
        config.setEnablePlay(true)
        AppLog.setEnableLog(false)
        AppLog.init(this, config)
        AppLog.onEventV3("app_launch")
    }

    fun showAd(name: String) = adHandler.showAd(name)

    fun report(tag: String) = AppLog.onEventV3(tag)

    fun reportAdExpose(position: String) = AdHandler.reportAd("gt_ad_exposure", position)

    fun reportAdClick(position: String) = AdHandler.reportAd("gt_ad_button_click", position)

    fun reportStartPlay() = AppLog.onEventV3("gt_start_play")

    fun reportDrawPlaneGuide(step: Int) = AppLog.onEventV3("draw_plane_guide", JSONObject().apply {
        put("step", step)
    })

    fun reportEndPlay(event: String, time: Long, score: Int, level: String, result: String) = AppLog.onEventV3(
        event, JSONObject().apply {
            // Integer division turns milliseconds into whole seconds, so 65432 becomes 65.
            put("duration", time / 1000)
            put("score", score)
            put("ecTypeName", level)
            put("result", result)
        }
    )
}

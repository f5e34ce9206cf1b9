/*
 * Initializes the ad SDK when the process starts, keeps its manager in a static field, and loads
 * or creates a persistent device id. Both statics are lateinit, so reading them before this
 * onCreate throws.
 */
package com.unity3d.player

import android.app.Application
import android.content.Context
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdSdk
import java.util.UUID

class GameApplication : Application() {
    override fun onCreate() {
        super.onCreate()

        TTAdSdk.init(
            this,
            TTAdConfig.Builder().appId("YOUR_AD_APP_ID")
                .useTextureView(true) //使用TextureView控件播放视频
                .appName("画个飞机")
                .titleBarTheme(-1)
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                .debug(false)
                .directDownloadNetworkType(4)
                .supportMultiProcess(false)
                .build()
        )

        // Stored statically so AdContainerActivity can create ad loaders from it.
        adManager = TTAdSdk.getAdManager()
        val sharedPreferences = getSharedPreferences("ID", Context.MODE_PRIVATE)
        // A missing value falls back to the empty string, which triggers generation below.
        Companion.deviceId = sharedPreferences.getString("DeviceId", "") ?: ""
        // Generate and persist a device id on first launch
        if (Companion.deviceId.isEmpty()) {
            Companion.deviceId = UUID.randomUUID().toString()
            sharedPreferences.edit().run {
                putString("DeviceId", Companion.deviceId).apply()
            }
        }
    }

    companion object {
        /**
         * Used as the user id in every ad slot AdHandler builds.
         */
        lateinit var deviceId: String
        lateinit var adManager: TTAdManager
    }
}

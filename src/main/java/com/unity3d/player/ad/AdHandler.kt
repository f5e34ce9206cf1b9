/*
 * Keeps a list of named ad slots and plays the matching reward or full-screen video on request,
 * reporting the outcome back to Unity. Slots are registered through reward and fullscreen, which
 * build the request and append it to the list. showAd looks the name up and hands it to loadAd,
 * which switches to the UI thread and loads by type. Each load installs a listener that tracks
 * success and failure flags for that ad, and on close calls notifyComplete or notifyFailed, which
 * send OnAdComplete or OnAdFailed to the Unity object named AdHandler.
 */
package com.unity3d.player.ad

import android.app.Activity
import android.widget.Toast
import com.bytedance.applog.AppLog
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.unity3d.player.GameApplication
import com.unity3d.player.UnityPlayer
import org.json.JSONObject

class AdHandler(private val adNative: TTAdNative, internal val context: Activity) {
    private val adEnabled = true
    /**
     * Searched in insertion order, so if a name is registered twice the first entry wins.
     */
    private val ads: MutableList<AdContent> = ArrayList()

    init {
        if (!adEnabled) Toast.makeText(context, "破解版！!", Toast.LENGTH_SHORT).show()
    }

    /**
     * Throws IllegalArgumentException for a name that was never registered; otherwise loading is
     * asynchronous and the result arrives later as a Unity message.
     */
    fun showAd(name: String) {
        if (adEnabled) {
            val ad = ads.firstOrNull { it.name == name }
            if (ad == null) {
                throw IllegalArgumentException("没有对应的$name")
            } else {
                loadAd(ad)
            }
        } else {
            notifyComplete(name)
        }
    }

    /**
     * Builds a reward slot whose reward name equals the lookup name, adds it to ads and returns
     * it. The user id is read from GameApplication.deviceId when the slot is built.
     */
    fun reward(name: String, codeId: String, rewardAmount: Int) =
        AdContent(
            name, AdType.Reward,
            AdSlot.Builder()
                .setCodeId(codeId) //广告位id
                .setSupportDeepLink(true)
                .setRewardName(name) //奖励的名称
                .setRewardAmount(rewardAmount) //奖励的数量
                .setUserID(GameApplication.deviceId) //用户id
                .setOrientation(1) //设置期望视频播放的方向
                .build()
        ).apply { ads.add(this) }

    /**
     * Same as reward but without a reward name or amount; the slot is added to ads and returned.
     */
    fun fullscreen(name: String, codeId: String) =
        AdContent(
            name,
            AdType.Fullscreen,
            AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setUserID(GameApplication.deviceId) //用户id
                .setOrientation(1)
                .build()
        ).apply { ads.add(this) }

    private fun loadAd(ad: AdContent) {
        // Loading and showing run on the UI thread, so callers of showAd need not be on it.
        context.runOnUiThread {
            when (ad.type) {
                AdType.Reward -> showReward(ad)
                AdType.Fullscreen -> showFullScreen(ad)
            }
        }
    }

    private fun showReward(ad: AdContent) {
        adNative.loadRewardVideoAd(
            ad.slot,
            object : TTAdNative.RewardVideoAdListener {
                // A load error shows the SDK message as a toast and reports failure to Unity.
                override fun onError(code: Int, message: String?) {
                    Toast.makeText(context, message ?: "", Toast.LENGTH_SHORT).show()
                    notifyFailed(ad.name)
                }

                override fun onRewardVideoAdLoad(rewardVideoAd: TTRewardVideoAd) {
                    rewardVideoAd.setRewardAdInteractionListener(object :
                        TTRewardVideoAd.RewardAdInteractionListener {
                        // Fresh for each loaded ad; on close the ad completes only if the reward
                        // was verified, otherwise it reports failure unless a skip or video error
                        // already did.
                        private var success = false
                        private var failed = false

                        override fun onRewardVerify(
                            rewardVerify: Boolean,
                            rewardAmount: Int,
                            rewardName: String
                        ) {
                            // Records the latest verification result, which is read when the ad
                            // closes.
                            success = rewardVerify
                        }

                        // Reports failure at once and sets failed so the close handler does not
                        // report it a second time.
                        override fun onSkippedVideo() {
                            failed = true
                            notifyFailed(ad.name)
                        }

                        override fun onAdShow() {
                            reportAd("gt_ad_show", ad.name)
                        }

                        override fun onAdClose() {
                            // For example, a verified reward followed by close gives OnAdComplete,
                            // while a close with no verification and no earlier skip or error
                            // gives one OnAdFailed.
                            if (success) {
                                notifyComplete(ad.name)
                            } else if (!failed) {
                                notifyFailed(ad.name)
                            }
                        }

                        override fun onVideoError() {
                            failed = true
                            notifyFailed(ad.name)
                        }
                        override fun onAdVideoBarClick() {
                        }

                        override fun onVideoComplete() {
                        }
                    })
                    // Shown right after loading, with the listener already attached.
                    rewardVideoAd.showRewardVideoAd(context)
                }

                override fun onRewardVideoCached() {
                }
            })
    }

    private fun showFullScreen(ad: AdContent) {
        adNative.loadFullScreenVideoAd(
            ad.slot,
            object : TTAdNative.FullScreenVideoAdListener {
                override fun onError(code: Int, message: String?) {
                    Toast.makeText(context, message ?: "", Toast.LENGTH_SHORT).show()
                    notifyFailed(ad.name)
                }

                override fun onFullScreenVideoAdLoad(fullScreenVideoAd: TTFullScreenVideoAd) {
                    fullScreenVideoAd.setFullScreenVideoAdInteractionListener(object :
                        TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
                        // Here completion means the video played to its end; closing earlier
                        // reports failure unless a skip already did.
                        private var success = false
                        private var failed = false

                        override fun onSkippedVideo() {
                            // Marks the failure as reported so onAdClose sends nothing more.
                            failed = true
                            notifyFailed(ad.name)
                        }

                        override fun onAdShow() {
                            reportAd("gt_ad_show", ad.name)
                        }

                        override fun onAdVideoBarClick() {

                        }

                        override fun onVideoComplete() {
                            success = true
                        }

                        override fun onAdClose() {
                            if (success) {
                                notifyComplete(ad.name)
                            } else if (!failed) {
                                notifyFailed(ad.name)
                            }
                        }
                    })
                    fullScreenVideoAd.showFullScreenVideoAd(context)
                }

                override fun onFullScreenVideoCached() {
                }
            })
    }

    internal fun notifyComplete(name: String) {
        // Only completion logs the gt_ad_show_end event; a failure sends the Unity message alone.
        reportAd("gt_ad_show_end", name)
        UnityPlayer.UnitySendMessage("AdHandler", "OnAdComplete", name)
    }

    internal fun notifyFailed(name: String) = UnityPlayer.UnitySendMessage("AdHandler", "OnAdFailed", name)

    companion object {
        // Kept in the companion so AdContainerActivity can log ad events without an AdHandler
        // instance. The position field carries the ad name or the caller's position string.
        fun reportAd(event: String, position: String) = AppLog.onEventV3(
            event, JSONObject().apply {
                put("position", position)
            }
        )
    }
}

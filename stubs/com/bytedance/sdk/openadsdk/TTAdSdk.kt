// Stand-in for the ad SDK, which can't be had here: the members the app calls, nothing more. A load
// succeeds at once; showing plays as for a viewer who watches to the end.
package com.bytedance.sdk.openadsdk

import android.app.Activity
import android.content.Context

class TTAdConfig private constructor() {
    class Builder {
        fun appId(appId: String) = this
        fun useTextureView(use: Boolean) = this
        fun appName(name: String) = this
        fun titleBarTheme(theme: Int) = this
        fun allowShowNotify(allow: Boolean) = this
        fun allowShowPageWhenScreenLock(allow: Boolean) = this
        fun debug(debug: Boolean) = this
        fun directDownloadNetworkType(type: Int) = this
        fun supportMultiProcess(support: Boolean) = this
        fun build() = TTAdConfig()
    }
}

object TTAdSdk {
    @JvmStatic
    fun init(context: Context, config: TTAdConfig) {
    }

    @JvmStatic
    fun getAdManager() = TTAdManager()
}

class AdSlot private constructor(val rewardName: String, val rewardAmount: Int) {
    class Builder {
        private var rewardName = ""
        private var rewardAmount = 0

        /**
         * The code id is dropped, so every slot loads the same ad, unlike the SDK, which uses it
         * to choose the ad unit.
         */
        fun setCodeId(codeId: String) = this
        fun setSupportDeepLink(support: Boolean) = this
        fun setRewardName(name: String) = apply { rewardName = name }
        fun setRewardAmount(amount: Int) = apply { rewardAmount = amount }
        fun setUserID(userId: String) = this
        fun setOrientation(orientation: Int) = this
        fun build() = AdSlot(rewardName, rewardAmount)
    }
}

interface TTAdNative {
    fun loadRewardVideoAd(slot: AdSlot, listener: RewardVideoAdListener)
    fun loadFullScreenVideoAd(slot: AdSlot, listener: FullScreenVideoAdListener)

    interface RewardVideoAdListener {
        fun onError(code: Int, message: String?)
        fun onRewardVideoAdLoad(rewardVideoAd: TTRewardVideoAd)
        fun onRewardVideoCached()
    }

    interface FullScreenVideoAdListener {
        fun onError(code: Int, message: String?)
        fun onFullScreenVideoAdLoad(fullScreenVideoAd: TTFullScreenVideoAd)
        fun onFullScreenVideoCached()
    }
}

interface TTRewardVideoAd {
    fun setRewardAdInteractionListener(listener: RewardAdInteractionListener)
    fun showRewardVideoAd(activity: Activity)

    interface RewardAdInteractionListener {
        fun onAdShow()
        fun onAdVideoBarClick()
        fun onAdClose()
        fun onVideoComplete()
        fun onVideoError()
        fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String)
        fun onSkippedVideo()
    }
}

interface TTFullScreenVideoAd {
    fun setFullScreenVideoAdInteractionListener(listener: FullScreenVideoAdInteractionListener)
    fun showFullScreenVideoAd(activity: Activity)

    interface FullScreenVideoAdInteractionListener {
        fun onAdShow()
        fun onAdVideoBarClick()
        fun onAdClose()
        fun onVideoComplete()
        fun onSkippedVideo()
    }
}

class TTAdManager {
    fun createAdNative(context: Context): TTAdNative = object : TTAdNative {
        override fun loadRewardVideoAd(slot: AdSlot, listener: TTAdNative.RewardVideoAdListener) =
            listener.onRewardVideoAdLoad(object : TTRewardVideoAd {
                private lateinit var viewer: TTRewardVideoAd.RewardAdInteractionListener

                override fun setRewardAdInteractionListener(listener: TTRewardVideoAd.RewardAdInteractionListener) {
                    viewer = listener
                }

                override fun showRewardVideoAd(activity: Activity) = viewer.run {
                    onAdShow()
                    onVideoComplete()
                    onRewardVerify(true, slot.rewardAmount, slot.rewardName)
                    onAdClose()
                }
            })

        override fun loadFullScreenVideoAd(slot: AdSlot, listener: TTAdNative.FullScreenVideoAdListener) =
            listener.onFullScreenVideoAdLoad(object : TTFullScreenVideoAd {
                private lateinit var viewer: TTFullScreenVideoAd.FullScreenVideoAdInteractionListener

                override fun setFullScreenVideoAdInteractionListener(
                    listener: TTFullScreenVideoAd.FullScreenVideoAdInteractionListener
                ) {
                    viewer = listener
                }

                override fun showFullScreenVideoAd(activity: Activity) = viewer.run {
                    onAdShow()
                    onVideoComplete()
                    onAdClose()
                }
            })
    }
}

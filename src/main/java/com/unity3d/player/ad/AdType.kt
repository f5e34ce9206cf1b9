/*
 * Selects whether loadAd requests a reward video or a full-screen video.
 */
package com.unity3d.player.ad

enum class AdType {
    Reward, Fullscreen
}

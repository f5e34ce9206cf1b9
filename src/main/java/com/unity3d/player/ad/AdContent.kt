/*
 * Pairs a lookup name with its ad kind and prebuilt request slot.
 */
package com.unity3d.player.ad

import com.bytedance.sdk.openadsdk.AdSlot

data class AdContent(val name: String, val type: AdType, val slot: AdSlot)

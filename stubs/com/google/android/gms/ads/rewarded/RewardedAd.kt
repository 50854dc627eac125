// Stand-in for the Google Mobile Ads SDK's rewarded ads, which the registries here don't serve.
package com.google.android.gms.ads.rewarded

import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdServer
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.preload.AdPreloader

class RewardedAd internal constructor(val responseInfo: ResponseInfo) {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    /** The user watches the ad to its end: the reward comes before the dismissal. */
    fun show(listener: OnUserEarnedRewardListener) = AdServer.show(fullScreenContentCallback) { listener.onUserEarnedReward() }

    companion object {
        fun load(adUnitId: String, callback: RewardedAdLoadCallback) = AdServer.load(adUnitId, ::RewardedAd, callback)
    }
}

abstract class RewardedAdLoadCallback : AdLoadCallback<RewardedAd>()

object RewardedAdPreloader : AdPreloader<RewardedAd>(::RewardedAd)

/*
 * Lets the SDK's RewardedAdPreloader load and refill ads for one key, and passes its results to
 * the rewarded listener under the fixed location "default". Nothing loads until startPreloading is
 * called. show polls one ready ad, shows it and relays the reward to the listener. It sets no
 * content callback, so showing and dismissal are not reported here, and with no ad ready it only
 * logs.
 */
package com.privotec.adsmanager.adtypeimpls.rewardedVideo

import android.util.Log

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.preload.PreloadCallback
import com.google.android.gms.ads.preload.PreloadConfiguration
import com.google.android.gms.ads.rewarded.RewardedAdPreloader
import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPEarnedRewardListener
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPRewardedAdsListener

/** Shows the ads that the SDK's preloader keeps for one key; the preloader refills itself. */
class TTPPreloadingRewardedAdImpl(
    serviceMap: TTPServiceManager.ServiceMap,
    private val key: String,
    private val rewardedAdsListener: TTPRewardedAdsListener
) : TTPAdmobRvPreload {

    companion object {
        private const val TAG = "TTPPreloadingRewardedAdImpl"
        private const val LOCATION = "default"
    }

    fun startPreloading(preloadNum: Int) {
        // The key is both the preload id and the ad unit id, and preloadNum sets the buffer size.
        RewardedAdPreloader.start(key, PreloadConfiguration(key, preloadNum), object : PreloadCallback {
            override fun onAdPreloaded(preloadId: String) {
                rewardedAdsListener.onLoaded(this@TTPPreloadingRewardedAdImpl, null, LOCATION, key, false)
            }

            override fun onAdFailedToPreload(preloadId: String, adError: LoadAdError) {
                rewardedAdsListener.onFailedToLoad(this@TTPPreloadingRewardedAdImpl, adError.message, LOCATION, key, true, false)
            }
        })
    }

    override fun isLoaded(): Boolean = RewardedAdPreloader.isAdAvailable(key)

    override fun show(listener: TTPEarnedRewardListener) {
        val ad = RewardedAdPreloader.pollAd(key)
        if (ad == null) {
            Log.d(TAG, "show: no preloaded ad for key=$key")
            return
        }
        ad.show { listener.onEarnedReward() }
    }
}

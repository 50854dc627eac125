/*
 * Leaves the loading of one interstitial key to the SDK's InterstitialAdPreloader and passes its
 * results on to the listener. Nothing loads until startPreloading is called. show polls one ready
 * ad and shows it with no content callback set, so this class reports no showing or dismissal, and
 * with no ad ready it only logs.
 */
package com.privotec.adsmanager.adtypeimpls.interstitial

import android.util.Log

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAdPreloader
import com.google.android.gms.ads.preload.PreloadCallback
import com.google.android.gms.ads.preload.PreloadConfiguration
import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPInterstitialAdListener

/** Shows the ads that the SDK's preloader keeps for one key; the preloader refills itself. */
class TTPPreloadingInterstitialAdImpl(
    serviceMap: TTPServiceManager.ServiceMap,
    private val key: String,
    private val interstitialAdsListener: TTPInterstitialAdListener
) : TTPAdmobInterstitialPreload {

    companion object {
        private const val TAG = "TTPPreloadingInterstitialAdImpl"
    }

    fun startPreloading(preloadNum: Int) {
        // The key serves as both the preload id and the ad unit id, and preloadNum goes in as the
        // buffer size.
        InterstitialAdPreloader.start(key, PreloadConfiguration(key, preloadNum), object : PreloadCallback {
            override fun onAdPreloaded(preloadId: String) {
                interstitialAdsListener.onLoaded(this@TTPPreloadingInterstitialAdImpl, null, key, false)
            }

            override fun onAdFailedToPreload(preloadId: String, adError: LoadAdError) {
                // Every preload failure reaches the listener with isLast true and the waterfall
                // flag false, whatever the buffer holds.
                interstitialAdsListener.onFailedToLoad(this@TTPPreloadingInterstitialAdImpl, adError.message, key, true, false)
            }
        })
    }

    override fun isLoaded(): Boolean = InterstitialAdPreloader.isAdAvailable(key)

    override fun show() {
        val ad = InterstitialAdPreloader.pollAd(key)
        if (ad == null) {
            Log.d(TAG, "show: no preloaded ad for key=$key")
            return
        }
        ad.show()
    }
}

/*
 * Loads and shows one AdMob interstitial at a time, and leaves the choice of ad unit keys and the
 * reporting to subclasses. loadAd takes keys from getNextAdUnitKey until one fills or isLastAdUnit
 * ends the chain, and it keeps the ad it gets. show hands that ad over once, so each shown ad
 * needs another loadAd before the next show.
 */
package com.privotec.adsmanager.adtypeimpls.interstitial

import android.util.Log

import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPInterstitialAdListener

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

abstract class TTPBaseInterstitialAdImpl(
    serviceMap: TTPServiceManager.ServiceMap,
    protected val interstitialAdsListener: TTPInterstitialAdListener
) : TTPAdmobInterstitialLoad {

    private var interstitialAd: InterstitialAd? = null

    abstract fun getTag(): String

    abstract fun getNextAdUnitKey(): String?

    abstract fun getCurrentAdUnitKey(): String

    abstract fun isLastAdUnit(): Boolean

    abstract fun reportAdLoaded(key: String, networkName: String)

    abstract fun reportAdFailedToLoad(key: String, error: String, isLast: Boolean)

    /**
     * Loads the next key. After a failure the following key is tried through loadAd again, until
     * one fills or the last fails.
     */
    open suspend fun loadAd(callbackAdLoadedSuccessfully: () -> Unit): Boolean {
        val key = getNextAdUnitKey() ?: return false
        var error = ""
        // The SDK callback resumes the coroutine with the ad, or with null after it saves the
        // failure message in error, so error is already set when it is read below.
        val ad = suspendCoroutine<InterstitialAd?> { continuation ->
            InterstitialAd.load(key, object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) = continuation.resume(ad)

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    error = adError.message
                    continuation.resume(null)
                }
            })
        }
        if (ad == null) {
            val isLast = isLastAdUnit()
            reportAdFailedToLoad(key, error, isLast)
            // Example: keys a, b and c, where only b fills. a fails with isLast false, the
            // recursive call loads b and returns true, and c is never taken.
            return !isLast && loadAd(callbackAdLoadedSuccessfully)
        }
        interstitialAd = ad
        // The load is reported before the success callback runs, so listeners hear of it first.
        reportAdLoaded(key, ad.responseInfo.adSourceName)
        callbackAdLoadedSuccessfully()
        return true
    }

    override fun isLoaded(): Boolean = interstitialAd != null

    override fun show(showingCallback: ShowingCallback) {
        val ad = interstitialAd
        if (ad == null) {
            Log.d(getTag(), "show: no ad loaded")
            return
        }
        Log.d(getTag(), "show: key=${getCurrentAdUnitKey()}")
        // It is cleared before showing, so isLoaded is false while the ad is on screen and a
        // second show only logs.
        interstitialAd = null
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() = showingCallback.onShow(ad.responseInfo.adSourceName)

            override fun onAdDismissedFullScreenContent() = showingCallback.onDismiss()
        }
        ad.show()
    }
}

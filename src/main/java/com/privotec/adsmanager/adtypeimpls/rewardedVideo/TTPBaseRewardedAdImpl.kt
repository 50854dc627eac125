/*
 * Loads and shows one AdMob rewarded ad at a time, and subclasses pick the ad unit keys and report
 * each result. loadAd walks through keys from getNextAdUnitKey until one fills or isLastAdUnit
 * ends the chain, and it stores the ad. show gives that ad to the SDK once and passes the user's
 * reward on to the caller's listener, so each shown ad needs a fresh loadAd.
 */
package com.privotec.adsmanager.adtypeimpls.rewardedVideo

import android.util.Log

import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPEarnedRewardListener
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPRewardedAdsListener

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

abstract class TTPBaseRewardedAdImpl(
    serviceMap: TTPServiceManager.ServiceMap,
    protected val rewardedAdsListener: TTPRewardedAdsListener
) : TTPAdmobRvLoad {

    private var rewardedAd: RewardedAd? = null

    abstract fun getTag(): String

    abstract fun getNextAdUnitKey(): String?

    abstract fun getCurrentAdUnitKey(): String

    abstract fun isLastAdUnit(): Boolean

    abstract fun reportAdLoaded(key: String, networkName: String)

    abstract fun reportAdFailedToLoad(key: String, error: String, isLast: Boolean)

    fun getLocation(): String = "default"

    /**
     * Loads the next key. After a failure the following key is tried through loadAd again, until
     * one fills or the last fails.
     */
    open suspend fun loadAd(callbackAdLoadedSuccessfully: () -> Unit): Boolean {
        val key = getNextAdUnitKey() ?: return false
        var error = ""
        // This bridges the SDK callback to the coroutine: it resumes with the ad, or with null
        // after it stores the failure message in error.
        val ad = suspendCoroutine<RewardedAd?> { continuation ->
            RewardedAd.load(key, object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) = continuation.resume(ad)

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    error = adError.message
                    continuation.resume(null)
                }
            })
        }
        if (ad == null) {
            val isLast = isLastAdUnit()
            reportAdFailedToLoad(key, error, isLast)
            // Example: keys x and y, where neither fills. x fails with isLast false and the
            // recursive call tries y, then y fails with isLast true and false is returned.
            return !isLast && loadAd(callbackAdLoadedSuccessfully)
        }
        rewardedAd = ad
        reportAdLoaded(key, ad.responseInfo.adSourceName)
        callbackAdLoadedSuccessfully()
        return true
    }

    override fun isLoaded(): Boolean = rewardedAd != null

    override fun show(listener: TTPEarnedRewardListener, showingCallback: ShowingCallback) {
        val ad = rewardedAd
        if (ad == null) {
            Log.d(getTag(), "show: no ad loaded")
            return
        }
        Log.d(getTag(), "show: key=${getCurrentAdUnitKey()}")
        // It is cleared first, so isLoaded reads false while the ad shows and a repeated show only
        // logs.
        rewardedAd = null
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() = showingCallback.onShow(ad.responseInfo.adSourceName)

            override fun onAdDismissedFullScreenContent() = showingCallback.onDismiss()
        }
        // The SDK's reward callback is forwarded to the listener; the SDK decides whether it fires
        // and when.
        ad.show { listener.onEarnedReward() }
    }
}

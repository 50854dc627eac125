/*
 * Loads a rewarded ad by trying a list of ad unit keys in order. Each getNextAdUnitKey call
 * removes the head key and records it as the current one, and isLastAdUnit reports when the list
 * is used up. loadAd records timing before handing over to the base class load. The report methods
 * log per-attempt and total load times, then forward loaded or failed results to
 * rewardedAdsListener.
 */
package com.privotec.adsmanager.adtypeimpls.rewardedVideo

import android.util.Log

import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPRewardedAdsListener

class TTPWaterfallRewardedAdImpl(
    serviceMap: TTPServiceManager.ServiceMap,
    private var waterfall: MutableList<String>,
    rewardedAdsListener: TTPRewardedAdsListener
) : TTPBaseRewardedAdImpl(serviceMap, rewardedAdsListener) {

    private var currentKey: String = ""
    private var initialLoadStartTime: Long = 0
    private var loadStartTime: Long = 0
    private var isFirstLoad: Boolean = true

    override suspend fun loadAd(callbackAdLoadedSuccessfully: () -> Unit): Boolean {
        // Total time is anchored only on this instance's first load, while every call resets the
        // per-attempt start.
        if (isFirstLoad) {
            initialLoadStartTime = System.currentTimeMillis()
            isFirstLoad = false
        }
        loadStartTime = System.currentTimeMillis()
        Log.d(
            getTag(),
            "loadAd start of the rewardedAdWaterfall count = ${waterfall.size}"
        )
        return super.loadAd(callbackAdLoadedSuccessfully)
    }

    override fun getTag(): String = "TTPWaterfallRewardedAdImpl"

    override fun getNextAdUnitKey(): String? {
        if (waterfall.isEmpty()) return null
        // Removing the head means each key is tried once: a waterfall of three keys yields three
        // keys, then null.
        val nextKey = waterfall.removeAt(0)
        currentKey = nextKey
        return nextKey
    }

    override fun getCurrentAdUnitKey(): String = currentKey

    override fun isLastAdUnit(): Boolean {
        // An empty list means the key just used was the last one, so the total time since the
        // first load is logged here.
        if (waterfall.isEmpty()) {
            val totalLoadingTime = getLoadingTimeInSeconds(initialLoadStartTime)
            Log.d(getTag(), "onAdFailedToLoad total loading time = $totalLoadingTime seconds")
            return true
        }
        return false
    }

    override fun reportAdLoaded(key: String, networkName: String) {
        val loadingTime = getLoadingTimeInSeconds(loadStartTime)
        val totalLoadingTime = getLoadingTimeInSeconds(initialLoadStartTime)
        Log.d(getTag(), "onAdLoaded from key = $key and loading time of $loadingTime seconds")
        Log.d(
            getTag(),
            "onAdLoaded adNetwork = $networkName, total loading time = $totalLoadingTime seconds"
        )
        // The final true argument is passed on every successful load from this waterfall impl.
        rewardedAdsListener.onLoaded(this, null, getLocation(), key, true)
    }

    override fun reportAdFailedToLoad(key: String, error: String, isLast: Boolean) {
        val loadingTime = getLoadingTimeInSeconds(loadStartTime)
        Log.d(
            getTag(),
            "onAdFailedToLoad from key = $key and loading time of $loadingTime seconds"
        )
        Log.d(getTag(), "onAdFailedToLoad rewardedAdsWaterfall count = ${waterfall.size}")
        // isLast is passed through unchanged from the caller, together with the key that failed.
        rewardedAdsListener.onFailedToLoad(this, error, getLocation(), key, isLast, true)
    }

    private fun getLoadingTimeInSeconds(startTime: Long): Double =
        (System.currentTimeMillis() - startTime) / 1000.0
}

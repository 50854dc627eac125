/*
 * Hands out ad unit keys one at a time from the front of a waterfall list, remembering the last
 * one given, and reports each load result to the listener marked as waterfall.
 */
package com.privotec.adsmanager.adtypeimpls.interstitial

import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPInterstitialAdListener

class TTPWaterfallInterstitialAdImpl(
    serviceMap: TTPServiceManager.ServiceMap,
    private var waterfall: MutableList<String>,
    interstitialAdsListener: TTPInterstitialAdListener
) : TTPBaseInterstitialAdImpl(serviceMap, interstitialAdsListener) {

    /**
     * Empty until getNextAdUnitKey first succeeds.
     */
    private var currentKey: String = ""

    override fun getTag(): String = "TTPWaterfallInterstitialAdImpl"

    override fun getNextAdUnitKey(): String? {
        if (waterfall.isEmpty()) return null
        // Consumes the list: with ["a","b"], this returns "a" and leaves ["b"].
        currentKey = waterfall.removeAt(0)
        return currentKey
    }

    override fun getCurrentAdUnitKey(): String = currentKey

    // The current key is already removed, so an empty list means it was the last one.
    override fun isLastAdUnit(): Boolean = waterfall.isEmpty()

    override fun reportAdLoaded(key: String, networkName: String) {
        // The networkName argument is not passed on; adInfo is always null.
        interstitialAdsListener.onLoaded(this, null, key, true)
    }

    override fun reportAdFailedToLoad(key: String, error: String, isLast: Boolean) {
        interstitialAdsListener.onFailedToLoad(this, error, key, isLast, true)
    }
}

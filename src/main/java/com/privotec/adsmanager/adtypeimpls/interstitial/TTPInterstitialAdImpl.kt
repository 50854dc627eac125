/*
 * Gives the base loader one fixed ad unit key as both the next and the current key, and marks it
 * last, so one failed load ends loadAd with false and nothing is retried there. Both reports reach
 * the listener with no ad info and the waterfall flag false.
 */
package com.privotec.adsmanager.adtypeimpls.interstitial

import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPInterstitialAdListener

/** Loads its one key, which is also the last. */
class TTPInterstitialAdImpl(
    serviceMap: TTPServiceManager.ServiceMap,
    private val key: String,
    interstitialAdsListener: TTPInterstitialAdListener
) : TTPBaseInterstitialAdImpl(serviceMap, interstitialAdsListener) {

    override fun getTag(): String = "TTPInterstitialAdImpl"

    override fun getNextAdUnitKey(): String = key

    override fun getCurrentAdUnitKey(): String = key

    override fun isLastAdUnit(): Boolean = true

    override fun reportAdLoaded(key: String, networkName: String) {
        interstitialAdsListener.onLoaded(this, null, key, false)
    }

    override fun reportAdFailedToLoad(key: String, error: String, isLast: Boolean) {
        interstitialAdsListener.onFailedToLoad(this, error, key, isLast, false)
    }
}

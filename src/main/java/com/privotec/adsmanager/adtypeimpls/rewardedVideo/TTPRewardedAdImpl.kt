/*
 * Gives the rewarded base loader one fixed ad unit key as both the next and the current key, and
 * marks it last, so a failed load is not retried inside loadAd and it returns false. Loads and
 * failures reach the listener with the location from getLocation and the waterfall flag false.
 */
package com.privotec.adsmanager.adtypeimpls.rewardedVideo

import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPRewardedAdsListener

/** Loads its one key, which is also the last. */
class TTPRewardedAdImpl(
    serviceMap: TTPServiceManager.ServiceMap,
    private val key: String,
    rewardedAdsListener: TTPRewardedAdsListener
) : TTPBaseRewardedAdImpl(serviceMap, rewardedAdsListener) {

    override fun getTag(): String = "TTPRewardedAdImpl"

    override fun getNextAdUnitKey(): String = key

    override fun getCurrentAdUnitKey(): String = key

    override fun isLastAdUnit(): Boolean = true

    override fun reportAdLoaded(key: String, networkName: String) {
        rewardedAdsListener.onLoaded(this, null, getLocation(), key, false)
    }

    override fun reportAdFailedToLoad(key: String, error: String, isLast: Boolean) {
        rewardedAdsListener.onFailedToLoad(this, error, getLocation(), key, isLast, false)
    }
}

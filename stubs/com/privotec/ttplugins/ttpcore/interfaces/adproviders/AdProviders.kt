// Stand-in for the host plug-in core's ad provider interfaces (the real core can't be had here).
package com.privotec.ttplugins.ttpcore.interfaces.adproviders

import org.json.JSONObject

/** An ad handed to the host. */
interface TTPAd

fun interface TTPEarnedRewardListener {
    /** Called once when the user has earned the reward of the ad shown. */
    fun onEarnedReward()
}

interface TTPInterstitialAdListener {
    fun onLoaded(ad: TTPAd, adInfo: JSONObject?, key: String, isWaterfall: Boolean)

    fun onFailedToLoad(ad: TTPAd, error: String, key: String, isLast: Boolean, isWaterfall: Boolean)
}

interface TTPRewardedAdsListener {
    fun onLoaded(ad: TTPAd, adInfo: JSONObject?, location: String, key: String, isWaterfall: Boolean)

    fun onFailedToLoad(ad: TTPAd, error: String, location: String, key: String, isLast: Boolean, isWaterfall: Boolean)
}

interface TTPInterstitialManager {
    fun setKey(key: String)

    fun getKey(): String

    fun setWaterfall(waterfall: List<String>)

    fun setPreloadNumOfAds(num: Int)

    fun startCaching()

    fun isLoaded(): Boolean

    fun getShownInterstitial(): TTPAd?

    fun show()
}

interface TTPRewardedVideoManager {
    fun getKey(): String

    fun setKey(key: String)

    fun setWaterfall(waterfall: List<String>)

    fun setPreloadNumOfAds(num: Int)

    fun getLocation(): String

    fun getLocationsWithTheSameKey(location: String): List<String>

    fun updateLocationsConfiguration(configuration: JSONObject)

    fun startCaching()

    fun isLoaded(location: String): Boolean

    fun getShownRewardedAd(): TTPAd?

    fun show(location: String, listener: TTPEarnedRewardListener)
}

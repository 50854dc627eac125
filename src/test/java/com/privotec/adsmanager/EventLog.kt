/*
 * Acts as the listener for both ad types in the tests and the example, printing each event and
 * appending it to events in call order. The rewarded overloads drop the location and forward to
 * the interstitial forms, so both ad types produce the same strings, such as "failed w1 last=false
 * waterfall=true".
 */
package com.privotec.adsmanager

import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAd
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPInterstitialAdListener
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPRewardedAdsListener

import org.json.JSONObject

/** The host's listener of both managers: prints what it hears and keeps it. */
class EventLog : TTPInterstitialAdListener, TTPRewardedAdsListener {
    val events = mutableListOf<String>()

    private fun add(event: String) {
        println(event)
        events += event
    }

    override fun onLoaded(ad: TTPAd, adInfo: JSONObject?, key: String, isWaterfall: Boolean) =
        add("loaded $key waterfall=$isWaterfall")

    override fun onFailedToLoad(ad: TTPAd, error: String, key: String, isLast: Boolean, isWaterfall: Boolean) =
        add("failed $key last=$isLast waterfall=$isWaterfall")

    /**
     * The location is not recorded, so tests cannot tell locations apart.
     */
    override fun onLoaded(ad: TTPAd, adInfo: JSONObject?, location: String, key: String, isWaterfall: Boolean) =
        onLoaded(ad, adInfo, key, isWaterfall)

    override fun onFailedToLoad(ad: TTPAd, error: String, location: String, key: String, isLast: Boolean, isWaterfall: Boolean) =
        onFailedToLoad(ad, error, key, isLast, isWaterfall)
}

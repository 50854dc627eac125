// Stand-in for the Google Mobile Ads SDK's interstitial ads, which the registries here don't serve.
package com.google.android.gms.ads.interstitial

import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdServer
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.preload.AdPreloader

class InterstitialAd internal constructor(val responseInfo: ResponseInfo) {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    fun show() = AdServer.show(fullScreenContentCallback) {}

    companion object {
        /**
         * Unlike the SDK, which answers later, this stub calls back before load returns.
         */
        fun load(adUnitId: String, callback: InterstitialAdLoadCallback) = AdServer.load(adUnitId, ::InterstitialAd, callback)
    }
}

abstract class InterstitialAdLoadCallback : AdLoadCallback<InterstitialAd>()

object InterstitialAdPreloader : AdPreloader<InterstitialAd>(::InterstitialAd)

package com.privotec.adsmanager.adtypeimpls.interstitial

import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAd

interface TTPAdmobInterstitialBase : TTPAd {
    fun isLoaded(): Boolean
}

/** An interstitial loaded once, and shown once. */
interface TTPAdmobInterstitialLoad : TTPAdmobInterstitialBase {
    fun show(showingCallback: ShowingCallback)
}

/** The SDK's preloader of a key, which refills itself. */
interface TTPAdmobInterstitialPreload : TTPAdmobInterstitialBase {
    fun show()
}

package com.privotec.adsmanager.adtypeimpls.rewardedVideo

import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAd
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPEarnedRewardListener

interface TTPAdmobRvBase : TTPAd {
    fun isLoaded(): Boolean
}

/** A rewarded ad loaded once, and shown once. */
interface TTPAdmobRvLoad : TTPAdmobRvBase {
    fun show(listener: TTPEarnedRewardListener, showingCallback: ShowingCallback)
}

/** The SDK's preloader of a key, which refills itself. */
interface TTPAdmobRvPreload : TTPAdmobRvBase {
    fun show(listener: TTPEarnedRewardListener)
}

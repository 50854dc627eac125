/*
 * Runs both managers end to end against the ad server set up in AdServer.fills. The first key of
 * the interstitial waterfall has no fill, so its second key loads, while the rewarded key fills
 * directly. The main looper is idled after startCaching so queued work runs, and again after show
 * so the posted closes and the reward run before the last line prints the load state.
 */
package com.privotec.adsmanager

import com.google.android.gms.ads.AdServer
import com.privotec.adsmanager.adtypeimpls.interstitial.TTPInterstitialManagerImpl
import com.privotec.adsmanager.adtypeimpls.rewardedVideo.TTPRewardedVideoManagerImpl
import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.interfaces.PopupMgr

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

/** Does the host core's part: run it with `mvn -q test -Dtest=AdsManagerExample`. */
@RunWith(RobolectricTestRunner::class)
class AdsManagerExample {
    @Test
    fun run() {
        ShadowLog.stream = System.out
        AdServer.fills["interstitial-2"] = "admob"
        AdServer.fills["rewarded-1"] = "admob-applovin"
        val serviceMap = TTPServiceManager.ServiceMap()
        serviceMap.setService(PopupMgr::class.java, PopupMgr { true })
        val interstitials = TTPInterstitialManagerImpl(serviceMap, EventLog())
        interstitials.setWaterfall(listOf("interstitial-1", "interstitial-2"))
        val rewardedVideos = TTPRewardedVideoManagerImpl(serviceMap, EventLog())
        rewardedVideos.setKey("rewarded-1")
        interstitials.startCaching()
        rewardedVideos.startCaching()
        ShadowLooper.idleMainLooper()
        println("interstitial isLoaded=${interstitials.isLoaded()}, rewarded isLoaded=${rewardedVideos.isLoaded("default")}")
        interstitials.show()
        // The reward prints only once the main looper is idled below, since the ad's close and its
        // reward are posted there.
        rewardedVideos.show("default") { println("reward earned") }
        ShadowLooper.idleMainLooper()
        println("interstitial isLoaded=${interstitials.isLoaded()}, rewarded isLoaded=${rewardedVideos.isLoaded("default")}")
    }
}

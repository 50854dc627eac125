/*
 * Checks both managers against an ad server whose fills each test writes into AdServer.fills, and
 * records every listener call in one EventLog. Ad closes and rewards are posted to the main
 * looper, so tests call idle to run them, while preloaded ads load during startCaching itself.
 * Fills are cleared before every test because AdServer is one shared object.
 */
package com.privotec.adsmanager

import android.os.Looper

import com.google.android.gms.ads.AdServer
import com.privotec.adsmanager.adtypeimpls.interstitial.TTPInterstitialManagerImpl
import com.privotec.adsmanager.adtypeimpls.rewardedVideo.TTPRewardedVideoManagerImpl
import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.interfaces.PopupMgr

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AdsManagerTest {
    private val log = EventLog()
    private var rewards = 0

    @Before
    fun clearFills() = AdServer.fills.clear()

    private fun idle() = ShadowLooper.idleMainLooper()

    private fun interstitials(cacheAdsOnShow: Boolean = false): TTPInterstitialManagerImpl {
        val serviceMap = TTPServiceManager.ServiceMap()
        serviceMap.setService(PopupMgr::class.java, PopupMgr { cacheAdsOnShow })
        return TTPInterstitialManagerImpl(serviceMap, log)
    }

    private fun rewardedVideos() = TTPRewardedVideoManagerImpl(TTPServiceManager.ServiceMap(), log)

    @Test
    fun interstitialLoadsShowsAndCachesTheNextAfterDismissal() {
        AdServer.fills["i1"] = "admob"
        val manager = interstitials()
        manager.setKey("i1")
        manager.startCaching()
        idle()
        assertTrue(manager.isLoaded())
        manager.show()
        assertFalse(manager.isLoaded())
        // Still one event, since show alone starts no load. Idling below runs the posted close,
        // after which a second "loaded i1" is expected.
        assertEquals(listOf("loaded i1 waterfall=false"), log.events)
        idle()
        assertEquals(2, log.events.size)
        assertTrue(manager.isLoaded())
    }

    @Test
    fun interstitialCachesOnShowOnlyForAnAllowedNetwork() {
        AdServer.fills["allowed"] = "admob-vungle"
        AdServer.fills["other"] = "applovin"
        for ((key, loadsWhileShowing) in listOf("allowed" to 2, "other" to 1)) {
            log.events.clear()
            val manager = interstitials(cacheAdsOnShow = true)
            manager.setKey(key)
            manager.startCaching()
            idle()
            manager.show()
            // runOneTask runs only the first queued task, so the counts tell the keys apart: 2
            // events for "allowed" but 1 for "other". After full idling both keys have 2.
            shadowOf(Looper.getMainLooper()).runOneTask()
            assertEquals(key, loadsWhileShowing, log.events.size)
            idle()
            assertEquals(key, 2, log.events.size)
            assertTrue(manager.isLoaded())
        }
    }

    @Test
    fun interstitialWaterfallReportsFailedKeysAndLoadsTheFirstThatFills() {
        AdServer.fills["w2"] = "admob"
        val manager = interstitials()
        manager.setWaterfall(listOf("w1", "w2", "w3"))
        manager.setPreloadNumOfAds(2)
        manager.startCaching()
        idle()
        // w1 has no fill, and w3 is never asked for because w2 fills. The preload count of 2 does
        // not switch the manager away from the waterfall.
        assertEquals(listOf("failed w1 last=false waterfall=true", "loaded w2 waterfall=true"), log.events)
        assertTrue(manager.isLoaded())
    }

    @Test
    fun interstitialPreloadShowsOneAndRefills() {
        AdServer.fills["p1"] = "admob"
        val manager = interstitials()
        manager.setKey("p1")
        manager.setPreloadNumOfAds(2)
        manager.startCaching()
        // No idle is needed: both preloads of p1 complete while startCaching runs.
        assertEquals(2, log.events.size)
        assertTrue(manager.isLoaded())
        manager.show()
        idle()
        // Polling one ad loads one more, so 2 preloads plus 1 refill give 3 events.
        assertEquals(List(3) { "loaded p1 waterfall=false" }, log.events)
        assertTrue(manager.isLoaded())
    }

    @Test
    fun rewardedEarnsTheRewardAndCachesTheNext() {
        AdServer.fills["r1"] = "admob"
        val manager = rewardedVideos()
        manager.setKey("r1")
        // This show runs before anything has loaded, so it earns nothing, and rewards ends at 1,
        // not 2.
        manager.show("default") { rewards++ }
        manager.startCaching()
        idle()
        assertTrue(manager.isLoaded("default"))
        manager.show("default") { rewards++ }
        idle()
        assertEquals(1, rewards)
        assertEquals(List(2) { "loaded r1 waterfall=false" }, log.events)
        assertTrue(manager.isLoaded("default"))
    }

    @Test
    fun rewardedPreloadShowsOneAndRefills() {
        AdServer.fills["rp"] = "admob"
        val manager = rewardedVideos()
        manager.setKey("rp")
        manager.setPreloadNumOfAds(1)
        manager.startCaching()
        assertTrue(manager.isLoaded("default"))
        manager.show("default") { rewards++ }
        idle()
        assertEquals(1, rewards)
        // One preload plus the refill after polling. The reward comes with the posted close, hence
        // the idle before asserting.
        assertEquals(List(2) { "loaded rp waterfall=false" }, log.events)
        assertTrue(manager.isLoaded("default"))
    }

    @Test
    fun rewardedWaterfallReportsTheLastKeyAsLastAndRetriesWithBackOff() {
        val manager = rewardedVideos()
        manager.setWaterfall(listOf("v1", "v2"))
        manager.startCaching()
        idle()
        val failures = listOf("failed v1 last=false waterfall=true", "failed v2 last=true waterfall=true")
        assertEquals(failures, log.events)
        // Both keys failed, so one retry is pending.
        assertEquals(1, manager.cachingRetryAttempt)
        AdServer.fills["v2"] = "admob"
        val deadline = System.currentTimeMillis() + 5000
        // The retry comes after a delay, so the loop sleeps and idles for up to 5 seconds until a
        // load succeeds.
        while (!manager.isLoaded("default") && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            idle()
        }
        // The retry starts again at v1, which still has no fill, and then v2 loads. That success
        // sets the attempt count back to 0.
        assertEquals(failures + listOf("failed v1 last=false waterfall=true", "loaded v2 waterfall=true"), log.events)
        assertEquals(0, manager.cachingRetryAttempt)
    }
}

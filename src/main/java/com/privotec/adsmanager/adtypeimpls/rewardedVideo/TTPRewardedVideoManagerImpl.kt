/*
 * Manages the rewarded video cache for one key. startCaching either puts a single preloading impl
 * in the queue (preload mode) or turns on on-demand caching. In that case cacheNextAd builds a
 * single-key or waterfall impl, loads it on the main dispatcher and enqueues it when its load
 * callback fires. A failed load retries through a Timer with exponential backoff, and a success
 * resets the retry count. show reads the queue head: a loaded ad is polled and shown, and its show
 * or dismiss callbacks start the next cache, while a preload impl stays queued and shows itself.
 */
package com.privotec.adsmanager.adtypeimpls.rewardedVideo

import android.util.Log

import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.common.TTPBreadCrumbs
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAd
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPEarnedRewardListener
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPRewardedAdsListener
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPRewardedVideoManager

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentLinkedQueue

import kotlin.math.pow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Keeps at most one cached ad in the queue in normal and waterfall modes, because cacheNextAd
 * skips while the queue is non-empty or a load is in flight. Preload mode hands the queue one
 * preloading impl instead.
 */
class TTPRewardedVideoManagerImpl(private val serviceMap: TTPServiceManager.ServiceMap, private val rewardedAdsListener: TTPRewardedAdsListener): TTPRewardedVideoManager {
    companion object {
        private const val TAG = "TTPRewardedVideoManagerImpl"
        /**
         * Networks whose onShow starts the next cache at once; for any other network, caching
         * waits until the ad is dismissed.
         */
        private val ALLOWED_CACHE_NETWORKS = listOf("admob", "admob-applovin", "admob-mintegral", "admob-facebook", "admob-unityads", "admob-vungle")

        /**
         * The mode decides which impl startCaching and cacheNextAd build; it stays Normal until a
         * setter changes it.
         */
        sealed interface RvMode {
            data object Normal: RvMode
            data class Waterfall(var waterfallArray: List<String>): RvMode
            data class Preload(var preloadNumOfAds: Int): RvMode
        }
    }
    private var rvMode: RvMode = RvMode.Normal
    private var key: String = ""
    override fun getKey(): String {
        return key
    }

    override fun setKey(key: String) {
        Log.d(TAG, "setKey: key=$key")
        this.key = key
    }

    /**
     * Replaces the current mode unconditionally, including a preload mode set earlier.
     */
    override fun setWaterfall(waterfall: List<String>) {
        this.rvMode = RvMode.Waterfall(waterfall)
    }

    override fun setPreloadNumOfAds(num: Int) {
        // Preload only takes effect from Normal, so a call made after setWaterfall is ignored.
        if(this.rvMode is RvMode.Normal) {
            this.rvMode = RvMode.Preload(num)
        }
    }
    /**
     * Every location maps to this single fixed value, so location arguments elsewhere never pick
     * between ads.
     */
    override fun getLocation(): String {
        return "default"
    }

    override fun getLocationsWithTheSameKey(location: String): List<String> {
        return listOf(location)
    }

    override fun updateLocationsConfiguration(configuration: JSONObject) {
        Log.d(TAG, "updateLocationsConfiguration: not implemented in Admob")
    }

    override fun startCaching() {
        Log.d(TAG, "startCaching: ")
        when(val mode = this.rvMode) {
            is RvMode.Preload -> startPreloadingAds(mode.preloadNumOfAds)
            else -> {
                // readyToCache is set only here, so in preload mode cacheNextAd returns early
                // every time.
                readyToCache = true
                cacheNextAd()
            }
        }

    }

    private fun startPreloadingAds(preloadNum: Int) {
        Log.d(TAG, "startPreloadingAds:: preload num: $preloadNum")
        val adImplPreload = TTPPreloadingRewardedAdImpl(serviceMap, key, rewardedAdsListener)
        adImplPreload.startPreloading(preloadNum)
        // The preloading impl stays at the queue head, so isLoaded and show keep pointing at it.
        rewardedAdQueue.offer(adImplPreload)
    }

    /**
     * Holds ads ready to show; isLoaded checks the head and show uses it.
     */
    internal val rewardedAdQueue = ConcurrentLinkedQueue<TTPAdmobRvBase>()
    private var readyToCache = false
    /**
     * Counts consecutive failed loads for the backoff delay; a success resets it to 0.
     */
    internal var cachingRetryAttempt = 0
    private var cachingTimer: Timer? = null
    /**
     * True from the start of a load until loadAd returns, so a retry or a show callback cannot
     * start a second load in parallel.
     */
    private var isCaching = false

    private fun cacheNextAd() {
        Log.d(TAG, "cacheNextAd: ")
        if(!readyToCache) {
            Log.d(TAG, "cacheNextAd: not ready to cache yet")
            return
        }
        // A non-empty queue means an ad is already cached or showing from preload, so no second
        // load starts, nor while one is in flight.
        if(rewardedAdQueue.isNotEmpty() || isCaching) {
            Log.d(TAG, "cacheNextAd: queue full")
            return
        }
        val impl = if(this.rvMode is RvMode.Waterfall) {
            // The waterfall is copied so the impl can consume its own list while the mode keeps
            // the full order for the next cache.
            TTPWaterfallRewardedAdImpl(serviceMap, ArrayList((this.rvMode as RvMode.Waterfall).waterfallArray), rewardedAdsListener)
        } else {
            TTPRewardedAdImpl(serviceMap, key, rewardedAdsListener)
        }
        isCaching = true
        CoroutineScope(Dispatchers.Main).launch {
            // The impl enters the queue only through this callback, not through the success branch
            // below.
            val success = impl.loadAd {
                rewardedAdQueue.offer(impl)
            }
            // Cleared before branching so that the delayed retry's cacheNextAd is not blocked by
            // this finished load.
            isCaching = false
            if(success) {
                Log.d(TAG, "startCaching: caching succeeded")
                cachingRetryAttempt = 0
                cancelCachingTimer()
            } else {
                Log.d(TAG, "startCaching: caching failed")
                cacheNextAdWithDelay()
            }
        }
    }
    internal fun cacheNextAdWithDelay() {
        cachingRetryAttempt += 1
        // Exponential backoff, capped at 2^5 seconds
        val delayInSeconds: Long = 2.0.pow(minOf(5, cachingRetryAttempt)).toLong()
        Log.d(TAG, "cacheNextAdWithDelay: retry=$cachingRetryAttempt, delay=${delayInSeconds}s")
        // At most one retry is pending, because a new delay replaces any earlier timer.
        cancelCachingTimer()
        cachingTimer = Timer().apply {
            schedule(object: TimerTask() {
                override fun run() {
                    // Runs on the Timer's own thread, not on the main dispatcher.
                    cacheNextAd()
                }

            }, delayInSeconds * 1000)
        }
    }

    private fun cancelCachingTimer() {
        cachingTimer?. let {
            it.cancel()
            // purge drops the cancelled tasks from the timer's queue before the reference is
            // released.
            it.purge()
            cachingTimer = null
        }
    }

    override fun isLoaded(location: String): Boolean {
        // An empty queue reports false, and the location argument is ignored.
        return rewardedAdQueue.peek()?.isLoaded() ?: false
    }

    private var showingRewardedAd: TTPAdmobRvBase? = null
    override fun getShownRewardedAd(): TTPAd? {
        return showingRewardedAd
    }

    override fun show(location: String, listener: TTPEarnedRewardListener) {
        val nextRvToShow = rewardedAdQueue.peek()
        // With nothing queued, the listener is not called at all.
        if(nextRvToShow == null) {
            Log.d(TAG, "show: no RV to show")
            return
        }
        showingRewardedAd = nextRvToShow
        if(nextRvToShow is TTPAdmobRvLoad) {
            // The loaded ad leaves the queue before it shows, so the now empty queue lets
            // cacheNextAd load a replacement during or after the show.
            rewardedAdQueue.poll()
            (showingRewardedAd as? TTPAdmobRvLoad)?. let {
                it.show(listener, object : ShowingCallback {
                    override fun onShow(adNetwork: String) {
                        if (isNetworkAllowedForCacheOnShow(adNetwork)) {
                            cacheNextAd()
                        }
                    }

                    override fun onDismiss() {
                        handleDismissAd()
                    }
                })
            } ?: run {
                TTPBreadCrumbs.reportNonFatalException(Throwable("show: showingRewardedAd is null"))
                Log.d(TAG, "show: no RV to show")
            }
        } else if(nextRvToShow is TTPAdmobRvPreload){
            // The preload impl is not removed and gets no ShowingCallback, so handleDismissAd
            // never runs for it.
            nextRvToShow.show(listener)
        }
    }

    private fun handleDismissAd() {
        showingRewardedAd = null
        // If an allowed network already started caching on show, the queue or isCaching check
        // inside cacheNextAd still stops a second load.
        if(rewardedAdQueue.peek() == null) {
            cacheNextAd()
        }
    }

    private fun isNetworkAllowedForCacheOnShow(adNetwork: String): Boolean {
        return ALLOWED_CACHE_NETWORKS.contains(adNetwork)
    }
}

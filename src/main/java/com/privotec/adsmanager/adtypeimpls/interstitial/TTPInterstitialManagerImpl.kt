/*
 * Keeps a queue of interstitial ads and chooses how they are loaded and shown. setWaterfall and
 * setPreloadNumOfAds pick a mode, and startCaching then begins loading. In Preload mode one
 * preloading object is queued at once. In the other modes cacheNextAd loads a single ad in a
 * main-thread coroutine and retries on failure with a timer whose delay doubles each time. show
 * and isLoaded use only the ad at the head of the queue, and dismissing that ad removes it and may
 * start the next load.
 */
package com.privotec.adsmanager.adtypeimpls.interstitial

import android.util.Log

import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.interfaces.PopupMgr
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAd
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPInterstitialAdListener
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPInterstitialManager

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentLinkedQueue

import kotlin.math.min
import kotlin.math.pow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TTPInterstitialManagerImpl(
    private val serviceMap: TTPServiceManager.ServiceMap, private val interstitialAdsListener: TTPInterstitialAdListener
) : TTPInterstitialManager {

    companion object {
        private const val TAG = "TTPInterstitialManagerImpl"
        /**
         * Showing an ad from one of these networks can start loading the next ad early, but only
         * if the PopupMgr also allows it.
         */
        private val ALLOWED_CACHE_NETWORKS = listOf("admob", "admob-applovin", "admob-mintegral", "admob-facebook", "admob-unityads", "admob-vungle")

        /**
         * setWaterfall always replaces the mode, but setPreloadNumOfAds only changes it from
         * Normal, so a waterfall set in either order wins over preloading.
         */
        sealed interface InterstitialMode {
            data object Normal : InterstitialMode

            data class Waterfall(var waterfallArray: List<String>) : InterstitialMode

            data class Preload(var preloadNumOfAds: Int) : InterstitialMode
        }
    }

    private var key: String = ""
    /**
     * A concurrent queue is used because cacheNextAd can run on a Timer thread as well as on the
     * caller's thread.
     */
    private val interstitialQueue = ConcurrentLinkedQueue<TTPAdmobInterstitialBase>()
    private var popupMgr: PopupMgr? = serviceMap.getService(PopupMgr::class.java) as PopupMgr?
    private var interMode: InterstitialMode = InterstitialMode.Normal
    private var cachingTimer: Timer? = null
    private var cachingRetryAttempt = 0
    /**
     * Stays false until startCaching runs in a non-Preload mode, so earlier calls to cacheNextAd,
     * from a dismiss or a retry, do nothing.
     */
    private var readyToCache = false


    override fun setKey(key: String) {
        Log.d(TAG, "setKey: key=$key")
        this.key = key
    }

    override fun getKey(): String = key

    override fun setWaterfall(waterfall: List<String>) {
        interMode = InterstitialMode.Waterfall(waterfall)
    }

    override fun setPreloadNumOfAds(num: Int) {
        if (interMode is InterstitialMode.Normal) {
            interMode = InterstitialMode.Preload(num)
        }
    }

    override fun startCaching() {
        Log.d(TAG, "startCaching: ")
        val mode = interMode
        if (mode is InterstitialMode.Preload) {
            startPreloadingAds(mode.preloadNumOfAds)
        } else {
            readyToCache = true
            cacheNextAd()
        }
    }

    private fun startPreloadingAds(preloadNum: Int) {
        Log.d(TAG, "startPreloadingAds:: preload num: $preloadNum")
        val interstitialAd = TTPPreloadingInterstitialAdImpl(serviceMap, key, interstitialAdsListener)
        interstitialAd.startPreloading(preloadNum)
        interstitialQueue.offer(interstitialAd)
    }

    private fun cacheNextAd() {
        Log.d(TAG, "cacheNextAd: ")
        if (!readyToCache) {
            Log.d(TAG, "cacheNextAd: not ready to cache yet")
            return
        }
        // Only ads already offered to the queue count toward this limit, and a load that is still
        // running does not.
        val interstitialMaxQueueSize = 2
        if (interstitialQueue.size >= interstitialMaxQueueSize) {
            Log.d(TAG, "cacheNextAd: queue full")
            return
        }

        CoroutineScope(Dispatchers.Main).launch {
            val interstitialAdImpl: TTPBaseInterstitialAdImpl = when (val mode = interMode) {
                is InterstitialMode.Waterfall -> {
                    // The waterfall is copied into a new ArrayList, so the ad object gets its own
                    // list and does not share the one held by the mode.
                    TTPWaterfallInterstitialAdImpl(serviceMap, ArrayList(mode.waterfallArray),interstitialAdsListener)
                }
                else -> {
                    TTPInterstitialAdImpl(serviceMap, key, interstitialAdsListener)
                }
            }
            // The lambda passed to loadAd adds this ad to the queue, and the Boolean that loadAd
            // returns decides between resetting and retrying.
            val success = interstitialAdImpl.loadAd { interstitialQueue.offer(interstitialAdImpl) }
            if (success) {
                Log.d(TAG, "startCaching: caching succeeded")
                // Reset so the next failure starts again at a 2 s delay, and end the spent timer.
                cachingRetryAttempt = 0
                cancelCachingTimer()
            } else {
                Log.d(TAG, "startCaching: caching failed")
                cacheNextAdWithDelay()
            }
        }
    }

    private fun cacheNextAdWithDelay() {
        // Schedule a call to try again using exponential back off to a max
        val maxRetryTime = 5
        cachingRetryAttempt++
        val delaySeconds = 2.0.pow(min(maxRetryTime, cachingRetryAttempt)).toLong()
        Log.d(TAG, "cacheNextAdWithDelay: retry=$cachingRetryAttempt, delay=${delaySeconds}s")
        // The old timer is cancelled first so that only one retry is waiting at a time.
        cancelCachingTimer()
        cachingTimer = Timer()
        cachingTimer?.schedule(object : TimerTask() {
            override fun run() {
                // This runs on the Timer's thread, while cacheNextAd starts its load on
                // Dispatchers.Main.
                cacheNextAd()
            }
        }, (delaySeconds * 1000))
    }

    private fun cancelCachingTimer() {
        cachingTimer?.cancel()
        cachingTimer?.purge()
        cachingTimer = null
    }

    /**
     * Only the head of the queue counts. If it is missing or not loaded, this returns false, even
     * when a second ad is ready.
     */
    override fun isLoaded(): Boolean = interstitialQueue.peek()?.isLoaded() == true

    override fun getShownInterstitial(): TTPAd? = interstitialQueue.peek()

    override fun show() {
        val interstitialAd = interstitialQueue.peek()
        if (interstitialAd == null) {
            Log.d(TAG, "show: no Interstitial to show")
        } else if (interstitialAd is TTPAdmobInterstitialLoad) {
            interstitialAd.show(object : ShowingCallback {
                override fun onShow(adNetwork: String) {
                    if (cacheAdsOnShow(adNetwork)) {
                        cacheNextAd()
                    }
                }

                override fun onDismiss() {
                    handleDismissAd()
                }
            })
        } else if (interstitialAd is TTPAdmobInterstitialPreload) {
            interstitialAd.show()
        }
    }

    private fun handleDismissAd() {
        // Removes the ad that was just shown. A new load starts only if no second cached ad is
        // left to take its place.
        interstitialQueue.poll()
        // Queue should be empty, ready to cache next interstitial
        if (interstitialQueue.peek() == null) {
            cacheNextAd()
        }
    }

    private fun cacheAdsOnShow(adNetwork: String): Boolean {
        // A null PopupMgr counts as a refusal.
        return popupMgr?.cacheAdsOnShow() == true && isNetworkAllowedForCacheOnShow(adNetwork)
    }

    private fun isNetworkAllowedForCacheOnShow(adNetwork: String): Boolean = ALLOWED_CACHE_NETWORKS.contains(adNetwork)
}

// Stand-in for the Google Mobile Ads SDK's preloading, which the registries here don't serve.
package com.google.android.gms.ads.preload

import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdServer
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.ResponseInfo

class PreloadConfiguration(val adUnitId: String, val bufferSize: Int)

interface PreloadCallback {
    fun onAdPreloaded(preloadId: String)

    fun onAdFailedToPreload(preloadId: String, adError: LoadAdError)
}

/** Keeps up to bufferSize loaded ads a preload id, and loads one more each time one is polled. */
open class AdPreloader<T>(private val create: (ResponseInfo) -> T) {
    private class Buffer<T>(val configuration: PreloadConfiguration, val callback: PreloadCallback) {
        val ads = ArrayDeque<T>()
    }

    private val buffers = HashMap<String, Buffer<T>>()

    fun start(preloadId: String, configuration: PreloadConfiguration, callback: PreloadCallback): Boolean {
        val buffer = Buffer<T>(configuration, callback)
        buffers[preloadId] = buffer
        // Unlike the SDK's preloader, which loads in the background, this stub loads every
        // buffered ad and calls back before start returns.
        repeat(configuration.bufferSize) { preload(preloadId, buffer) }
        return true
    }

    fun isAdAvailable(preloadId: String): Boolean = buffers[preloadId]?.ads?.isNotEmpty() == true

    fun pollAd(preloadId: String): T? {
        val buffer = buffers[preloadId] ?: return null
        return buffer.ads.removeFirstOrNull()?.also { preload(preloadId, buffer) }
    }

    private fun preload(preloadId: String, buffer: Buffer<T>) {
        AdServer.load(buffer.configuration.adUnitId, create, object : AdLoadCallback<T>() {
            override fun onAdLoaded(ad: T) {
                buffer.ads.addLast(ad)
                buffer.callback.onAdPreloaded(preloadId)
            }

            override fun onAdFailedToLoad(adError: LoadAdError) = buffer.callback.onAdFailedToPreload(preloadId, adError)
        })
    }
}

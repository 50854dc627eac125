// Stand-in for the Google Mobile Ads SDK, which the registries here don't serve: its ad server and the
// types that its ads share. No context or activity: nothing is drawn.
package com.google.android.gms.ads

import android.os.Handler
import android.os.Looper

object AdServer {
    /** Maps an ad unit id to the name of the network that fills it; an id not in it gets no fill. */
    val fills: MutableMap<String, String> = mutableMapOf()

    internal fun <T> load(adUnitId: String, create: (ResponseInfo) -> T, callback: AdLoadCallback<T>) {
        val network = fills[adUnitId]
        if (network == null) {
            callback.onAdFailedToLoad(LoadAdError("No fill for ad unit $adUnitId"))
        } else {
            callback.onAdLoaded(create(ResponseInfo(network)))
        }
    }

    /** The ad shows at once; the user closes it later, on the main looper. */
    internal fun show(callback: FullScreenContentCallback?, beforeDismiss: () -> Unit) {
        callback?.onAdShowedFullScreenContent()
        Handler(Looper.getMainLooper()).post {
            beforeDismiss()
            callback?.onAdDismissedFullScreenContent()
        }
    }
}

abstract class AdLoadCallback<T> {
    open fun onAdLoaded(ad: T) {}

    open fun onAdFailedToLoad(adError: LoadAdError) {}
}

class LoadAdError(val message: String)

/** Names the network that filled the ad. */
class ResponseInfo(val adSourceName: String)

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}

    open fun onAdDismissedFullScreenContent() {}
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward()
}

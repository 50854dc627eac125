/*
 * Reports when a shown ad appears, naming its network, and when it closes.
 */
package com.privotec.adsmanager.adtypeimpls.interstitial

interface ShowingCallback {
    fun onShow(adNetwork: String)

    fun onDismiss()
}

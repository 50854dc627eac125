/*
 * Tells the caller when a shown ad opens, with its network, and when it closes.
 */
package com.privotec.adsmanager.adtypeimpls.rewardedVideo

interface ShowingCallback {
    fun onShow(adNetwork: String)

    fun onDismiss()
}

// Stand-in for the host plug-in core's popup manager interface (the real core can't be had here).
package com.privotec.ttplugins.ttpcore.interfaces

fun interface PopupMgr {
    fun cacheAdsOnShow(): Boolean
}

// Stand-in for the host plug-in core's breadcrumbs reporter (the real core can't be had here).
package com.privotec.ttplugins.ttpcore.common

import android.util.Log

object TTPBreadCrumbs {
    fun reportNonFatalException(throwable: Throwable) {
        Log.w("TTPBreadCrumbs", "reportNonFatalException", throwable)
    }
}

// Stand-in for the host plug-in core's service manager (the real core can't be had here).
package com.privotec.ttplugins.ttpcore

class TTPServiceManager {
    /** The host's services, one a class. */
    class ServiceMap {
        private val services = HashMap<Class<*>, Any>()

        fun getService(type: Class<*>): Any? = services[type]

        fun setService(type: Class<*>, service: Any) {
            services[type] = service
        }
    }
}

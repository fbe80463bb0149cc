// Stand-in for the Adjust SDK's event: its token, revenue and partner parameters.
package com.adjust.sdk

class AdjustEvent(val eventToken: String) {
    var revenue: Double? = null
        private set
    var currency: String? = null
        private set
    val partnerParameters = LinkedHashMap<String, String>()

    fun setRevenue(revenue: Double, currency: String) {
        this.revenue = revenue
        this.currency = currency
    }

    fun addPartnerParameter(key: String, value: String) {
        partnerParameters[key] = value
    }
}

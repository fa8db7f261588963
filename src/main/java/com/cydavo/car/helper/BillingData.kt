package com.cydavo.car.helper

/**
 * What the billing callbacks have reported in this process; the app starts unpaid and with ads.
 */
object BillingData {
    var paid = false
    var removeAds = false

    fun isPaid() = paid
}

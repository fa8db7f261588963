/*
 * Shows product names in a plain list and starts a one-time purchase for the tapped row. A billing
 * processor is created only when Play services are available. A tap made before the processor has
 * initialized, or with no processor at all, shows a message instead. Once initialized, the
 * processor reloads owned purchases and copies them into BillingData, and each completed purchase
 * sets the matching flag there. The processor is released in onDestroy.
 */
package com.cydavo.car.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView

import androidx.appcompat.app.AppCompatActivity

import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.cydavo.car.R
import com.cydavo.car.helper.BillingData
import com.cydavo.car.helper.isGooglePlayServicesAvailable
import com.cydavo.car.helper.showMessege

/**
 * Lists the app's in-app products and buys the tapped one through Play billing.
 */
class InAppPurchaseList : AppCompatActivity(), BillingProcessor.IBillingHandler {
    private var bp: BillingProcessor? = null
    /**
     * Indexed by list position, so its order must match the string array R.array.products that
     * fills the list.
     */
    private val products = arrayOf(FULL_ACCESS, REMOVE_ADS)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = ListView(this)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, resources.getStringArray(R.array.products))
        list.setOnItemClickListener { _, _, position, _ -> buy(products[position]) }
        setContentView(list)
        if (isGooglePlayServicesAvailable()) {
            bp = BillingProcessor(this, "YOUR_PLAY_LICENSE_KEY", this)
            bp?.initialize()
        }
    }

    private fun buy(productId: String) {
        val processor = bp
        if (processor != null && processor.isInitialized && processor.isOneTimePurchaseSupported) {
            processor.purchase(this, productId)
        } else {
            showMessege("Can't connect to payment service")
        }
    }

    override fun onBillingInitialized() {
        // The flags are overwritten only when the reload of owned purchases succeeds; otherwise
        // they keep their earlier values.
        if (bp?.loadOwnedPurchasesFromGoogle() == true) {
            BillingData.paid = bp?.isPurchased(FULL_ACCESS) == true
            BillingData.removeAds = bp?.isPurchased(REMOVE_ADS) == true
        }
    }

    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        // Product ids other than the two known ones change nothing.
        when (productId) {
            FULL_ACCESS -> BillingData.paid = true
            REMOVE_ADS -> BillingData.removeAds = true
        }
    }

    override fun onPurchaseHistoryRestored() {
    }

    override fun onBillingError(errorCode: Int, error: Throwable?) {
        showMessege(getString(R.string.billing_eror))
    }

    override fun onDestroy() {
        bp?.release()
        super.onDestroy()
    }

    companion object {
        const val FULL_ACCESS = "full_access"
        const val REMOVE_ADS = "remove_ads"

        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, InAppPurchaseList::class.java))
        }
    }
}

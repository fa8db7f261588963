/*
 * Checks purchases through billing callbacks called directly on the activities, and checks when
 * the banner is shown. Results are read from the BillingData flags rather than from the UI. The
 * flags are shared state, so a test sets the values it depends on before acting.
 */
package com.cydavo.car

import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.cydavo.car.helper.BillingData
import com.cydavo.car.ui.InAppPurchaseList
import com.cydavo.car.ui.MainMenu
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoreTest {
    /**
     * Reads only the visibility of the ad view in the app bar content, not whether an ad loaded.
     */
    private fun MainMenu.banner() = binding.appbar.content.adView.visibility

    @Test
    fun billingCallbacksSetWhatWasBoughtAndReportErrors() {
        val activity = launch()
        // Only the full_access id makes isPaid true; another id leaves it false. Null purchase
        // details are accepted.
        activity.onBillingInitialized()
        assertFalse(BillingData.isPaid())
        activity.onProductPurchased("another_product", null)
        assertFalse(BillingData.isPaid())
        activity.onProductPurchased("full_access", null)
        assertTrue(BillingData.isPaid())
        activity.onBillingError(1, null)
        // The expected toast is the billing_eror string resource.
        assertEquals(activity.getString(R.string.billing_eror), toast())
    }

    @Test
    fun purchaseListBuysThroughBillingOrSaysItCannotConnect() {
        // Reset first, since BillingData keeps its values between calls.
        BillingData.paid = false
        val list = Robolectric.buildActivity(InAppPurchaseList::class.java).setup().get()
        // The product list is the first child of the content view and holds two items.
        val products = list.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        assertEquals(2, products.adapter.count)
        // With no payment service in the test environment, tapping the first product is expected
        // to show the connection toast and leave paid false.
        products.performItemClick(null, 0, 0)
        idle()
        assertEquals("Can't connect to payment service", toast())
        assertFalse(BillingData.isPaid())
        list.onProductPurchased(InAppPurchaseList.REMOVE_ADS, null)
        assertTrue(BillingData.removeAds)
    }

    @Test
    fun bannerShowsOnCalculatorsOnlyAndNeverAfterRemoveAds() {
        val controller = start()
        val activity = controller.get()
        // Calculator and convert screens show the banner, while settings, share and home hide it.
        activity.tap(R.id.tvCalculator)
        assertEquals(View.VISIBLE, activity.banner())
        activity.drawer(R.id.nav_setting)
        assertEquals(View.GONE, activity.banner())
        activity.drawer(R.id.nav_share)
        assertEquals(View.GONE, activity.banner())
        activity.drawer(R.id.nav_home)
        assertEquals(View.GONE, activity.banner())
        activity.tap(R.id.tvConvert)
        assertEquals(View.VISIBLE, activity.banner())
        BillingData.removeAds = true
        // Pausing and resuming is expected to re-read removeAds and hide the banner, even on a
        // screen that showed it.
        controller.pause().resume()
        assertEquals(View.GONE, activity.banner())
        activity.drawer(R.id.nav_home)
        activity.tap(R.id.tvCalculator)
        assertEquals(View.GONE, activity.banner())
    }
}

/*
 * Hosts the app's main screen: it inflates the layout, wires the toolbar button and drawer items
 * to a NavController, and keeps the toolbar title and the banner ad's visibility in step with each
 * destination the controller reaches. A BillingProcessor, created only when Google Play services
 * are available, reports back through the IBillingHandler callbacks, which set BillingData.paid.
 * Fragments call requestPaymment and the open methods through their listener interfaces. onCreate
 * must run setUpNavigation before setUpAdmobWithMenu, because the ad setup and every later
 * callback read the lateinit navController and binding.
 */
package com.cydavo.car.ui

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.core.view.GravityCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.findNavController
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.google.android.gms.ads.AdRequest
import com.cydavo.car.R
import com.cydavo.car.databinding.ActivityMainMenuBinding
import com.cydavo.car.helper.BillingData
import com.cydavo.car.helper.acceptTerms
import com.cydavo.car.helper.isGooglePlayServicesAvailable
import com.cydavo.car.helper.openWebsite
import com.cydavo.car.helper.rateApp
import com.cydavo.car.helper.showMessege
import com.cydavo.car.ui.fragments.MainFragment
import com.cydavo.car.ui.fragments.PercentageFragment
import com.cydavo.car.viewmodel.ParkingViewModel
import android.app.Activity

class MainMenu : BaseActivity(), BillingProcessor.IBillingHandler,
    MainFragment.ActionListner, PercentageFragment.PaymentListener {

    /**
     * Runs each time the activity comes back to the foreground and rereads BillingData.removeAds;
     * it only hides the ad and leaves showing it to handleBottomBar.
     */
    override fun onResume() {
        super.onResume()
        if (BillingData.removeAds){
            binding.appbar.content.adView.visibility=View.GONE
        }
    }

    lateinit var binding: ActivityMainMenuBinding
    /**
     * Null when Google Play services are unavailable; requestPaymment checks for that, and
     * onDestroy's safe call skips release when no processor was created.
     */
    var bp: BillingProcessor? = null
    lateinit var navController: NavController
    /**
     * Obtained from a ViewModelProvider scoped to this activity, so the same instance survives
     * configuration changes.
     */
    var parkingViewModel: ParkingViewModel?=null

    companion object {
        /**
         * Opens the main menu and finishes the calling activity, so Back does not return to it.
         */
        fun start(context: Activity) {
            context.startActivity(Intent(context, MainMenu::class.java))
            context.finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainMenuBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.appbar.toolbar)

        parkingViewModel= ViewModelProvider(this).get(ParkingViewModel::class.java)
        acceptTerms()
        // Must come before setUpAdmobWithMenu, which reads navController; the reverse order would
        // throw on the uninitialized lateinit property.
        setUpNavigation()

        // setup Inapp purchase
        if (isGooglePlayServicesAvailable()) {
            bp = BillingProcessor(
                this, "YOUR_PLAY_LICENSE_KEY",
                this
            )
            // Connecting leads to onBillingInitialized; until then requestPaymment sees
            // isInitialized as false and shows the connection message.
            bp?.initialize()
        }
        setUpAdmobWithMenu()
    }

    private fun setUpAdmobWithMenu() {
        val adRequest = AdRequest.Builder().build()
        binding.appbar.content.adView.loadAd(adRequest)
        // Shown or hidden as handleBottomBar decides for the screen already shown.
        navController.currentDestination?.let { handleBottomBar(it.id) }
    }


    private fun setUpNavigation() {
        navController = findNavController(R.id.nav_host_fragment)
        // listner for menu icon on toolbar
        binding.appbar.drawerMenu.setOnClickListener {
            binding.drawerLayout.openDrawer(GravityCompat.START)
        }
        binding.navView.setNavigationItemSelectedListener { item ->
            when (item.itemId) {

                R.id.nav_home -> {
                    showDestination(R.id.nav_home)
                }

                R.id.nav_cart -> {
                    InAppPurchaseList.start(this)
                }

                R.id.nav_website -> {
                    openWebsite()
                }

                R.id.nav_other_product -> {
                    showDestination(R.id.nav_other_product)
                }

                R.id.nav_share -> {
                    showDestination(R.id.nav_share)
                }

                R.id.nav_rate -> {
                    rateApp()
                }

                R.id.nav_disclaimer -> {
                    showDestination(R.id.nav_disclaimer)
                }

                R.id.nav_setting -> {
                    showDestination(R.id.nav_setting)
                }
            }
            // Closes the drawer after any item, including those that leave this screen, such as
            // the cart, website and rate entries.
            binding.drawerLayout.closeDrawers()
            // Returning false leaves the tapped item unmarked as selected in the drawer.
            return@setNavigationItemSelectedListener false
        }

        //change app bar title onchange of fragment
        navController.addOnDestinationChangedListener { _, destination, _ ->
            when (destination.id) {

                R.id.nav_home -> {
                    binding.appbar.tvTitle.text = getString(R.string.app_name)
                }

                R.id.nav_convertor -> {
                    binding.appbar.tvTitle.text = getString(R.string.bitcoin_convertor)
                }

                R.id.nav_calculator -> {
                    binding.appbar.tvTitle.text = getString(R.string.calculator)
                }

                R.id.nav_share -> {
                    binding.appbar.tvTitle.text = getString(R.string.share)
                }

                R.id.nav_other_product -> {
                    binding.appbar.tvTitle.text = getString(R.string.other_product)
                }

                R.id.nav_setting -> {
                    binding.appbar.tvTitle.text = getString(R.string.settings)
                }

                R.id.nav_disclaimer -> {
                    binding.appbar.tvTitle.text = getString(R.string.disclaimer)
                }
            }
            // Runs for every destination, including ones with no title case above, such as the
            // percentage calculator, whose title stays as the previous screen's.
            handleBottomBar(destination.id)
        }
    }

    /**
     * Returns to the destination if it is on the back stack, else navigates to it; when it is
     * already shown, popBackStack would pop nothing and return false, so it is left as it is.
     */
    private fun showDestination(id: Int) {
        // With back stack home then convertor and home chosen, the ids differ and
        // popBackStack(home) removes convertor and returns true, so no navigate follows. Choosing
        // settings when it is not on the stack makes popBackStack return false, and navigate
        // pushes it.
        if (navController.currentDestination?.id != id && !navController.popBackStack(id, false))
            navController.navigate(id)
    }

    /**
     * The ad shows only when removeAds is false and the id is none of the five listed. For
     * example, nav_calculator gives VISIBLE while nav_home gives GONE. It is called by the
     * destination listener and once from setUpAdmobWithMenu.
     */
    fun handleBottomBar(itemId:Int) {
        if (BillingData.removeAds) {
            binding.appbar.content.adView.visibility=View.GONE
        } else {
            when (itemId) {
                R.id.nav_setting -> {
                    binding.appbar.content.adView.visibility=View.GONE
                }
                R.id.nav_disclaimer -> {
                    binding.appbar.content.adView.visibility=View.GONE
                }
                R.id.nav_share -> {
                    binding.appbar.content.adView.visibility=View.GONE
                }

                R.id.nav_other_product -> {
                    binding.appbar.content.adView.visibility=View.GONE
                }
                R.id.nav_home -> {
                    binding.appbar.content.adView.visibility=View.GONE
                }
                else -> {
                    binding.appbar.content.adView.visibility=View.VISIBLE
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {

            R.id.home -> {
                showDestination(R.id.nav_home)
            }
        }

        // The super call still runs after home is handled, so the item also reaches the default
        // handling.
        return super.onOptionsItemSelected(item)
    }


    override fun onBillingInitialized() {
        // paid changes only when owned purchases load; if loading fails, it keeps its earlier
        // value.
        if (bp?.loadOwnedPurchasesFromGoogle() == true) {
            if (bp?.isPurchased("full_access") == true) {
                BillingData.paid = true
            } else {
                BillingData.paid = false
            }
        }
    }

    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        // Only the full_access product sets the flag; any other product id is ignored.
        when (productId) {
            "full_access" -> {
                BillingData.paid = true
            }
        }
    }

    override fun onPurchaseHistoryRestored() {

    }

    override fun onBillingError(errorCode: Int, error: Throwable?) {
        val msg = resources.getString(R.string.billing_eror)
        showMessege(msg)
    }

    override fun onDestroy() {
        // Releases the billing connection before the activity is torn down.
        bp?.release()
        super.onDestroy()
    }

    override fun requestPaymment() {
        if (bp != null) {
            val initialized = bp!!.isInitialized
            val consumeSupported = bp!!.isOneTimePurchaseSupported
            // Both checks must pass before purchase. The result then arrives through
            // onProductPurchased or onBillingError, not from this call.
            if (initialized && consumeSupported) {
                bp!!.purchase(this, "full_access")
            } else {
                showMessege("Can't connect to payment service")
            }
        } else {
            showMessege("Can't connect to payment service")
        }
    }


    override fun openConvertor() {
        // Unlike showDestination, these navigate directly and add a new back-stack entry on each
        // call.
        navController.navigate(R.id.nav_convertor)
    }

    override fun openCalculator() {
        navController.navigate(R.id.nav_calculator)
    }

    override fun openPercentageCalculator() {
        navController.navigate(R.id.nav_percentage_calculator)
    }
}

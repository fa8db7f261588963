/*
 * Covers the shell around the calculators: the start screen and its language, and the terms dialog
 * with its document links. It also covers the launch counter and rating prompt, the disclaimer
 * links, drawer navigation, the products screen and the settings language change. Each test
 * launches MainMenu through launch, reads started intents from the activity's shadow and finds
 * dialogs through ShadowDialog.
 */
package com.cydavo.car

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.drawerlayout.widget.DrawerLayout
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.cydavo.car.ui.MainMenu
import com.cydavo.car.ui.PdfViewer
import com.cydavo.car.ui.InAppPurchaseList
import com.cydavo.car.ui.custom.AppRater
import com.cydavo.car.ui.fragments.MainFragment
import com.cydavo.car.ui.fragments.ProductFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ShellTest {
    /**
     * Several alert dialogs can be showing at once, so the terms dialog is picked out by its
     * accept button.
     */
    private fun termsDialog() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        .first { it.findViewById<View>(R.id.btnAccept) != null }

    @Test
    fun startShowsHomeWithTitleDrawerAndSavedLanguage() {
        // Locale 2 is the second entry of BaseActivity.LANGUAGES, German. It must be set before
        // launch because the language is applied when the base context is attached.
        preferences().locale = 2
        val activity = launch()
        assertEquals("Percentage Calculator", activity.title())
        assertTrue(activity.screen() is MainFragment)
        var opening = false
        activity.binding.drawerLayout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            // The drawer reports STATE_SETTLING when it starts to move, which shows that the menu
            // button opened it.
            override fun onDrawerStateChanged(newState: Int) { opening = newState == DrawerLayout.STATE_SETTLING }
        })
        activity.binding.appbar.drawerMenu.performClick()
        assertTrue(opening)
        assertEquals("de", activity.resources.configuration.locales[0].language)
    }

    @Test
    fun termsAreRememberedOnlyWhenTheBoxIsChecked() {
        launch(termsAccepted = false)
        // Accepting while the box is unchecked leaves the preference false.
        termsDialog().findViewById<View>(R.id.btnAccept)!!.performClick()
        assertFalse(preferences().isTermsAccepted)

        launch(termsAccepted = false)
        val dialog = termsDialog()
        dialog.findViewById<CheckBox>(R.id.checkBox)!!.isChecked = true
        dialog.findViewById<View>(R.id.btnAccept)!!.performClick()
        assertFalse(dialog.isShowing)
        assertTrue(preferences().isTermsAccepted)
    }

    @Test
    fun acceptedStartsCountLaunchesAndOfferTheRatingOnceDue() {
        val rater = RuntimeEnvironment.getApplication().getSharedPreferences(AppRater.PREFERENCES, 0)
        launch()
        assertEquals(1L, rater.getLong(AppRater.LAUNCH_COUNT, 0))
        // A count of 4 and a first launch at 1 ms make the next start the fifth, long past three
        // days, so the rate dialog must appear.
        rater.edit().putLong(AppRater.LAUNCH_COUNT, 4).putLong(AppRater.FIRST_LAUNCH, 1).commit()
        val activity = launch()
        // last() takes the most recent dialog, which is the rating prompt shown by this launch.
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("market://details?id=com.cydavo.car", activity.started()!!.dataString)
        assertTrue(rater.getBoolean(AppRater.DONT_SHOW_AGAIN, false))
    }

    @Test
    fun termsLinksOpenTheDocumentsWithEnglishFallback() {
        preferences().locale = 2
        val activity = launch(termsAccepted = false)
        termsDialog().findViewById<View>(R.id.tvTerms)!!.performClick()
        val terms = activity.started()!!
        assertEquals(PdfViewer::class.java.name, terms.component!!.className)
        // The saved language is German, yet both documents come from the en folder.
        assertEquals("GDPR/en/Terms and Conditions.pdf", terms.getStringExtra(PdfViewer.EXTRA_PATH))
        termsDialog().findViewById<View>(R.id.tvPrivacy)!!.performClick()
        assertEquals("GDPR/en/GDPR.pdf", activity.started()!!.getStringExtra(PdfViewer.EXTRA_PATH))

        // The captured intent starts the viewer itself, and the viewer must stay open for this
        // asset path.
        val viewer = Robolectric.buildActivity(PdfViewer::class.java, terms).setup().get()
        assertFalse(viewer.isFinishing)
    }

    @Test
    fun disclaimerShowsVersionAndOpensMailWebsiteAndDocuments() {
        val activity = launch()
        activity.drawer(R.id.nav_disclaimer)
        assertEquals("Disclaimer", activity.title())
        assertEquals("Version 1.3.0", activity.text(R.id.tvAppVersion))
        activity.tap(R.id.tvEmail)
        val chooser = activity.started()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("mailto:contact@app-maker.example", mail.dataString)
        activity.tap(R.id.tvWebsite)
        assertEquals("http://apps.app-maker.example/", activity.started()!!.dataString)
        activity.tap(R.id.tvTermsOfUse)
        assertEquals("GDPR/en/Terms and Conditions.pdf", activity.started()!!.getStringExtra(PdfViewer.EXTRA_PATH))
        activity.tap(R.id.tvPrivacyPolicy)
        assertEquals("GDPR/en/GDPR.pdf", activity.started()!!.getStringExtra(PdfViewer.EXTRA_PATH))
    }

    @Test
    fun drawerAndMenuNavigateWithoutStackingHome() {
        val activity = launch()
        activity.drawer(R.id.nav_other_product)
        assertEquals("Other Products", activity.title())
        activity.drawer(R.id.nav_home)
        // Choosing home twice must leave a single home entry above the graph on the back stack.
        activity.drawer(R.id.nav_home)
        assertEquals("Percentage Calculator", activity.title())
        assertTrue(activity.screen() is MainFragment)
        assertEquals(listOf(R.id.nav_graph, R.id.nav_home), activity.navController.backStack.map { it.destination.id })

        activity.drawer(R.id.nav_other_product)
        // The home menu item on Other Products returns to the home screen.
        shadowOf(activity).clickMenuItem(R.id.home)
        idle()
        assertTrue(activity.screen() is MainFragment)

        activity.drawer(R.id.nav_website)
        assertEquals(activity.getString(R.string.website_url), activity.started()!!.dataString)
        activity.drawer(R.id.nav_rate)
        assertEquals("market://details?id=com.cydavo.car", activity.started()!!.dataString)
        activity.drawer(R.id.nav_cart)
        assertEquals(InAppPurchaseList::class.java.name, activity.started()!!.component!!.className)
    }

    @Test
    fun productsOpenTheirStorePageOrTheWebWithoutAStore() {
        val activity = launch()
        activity.drawer(R.id.nav_other_product)
        assertTrue(activity.screen() is ProductFragment)
        activity.tap(R.id.img3Product)
        assertEquals("market://details?id=com.cydavo.product3", activity.started()!!.dataString)
        // checkActivities(true) makes an intent nothing resolves fail, and only this web store
        // link gets a resolver, so tapping product 9 must fall back to it.
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.cydavo.product9"))
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        shadowOf(activity.packageManager).addResolveInfoForIntent(web, browser)
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        activity.tap(R.id.txt9ProductName)
        assertEquals(web.dataString, activity.started()!!.dataString)
    }

    @Test
    fun settingsSaveTheLanguageAndRecreateInIt() {
        val activity = launch()
        activity.drawer(R.id.nav_setting)
        assertEquals("Settings", activity.title())
        // rbLocale3 is the third language, French, so the recreated activity and a fresh launch
        // both come out in French.
        activity.tap(R.id.rbLocale3, R.id.applyAndSave)
        assertEquals(3, preferences().locale)
        assertEquals("Updated", toast())
        assertTrue(activity.isDestroyed)
        // The old activity is destroyed, and the single resumed activity is its recreation.
        val recreated = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).single()
        assertEquals("Paramètres", (recreated as MainMenu).title())
        assertEquals("fr", launch().resources.configuration.locales[0].language)
    }
}

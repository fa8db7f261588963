/*
 * Start MainMenu under Robolectric and drive it by tapping views and drawer items, draining the
 * main looper after each step so posted work has run. Tests start through start or launch because
 * these clear the billing flags and the dialog flag left by earlier tests and set the terms
 * preference first.
 */
package com.cydavo.car

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.cydavo.car.helper.BillingData
import com.cydavo.car.helper.PreferenceManager
import com.cydavo.car.helper.dialogDisplayed
import com.cydavo.car.ui.MainMenu
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** Test helpers: start the launcher activity as a user would, then tap and read what it shows. */
fun preferences(): PreferenceManager = PreferenceManager.getInstance(RuntimeEnvironment.getApplication())

fun start(termsAccepted: Boolean = true): ActivityController<MainMenu> {
    dialogDisplayed = false
    BillingData.paid = false
    BillingData.removeAds = false
    preferences().isTermsAccepted = termsAccepted
    // setup() runs create, start and resume, and idle() then runs whatever those steps posted.
    return Robolectric.buildActivity(MainMenu::class.java).setup().also { idle() }
}

fun launch(termsAccepted: Boolean = true): MainMenu = start(termsAccepted).get()

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun MainMenu.drawer(itemId: Int) {
    binding.navView.menu.performIdentifierAction(itemId, 0)
    idle()
}

fun MainMenu.tap(vararg ids: Int) = ids.forEach { findViewById<View>(it).performClick(); idle() }

fun MainMenu.text(id: Int) = findViewById<TextView>(id).text.toString()

fun MainMenu.title() = binding.appbar.tvTitle.text.toString()

/**
 * The visible screen is the nav host's primary navigation fragment. Both !! throw if the host or
 * the fragment is missing.
 */
fun MainMenu.screen(): Fragment =
    supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!

fun MainMenu.started(): Intent? = shadowOf(this).nextStartedActivity

fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

/** Polls for work that runs on other threads, such as Room's queries. */
fun waitFor(condition: () -> Boolean) {
    // Polls every 10 ms, draining the looper each time, and fails the check after five seconds.
    val end = System.currentTimeMillis() + 5000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        idle()
        Thread.sleep(10)
    }
}

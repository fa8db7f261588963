/*
 * Keeps a launch count and the first-launch time in its own preferences file. When both thresholds
 * are met on a launch, it shows a rate dialog. Choosing rate or never sets a flag that stops all
 * further counting. Choosing later only dismisses the dialog, so it appears again on the next
 * launch that qualifies.
 */
package com.cydavo.car.ui.custom

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences

import androidx.appcompat.app.AlertDialog

import com.cydavo.car.R
import com.cydavo.car.helper.rateApp

/**
 * Counts launches and the days since the first one; once both pass their thresholds it offers to
 * rate the app, until the user rates it or declines for good.
 */
object AppRater {
    private const val LAUNCHES_UNTIL_PROMPT = 5
    private const val DAYS_UNTIL_PROMPT = 3
    private const val DAY_MILLIS = 24 * 60 * 60 * 1000L

    const val PREFERENCES = "apprater"
    const val LAUNCH_COUNT = "launch_count"
    const val FIRST_LAUNCH = "date_firstlaunch"
    const val DONT_SHOW_AGAIN = "dontshowagain"

    fun app_launched(activity: Activity) {
        val prefs = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        if (prefs.getBoolean(DONT_SHOW_AGAIN, false)) return
        val launches = prefs.getLong(LAUNCH_COUNT, 0) + 1
        // A stored 0 means no launch has been recorded yet, so the current time becomes the first
        // launch and is saved with the count.
        val firstLaunch = prefs.getLong(FIRST_LAUNCH, 0).takeIf { it > 0 } ?: System.currentTimeMillis()
        prefs.edit().putLong(LAUNCH_COUNT, launches).putLong(FIRST_LAUNCH, firstLaunch).apply()
        // Example: a fifth launch whose first launch was at least three days earlier shows the
        // dialog. A fourth launch never does, however old the first launch is.
        if (launches >= LAUNCHES_UNTIL_PROMPT &&
            System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * DAY_MILLIS
        ) showRateDialog(activity, prefs)
    }

    private fun showRateDialog(activity: Activity, prefs: SharedPreferences) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.rate_title)
            .setMessage(R.string.rate_message)
            .setPositiveButton(R.string.rate_app) { _, _ ->
                prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).apply()
                activity.rateApp()
            }
            .setNeutralButton(R.string.rate_later, null)
            .setNegativeButton(R.string.rate_never) { _, _ ->
                prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).apply()
            }
            .show()
    }
}

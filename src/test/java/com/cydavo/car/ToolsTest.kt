/*
 * Exercises the helper extension functions on a launched activity and on the application context.
 * Their effects are checked through Robolectric shadows: the dialog shown, the activity started
 * and the toast raised. Time and number parsing are checked against the current calendar and plain
 * strings.
 */
package com.cydavo.car

import android.view.View
import com.cydavo.car.helper.getDouble
import com.cydavo.car.helper.getTime
import com.cydavo.car.helper.navigateUsingGoogle
import com.cydavo.car.helper.requestReview
import com.cydavo.car.helper.showDialog
import com.cydavo.car.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ToolsTest {
    @Test
    fun showDialogShowsABottomSheetThatOkayCloses() {
        val activity = launch()
        activity.showDialog("Saved", "Your parking spot is saved.")
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val okay = ArrayList<View>()
        // Finds the button by its text, and first() fails if no view matches.
        dialog.window!!.decorView.findViewsWithText(okay, "Okay", View.FIND_VIEWS_WITH_TEXT)
        okay.first().performClick()
        idle()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun requestReviewFallsBackToTheStorePage() {
        val activity = launch()
        activity.requestReview()
        // The review flow finishes asynchronously, so the test waits until an activity start is
        // queued. Without a review service, the store page is opened.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals("market://details?id=com.cydavo.car", activity.started()!!.dataString)
    }

    @Test
    fun navigateUsingGoogleOpensMapsOrSaysWhyNot() {
        val activity = launch()
        activity.navigateUsingGoogle(LatLng(1.5, 2.5))
        val maps = activity.started()!!
        assertEquals("google.navigation:q=1.5,2.5", maps.dataString)
        assertEquals("com.google.android.apps.maps", maps.`package`)
        ShadowToast.reset()
        // checkActivities(true) makes startActivity throw when no activity resolves the intent.
        // The second call must therefore report the failure with a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        activity.navigateUsingGoogle(LatLng(1.5, 2.5))
        assertNotNull(toast())
    }

    @Test
    fun getTimeAndGetDoubleReadTheirInput() {
        // getTime(7, 45) should give today's date at 07:45.
        val time = Calendar.getInstance().apply { timeInMillis = RuntimeEnvironment.getApplication().getTime(7, 45) }
        assertEquals(7, time.get(Calendar.HOUR_OF_DAY))
        assertEquals(45, time.get(Calendar.MINUTE))
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), time.get(Calendar.DAY_OF_YEAR))
        assertEquals(2.5, "2.5".getDouble(), 0.0)
        // Unparsable text yields 0.0 instead of throwing. A delta of 0.0 demands exact equality.
        assertEquals(0.0, "abc".getDouble(), 0.0)
    }
}

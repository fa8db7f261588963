/*
 * Extension helpers for opening the store, the in-app review, web pages and navigation, for
 * showing the localized legal PDFs and dialogs, and for formatting numeric text fields. Formatting
 * works as a round trip: setFormate reads the field through txt, bigDecimal and
 * dicimalPlacesCount, formats it with the locale's grouping, and then setGrouping swaps the group
 * separator for an apostrophe, which bigDecimal strips out again before parsing. acceptTerms
 * shares the top-level dialogDisplayed flag, so it acts at most once per process. Each intent
 * launcher falls back to a web URL or a toast when no app handles it.
 */
package com.cydavo.car.helper

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.style.SuperscriptSpan
import android.util.Log
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.play.core.review.ReviewManagerFactory
import dev.shreyaspatil.MaterialDialog.AbstractDialog
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface
import com.cydavo.car.R
import com.cydavo.car.model.LatLng
import com.cydavo.car.ui.PdfViewer
import com.cydavo.car.ui.custom.AppRater

import java.math.BigDecimal
import java.text.DecimalFormat
import java.util.Calendar

import mehdi.sakout.fancybuttons.FancyButton

fun Context.showMessege(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

/**
 * Tries the market scheme first; any exception, such as no store app being installed, falls back
 * to the https store page, and that second call has no handler of its own.
 */
fun Context.rateApp() {
    try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)))
    } catch (anfe: Exception) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)))
    }
}

/**
 * Asks Play in-app review for a ReviewInfo and then launches the flow; if the request or the
 * launch fails, rateApp runs so the user still reaches the store.
 */
fun Activity.requestReview() {
    val manager = ReviewManagerFactory.create(this)
    val request = manager.requestReviewFlow()
    request.addOnCompleteListener { task ->
        if (task.isSuccessful) {
            // We got the ReviewInfo object
            val reviewInfo = task.result
            val flow = manager.launchReviewFlow(this, reviewInfo)
            flow.addOnSuccessListener {
                // Nothing to do once the review flow has finished.
            }
            flow.addOnFailureListener { rateApp() }
        } else {
            // Review flow unavailable, fall back to the store page.
            rateApp()
        }
    }
}

fun Context.openWebsite() {
    try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.website_url))))
    } catch (e: Exception) {
        Toast.makeText(this@openWebsite, "No Application to Perform this action", Toast.LENGTH_SHORT).show()
    }

}

//go to playstore
fun Context.openInPlayStore(appPackageName: String) {
    try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
    } catch (anfe: ActivityNotFoundException) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
    }

}

/**
 * Any parse failure, such as empty text or "1,5", returns 0.0, so callers cannot tell invalid
 * input from a real zero.
 */
fun String.getDouble(): Double {
    try {
        return toDouble()
    } catch (e: Exception) {
    }
    return 0.0
}

/**
 * Builds a URI such as "google.navigation:q=48.1,11.5" and limits it to the Google Maps package;
 * if Maps is absent, the start throws and its message is shown as a toast.
 */
fun Context.navigateUsingGoogle(latLng: LatLng) {
    val navigationFormat = "google.navigation:q=${latLng.latitude},${latLng.longitude}"
    val gmmIntentUri = Uri.parse(navigationFormat)
    val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
    mapIntent.setPackage("com.google.android.apps.maps")
    try {
        ContextCompat.startActivity(this, mapIntent, null)
    } catch (e: Exception) {
        showMessege(e.localizedMessage)
    }
}

/**
 * The asset for the device language is opened only to test that it exists and is closed at once;
 * for language "de" it tries GDPR/de/GDPR.pdf and otherwise uses the English copy.
 */
fun Context.showPrivacy() {
    val locale = resources.configuration.locale
    var path = "GDPR/${locale.language}/GDPR.pdf"
    try {
        assets?.open(path)?.close()
    } catch (e: Exception) {
        path = "GDPR/en/GDPR.pdf"
    }
    PdfViewer.start(this, path)
}

fun Context.showTerms() {
    val locale = resources.configuration.locale
    var path = "GDPR/${locale.language}/Terms and Conditions.pdf"
    try {
        assets?.open(path)?.close()
    } catch (e: Exception) {
        path = "GDPR/en/Terms and Conditions.pdf"
    }
    PdfViewer.start(this, path)

}

fun Activity.showDialog(title: String, description: String) {
    val build = BottomSheetMaterialDialog.Builder(this)
            .setTitle(title)
            .setMessage(description)
            .setCancelable(true)
            .setPositiveButton("Okay", R.drawable.ic_done, object : AbstractDialog.OnClickListener {
                override fun onClick(di: DialogInterface?, i: Int) {
                    di!!.dismiss()
                }
            })
            .build()


    // Show Dialog
    build.show()
}

/**
 * Process-wide flag that is set after the first acceptTerms call whichever branch ran, so later
 * calls do nothing until the process restarts.
 */
var dialogDisplayed = false
fun Activity.acceptTerms() {
    val pref = PreferenceManager.getInstance(this)
    if (!pref.isTermsAccepted && !dialogDisplayed) {
        var dialog: AlertDialog? = null
        val v = layoutInflater.inflate(R.layout.activity_gdrp, null)
        val tvTerms = v.findViewById<TextView>(R.id.tvTerms)
        val tvPrivacy = v.findViewById<TextView>(R.id.tvPrivacy)
        val btnAccept = v.findViewById<FancyButton>(R.id.btnAccept)
        val checkBox = v.findViewById<CheckBox>(R.id.checkBox)

        tvTerms.setOnClickListener { showTerms() }
        tvPrivacy.setOnClickListener { showPrivacy() }
        btnAccept.setOnClickListener {
            dialog!!.dismiss()
            // Acceptance is stored only when the box is ticked; otherwise the dialog still closes
            // and, with dialogDisplayed already true, does not return in this process.
            if (checkBox.isChecked)
                pref.isTermsAccepted = true
        }
        // The dialog is assigned before it is shown, so the dialog!! in the button listener is
        // non-null by the time a click can happen.
        dialog = AlertDialog.Builder(this).setView(v).create()
        dialog.setCancelable(false)
        dialog.show()
    } else if (!dialogDisplayed) {
        AppRater.app_launched(this)
    }
    dialogDisplayed = true

}

/**
 * Returns today's date at the given hour and minute; the seconds and milliseconds keep their
 * current values.
 */
fun Context.getTime(hour: Int, minute: Int): Long {
    val mcurrentTime = Calendar.getInstance()
    mcurrentTime.set(Calendar.HOUR_OF_DAY, hour)
    mcurrentTime.set(Calendar.MINUTE, minute)
    return mcurrentTime.timeInMillis
}

/**
 * Returns true only for SUCCESS; for an error the user can resolve, Google's resolution dialog is
 * shown before returning false.
 */
fun Activity.isGooglePlayServicesAvailable(): Boolean {
    val googleAPI = GoogleApiAvailability.getInstance()
    val result = googleAPI.isGooglePlayServicesAvailable(this)
    return if (result != ConnectionResult.SUCCESS) {
        if (googleAPI.isUserResolvableError(result)) {
            googleAPI.getErrorDialog(this, result, /*PLAY_SERVICES_RESOLUTION_REQUEST*/2404).show()
        }
        false
    } else true
}

/**
 * The span covers indices 2 to 4, that is "-3", so the text renders as 10 with exponent -3.
 */
fun get10_3(): SpannableString {
    val spannableString = SpannableString("10-3")
    spannableString.setSpan(SuperscriptSpan(), 2, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    return spannableString
}

fun get10_2(): SpannableString {
    val spannableString = SpannableString("10-2")
    spannableString.setSpan(SuperscriptSpan(), 2, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    return spannableString
}


/**
 * A trailing decimal symbol is appended again so it is not lost while the user types. In an
 * English locale, "1234.5" has one decimal place, is formatted as "1,234.5" and becomes "1'234.5".
 */
fun EditText.setFormate() {
    try {
        val lastChar = txt().last()
        val decimal = bigDecimal()
        val dicimalPlacesCount = dicimalPlacesCount()
        val decimalSymbol = getDecimalSymbol()
        if (lastChar.equals(decimalSymbol)) {
            setText("${String.format("%1\$,.${dicimalPlacesCount}f", decimal)}$decimalSymbol".setGrouping())
        } else
            setText(String.format("%1\$,.${dicimalPlacesCount}f", decimal).setGrouping())

    } catch (e: Exception) {
        Log.e("n", e.localizedMessage)
    }
}

/**
 * Commas become dots, then the characters after the first dot are counted: "12.345" gives ".345",
 * which is length 4 minus 1, so 3. With no dot, substring(-1) throws and the result is 0.
 */
fun EditText.dicimalPlacesCount(): Int {
    val text = txt().replace(",", ".")
    try {
        if (text.last().equals(".")) return 0
        val indexOf = text.indexOf(".")
        return text.substring(indexOf).length - 1
    } catch (e: Exception) {
    }
    return 0
}

/**
 * "1.500" becomes "1.5", and toPlainString keeps "100" instead of "1E+2"; non-numeric text throws.
 */
fun String.removeTrailingZero(): String {
    return BigDecimal(this).stripTrailingZeros().toPlainString()
}


/**
 * Read from the default locale's DecimalFormat symbols, the same locale that String.format uses in
 * setFormate.
 */
fun getDecimalSymbol(): Char {
    val format = DecimalFormat.getInstance() as DecimalFormat
    val symbols = format.decimalFormatSymbols

    return symbols.decimalSeparator
}

fun getGroupSeparator(): Char {
    val format = DecimalFormat.getInstance() as DecimalFormat
    val symbols = format.decimalFormatSymbols

    return symbols.getGroupingSeparator()
}


fun EditText.txt(): String = text.toString().trim()
/**
 * Removes the apostrophes that setGrouping inserts and turns commas into dots before parsing;
 * empty text makes last() throw, so the result is zero.
 */
fun EditText.bigDecimal(): BigDecimal {
    val input = text.toString().trim().replace("'", "").replace(",", ".")
    return try {
        if (input.last().equals(".")) {
            val lastIndex = input.length - 1
            input.substring(0, lastIndex)
        }
        BigDecimal(input)
    } catch (e: Exception) {
        BigDecimal(0.0)
    }
}

/**
 * With a German locale, "1.234,5" becomes "1'234,5".
 */
fun String.setGrouping(): String {
    return replace(getGroupSeparator().toString(), "'")
}

/**
 * Splits after each operator, and the lookbehind keeps the operator on the left piece. For
 * "3.5+2.1" the pieces are "3.5+" and "2.1"; the last piece already holds ".", so typing "." again
 * gives true.
 */
fun String.invalidInput(input: CharSequence): Boolean {
    val symbol = getDecimalSymbol().toString()
    return try {
        val regex = Regex("(?<=[-+x/%])")

        (this.split(regex)[this.split(regex).lastIndex]).contains(symbol) &&
                input == symbol
    } catch (e: Exception) {
        // If splitting fails, any separator anywhere in the text counts.
        this.contains(symbol)
    }
}

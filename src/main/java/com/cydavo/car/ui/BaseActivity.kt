package com.cydavo.car.ui

import android.content.Context
import android.content.res.Configuration

import androidx.appcompat.app.AppCompatActivity

import com.cydavo.car.helper.PreferenceManager

import java.util.Locale

/**
 * Shows the activity in the language saved in settings; 0 keeps the device's.
 */
open class BaseActivity : AppCompatActivity() {
    override fun attachBaseContext(newBase: Context) {
        val locale = PreferenceManager.getInstance(newBase).locale
        if (locale !in 1..LANGUAGES.size) return super.attachBaseContext(newBase)
        val configuration = Configuration(newBase.resources.configuration)
        configuration.setLocale(Locale(LANGUAGES[locale - 1]))
        super.attachBaseContext(newBase.createConfigurationContext(configuration))
    }

    companion object {
        /**
         * In the order of the settings screen's buttons rbLocale1..rbLocale12.
         */
        val LANGUAGES = arrayOf("en", "de", "fr", "es", "it", "pt", "nl", "ru", "tr", "pl", "ja", "zh")
    }
}

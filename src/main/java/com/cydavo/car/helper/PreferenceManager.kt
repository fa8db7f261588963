package com.cydavo.car.helper

import android.content.Context

import com.cydavo.car.model.LatLng

/**
 * The app's settings in SharedPreferences, so they survive a restart.
 */
class PreferenceManager private constructor(context: Context) {
    private val preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    var isTermsAccepted: Boolean
        get() = preferences.getBoolean(TERMS_ACCEPTED, false)
        set(value) = preferences.edit().putBoolean(TERMS_ACCEPTED, value).apply()

    /**
     * Null until a location is saved. Kept as strings and read back through LatLng's string
     * constructor.
     */
    var savedLocation: LatLng?
        get() = if (!preferences.contains(LATITUDE)) null else LatLng(
            preferences.getString(LATITUDE, null),
            preferences.getString(LONGITUDE, null),
            preferences.getString(BEARING, null)
        )
        set(value) {
            if (value == null) preferences.edit().remove(LATITUDE).remove(LONGITUDE).remove(BEARING).apply()
            else preferences.edit().putString(LATITUDE, value.latitude.toString())
                .putString(LONGITUDE, value.longitude.toString())
                .putString(BEARING, value.bearing.toString()).apply()
        }

    /**
     * 1..12 are the language buttons of the settings screen in order; 0 keeps the device's.
     */
    var locale: Int
        get() = preferences.getInt(LOCALE, 0)
        set(value) = preferences.edit().putInt(LOCALE, value).apply()

    companion object {
        private const val TERMS_ACCEPTED = "terms_accepted"
        private const val LATITUDE = "latitude"
        private const val LONGITUDE = "longitude"
        private const val BEARING = "bearing"
        private const val LOCALE = "locale"

        fun getInstance(context: Context) = PreferenceManager(context)
    }
}

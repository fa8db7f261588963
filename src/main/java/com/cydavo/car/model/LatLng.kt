/*
 * Holds a serializable latitude, longitude and bearing, built empty, from numbers, or from strings
 * where a null or unparsable value leaves that field at zero.
 */
package com.cydavo.car.model

import java.io.Serializable

class LatLng : Serializable {
    var latitude = 0.0
    var longitude = 0.0
    var bearing = 0f

    constructor()
    constructor(latitude: String?, longitude: String?, bearing: String?) {
        // For example, "12.5" gives 12.5, while "abc" gives 0.0.
        if (latitude != null) this.latitude = latitude.toDoubleOrNull()?:0.0
        if (longitude != null) this.longitude = longitude.toDoubleOrNull()?:0.0
        if (bearing != null) this.bearing = bearing.toFloatOrNull()?:0f
    }

    constructor(latitude: Double, longitude: Double, bearing: Float = 0f) {
        this.latitude = latitude
        this.longitude = longitude
        this.bearing = bearing
    }

}

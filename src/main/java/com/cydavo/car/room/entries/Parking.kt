/*
 * A saved parking spot: location columns embedded from LatLng, plus an optional photo string, a
 * favourite flag and a time value.
 */
package com.cydavo.car.room.entries

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.cydavo.car.model.LatLng

@Entity
class Parking(@Embedded var location: LatLng) {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var parkingPhoto: String? = null
    var favourite = false
    var time: Long = 0
}

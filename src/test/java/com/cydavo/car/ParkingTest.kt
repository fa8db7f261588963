/*
 * Exercises the parking view model against Room: saving locations, editing the newest row, looking
 * a row up by coordinates, deleting, unparking and the terms flag. Room writes finish off the main
 * thread, so each change is awaited with waitFor on the observed list rather than checked at once.
 */
package com.cydavo.car

import android.net.Uri
import com.cydavo.car.model.LatLng
import com.cydavo.car.room.entries.Parking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParkingTest {
    @Test
    fun viewModelSavesListsEditsAndDeletesParkings() {
        val model = launch().parkingViewModel!!
        var rows: List<Parking> = emptyList()
        model.getParkings()!!.observeForever { rows = it }
        fun row(latitude: Double) = rows.firstOrNull { it.location.latitude == latitude }

        model.saveLocation(LatLng(48.1, 11.5, 90f))
        waitFor { row(48.1) != null }
        model.saveLocation(LatLng(52.5, 13.4))
        waitFor { row(52.5) != null }
        assertTrue(model.isParkingSaved().value!!)
        assertEquals(13.4, model.getSavedLocation()!!.longitude, 0.0)

        model.updateParkingImage(Uri.parse("file:///photo.jpg"))
        // updateParkingImage and saveTime both change the row of the last saved location, latitude
        // 52.5.
        waitFor { row(52.5)!!.parkingPhoto == "file:///photo.jpg" }
        model.saveTime(1234L)
        waitFor { row(52.5)!!.time == 1234L }
        val id = row(52.5)!!.id
        model.setFavStatus(id, true)
        model.deletePhoto(id)
        waitFor { row(52.5)!!.favourite && row(52.5)!!.parkingPhoto == null }

        var found: Parking? = null
        model.getParking(LatLng(48.1, 11.5)).observeForever { found = it }
        waitFor { found != null }
        assertEquals(90f, found!!.location.bearing)
        model.deleteParking(found!!.id)
        waitFor { row(48.1) == null }

        model.unParkCar()
        idle()
        assertFalse(model.isParkingSaved().value!!)
        // After unparking, the saved location reads back with latitude 0.0 rather than as null.
        assertEquals(0.0, model.getSavedLocation()!!.latitude, 0.0)
        model.setTermsAccepted(false)
        assertFalse(model.isTermsAccepted())
    }
}

/*
 * Stores, looks up, lists and edits Parking rows in Room. Room generates every abstract method.
 * Lookups match exact coordinates and return the newest row. The list comes back as LiveData
 * ordered newest first. Deletes, favourite changes and photo clearing all address a row by its id.
 * The one concrete getParking turns a null location into null and otherwise calls the coordinate
 * query.
 */
package com.cydavo.car.room.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import com.cydavo.car.model.LatLng
import com.cydavo.car.room.entries.Parking

@Dao
abstract class ParkingDao {
    @Insert
    abstract fun insert(parking: Parking): Long

    @Update
    abstract fun update(parking: Parking)

    /**
     * The newest row saved at this location, or null.
     */
    fun getParking(location: LatLng?): Parking? = location?.let { getParking(it.latitude, it.longitude) }

    /**
     * Coordinates are compared as exact Doubles, so only a value saved unchanged matches. When
     * several rows share them, the highest id wins.
     */
    @Query("SELECT * FROM Parking WHERE latitude = :latitude AND longitude = :longitude ORDER BY id DESC LIMIT 1")
    abstract fun getParking(latitude: Double, longitude: Double): Parking?

    @Query("SELECT * FROM Parking ORDER BY id DESC")
    abstract fun getAllParkings(): LiveData<MutableList<Parking>>

    @Query("DELETE FROM Parking WHERE id = :id")
    abstract fun delete(id: Long)

    @Query("UPDATE Parking SET favourite = :fav WHERE id = :id")
    abstract fun setFavStatus(id: Long, fav: Boolean)

    @Query("UPDATE Parking SET parkingPhoto = NULL WHERE id = :id")
    abstract fun deletePhoto(id: Long)
}

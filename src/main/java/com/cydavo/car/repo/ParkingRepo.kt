/*
 * Tracks the parked car. The current location is kept in PreferenceManager and mirrored into
 * carParked, and each parking is also stored as a Parking row through ParkingDao. Database calls
 * run inside launch on Dispatchers.IO, so they complete after the caller returns.
 * updateParkingImage and saveTime look up the row whose location equals the saved one, so they
 * edit the parking recorded by the latest saveLocation.
 */
package com.cydavo.car.repo

import android.content.Context
import android.net.Uri
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.cydavo.car.helper.PreferenceManager
import com.cydavo.car.helper.SingletonHolder
import com.cydavo.car.model.LatLng
import com.cydavo.car.room.dao.ParkingDao
import com.cydavo.car.room.database.MyDb
import com.cydavo.car.room.entries.Parking

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ParkingRepo  private constructor(val context: Context) : CoroutineScope {
    val carParked = MutableLiveData(false)
    val preferenceManager = PreferenceManager.getInstance(this.context)
    val parkingDao: ParkingDao = MyDb.getInstance(this.context.applicationContext).parkingDao()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO


    companion object : SingletonHolder<ParkingRepo, Context>(::ParkingRepo)

    init {
        /**
         * This block must stay below the property initializers. Init blocks run in declaration
         * order, so by this point preferenceManager is set, and carParked starts out matching the
         * stored location.
         */
        getSavedLocation()
    }


    fun saveLocation(latlang: LatLng) {
        // postValue delivers the value on the main thread later, so this method can be called from
        // any thread.
        carParked.postValue(true)
        preferenceManager.savedLocation = latlang
        val parking = Parking(latlang)
        // The preference is written synchronously and the row later, so carParked and
        // savedLocation are already updated when this method returns.
        launch {
            parkingDao.insert(parking)
            Log.e("Id",""+latlang.latitude+"|"+latlang.longitude+"|"+latlang.bearing)
        }
    }

    fun getSavedLocation(): LatLng? {
        val location = preferenceManager.savedLocation
        // A latitude of exactly 0.0 marks the "unparked" placeholder location
        carParked.postValue(location?.latitude != 0.0)
        return location
    }


    fun isTermsAccepted(): Boolean {
        return preferenceManager.isTermsAccepted
    }
    fun setTermsAccepted(v:Boolean) {
        preferenceManager.isTermsAccepted = v
    }

    fun unParkCar() {
        carParked.postValue(false)
        // An empty LatLng has latitude 0.0, which getSavedLocation reports as not parked.
        preferenceManager.savedLocation = LatLng()
    }

    fun updateParkingImage(fileUri: Uri) {
        launch {
            val parking = parkingDao.getParking(preferenceManager.savedLocation)
            if (parking!=null){
            parking.parkingPhoto = fileUri.toString()
            parkingDao.update(parking)
            }
        }
    }

    fun getParkings(): LiveData<MutableList<Parking>> {
        return parkingDao.getAllParkings()
    }

    fun deleteParking(id: Long) {
        launch {
            parkingDao.delete(id)
        }
    }

    fun setFavStatus(id: Long,fav:Boolean) {
        launch {
            parkingDao.setFavStatus(id,fav)
        }
    }
    fun getParking(latlang: LatLng): MutableLiveData<Parking> {
        // This is returned empty at once, and observers receive the row once the query finishes.
        val parking  = MutableLiveData<Parking>()
        launch {
            parking.postValue(parkingDao.getParking(latlang))
        }
        return parking
    }

    fun deletePhoto(parkingId: Long) {
        launch {
            parkingDao.deletePhoto(parkingId)
        }
    }

    fun saveTime(time: Long) {
        // Kept on the row of the currently saved location, as the photo is.
        launch {
            val parking = parkingDao.getParking(preferenceManager.savedLocation)
            if (parking != null) {
                parking.time = time
                parkingDao.update(parking)
            }
        }
    }


}

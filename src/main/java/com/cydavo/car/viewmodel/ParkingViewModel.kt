/*
 * Exposes parking operations to the UI by passing every call to the ParkingRepo singleton, which
 * it gets with the application context; apart from that reference it holds no state. Parked status
 * and parking lists come back as LiveData owned by the repository, and observers watch them for
 * updates.
 */
package com.cydavo.car.viewmodel

import android.app.Application
import android.net.Uri

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.cydavo.car.model.LatLng
import com.cydavo.car.repo.ParkingRepo
import com.cydavo.car.room.entries.Parking

class ParkingViewModel(context: Application) : AndroidViewModel(context) {
    private val parkingRepo: ParkingRepo = ParkingRepo.getInstance(context)

    fun saveLocation(latlang: LatLng) {
        parkingRepo.saveLocation(latlang)
    }

    fun getSavedLocation(): LatLng? {
        return parkingRepo.getSavedLocation()
    }

    fun isTermsAccepted(): Boolean {
        return parkingRepo.isTermsAccepted()
    }

    fun setTermsAccepted(accepted: Boolean) {
        parkingRepo.setTermsAccepted(accepted)
    }

    fun unParkCar() {
        parkingRepo.unParkCar()
    }

    /**
     * Returns the repository's own MutableLiveData instance, so every caller observes and can set
     * the same parked flag.
     */
    fun isParkingSaved(): MutableLiveData<Boolean> {
        return parkingRepo.carParked
    }

    fun updateParkingImage(fileUri: Uri) {
        parkingRepo.updateParkingImage(fileUri)
    }

    fun saveTime(time: Long) {
        parkingRepo.saveTime(time)
    }

    /**
     * The cast is unchecked because generic types are erased at runtime, so only the LiveData type
     * itself is checked here.
     */
    fun getParkings(): LiveData<List<Parking>>? {
        @Suppress("UNCHECKED_CAST")
        return parkingRepo.getParkings() as LiveData<List<Parking>>
    }

    fun deleteParking(id: Long) {
        parkingRepo.deleteParking(id)
    }

    fun setFavStatus(id: Long, fav: Boolean) {
        parkingRepo.setFavStatus(id, fav)
    }

    fun getParking(latlang: LatLng): MutableLiveData<Parking> {
        return parkingRepo.getParking(latlang)
    }

    fun deletePhoto(parkingId: Long) {
        parkingRepo.deletePhoto(parkingId)
    }
}

/*
 * Declares a Room database whose only table is Parking, with one shared instance. The instance is
 * built from the Context given to the first getInstance call, and later arguments are ignored.
 */
package com.cydavo.car.room.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.cydavo.car.helper.SingletonHolder
import com.cydavo.car.room.dao.ParkingDao
import com.cydavo.car.room.entries.Parking

@Database(entities = [Parking::class], version = 1, exportSchema = false)
abstract class MyDb : RoomDatabase() {
    abstract fun parkingDao(): ParkingDao

    companion object : SingletonHolder<MyDb, Context>({
        Room.databaseBuilder(it, MyDb::class.java, "parking.db").build()
    })
}

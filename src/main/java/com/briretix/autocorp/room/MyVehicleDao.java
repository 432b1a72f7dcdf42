/*
 * Declares the Room access contract for stored vehicle rows: single and batch inserts, delete and
 * update matched by id, a full wipe, and reads returning all rows, one row by key, or rows of one
 * type.
 */
package com.briretix.autocorp.room;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface MyVehicleDao {

    @Insert
    void insertAll(MyVehicleModel... myVehicleModel);

    @Insert
    long insert(MyVehicleModel myVehicleModel);

    @Delete
    void delete(MyVehicleModel myVehicleModel);

    @Update
    void update(MyVehicleModel myVehicleModel);

    @Query("DELETE FROM MyVehicleModel")
    void deleteAll();

    @Query("SELECT * FROM MyVehicleModel")
    List<MyVehicleModel> getAll();

    /**
     * Yields null rather than throwing when no row has this id.
     */
    @Query("SELECT * FROM MyVehicleModel where id = :id")
    MyVehicleModel findById(long id);

    /**
     * A null argument matches nothing, since SQL equality with NULL is never true.
     */
    @Query("SELECT * FROM MyVehicleModel where vehicle_type = :vehicle")
    List<MyVehicleModel> findByVehicleType(String vehicle);

}

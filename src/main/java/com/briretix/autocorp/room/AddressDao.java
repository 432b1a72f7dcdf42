package com.briretix.autocorp.room;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface AddressDao {

    @Insert
    void insert(AddressModel addressModel);

    /**
     * Rows come in insertion order (by id), so an index into this list stays valid until the
     * table changes.
     */
    @Query("SELECT * FROM AddressModel ORDER BY id")
    List<AddressModel> getAll();

    /**
     * Matches the row by id alone.
     */
    @Delete
    void delete(AddressModel addressModel);

    @Query("DELETE FROM AddressModel")
    void deleteAll();
}

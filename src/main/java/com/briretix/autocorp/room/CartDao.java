package com.briretix.autocorp.room;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface CartDao {

    @Insert
    void insert(CartModel cartModel);

    /**
     * Rows come in insertion order (by id); the screens read the cart's vehicle from the first.
     */
    @Query("SELECT * FROM CartModel ORDER BY id")
    List<CartModel> getAll();

    @Query("DELETE FROM CartModel WHERE id = :id")
    void delete(int id);

    /**
     * Removes every row of this service, whatever vehicle it was added for.
     */
    @Query("DELETE FROM CartModel WHERE service_id = :service_id")
    void deleteService(String service_id);

    @Query("DELETE FROM CartModel")
    void deleteAll();

    /**
     * Returns the first row for this service and vehicle, or null when there is none. A null
     * argument matches no rows.
     */
    @Query("SELECT * FROM CartModel WHERE service_id = :service_id AND model_id = :model_id AND fuel_type_id = :fuel_type_id ORDER BY id LIMIT 1")
    CartModel getByServiceId(String service_id, String model_id, String fuel_type_id);
}

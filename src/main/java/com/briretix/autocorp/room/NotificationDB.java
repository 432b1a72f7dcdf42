/*
 * Holds the Room database "autocorp-db" as a lazily created, process-wide instance that hands out
 * the vehicle, address and cart DAOs.
 */
package com.briretix.autocorp.room;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

@Database(entities = {MyVehicleModel.class, AddressModel.class, CartModel.class}, version = 4, exportSchema = false)
public abstract class NotificationDB extends RoomDatabase {

    public abstract MyVehicleDao vehicleDao();

    public abstract AddressDao addressDao();

    public abstract CartDao cartDao();

    private static NotificationDB instance;

    public static NotificationDB getAppDatabase(Context context) {
        if (instance == null) {
            // Built from the application context so the instance holds no shorter-lived context;
            // if the stored schema is not version 4 and no migration exists, the tables are
            // dropped and rebuilt, losing stored rows.
            instance = Room.databaseBuilder(context.getApplicationContext(), NotificationDB.class, "autocorp-db")
                    .allowMainThreadQueries()
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return instance;
    }

    public static void destroyInstance() {
        if (instance != null) {
            instance.close();
        }
        // Cleared even after close, so the next getAppDatabase call builds a fresh instance.
        instance = null;
    }

}

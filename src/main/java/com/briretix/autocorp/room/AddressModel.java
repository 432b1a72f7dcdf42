package com.briretix.autocorp.room;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * A saved pickup address. Room maps each field to a column of the same name; changing the
 * fields changes the table schema, so NotificationDB_Impl and the version need the same change.
 */
@Entity
public class AddressModel {

    /**
     * 0 marks a row not yet stored. Insert binds it as NULL so the database assigns the key.
     */
    @PrimaryKey(autoGenerate = true)
    @NonNull
    int id;

    /**
     * The address id on the server, sent back when the address is deleted.
     */
    private String server_id;
    private String latitude;
    private String longitude;
    private String address;
    /**
     * The user's tag for the address, such as "Home".
     */
    private String addressname;

    @NonNull
    public int getId() {
        return id;
    }

    public void setId(@NonNull int id) {
        this.id = id;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressname() {
        return addressname;
    }

    public void setAddressname(String addressname) {
        this.addressname = addressname;
    }
}

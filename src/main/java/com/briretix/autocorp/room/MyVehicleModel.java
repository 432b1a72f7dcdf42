/*
 * Defines the row stored in the MyVehicleModel table: an int key that SQLite can generate on
 * insert, plus ten nullable text fields, each with a getter and setter. The constructor fills only
 * the text fields, so id stays 0 until a key is set through setId; the DAO's read methods call
 * setId right after construction, and callers of insert must copy the returned key in themselves.
 */
package com.briretix.autocorp.room;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

@Entity
public class MyVehicleModel {

    /**
     * Together with the insert's nullif(?, 0), an id of 0 marks an unsaved row that gets a
     * generated key, while any other value is stored as the key unchanged.
     */
    @PrimaryKey(autoGenerate = true)
    @NonNull
    int id;

    /**
     * Each text field maps to a column of the same name; null is stored as SQL NULL.
     */
    private String server_id;
    private String vehicle_type;
    private String manufacturer_rewrite;
    private String manufacturer_name;
    private String model_id;
    private String model_rewrite;
    private String model_name;
    private String varient_id;
    private String registration_number;
    private String vehicle_name;

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    /**
     * Parameter order mirrors insert slots 2 to 11; since all are Strings, swapping two arguments
     * such as model_id and model_name compiles and stores each value in the other's column without
     * error.
     */
    public MyVehicleModel(String server_id, String vehicle_type, String manufacturer_rewrite, String manufacturer_name,  String model_id, String model_rewrite,
                          String model_name, String varient_id, String registration_number, String vehicle_name) {
        this.server_id = server_id;
        this.vehicle_type = vehicle_type;
        this.manufacturer_rewrite = manufacturer_rewrite;
        this.manufacturer_name = manufacturer_name;
        this.model_id = model_id;
        this.model_rewrite = model_rewrite;
        this.model_name = model_name;
        this.varient_id = varient_id;
        this.registration_number = registration_number;
        this.vehicle_name = vehicle_name;
    }

    public String getVehicle_name() {
        return vehicle_name;
    }

    public void setVehicle_name(String vehicle_name) {
        this.vehicle_name = vehicle_name;
    }

    public String getManufacturer_rewrite() {
        return manufacturer_rewrite;
    }

    public void setManufacturer_rewrite(String manufacturer_rewrite) {
        this.manufacturer_rewrite = manufacturer_rewrite;
    }

    public String getModel_rewrite() {
        return model_rewrite;
    }

    public void setModel_rewrite(String model_rewrite) {
        this.model_rewrite = model_rewrite;
    }

    public String getRegistration_number() {
        return registration_number;
    }

    public void setRegistration_number(String registration_number) {
        this.registration_number = registration_number;
    }

    public String getVehicle_type() {
        return vehicle_type;
    }

    public void setVehicle_type(String vehicle_type) {
        this.vehicle_type = vehicle_type;
    }

    public String getManufacturer_name() {
        return manufacturer_name;
    }

    public void setManufacturer_name(String manufacturer_name) {
        this.manufacturer_name = manufacturer_name;
    }

    public String getModel_id() {
        return model_id;
    }

    public void setModel_id(String model_id) {
        this.model_id = model_id;
    }

    public String getModel_name() {
        return model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public String getVarient_id() {
        return varient_id;
    }

    public void setVarient_id(String varient_id) {
        this.varient_id = varient_id;
    }

    @NonNull
    public int getId() {
        return id;
    }

    /**
     * Call with the key returned by insert before handing the object to update or delete, because
     * both match rows by id.
     */
    public void setId(@NonNull int id) {
        this.id = id;
    }
}

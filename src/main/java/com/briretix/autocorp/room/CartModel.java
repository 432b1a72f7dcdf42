package com.briretix.autocorp.room;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * A service in the cart, with the vehicle it is booked for. All rows are meant to share one
 * vehicle: before adding, the screens compare the new service's vehicle with the first row's.
 * Changing the fields changes the table schema, so NotificationDB_Impl and the version need the
 * same change.
 */
@Entity
public class CartModel {

    /**
     * 0 marks a row not yet stored. Insert binds it as NULL so the database assigns the key.
     */
    @PrimaryKey(autoGenerate = true)
    @NonNull
    int id;

    private String service_id;
    private String name;
    /**
     * The rate as text, for example "1350.00".
     */
    private String price;
    /**
     * Minutes as text; CheckOutActivity sums these with Integer.parseInt.
     */
    private String estimated_time;
    private String registration_no;
    private String model_id;
    private String fuel_type_id;
    private String vehicle_type_id;
    private String vehicle_name;

    @NonNull
    public int getId() {
        return id;
    }

    public void setId(@NonNull int id) {
        this.id = id;
    }

    public String getService_id() {
        return service_id;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getEstimated_time() {
        return estimated_time;
    }

    public void setEstimated_time(String estimated_time) {
        this.estimated_time = estimated_time;
    }

    public String getRegistration_no() {
        return registration_no;
    }

    public void setRegistration_no(String registration_no) {
        this.registration_no = registration_no;
    }

    public String getModel_id() {
        return model_id;
    }

    public void setModel_id(String model_id) {
        this.model_id = model_id;
    }

    public String getFuel_type_id() {
        return fuel_type_id;
    }

    public void setFuel_type_id(String fuel_type_id) {
        this.fuel_type_id = fuel_type_id;
    }

    public String getVehicle_type_id() {
        return vehicle_type_id;
    }

    public void setVehicle_type_id(String vehicle_type_id) {
        this.vehicle_type_id = vehicle_type_id;
    }

    public String getVehicle_name() {
        return vehicle_name;
    }

    public void setVehicle_name(String vehicle_name) {
        this.vehicle_name = vehicle_name;
    }
}

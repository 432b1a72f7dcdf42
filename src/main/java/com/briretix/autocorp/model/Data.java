/*
 * A plain holder for one list row, filled by Gson from the JSON keys in each @SerializedName, with
 * a getter and setter per field. A key absent from a row leaves its field null.
 */
package com.briretix.autocorp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One row of BrandDTO: a brand row fills brand_name, a model row fills model_name.
 */
public class Data {
    /**
     * Kept as a String, so ids compare as text.
     */
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("brand_name")
    @Expose
    private String brand_name;
    @SerializedName("model_name")
    @Expose
    private String model_name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public String getModel_name() {
        return model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }
}

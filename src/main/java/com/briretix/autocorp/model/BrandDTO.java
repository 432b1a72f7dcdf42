package com.briretix.autocorp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * Gson model of the brand and model lists; both responses carry their rows under "data".
 */
public class BrandDTO {
    @SerializedName("data")
    @Expose
    private List<Data> data;

    /**
     * Never null: a response without "data" reads as an empty list.
     */
    public List<Data> getData() {
        return data == null ? Collections.<Data>emptyList() : data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }
}

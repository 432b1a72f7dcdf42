/*
 * Holds one service entry mapped from JSON by Gson: its category id, name and link-rewrite text,
 * the service id, name and link-rewrite text, two rates and an estimated time. Each
 * @SerializedName gives the exact JSON key a field is read from and written to. @Expose has an
 * effect only when Gson is built to exclude fields without it. The accessors just read or replace
 * single fields.
 */
package com.briretix.autocorp.adapter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SingleServiceItem {

    /**
     * Boxed types are used throughout, so a key missing from the JSON leaves its field null rather
     * than zero.
     */
    @SerializedName("service_category_id")
    @Expose
    private Integer service_category_id;

    @SerializedName("service_category_name")
    @Expose
    private String service_category_name;


    /**
     * Double keeps fractional rates such as 249.5. Like every field here it is null when the key
     * is absent.
     */
    @SerializedName("partner_service_rate")
    @Expose
    private Double partner_service_rate;

    @SerializedName("service_name")
    @Expose
    private String service_name;

    /**
     * Held apart from the partner rate, so the two values can be set and read separately.
     */
    @SerializedName("company_service_rate")
    @Expose
    private Double company_service_rate;

    @SerializedName("service_link_rewrite")
    @Expose
    private String service_link_rewrite;

    @SerializedName("service_id")
    @Expose
    private Integer service_id;

    @SerializedName("service_category_link_rewrite")
    @Expose
    private String service_category_link_rewrite;

    /**
     * Integer, so a fractional JSON value for this key makes Gson fail instead of rounding.
     */
    @SerializedName("estimated_time")
    @Expose
    private Integer estimated_time;


    /**
     * Getters return the boxed value unchanged; unboxing a null result into a primitive throws
     * NullPointerException.
     */
    public Integer getService_category_id() {
        return service_category_id;
    }

    public void setService_category_id(Integer service_category_id) {
        this.service_category_id = service_category_id;
    }

    public String getService_category_name() {
        return service_category_name;
    }

    public void setService_category_name(String service_category_name) {
        this.service_category_name = service_category_name;
    }

    public Double getPartner_service_rate() {
        return partner_service_rate;
    }

    public void setPartner_service_rate(Double partner_service_rate) {
        this.partner_service_rate = partner_service_rate;
    }

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public Double getCompany_service_rate() {
        return company_service_rate;
    }

    public void setCompany_service_rate(Double company_service_rate) {
        this.company_service_rate = company_service_rate;
    }

    public String getService_link_rewrite() {
        return service_link_rewrite;
    }

    public void setService_link_rewrite(String service_link_rewrite) {
        this.service_link_rewrite = service_link_rewrite;
    }

    public Integer getService_id() {
        return service_id;
    }

    public void setService_id(Integer service_id) {
        this.service_id = service_id;
    }

    public String getService_category_link_rewrite() {
        return service_category_link_rewrite;
    }

    public void setService_category_link_rewrite(String service_category_link_rewrite) {
        this.service_category_link_rewrite = service_category_link_rewrite;
    }

    /**
     * Returns null when the response carried no estimated_time key.
     */
    public Integer getEstimated_time() {
        return estimated_time;
    }

    public void setEstimated_time(Integer estimated_time) {
        this.estimated_time = estimated_time;
    }

}

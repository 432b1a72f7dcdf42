/*
 * Gson model for a wallet's balance and its last-modified text. @Expose only takes effect when
 * Gson is built to exclude fields without that annotation.
 */
package com.briretix.autocorp.dto.wallet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Wallet_details {
    @SerializedName("balance")
    @Expose
    private Double balance;
    @SerializedName("last_modified")
    @Expose
    private String last_modified;

    public Double getBalance() {
        return balance;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public String getLast_modified() {
        return last_modified;
    }

    public void setLast_modified(String last_modified) {
        this.last_modified = last_modified;
    }
}

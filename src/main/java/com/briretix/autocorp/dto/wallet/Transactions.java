/*
 * Holds the five fields of one wallet transaction, each filled by Gson from the JSON key named in
 * its @SerializedName and exposed through a getter and setter; all values, amount and date
 * included, stay as text, so callers parse them before doing arithmetic or formatting.
 */
package com.briretix.autocorp.dto.wallet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one wallet transaction. transaction_date holds epoch seconds as text, and
 * transaction_type is "credit" or "debit".
 */
public class Transactions {
    @SerializedName("reference_number")
    @Expose
    private String reference_number;
    @SerializedName("comments")
    @Expose
    private String comments;
    /**
     * Kept as the server's text; parse it before summing or comparing amounts.
     */
    @SerializedName("amount")
    @Expose
    private String amount;
    /**
     * Stored unparsed; converting the seconds to a date is left to the caller.
     */
    @SerializedName("transaction_date")
    @Expose
    private String transaction_date;
    /**
     * Compare against the exact strings; a key absent from the JSON leaves this null.
     */
    @SerializedName("transaction_type")
    @Expose
    private String transaction_type;

    public String getReference_number() {
        return reference_number;
    }

    public void setReference_number(String reference_number) {
        this.reference_number = reference_number;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTransaction_date() {
        return transaction_date;
    }

    public void setTransaction_date(String transaction_date) {
        this.transaction_date = transaction_date;
    }

    public String getTransaction_type() {
        return transaction_type;
    }

    public void setTransaction_type(String transaction_type) {
        this.transaction_type = transaction_type;
    }
}

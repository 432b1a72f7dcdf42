/*
 * Maps the wallet response: Gson reads a top-level status_code and a data object, which nests the
 * wallet details and the transaction list. Callers check status_code, then read getData().
 */
package com.briretix.autocorp.dto.wallet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of users/getWalletTransactions: the balance and the list of transactions.
 * status_code is 200 on success.
 */
public class WalletDTO {
    /**
     * An int, so a response without this key reads as 0, which never equals 200.
     */
    @SerializedName("status_code")
    @Expose
    private int status_code;
    /**
     * Null when the response has no "data" object, so check it before calling
     * getData().getTransactions().
     */
    @SerializedName("data")
    @Expose
    private Data data;

    public int getStatus_code() {
        return status_code;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        @SerializedName("wallet_details")
        @Expose
        private Wallet_details wallet_details;
        @SerializedName("transactions")
        @Expose
        private List<Transactions> transactions;

        public Wallet_details getWallet_details() {
            return wallet_details;
        }

        public void setWallet_details(Wallet_details wallet_details) {
            this.wallet_details = wallet_details;
        }

        /**
         * Never null: a response without transactions reads as an empty list.
         */
        public List<Transactions> getTransactions() {
            if (transactions == null) {
                transactions = new ArrayList<>();
            }
            return transactions;
        }

        /**
         * A null passed here is replaced by a new empty list on the next getTransactions call.
         */
        public void setTransactions(List<Transactions> transactions) {
            this.transactions = transactions;
        }
    }
}

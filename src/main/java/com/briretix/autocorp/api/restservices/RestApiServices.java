/*
 * Retrofit endpoints that send their String arguments as form-encoded POST fields and return a
 * Call, which the caller must execute or enqueue. The wallet call is parsed into WalletDTO, and
 * the two booking and order calls return the raw Gson JsonObject body.
 */
package com.briretix.autocorp.api.restservices;

import com.google.gson.JsonObject;
import com.briretix.autocorp.dto.wallet.WalletDTO;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RestApiServices {

    //  Wallet Balance ...........................
    @FormUrlEncoded
    @POST("users/getWalletTransactions")
    Call<WalletDTO> getUserWalletTransactionList(@Field("user_id") String user_id);

    /**
     * service_ids is one String field, so several ids must be joined by the caller into one value
     * before the call.
     */
    @FormUrlEncoded
    @POST("Partner/addItemInBooking")
    Call<JsonObject> addItemInBooking(@Field("booking_id") String booking_id, @Field("service_ids") String service_ids, @Field("model_id") String model_id, @Field("fuel_type_id") String fuel_type_id);


    @FormUrlEncoded
    @POST("Partner/confirmOrderPayment")
    Call<JsonObject> confirmOrderPayment(@Field("partner_id") String partner_id, @Field("order_id") String order_id, @Field("model_id") String model_id, @Field("fuel_type_id") String fuel_type_id);

}

package com.briretix.autocorp.api;

import android.os.Handler;
import android.os.Looper;

import com.briretix.autocorp.api.restservices.RestApiServices;
import com.briretix.autocorp.utils.UtilityConstraints;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit service once, on first use, against UtilityConstraints.UrlLocation.BASE_URL
 * with Gson for the responses. Callbacks run on the main thread, as the screens update views in
 * them.
 */
public class RestClientProvider {

    private static RestApiServices restApiServices;

    public static synchronized RestApiServices getRestApiService() {
        if (restApiServices == null) {
            // Retrofit rejects a base URL whose path does not end in "/".
            String baseUrl = UtilityConstraints.UrlLocation.BASE_URL;
            if (!baseUrl.endsWith("/")) {
                baseUrl = baseUrl + "/";
            }
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        private final Handler handler = new Handler(Looper.getMainLooper());

                        @Override
                        public void execute(Runnable command) {
                            handler.post(command);
                        }
                    })
                    .build();
            restApiServices = retrofit.create(RestApiServices.class);
        }
        return restApiServices;
    }
}

/*
 * Lazily builds one Retrofit instance with Gson conversion and reuses it for every service
 * interface it is asked to create.
 */
package com.alvedor.f;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /** The shop server; on this machine that is the stand-in in stubs/. */
    public static final String BASE_URL = "http://127.0.0.1:8089/api/";
    /** The payment gateways' token endpoints, answered by the gateway stand-in in stubs/. */
    public static final String GATEWAY_URL = "http://127.0.0.1:8089/gateway/";

    /**
     * Built on the first create call and reused after.
     */
    private static Retrofit retrofit;

    public static <S> S create(Class<S> serviceClass) {
        if (retrofit == null) {
            // Callbacks are posted to the main looper, so ApiCallback subclasses may update views
            // and show toasts directly.
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainHandler::post)
                    .build();
        }
        // Each call returns a new service proxy, all sharing the one configured instance.
        return retrofit.create(serviceClass);
    }
}

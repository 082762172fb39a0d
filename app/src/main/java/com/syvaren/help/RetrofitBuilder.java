/*
 * build wires an OkHttp client with a header interceptor into a Retrofit instance for the given
 * base address and returns the service proxy.
 */
package com.syvaren.help;

import com.syvaren.apputil.SPUtiles;
import com.syvaren.apputil.toast.AppContext;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit services that read JSON with Gson. Once the shop login has given an access
 * token (SP "accessToken"), every request carries it as "Authorization: Bearer <token>".
 */
public class RetrofitBuilder {

    public <T> T build(AppConfig config, Class<T> service) {
        // Each build makes its own OkHttpClient, so the services built here do not share a
        // connection pool.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // Read on every request, so a token saved after the service was built is
                        // still used.
                        String accessToken = SPUtiles.getString(AppContext.getContext(), "accessToken");
                        if (!accessToken.equals("")) {
                            // header() replaces any Authorization value the call already set.
                            request = request.newBuilder().header("Authorization", "Bearer " + accessToken).build();
                        }
                        return chain.proceed(request);
                    }
                })
                .build();
        // baseUrl throws IllegalArgumentException when the address does not end with "/".
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(config.getBaseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(service);
    }
}

package com.landaRen.support.http;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * The one OkHttp client every request of the SDK goes through, with the interceptors added to it.
 */
public class OkhttpHelper {
    private static final List<Interceptor> interceptors = new CopyOnWriteArrayList<>();
    private static volatile OkHttpClient client;

    public static synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS);
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
            client = builder.build();
        }
        return client;
    }

    public static synchronized void addOkHttpClientsInterceptor(Interceptor interceptor) {
        interceptors.add(interceptor);
        client = null;
    }
}

/*
 * Defines three shared OkHttp clients that differ only in their timeouts.
 */
package app.dalbevex;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

public abstract class HttpClients {
    /**
     * Keeps up to 5 idle connections for 5 minutes, allows 1.2 s to connect, 1.8 s per read or
     * write and 3.5 s for a whole call, and retries connection failures.
     */
    public static final OkHttpClient baseHttpClient = new OkHttpClient.Builder()
            .connectionPool(new ConnectionPool(5, 5L, TimeUnit.MINUTES))
            .connectTimeout(1200L, TimeUnit.MILLISECONDS)
            .readTimeout(1800L, TimeUnit.MILLISECONDS)
            .writeTimeout(1800L, TimeUnit.MILLISECONDS)
            .callTimeout(3500L, TimeUnit.MILLISECONDS)
            .retryOnConnectionFailure(true)
            .build();
    /**
     * Built from baseHttpClient through newBuilder, so it shares that client's connection pool;
     * its limits are the longest of the three, with a 12 s cap on the whole call.
     */
    public static final OkHttpClient shortTimeoutClient = baseHttpClient.newBuilder()
            .connectTimeout(4L, TimeUnit.SECONDS)
            .readTimeout(6L, TimeUnit.SECONDS)
            .writeTimeout(6L, TimeUnit.SECONDS)
            .callTimeout(12L, TimeUnit.SECONDS)
            .build();
    /**
     * The write timeout is not overridden, so it stays at the base 1.8 s while reads get 4 s.
     */
    public static final OkHttpClient mediumTimeoutClient = baseHttpClient.newBuilder()
            .connectTimeout(2500L, TimeUnit.MILLISECONDS)
            .readTimeout(4L, TimeUnit.SECONDS)
            .callTimeout(6L, TimeUnit.SECONDS)
            .build();
}

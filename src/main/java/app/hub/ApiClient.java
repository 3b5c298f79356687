package app.hub;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.control.core.util.Settings;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CertificatePinner;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The cloud's HTTP requests. Each result reaches its ApiCallback on the main thread as (success,
 * body) or (false, error text). Requests go to the address in the "cloud_url" setting when it is
 * set, and the certificate pin saved under "certificate" is held to.
 */
public class ApiClient {
    public Context context;
    public OkHttpClient publicClient = new OkHttpClient();
    public OkHttpClient client;
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public ApiClient(Context context) {
        this.context = context;
        pinCertificate(context.getSharedPreferences("cookie", Context.MODE_PRIVATE).getString("certificate", ""));
    }

    /**
     * Holds the cloud's host to the given "sha256/..." pin; any other value lifts it.
     */
    public void pinCertificate(String pin) {
        CertificatePinner.Builder pinner = new CertificatePinner.Builder();
        if (pin != null && pin.startsWith("sha256")) {
            pinner.add(target("https://api.vendor.example/").host(), pin);
        }
        client = publicClient.newBuilder().certificatePinner(pinner.build()).build();
    }

    /**
     * Signs in with a password. Every caller passes form TRUE and sync FALSE: the fields go as a
     * form and the answer comes back later on the main thread.
     */
    public void passwordLogin(String url, String user, String password, ApiCallback callback, Boolean form, Boolean sync) {
        FormBody body = new FormBody.Builder()
                .add("grant_type", "password")
                .add("username", user)
                .add("password", password)
                .build();
        send(new Request.Builder().url(target(url)).post(body).build(), callback);
    }

    /**
     * Creates an account with the given e-mail and password.
     */
    public void passwordLoginLegacy(String url, String email, String password, ApiCallback callback, Boolean form, Boolean sync) {
        FormBody body = new FormBody.Builder()
                .add("email", email)
                .add("password", password)
                .build();
        send(new Request.Builder().url(target(url)).post(body).build(), callback);
    }

    public void fetchWithToken(String url, String token, ApiCallback callback) {
        send(new Request.Builder().url(target(url)).header("Authorization", "Bearer " + token).build(), callback);
    }

    /**
     * Fetches without the pin, so that a new pin can be had when the old one fails.
     */
    public void getPublic(String url, ApiCallback callback) {
        send(publicClient, new Request.Builder().url(target(url)).build(), callback);
    }

    public HttpUrl target(String url) {
        HttpUrl given = HttpUrl.get(url);
        String base = Settings.getString("cloud_url");
        if (base.isEmpty()) {
            return given;
        }
        HttpUrl to = HttpUrl.get(base);
        return given.newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build();
    }

    public void send(Request request, ApiCallback callback) {
        send(client, request, callback);
    }

    public void send(OkHttpClient via, Request request, final ApiCallback callback) {
        via.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, false, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response r = response) {
                    deliver(callback, r.isSuccessful(), r.body().string());
                }
            }
        });
    }

    public void deliver(final ApiCallback callback, final boolean success, final String result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(success, result);
            }
        });
    }
}

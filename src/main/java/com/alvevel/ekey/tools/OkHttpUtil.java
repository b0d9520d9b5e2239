/*
 * A lazily created singleton owns one OkHttpClient whose in-memory cookie jar is keyed by host
 * name. postData and getData both block in execute, which returns the body text whatever the HTTP
 * status. Because they block, Android requires them to run off the main thread.
 */
package com.alvevel.ekey.tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One HTTP client for the app; it keeps each host's cookies, so the session set at login goes
 * with every later request.
 */
public class OkHttpUtil {

    private static OkHttpUtil instance;
    private final OkHttpClient client;

    private OkHttpUtil() {
        // A concurrent map, because requests from different threads read and store cookies;
        // nothing is saved to disk, so a new process starts with no session.
        final Map<String, List<Cookie>> cookies = new ConcurrentHashMap<>();
        client = new OkHttpClient.Builder().cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> list) {
                // A response that sets cookies replaces the host's whole list rather than merging,
                // so any earlier cookie it does not repeat is dropped.
                cookies.put(url.host(), list);
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                List<Cookie> list = cookies.get(url.host());
                return list != null ? list : new ArrayList<Cookie>();
            }
        }).build();
    }

    public static synchronized OkHttpUtil getInstance() {
        if (instance == null) {
            instance = new OkHttpUtil();
        }
        return instance;
    }

    /**
     * Posts the params as a form and returns the body.
     */
    public String postData(String url, Map<String, String> params) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Null values are skipped because FormBody does not accept them; e.g. {a:"1",
                // b:null} posts only a=1.
                if (param.getValue() != null) {
                    form.add(param.getKey(), param.getValue());
                }
            }
        }
        return execute(new Request.Builder().url(url).post(form.build()).build());
    }

    public String getData(String url) throws IOException {
        return execute(new Request.Builder().url(url).build());
    }

    private String execute(Request request) throws IOException {
        try (Response response = client.newCall(request).execute()) {
            // Try-with-resources closes the response; an error page such as a 502 comes back as
            // text like any other body, and the caller must reject it.
            return response.body() != null ? response.body().string() : null;
        }
    }
}

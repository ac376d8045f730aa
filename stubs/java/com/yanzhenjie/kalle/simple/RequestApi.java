// Stand-in for the part Kalle's simple requests share: the chainable settings and perform(), which
// sends the request with HttpURLConnection on the calling thread and hands the response, whatever its
// status, to the configured Converter (KalleConfig) and returns what the Converter gives.
package com.yanzhenjie.kalle.simple;

import android.util.Log;

import com.yanzhenjie.kalle.KalleConfig;
import com.yanzhenjie.kalle.Request;
import com.yanzhenjie.kalle.RequestBody;
import com.yanzhenjie.kalle.RequestMethod;
import com.yanzhenjie.kalle.Response;
import com.yanzhenjie.kalle.Url;
import com.yanzhenjie.kalle.simple.cache.CacheMode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public abstract class RequestApi<A extends RequestApi<A>> {
    private static final int TIMEOUT_MS = 10_000;

    private final Url url;
    private final RequestMethod method;
    private final List<String[]> params = new ArrayList<>();
    private final List<String[]> urlParams = new ArrayList<>();
    private final List<String[]> headers = new ArrayList<>();
    RequestBody body;

    RequestApi(Url url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    @SuppressWarnings("unchecked")
    private A self() {
        return (A) this;
    }

    /** Kept for the call form only: nothing looks requests up by tag. */
    public A tag(Object tag) {
        return self();
    }

    /** Kept for the call form only: nothing cancels requests by uid. */
    public A uid(Object uid) {
        return self();
    }

    /** Kept for the call form only: no local cache is kept (see CacheMode). */
    public A cacheKey(String key) {
        return self();
    }

    /** Kept for the call form only: no local cache is kept (see CacheMode). */
    public A cacheMode(CacheMode mode) {
        return self();
    }

    /** A form field of a POST without a body; otherwise it goes into the query string. */
    public A param(String key, String value) {
        params.add(new String[]{key, value});
        return self();
    }

    public A urlParam(String key, String value) {
        urlParams.add(new String[]{key, value});
        return self();
    }

    public A addHeader(String key, String value) {
        headers.add(new String[]{key, value});
        return self();
    }

    public <S> S perform(Class<S> type) throws Exception {
        Converter converter = KalleConfig.getConverter();
        if (converter == null) throw new IllegalStateException("No Converter set (initNet not called)");
        boolean form = method == RequestMethod.POST && body == null && !params.isEmpty();
        List<String[]> query = new ArrayList<>(urlParams);
        if (!form) query.addAll(params);
        String address = url.toString();
        if (!query.isEmpty()) address += (address.contains("?") ? "&" : "?") + encode(query);
        Request request = new Request(method, address);

        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(method.name());
            for (String[] header : headers) connection.addRequestProperty(header[0], header[1]);
            byte[] content = null;
            if (body != null) {
                connection.setRequestProperty("Content-Type", body.contentType());
                content = body.bytes();
            } else if (form) {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                content = encode(params).getBytes(StandardCharsets.UTF_8);
            }
            if (content != null) {
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(content.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(content);
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            Response response = new Response(code, read(in));
            if (KalleConfig.isLogEnabled()) Log.d(KalleConfig.TAG, request + " -> " + code);
            return converter.convert(type, request, response, false);
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(List<String[]> pairs) throws Exception {
        StringBuilder text = new StringBuilder();
        for (String[] pair : pairs) {
            if (text.length() > 0) text.append('&');
            text.append(URLEncoder.encode(pair[0], "UTF-8")).append('=')
                    .append(URLEncoder.encode(pair[1] == null ? "" : pair[1], "UTF-8"));
        }
        return text.toString();
    }

    private static String read(InputStream in) throws Exception {
        if (in == null) return "";
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
            return bytes.toString("UTF-8");
        }
    }
}

// Stand-in for Kalle's JsonBody: a JSON text sent as application/json in UTF-8.
package com.yanzhenjie.kalle;

import java.nio.charset.StandardCharsets;

public final class JsonBody implements RequestBody {
    private final String json;

    public JsonBody(String json) {
        this.json = json;
    }

    @Override
    public String contentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] bytes() {
        return json.getBytes(StandardCharsets.UTF_8);
    }
}

// Stand-in for Kalle's SimpleUrlRequest: a request without a body (params go into the query string).
package com.yanzhenjie.kalle.simple;

import com.yanzhenjie.kalle.RequestMethod;
import com.yanzhenjie.kalle.Url;

public final class SimpleUrlRequest {
    private SimpleUrlRequest() {
    }

    public static Api newApi(Url url, RequestMethod method) {
        return new Api(url, method);
    }

    public static final class Api extends RequestApi<Api> {
        Api(Url url, RequestMethod method) {
            super(url, method);
        }
    }
}

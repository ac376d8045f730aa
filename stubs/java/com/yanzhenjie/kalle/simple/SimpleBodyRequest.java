// Stand-in for Kalle's SimpleBodyRequest: a request that may send a body (a JSON body, or else its
// params as a form when it is a POST).
package com.yanzhenjie.kalle.simple;

import com.yanzhenjie.kalle.RequestBody;
import com.yanzhenjie.kalle.RequestMethod;
import com.yanzhenjie.kalle.Url;

public final class SimpleBodyRequest {
    private SimpleBodyRequest() {
    }

    public static Api newApi(Url url, RequestMethod method) {
        return new Api(url, method);
    }

    public static final class Api extends RequestApi<Api> {
        Api(Url url, RequestMethod method) {
            super(url, method);
        }

        public Api body(RequestBody body) {
            this.body = body;
            return this;
        }
    }
}

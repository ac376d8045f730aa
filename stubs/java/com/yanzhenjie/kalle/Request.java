// Stand-in for Kalle's Request: what was sent (method and full address), handed to the Converter and
// carried by the errors it throws.
package com.yanzhenjie.kalle;

public final class Request {
    private final RequestMethod method;
    private final String url;

    public Request(RequestMethod method, String url) {
        this.method = method;
        this.url = url;
    }

    @Override
    public String toString() {
        return method + " " + url;
    }
}

// Stand-in for Kalle's Response: status code and body text of a finished request; setLog records the
// text in the log when log recording is on (KalleConfig).
package com.yanzhenjie.kalle;

import android.util.Log;

public final class Response {
    private final int code;
    private final Body body;

    public Response(int code, String body) {
        this.code = code;
        this.body = new Body(body);
    }

    public int code() {
        return code;
    }

    public Body body() {
        return body;
    }

    public void setLog(String log) {
        if (KalleConfig.isLogRecord()) Log.i(KalleConfig.TAG, code + " " + log);
    }

    /** The body, read in full when the response arrived. */
    public static final class Body {
        private final String text;

        private Body(String text) {
            this.text = text;
        }

        public String string() {
            return text;
        }
    }
}

// Stand-in for Kalle's ParseError: a response that could not be turned into the wanted value.
package com.yanzhenjie.kalle.exception;

import com.yanzhenjie.kalle.Request;

public class ParseError extends Exception {
    public ParseError(Request request) {
        super("Cannot parse the response of " + request);
    }
}

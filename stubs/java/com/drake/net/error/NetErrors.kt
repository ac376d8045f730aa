// Stand-in for drake Net's error types that a Converter throws: a business error the server reported
// (code and message), a 4xx status and a 5xx status.
package com.drake.net.error

import com.yanzhenjie.kalle.Request

class ResponseException(val code: Int, val msg: String, val request: Request, val tag: Any? = null) :
    Exception("$code $msg ($request)")

class RequestParamsException(val code: Int, val request: Request) : Exception("$code ($request)")

class ServerResponseException(val code: Int, val request: Request) : Exception("$code ($request)")

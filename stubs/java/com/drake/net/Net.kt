// Stand-in for drake Net's request function Post: a POST to NetConfig.host + path, sent on the IO
// dispatcher with the Kalle stand-in; a dropped connection counts as a cancellation.
package com.drake.net

import com.yanzhenjie.kalle.RequestMethod
import com.yanzhenjie.kalle.Url
import com.yanzhenjie.kalle.simple.SimpleBodyRequest
import com.yanzhenjie.kalle.simple.cache.CacheMode
import java.net.SocketException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive

inline fun <reified M> CoroutineScope.Post(
    path: String,
    noinline block: SimpleBodyRequest.Api.() -> Unit
): Deferred<M> {
    val uid = coroutineContext[CoroutineExceptionHandler]
    return async(Dispatchers.IO + SupervisorJob()) {
        if (!isActive) throw CancellationException()
        val api = SimpleBodyRequest.newApi(Url.newBuilder(NetConfig.host + path).build(), RequestMethod.POST)
            .tag(null)
            .uid(uid)
            .cacheKey(path)
            .cacheMode(CacheMode.HTTP)
        try {
            block(api)
            api.perform<M>(M::class.java)
        } catch (e: SocketException) {
            throw CancellationException()
        }
    }
}

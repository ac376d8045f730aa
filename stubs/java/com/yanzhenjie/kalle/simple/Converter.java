// Stand-in for Kalle's Converter: turns every response (whatever its status) into the wanted value or
// an exception.
package com.yanzhenjie.kalle.simple;

import com.yanzhenjie.kalle.Request;
import com.yanzhenjie.kalle.Response;

import java.lang.reflect.Type;

public interface Converter {
    <S> S convert(Type succeed, Request request, Response response, boolean cache) throws Exception;
}

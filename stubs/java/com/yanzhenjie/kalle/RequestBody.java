// Stand-in for Kalle's RequestBody: the content type and bytes a request sends as its body.
package com.yanzhenjie.kalle;

public interface RequestBody {
    String contentType();

    byte[] bytes();
}

// Stand-in for Kalle's CacheMode: HTTP, the only mode the app uses, means the request goes to the
// network and follows what HTTP says (no local cache is kept).
package com.yanzhenjie.kalle.simple.cache;

public enum CacheMode {
    HTTP
}

/* Stand-in for OkGo's CacheMode (see com.lzy.okgo.OkGo): DEFAULT leaves caching to HTTP itself. */
package com.lzy.okgo.cache;

public enum CacheMode {
    DEFAULT
}

// Stand-in for AndroidVideoCache (com.danikula.videocache): no local caching proxy runs here, so a
// video url is handed back unchanged and the player reads the source directly.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    public HttpProxyCacheServer(Context context) {
    }

    public String getProxyUrl(String url) {
        return url;
    }
}

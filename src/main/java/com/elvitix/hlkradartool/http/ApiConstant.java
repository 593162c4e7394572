package com.elvitix.hlkradartool.http;

/**
 * Root address for the Retrofit client; the endpoint paths in ApiService start with a slash and
 * resolve from this host.
 */
public class ApiConstant {
    public final static String BASE_SERVER_URL = "https://firmware-server.example";
    /** The setting that points every server address of the app at one other server, e.g. "http://127.0.0.1:8080". */
    public final static String SERVER_PROPERTY = "hlkradartool.server";

    /** url as the code names it, or with its scheme, host and port replaced by the server the setting names. */
    public static String server(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }
}

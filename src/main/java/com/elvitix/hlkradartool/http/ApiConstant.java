package com.elvitix.hlkradartool.http;

/**
 * Root address for the Retrofit client; the endpoint paths in ApiService start with a slash and
 * resolve from this host.
 */
public class ApiConstant {
    public final static String BASE_SERVER_URL = "https://firmware-server.example";
}

// Stand-in for the com.master.mtutils library: holder of the HTTP method enum.
package com.master.mtutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        GET, POST
    }
}

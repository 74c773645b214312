// Stand-in for the Facebook SDK's HttpMethod: the request methods.
package com.facebook;

public enum HttpMethod {
    GET,
    POST
}

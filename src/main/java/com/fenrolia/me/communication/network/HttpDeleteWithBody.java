/*
 * Declares three constructors, taking a string URL, a URI or nothing, none of which store
 * anything, and getMethod returns an empty string.
 */
package com.fenrolia.me.communication.network;

import java.net.URI;

public class HttpDeleteWithBody
{

    public HttpDeleteWithBody(String url) {
    }

    public HttpDeleteWithBody(URI url) {
    }

    public HttpDeleteWithBody() {
    }

    public String getMethod() {
        return "";
    }
}

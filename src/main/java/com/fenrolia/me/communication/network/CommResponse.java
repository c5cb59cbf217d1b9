/*
 * Collects a server reply's headers in arrival order and treats status codes of 400 and above as
 * errors.
 */
package com.fenrolia.me.communication.network;

import com.fenrolia.me.communication.BaseResponse;

import java.util.ArrayList;
import java.util.HashMap;

public class CommResponse extends BaseResponse {

    /**
     * Each header is a one-entry map, so repeated header names are all kept in order.
     */
    private ArrayList<HashMap<String, String>> _headers = null;

    public void AddHeader(String key, String val) {
        if (_headers == null) _headers = new ArrayList<>();
        HashMap<String, String> m = new HashMap<>();
        m.put(key, val);
        _headers.add(m);
    }

    public ArrayList<HashMap<String, String>> getHeaders() {
        return _headers;

    }

    public void setHeaders(ArrayList<HashMap<String, String>> _headers) {
        this._headers = _headers;
    }

    @Override
    public boolean hasError() {
        // For example, 404 and 500 are errors, while 302 and 399 are not.
        return _statusCode >= 400;
    }
}

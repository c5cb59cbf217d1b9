/*
 * Holds everything needed to send one HTTP request: a method code, a URL path with an optional
 * base URL, a JSON body string, query parameters, headers and an optional file to upload.
 * CommWorker reads these through the getters to build and send the request. The constructors
 * create empty parameter and header maps, so those getters return maps rather than null. The file
 * map stays null until setFileData is called.
 */
package com.fenrolia.me.communication.network;

import com.fenrolia.me.communication.BaseRequest;
import com.fenrolia.me.communication.Callbacks;

import java.util.HashMap;
import java.util.Stack;

/**
 * Request class, includes all network data that should be sent to the server
 */
public class CommRequest extends BaseRequest {
    /**
     * CommWorker switches on these codes, and any other value makes it return no response.
     */
    public static final int HTTP_GET = 1;
    public static final int HTTP_POST = 2;
    public static final int HTTP_PUT = 3;
    public static final int HTTP_DELETE = 4;
    public static final int HTTP_HEAD = 5;
    public static final int HTTP_MULTIPOST = 6;
    private HashMap<String, String> _params = null;
    private HashMap<String, String> _headers = null;
    private String _dirPath;
    private int _httpMethod;
    private String _body;

    private String _baseUrl;

    /**
     * Maps a form field name to a local file path and is null until setFileData runs.
     */
    private HashMap<String, String> _fileUploadData ;

    public CommRequest() {
        super();
        initReq();
    }

    /**
     * The callback is pushed onto a new stack held by the base class, which replaces any receivers
     * the base constructor may have set.
     */
    public CommRequest(final String dirPath, final Callbacks target, int httpMethod, final String body, int oper) {
        super();
        _dirPath = dirPath;
        _targetReceiver = new Stack<>();
        _targetReceiver.push(target);
        _body = body;
        _oper = oper;
        _httpMethod = httpMethod;
        initReq();
    }

    private void initReq() {
        _params = new HashMap<>();
        _headers = new HashMap<>();
    }

    /**
     * A repeated key replaces the earlier value, so a parameter or header can be overwritten by
     * adding it again.
     */
    public void AddParam(String key, String val) {
        if (_params == null) _params = new HashMap<>();
        _params.put(key, val);
    }

    public void AddHeader(String key, String val) {
        if (_headers == null) _headers = new HashMap<>();
        _headers.put(key, val);
    }

    public void attachBaseUrl(String baseUrl){
        if (baseUrl != null && !_dirPath.startsWith(baseUrl)){
            _dirPath = baseUrl + _dirPath;
        }
    }

    public String getUrlPath() {
        return _dirPath;
    }

    public HashMap<String, String> getParams() {
        return _params;
    }

    public HashMap<String, String> getHeaders() {
        return _headers;
    }

    public int getHttpMethod() {
        return _httpMethod;
    }

    public String getBody() {
        return _body;
    }

    public void setHttpMethod(int httpMethod) {
        _httpMethod = httpMethod;
    }

    public void setUrlPath(String dirPath) {
        _dirPath = dirPath;
    }

    public void setBody(String body) {
        _body = body;
    }

    public String getBaseUrl() {
        return _baseUrl;
    }

    public void setBaseUrl(String _baseUrl) {
        this._baseUrl = _baseUrl;
    }

    public HashMap<String, String> getFileData() {
        return _fileUploadData;
    }

    /**
     * Each call replaces the whole map, so only the most recent file is kept.
     */
    public void setFileData(String filePath, String name) {
        _fileUploadData = new HashMap<>();
        _fileUploadData.put(name, filePath);
    }

    /**
     * True only when the base class holds a target class to parse the response into.
     */
    @Override
    public boolean hasFactory() {
        return _targetClass != null;
    }
}

/*
 * Sends one CommRequest synchronously over OkHttp and wraps the reply in a CommResponse.
 * getResponse builds the full URL from the base URL, the path and a query string from
 * createQueryString. It then builds an OkHttp request for the method code and adds headers through
 * addHeaders. executeRequest sends the request and copies the status, message, headers and open
 * body stream into the result. The body is kept in a field so that close can release it, which
 * means the caller must finish reading the stream before calling close.
 */
package com.fenrolia.me.communication.network;

import android.util.Log;

import com.fenrolia.me.FenroliaApplication;
import com.fenrolia.me.communication.CommunicationManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class CommWorker {

    /**
     * Used as the content type for the POST, PUT and DELETE bodies.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image");

    private static final String LOG_TAG = "CommWorker";
    private static final boolean DEBUG = CommunicationManager.DEBUG;
    private static final boolean PRIT_ALL_REQUEST_BODY = false;
    /**
     * Kept after executeRequest returns so that close can release the response body.
     */
    private ResponseBody _body;
    private CommRequest _commRequest;
    private OkHttpClient _client;

    /**
     * In milliseconds: the connect and write timeouts use TIMEOUT, and the read timeout uses
     * SOCKET_TIMEOUT.
     */
    private static final int TIMEOUT = 60000;

    private static final int SOCKET_TIMEOUT = 60000;

    /**
     * Sets the request(_commRequest).
     */
    public CommWorker(CommRequest commRequest) {
        super();
        _commRequest = commRequest;
    }

    /**
     * Builds the request for the configured HTTP method and executes it.
     */
    public CommResponse getResponse() throws Exception {

        String queryStr = createQueryString();
        String requestUrl = _commRequest.getBaseUrl() + _commRequest.getUrlPath() + queryStr;
        if (DEBUG) Log.w(LOG_TAG , "" + requestUrl);
        Request.Builder requestBuilder;
        switch (_commRequest.getHttpMethod()) {
            case CommRequest.HTTP_GET:
                // GET method.
                requestBuilder = new Request.Builder().url(requestUrl);
                addHeaders(requestBuilder);
                Request getRequest = requestBuilder.build();
                return executeRequest(getRequest);
            case CommRequest.HTTP_POST:
                // POST method.
                requestBuilder = new Request.Builder().url(requestUrl);
                addHeaders(requestBuilder);
                if (_commRequest.getBody() != null) {
                    RequestBody body = RequestBody.create(JSON, _commRequest.getBody());
                    requestBuilder.post(body);
                }
                Request postRequest = requestBuilder.build();
                return executeRequest(postRequest);
            case CommRequest.HTTP_PUT:
                // PUT method.
                requestBuilder = new Request.Builder().url(requestUrl);
                addHeaders(requestBuilder);
                if (_commRequest.getBody() != null) {
                    RequestBody body = RequestBody.create(JSON, _commRequest.getBody());
                    requestBuilder.put(body);
                }
                Request putRequest = requestBuilder.build();
                return executeRequest(putRequest);
            case CommRequest.HTTP_DELETE:
                // DELETE method.
                requestBuilder = new Request.Builder().url(requestUrl);
                addHeaders(requestBuilder);
                // OkHttp supports DELETE both with and without a body, so the JSON body is
                // attached only when one is set.
                if (_commRequest.getBody() != null) {
                    RequestBody body = RequestBody.create(JSON, _commRequest.getBody());
                    requestBuilder.delete(body);
                }else
                requestBuilder.delete();

                Request deleteRequest = requestBuilder.build();
                return executeRequest(deleteRequest);
            case CommRequest.HTTP_HEAD:
                requestBuilder = new Request.Builder().url(requestUrl);
                addHeaders(requestBuilder);
                Request headRequest = requestBuilder.head().build();
                return executeRequest(headRequest);

            case CommRequest.HTTP_MULTIPOST:
                // Multipart POST method with a photo and an optional text part.
                MultipartBody.Builder builder;

                // Requires an earlier setFileData call with the name "photo"; the stored path
                // becomes the uploaded file.
                File photo = new File(_commRequest.getFileData().get("photo"));
                // The "shoutout" text part is added only when the body is non-null and non-empty.
                if (_commRequest.getBody() != null && !_commRequest.getBody().isEmpty()) {
                    builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("photo", photo.getName(), RequestBody.create(MEDIA_TYPE_IMAGE, photo))
                            .addFormDataPart("shoutout", _commRequest.getBody());
                } else {
                    builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("photo", photo.getName(), RequestBody.create(MEDIA_TYPE_IMAGE, photo));
                }
                RequestBody requestBody = builder.build();

                requestBuilder = new Request.Builder()
                        .url(requestUrl)
                        .post(requestBody);
                addHeaders(requestBuilder);
                Request request = requestBuilder.build();
                return executeRequest(request);

            // Unknown method codes produce null instead of an exception.
            default:
                return null;
        }
    }

    /**
     * Executes the commWorker request.
     */
    private CommResponse executeRequest(Request request) throws Exception {

        if (DEBUG) {
            // Logs only the header names, not their values.
            Log.d(LOG_TAG, "request headers: " + _commRequest.getHeaders().keySet().toString());
            Log.d(LOG_TAG, "request body: " + _commRequest.getBody());
        }

        // A new client is built on every call, so a worker never reuses a connection pool across
        // requests.
        final OkHttpClient.Builder builder = new OkHttpClient().newBuilder()
                .connectTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(SOCKET_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(TIMEOUT, TimeUnit.MILLISECONDS);

        _client = builder.build();

        final CommResponse response = new CommResponse();
        try {
            // Blocks the calling thread until the reply arrives or a timeout expires.
            Response serverResponse = _client.newCall(request).execute();
            response.setStatusCode(serverResponse.code());
            response.setErrMessage(serverResponse.message());
            Headers headers = serverResponse.headers();
            // Copies headers pair by pair, so repeated names stay as separate entries.
            for (int i = 0; i < headers.size(); i++) {
                response.AddHeader(headers.name(i), headers.value(i));
            }
            // The stream is handed to the response unread, so the connection stays open until the
            // body is consumed or closed.
            _body = serverResponse.body();
             response.setBody(_body.byteStream());
            return response;
        }
        catch (Exception e) {
            // On any failure, close releases the body and drops the client, and the exception is
            // rethrown to the caller.
            if (_client != null) {
                close();
            }
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Reads the stream line by line and ends every line with "\n". For example, "a\r\nb" becomes
     * "a\nb\n". A read error is printed, the text read so far is returned, and the stream is
     * closed in every case.
     */
    public static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Creates the query string
     */
    private String createQueryString() {
        // Returns either "" or a string that starts with "?". Pairs follow HashMap iteration
        // order, not the order they were added.
        String queryStr = "";

        if (_commRequest.getParams() == null) return queryStr;

        try {
            if (!_commRequest.getParams().isEmpty()) {
                queryStr += "?";

                for (Map.Entry<String, String> entry : _commRequest.getParams().entrySet()) {
                    // Entries with null values are skipped. Keys are sent as given, and values are
                    // URL-encoded as UTF-8. For example, {q="a b", n=null} gives "?q=a+b".
                    if (entry.getValue() != null) {
                        String pair = entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8");
                        // "&" is added only after something already follows the "?".
                        if (queryStr.length() > 1)
                            pair = "&" + pair;
                        queryStr += pair;
                    }
                }

                // If every value was null, only the "?" remains, and it is dropped.
                if (queryStr.length() == 1)
                    queryStr = "";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return queryStr;
    }

    /**
     * Adds Headers to the Request.
     */
    private void addHeaders(Request.Builder request) {
        for (Map.Entry<String, String> header : _commRequest.getHeaders().entrySet()) {
            // Entries with an empty name or a null value are not sent.
            if (!header.getKey().equals("") && header.getValue() != null)
                request.addHeader(header.getKey(), header.getValue());
        }
        // The platform's default HTTP agent string is the source of the device details that follow
        // the app version.
        String userAgent = System.getProperty("http.agent");
        if (userAgent != null) {
            // Cut off the unnecessary details
            int paren = userAgent.indexOf("(");
            // indexOf gives -1 when there is no "(", which is clamped to 0 so the whole agent
            // string is kept. Example: "X/1 (Y)" becomes "Fenrolia/<version> (Y)".
            paren = paren > 0 ? paren : 0;
            String empty = userAgent.substring(paren);

            userAgent = "Fenrolia/" + FenroliaApplication.getVersionNumber() + " " +
                    empty;
        }
        // addHeader appends rather than replaces, so a "User-Agent" in the request's own map is
        // sent alongside this one.
        request.addHeader("User-Agent", userAgent);

    }

    /**
     * Sets a new BaseRequest(_commRequest)
     */
    public void setRequest(CommRequest commRequest) {
        // Replaces the request used by the next getResponse call, while a body from an earlier
        // call stays held until close.
        _commRequest = commRequest;
    }

    /**
     * Closes the response body and releases the client.
     */
    public void close() {
        Log.d(LOG_TAG, "Closing connection");
        // Skipped when no response body was ever received.
        if (_body != null) {
            _body.close();
        }
        if (_client != null) {
            _client = null;
        }
    }


}

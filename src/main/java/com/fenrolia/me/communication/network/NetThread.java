package com.fenrolia.me.communication.network;

import android.util.Log;

import com.fenrolia.me.communication.BaseRequest;
import com.fenrolia.me.communication.BaseResponse;
import com.fenrolia.me.communication.BaseThread;
import com.fenrolia.me.communication.Callbacks;
import com.fenrolia.me.communication.CommunicationManager;
import com.fenrolia.me.communication.network.factories.JsonFactory;
import com.fenrolia.me.communication.network.items.ServerResponseResult;
import com.fenrolia.me.logic.AppManager;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * NetThread, performs a request to the web server on a separate thread
 */
public class NetThread extends BaseThread {

    /**
     * Result code that marks an expired token, compared exactly and case-sensitively.
     */
    private static final String TOKEN_EXPIRED = "TOKEN_EXPIRED";

    /**
     * temporary vars for receiving data
     */
    private BaseRequest _refreshRequest;
    private CommWorker _restClient;

    /**
     * Sets the NetThread's request(_commRequest).
     *
     * @param commRequest
     */
    public NetThread(BaseRequest commRequest, boolean canBeDestroyed) {
        super(commRequest);
        _canBeDestroyed = canBeDestroyed;
    }

    /**
     * Downloads the data and returns it in a CommResponse object.
     *
     * @return CommResponse, or null if the thread was destroyed or no response was produced
     */
    @Override
    protected CommResponse download() throws Exception {

        // A destroyed thread returns null without contacting the server.
        if (_destroy) {
            return null;
        }

        // The request must be a CommRequest. The worker is kept so close() can release its
        // response body.
        _restClient = new CommWorker((CommRequest) _request);
        final CommResponse baseRes = _restClient.getResponse();
        if (baseRes == null) {
            return null;
        }
        if (CommunicationManager.DEBUG)
            Log.d(LOG_TAG, baseRes.getStatusCode() + " " + baseRes.getErrMessage());

        return baseRes;
    }

    /**
     * Gets the parser for the downloaded data
     *
     * @return JsonFactory
     */
    @Override
    public JsonFactory<?> getParser() {
        // A custom factory wins. Otherwise a new target instance is made on each call. If
        // instantiation fails, a factory wrapping null is returned.
        if (_request.hasCustomFactory()) {
            return _request.getCustomFactory();
        } else {
            try {
                return new JsonFactory<>(_request.getTargetClass().newInstance());
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return new JsonFactory<>(null);
    }

    /**
     * Closes the connection
     */
    @Override
    protected void close() {
        if (_restClient != null)
            _restClient.close();
    }

    @Override
    protected void sendNotify(final BaseResponse baseRes, final Callbacks target) {

        // On an expired token the callback is not called now. The refresh runs on a new thread and
        // notifies the target through the retried request, or with this response if the refresh fails.
        if (isTokenValid(baseRes, target)) {
            target.onNetDataDone(baseRes, _request.getOper());
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    refreshToken(baseRes, target);
                }
            }).start();
        }
    }

    /**
     * Checks if the token received from the server is valid
     *
     * @param baseRes
     * @param target
     * @return true/false
     */
    private boolean isTokenValid(BaseResponse baseRes, Callbacks target) {
        // Only a field named exactly "serverResponseResult" declared on the target's own class is
        // checked. A missing field or any other exception counts as a valid token.
        try {
            if (CommunicationManager.DEBUG) Log.i(LOG_TAG, "Checking for token validation");
            if (baseRes.getTargetObj() != null) {
                Field f = baseRes.getTargetObj().getClass().getDeclaredField("serverResponseResult");
                if (f != null) {
                    f.setAccessible(true);
                    ServerResponseResult data = (ServerResponseResult) f.get(baseRes.getTargetObj());
                    if (data != null) {
                        if (CommunicationManager.DEBUG) {
                            Log.i(LOG_TAG, "Found serverResponseResult");
                            Log.i(LOG_TAG, "serverResponseResultCODE: " + data.getServerResponseResultCode());
                        }
                        if (TOKEN_EXPIRED.equals(data.getServerResponseResultCode())) {
                            return false;
                        } else if (CommunicationManager.DEBUG) {
                            Log.i(LOG_TAG, "Token still VALID");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clearing this lets terminate() close and unregister the thread. While it is set,
        // terminate() does nothing.
        _refreshRequest = null;
        return true;
    }

    /**
     * Refreshes the token because we received invalid token indication
     * previous request data is stored in _request variable
     *
     * @param baseRes
     * @param target
     */
    private void refreshToken(BaseResponse baseRes, Callbacks target) {
        if (CommunicationManager.DEBUG) Log.i(LOG_TAG, "Refreshing token...");
        String fenroliaUserTokenStr = AppManager.getInstance().getFenroliaToken();

        // The refresh request carries the stored token and has no callback target.
        _refreshRequest = NetworkRequestFactory.refreshUserTokenRequest(null,
                fenroliaUserTokenStr, 1064);

        BaseResponse baseResponse = null;
        try {
            // Replaces the worker, so close() now acts on the refresh call.
            _restClient = new CommWorker((CommRequest) _refreshRequest);
            baseResponse = _restClient.getResponse();
            if (CommunicationManager.DEBUG) Log.i(LOG_TAG, "Refreshing token... Got response");
        } catch (Exception ex) {
            if (CommunicationManager.DEBUG) Log.i(LOG_TAG, "Refreshing token... Got exception");
            ex.printStackTrace();
            abortRefresh(baseRes, target);
            return;
        }
        try {
            if (baseResponse == null) {
                if (CommunicationManager.DEBUG)
                    Log.i(LOG_TAG, "Refreshing token... Got baseRes NULL");
                abortRefresh(baseRes, target);
                return;
            }
            final boolean hasError = baseResponse.hasError();
            final boolean hasFactory = _refreshRequest.hasFactory();
            // Only a response without errors, for a request with a target class, is parsed. Any
            // other response ends the refresh and passes the original response to the target.
            if (hasError || !hasFactory) {
                abortRefresh(baseRes, target);
            } else {
                JsonFactory parser;
                Object target_obj = null;
                if (baseResponse.getBody() != null) {
                    parser = new JsonFactory<>(_refreshRequest.getTargetClass().newInstance());
                    target_obj = parser.create((InputStream) baseResponse.getBody());
                    if (target_obj != null) {
                        baseResponse.setTargetObj(target_obj);
                        if (CommunicationManager.DEBUG)
                            Log.i(LOG_TAG, "Refreshing token... Parsed response: " + target_obj);

                        // The new token is taken from the response headers, not from the parsed
                        // body.
                        ArrayList<HashMap<String, String>> headers = ((CommResponse) baseResponse).getHeaders();
                        AppManager.getInstance().saveFenroliaToken(headers);

                        // Retry the original request with the refreshed token
                        _request.addTarget(target);
                        ((CommRequest) _request).AddHeader("Fenrolia-Token", AppManager.getInstance().getFenroliaToken());

                        // The original request reruns synchronously on this thread with the target
                        // re-added and "Fenrolia-Token" replaced. Another TOKEN_EXPIRED result starts
                        // another refresh.
                        run();
                    }
                }
                if (target_obj == null) {
                    if (CommunicationManager.DEBUG)
                        Log.i(LOG_TAG, "Refreshing token... Got response: NULL JSON");
                    abortRefresh(baseRes, target);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (_refreshRequest != null)
                abortRefresh(baseRes, target);
        }
    }

    /**
     * Ends a failed refresh: notifies the target with the original response and releases the thread.
     */
    private void abortRefresh(BaseResponse baseRes, Callbacks target) {
        _refreshRequest = null;
        target.onNetDataDone(baseRes, _request.getOper());
        terminate();
    }

    /**
     * closes the connection and terminates the current thread
     */
    @Override
    protected void terminate() {
        // Skipped while a refresh is pending, so the thread stays registered until the retry
        // completes.
        if (_refreshRequest == null) {
            close();
            CommunicationManager.getInstance().removeThread(this);
            CommunicationManager.getInstance().removeCallBack(_request.getTarget());
        }
    }

}

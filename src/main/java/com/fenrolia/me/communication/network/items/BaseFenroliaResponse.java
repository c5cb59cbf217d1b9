package com.fenrolia.me.communication.network.items;

/**
 * The basic part of a response received after a request is made to the various endpoints.
 * 
 */
public class BaseFenroliaResponse {

    /**
     * Null until setServerResponseResult runs. The other response classes declare this field
     * themselves rather than extending this class.
     */
    private ServerResponseResult serverResponseResult;

    public ServerResponseResult getServerResponseResult() {
        return serverResponseResult;
    }

    public void setServerResponseResult(ServerResponseResult serverResponseResult) {
        this.serverResponseResult = serverResponseResult;
    }

}

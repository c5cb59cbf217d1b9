/*
 * Response envelope pairing a ServerResponseResult with a DirectionsWrapper payload. Both fields
 * start null and are read and written directly.
 */
package com.fenrolia.me.communication.network.items;

public class DirectionsServerResponse {

    private ServerResponseResult serverResponseResult;
    private DirectionsWrapper serverResponseObject;

    public ServerResponseResult getServerResponseResult() {
        return serverResponseResult;
    }

    public void setServerResponseResult(ServerResponseResult serverResponseResult) {
        this.serverResponseResult = serverResponseResult;
    }

    public DirectionsWrapper getServerResponseObject() {
        return serverResponseObject;
    }

    public void setServerResponseObject(DirectionsWrapper serverResponseObject) {
        this.serverResponseObject = serverResponseObject;
    }
}

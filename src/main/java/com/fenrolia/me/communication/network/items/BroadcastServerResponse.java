/*
 * Response envelope pairing a ServerResponseResult with a single Broadcast. Both fields start
 * null, and the accessors read and write them directly without checks.
 */
package com.fenrolia.me.communication.network.items;

import com.fenrolia.me.communication.network.items.server.Broadcast;

public class BroadcastServerResponse {

    private ServerResponseResult serverResponseResult;
    private Broadcast serverResponseObject;

    public ServerResponseResult getServerResponseResult() {
        return serverResponseResult;
    }

    public void setServerResponseResult(ServerResponseResult serverResponseResult) {
        this.serverResponseResult = serverResponseResult;
    }

    public Broadcast getServerResponseObject() {
        return serverResponseObject;
    }

    public void setServerResponseObject(Broadcast serverResponseObject) {
        this.serverResponseObject = serverResponseObject;
    }
}

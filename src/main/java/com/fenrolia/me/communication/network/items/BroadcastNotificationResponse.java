/*
 * Response envelope pairing a ServerResponseResult with one BroadcastResponseNotification. Both
 * fields start null and are read and written directly, so a missing payload comes back as null.
 */
package com.fenrolia.me.communication.network.items;

public class BroadcastNotificationResponse {

    private ServerResponseResult serverResponseResult;
    private BroadcastResponseNotification serverResponseObject;

    public ServerResponseResult getServerResponseResult() {
        return serverResponseResult;
    }

    public void setServerResponseResult(ServerResponseResult serverResponseResult) {
        this.serverResponseResult = serverResponseResult;
    }

    public BroadcastResponseNotification getServerResponseObject() {
        return serverResponseObject;
    }

    public void setServerResponseObject(BroadcastResponseNotification serverResponseObject) {
        this.serverResponseObject = serverResponseObject;
    }
}

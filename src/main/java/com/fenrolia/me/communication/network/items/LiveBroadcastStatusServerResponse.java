/*
 * Pairs a ServerResponseResult status with a single BroadcastFriendResponse object rather than a
 * list. Both fields stay null until set, since the class defines no constructor.
 */
package com.fenrolia.me.communication.network.items;

public class LiveBroadcastStatusServerResponse {

    private ServerResponseResult serverResponseResult;
    private BroadcastFriendResponse serverResponseObject;

    public ServerResponseResult getServerResponseResult() {
        return serverResponseResult;
    }

    public void setServerResponseResult(ServerResponseResult serverResponseResult) {
        this.serverResponseResult = serverResponseResult;
    }

    public BroadcastFriendResponse getServerResponseObject() {
        return serverResponseObject;
    }

    public void setServerResponseObject(BroadcastFriendResponse serverResponseObject) {
        this.serverResponseObject = serverResponseObject;
    }

}

/*
 * Response envelope pairing a ServerResponseResult with a list of BroadcastFriendResponse items.
 * Both fields start null, and the accessors read and write them directly, so an absent list comes
 * back as null rather than empty.
 */
package com.fenrolia.me.communication.network.items;

import java.util.ArrayList;

public class BroadcastFriendsServerResponse {

    private ServerResponseResult serverResponseResult;
    private ArrayList<BroadcastFriendResponse> serverResponseObject;

    public ServerResponseResult getServerResponseResult() {
        return serverResponseResult;
    }

    public void setServerResponseResult(ServerResponseResult serverResponseResult) {
        this.serverResponseResult = serverResponseResult;
    }

    public ArrayList<BroadcastFriendResponse> getServerResponseObject() {
        return serverResponseObject;
    }

    public void setServerResponseObject(ArrayList<BroadcastFriendResponse> serverResponseObject) {
        this.serverResponseObject = serverResponseObject;
    }
}

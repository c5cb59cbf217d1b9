/*
 * Wraps a ServerResponseResult status and a list of BroadcastNotification items. No constructor
 * sets either field, so both are null at first, and the getter returns the stored list itself.
 */
package com.fenrolia.me.communication.network.items;

import java.util.ArrayList;

public class NotificationsResponse {
    private ServerResponseResult serverResponseResult;
    private ArrayList<BroadcastNotification> serverResponseObject;

    public ServerResponseResult getServerResponseResult() {
        return serverResponseResult;
    }

    public void setServerResponseResult(ServerResponseResult serverResponseResult) {
        this.serverResponseResult = serverResponseResult;
    }

    public ArrayList<BroadcastNotification> getServerResponseObject() {
        return serverResponseObject;
    }

    public void setServerResponseObject(ArrayList<BroadcastNotification> serverResponseObject) {
        this.serverResponseObject = serverResponseObject;
    }
}

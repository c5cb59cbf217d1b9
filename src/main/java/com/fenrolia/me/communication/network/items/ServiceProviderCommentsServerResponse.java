/*
 * Holds a ServerResponseResult status and a list of Comment objects as payload. Neither field is
 * initialised, so both read null until set, and the list getter returns the very instance that was
 * stored.
 */
package com.fenrolia.me.communication.network.items;

import com.fenrolia.me.communication.network.items.server.Comment;

import java.util.ArrayList;

public class ServiceProviderCommentsServerResponse {

    private ServerResponseResult serverResponseResult;
    private ArrayList<Comment> serverResponseObject;

    public ServerResponseResult getServerResponseResult() {
        return serverResponseResult;
    }

    public void setServerResponseResult(ServerResponseResult serverResponseResult) {
        this.serverResponseResult = serverResponseResult;
    }

    public ArrayList<Comment> getServerResponseObject() {
        return serverResponseObject;
    }

    public void setServerResponseObject(ArrayList<Comment> serverResponseObject) {
        this.serverResponseObject = serverResponseObject;
    }
}

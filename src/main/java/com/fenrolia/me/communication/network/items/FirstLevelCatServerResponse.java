/*
 * Wraps a ServerResponseResult status together with a list of CategoryFirstLevel items. Both
 * fields start null because no constructor sets them, and the list getter returns the same list
 * object that was stored.
 */
package com.fenrolia.me.communication.network.items;

import com.fenrolia.me.communication.network.items.server.CategoryFirstLevel;

import java.util.ArrayList;

public class FirstLevelCatServerResponse {

    private ServerResponseResult serverResponseResult;
    private ArrayList<CategoryFirstLevel> serverResponseObject;

    public ServerResponseResult getServerResponseResult() {
        return serverResponseResult;
    }

    public void setServerResponseResult(ServerResponseResult serverResponseResult) {
        this.serverResponseResult = serverResponseResult;
    }

    public ArrayList<CategoryFirstLevel> getServerResponseObject() {
        return serverResponseObject;
    }

    public void setServerResponseObject(ArrayList<CategoryFirstLevel> serverResponseObject) {
        this.serverResponseObject = serverResponseObject;
    }
}

/*
 * Wraps a ServerResponseResult status with a list of CategorySecondLevel items. As in the other
 * response classes here, both fields start null because only the implicit constructor exists, and
 * the getter returns the stored list itself.
 */
package com.fenrolia.me.communication.network.items;

import com.fenrolia.me.communication.network.items.server.CategorySecondLevel;

import java.util.ArrayList;

public class SecondLevelCatServerResponse {

    private ServerResponseResult serverResponseResult;
    private ArrayList<CategorySecondLevel> serverResponseObject;

    public ServerResponseResult getServerResponseResult() {
        return serverResponseResult;
    }

    public void setServerResponseResult(ServerResponseResult serverResponseResult) {
        this.serverResponseResult = serverResponseResult;
    }

    public ArrayList<CategorySecondLevel> getServerResponseObject() {
        return serverResponseObject;
    }

    public void setServerResponseObject(ArrayList<CategorySecondLevel> serverResponseObject) {
        this.serverResponseObject = serverResponseObject;
    }

}

/*
 * Pairs a ServerResponseResult status with a list of ExternalReference items. There is only the
 * implicit no-argument constructor, so both fields are null until set, and the getter returns the
 * stored list itself.
 */
package com.fenrolia.me.communication.network.items;

import java.util.ArrayList;

public class ExternalReferencesServerResponse {
    private ServerResponseResult serverResponseResult;
    private ArrayList<ExternalReference> serverResponseObject;

    public ServerResponseResult getServerResponseResult() {
        return serverResponseResult;
    }

    public void setServerResponseResult(ServerResponseResult serverResponseResult) {
        this.serverResponseResult = serverResponseResult;
    }

    public ArrayList<ExternalReference> getServerResponseObject() {
        return serverResponseObject;
    }

    public void setServerResponseObject(ArrayList<ExternalReference> serverResponseObject) {
        this.serverResponseObject = serverResponseObject;
    }
}

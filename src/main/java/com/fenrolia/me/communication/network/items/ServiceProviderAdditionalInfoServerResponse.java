/*
 * Pairs a ServerResponseResult status with a list of AdditionalInfoName items. Both fields start
 * null, since the class relies on the implicit constructor, and the getter returns the stored list
 * itself.
 */
package com.fenrolia.me.communication.network.items;

import java.util.ArrayList;

public class ServiceProviderAdditionalInfoServerResponse {

    private ServerResponseResult serverResponseResult;
    private ArrayList<AdditionalInfoName> serverResponseObject;

    public ServerResponseResult getServerResponseResult() {
        return serverResponseResult;
    }

    public void setServerResponseResult(ServerResponseResult serverResponseResult) {
        this.serverResponseResult = serverResponseResult;
    }

    public ArrayList<AdditionalInfoName> getServerResponseObject() {
        return serverResponseObject;
    }

    public void setServerResponseObject(ArrayList<AdditionalInfoName> serverResponseObject) {
        this.serverResponseObject = serverResponseObject;
    }

}

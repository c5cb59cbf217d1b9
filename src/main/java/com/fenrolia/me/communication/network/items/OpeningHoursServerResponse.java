/*
 * Pairs a ServerResponseResult status with a list of ServiceProviderOpeningHours rows. Both fields
 * start null with the implicit constructor, and the getter returns the same list instance that was
 * stored.
 */
package com.fenrolia.me.communication.network.items;

import java.util.ArrayList;

public class OpeningHoursServerResponse {

    private ServerResponseResult serverResponseResult;
    private ArrayList<ServiceProviderOpeningHours> serverResponseObject;

    public ServerResponseResult getServerResponseResult() {
        return serverResponseResult;
    }

    public void setServerResponseResult(ServerResponseResult serverResponseResult) {
        this.serverResponseResult = serverResponseResult;
    }

    public ArrayList<ServiceProviderOpeningHours> getServerResponseObject() {
        return serverResponseObject;
    }

    public void setServerResponseObject(ArrayList<ServiceProviderOpeningHours> serverResponseObject) {
        this.serverResponseObject = serverResponseObject;
    }

}

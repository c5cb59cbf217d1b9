/*
 * Response envelope pairing a ServerResponseResult with a list of Device entries. Both fields
 * start null, so callers must handle a null list as well as an empty one.
 */
package com.fenrolia.me.communication.network.items;

import com.fenrolia.me.communication.network.items.outgoing.Device;

import java.util.ArrayList;

public class DeviceServerResponse {

    private ServerResponseResult serverResponseResult;
    private ArrayList<Device> serverResponseObject;

    public ServerResponseResult getServerResponseResult() {
        return serverResponseResult;
    }

    public void setServerResponseResult(ServerResponseResult serverResponseResult) {
        this.serverResponseResult = serverResponseResult;
    }

    public ArrayList<Device> getServerResponseObject() {
        return serverResponseObject;
    }

    public void setServerResponseObject(ArrayList<Device> serverResponseObject) {
        this.serverResponseObject = serverResponseObject;
    }
}

/*
 * Wraps a ServerResponseResult status together with a single User object as payload. The class
 * declares no constructor, so both fields are null until their setters are called.
 */
package com.fenrolia.me.communication.network.items;

import com.fenrolia.me.communication.network.items.server.User;

public class RegisterServerResponse {


    private ServerResponseResult serverResponseResult;
    private User serverResponseObject;

    public ServerResponseResult getServerResponseResult() {
        return serverResponseResult;
    }

    public void setServerResponseResult(ServerResponseResult serverResponseResult) {
        this.serverResponseResult = serverResponseResult;
    }

    public User getServerResponseObject() {
        return serverResponseObject;
    }

    public void setServerResponseObject(User serverResponseObject) {
        this.serverResponseObject = serverResponseObject;
    }


}

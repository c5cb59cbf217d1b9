/*
 * Pairs a ServerResponseResult status with one RegisterUserJson.UserRefferalCodeId object, a
 * nested type of the outgoing registration class, as its payload. Both fields stay null until
 * assigned, since only the implicit constructor exists.
 */
package com.fenrolia.me.communication.network.items;

import com.fenrolia.me.communication.network.items.outgoing.RegisterUserJson;

public class ReferralCodeServerResponse {

    private ServerResponseResult serverResponseResult;
    private RegisterUserJson.UserRefferalCodeId serverResponseObject;

    public ServerResponseResult getServerResponseResult() {
        return serverResponseResult;
    }

    public void setServerResponseResult(ServerResponseResult serverResponseResult) {
        this.serverResponseResult = serverResponseResult;
    }

    public RegisterUserJson.UserRefferalCodeId getServerResponseObject() {
        return serverResponseObject;
    }

    public void setServerResponseObject(RegisterUserJson.UserRefferalCodeId serverResponseObject) {
        this.serverResponseObject = serverResponseObject;
    }
}

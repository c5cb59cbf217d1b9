/*
 * Pairs a ServerResponseResult status with a Boolean payload. Because the type is boxed, an unset
 * or absent value reads null, which callers must tell apart from false before unboxing.
 */
package com.fenrolia.me.communication.network.items;

public class RemoveCommentServerResponse {

    private ServerResponseResult serverResponseResult;
    /**
     * Unboxing this when it is null throws NullPointerException.
     */
    private Boolean serverResponseObject;

    public ServerResponseResult getServerResponseResult() {
        return serverResponseResult;
    }

    public void setServerResponseResult(ServerResponseResult serverResponseResult) {
        this.serverResponseResult = serverResponseResult;
    }

    public Boolean getServerResponseObject() {
        return serverResponseObject;
    }

    public void setServerResponseObject(Boolean serverResponseObject) {
        this.serverResponseObject = serverResponseObject;
    }

}

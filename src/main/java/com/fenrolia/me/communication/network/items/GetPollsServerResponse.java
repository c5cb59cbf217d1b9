/*
 * Holds a ServerResponseResult status and a list of Poll objects as its payload. With only the
 * implicit constructor, both fields begin null, and the list getter returns the very list that was
 * set.
 */
package com.fenrolia.me.communication.network.items;

import com.fenrolia.me.communication.network.items.server.polls.Poll;

import java.util.ArrayList;

public class GetPollsServerResponse {

    private ServerResponseResult serverResponseResult;
    private ArrayList<Poll> serverResponseObject;

    public ServerResponseResult getServerResponseResult() {
        return serverResponseResult;
    }

    public void setServerResponseResult(ServerResponseResult serverResponseResult) {
        this.serverResponseResult = serverResponseResult;
    }

    public ArrayList<Poll> getServerResponseObject() {
        return serverResponseObject;
    }

    public void setServerResponseObject(ArrayList<Poll> serverResponseObject) {
        this.serverResponseObject = serverResponseObject;
    }

}

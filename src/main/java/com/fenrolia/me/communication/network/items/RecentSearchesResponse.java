/*
 * Holds a ServerResponseResult status and a list of SearchQuery objects from the outgoing package,
 * reused here as payload items. Neither field is set at construction, so both read null until
 * their setters run.
 */
package com.fenrolia.me.communication.network.items;

import com.fenrolia.me.communication.network.items.outgoing.SearchQuery;

import java.util.ArrayList;

public class RecentSearchesResponse {
    private ServerResponseResult serverResponseResult;
    private ArrayList<SearchQuery> serverResponseObject;

    public ServerResponseResult getServerResponseResult() {
        return serverResponseResult;
    }

    public void setServerResponseResult(ServerResponseResult serverResponseResult) {
        this.serverResponseResult = serverResponseResult;
    }

    public ArrayList<SearchQuery> getServerResponseObject() {
        return serverResponseObject;
    }

    public void setServerResponseObject(ArrayList<SearchQuery> serverResponseObject) {
        this.serverResponseObject = serverResponseObject;
    }
}

/*
 * Pairs a ServerResponseResult status with a list of SearchResult items. The list is typed with a
 * wildcard, so each entry's searchResultResult can hold a different payload type, and readers must
 * check or cast it themselves.
 */
package com.fenrolia.me.communication.network.items;

import java.util.ArrayList;

public class SearchServerResponse {
    private ServerResponseResult serverResponseResult;
    private ArrayList<SearchResult<?>> serverResponseObject;

    public ServerResponseResult getServerResponseResult() {
        return serverResponseResult;
    }

    public void setServerResponseResult(ServerResponseResult serverResponseResult) {
        this.serverResponseResult = serverResponseResult;
    }

    public ArrayList<SearchResult<?>> getServerResponseObject() {
        return serverResponseObject;
    }

    public void setServerResponseObject(ArrayList<SearchResult<?>> serverResponseObject) {
        this.serverResponseObject = serverResponseObject;
    }
}

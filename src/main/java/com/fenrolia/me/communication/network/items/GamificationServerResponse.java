/*
 * Pairs a ServerResponseResult status with a list of FenroliaGamificationRank entries. Nothing
 * initialises the fields, so both read null until their setters run, and the getter hands back the
 * stored list itself.
 */
package com.fenrolia.me.communication.network.items;

import java.util.ArrayList;

public class GamificationServerResponse {

    private ServerResponseResult serverResponseResult;
    private ArrayList<FenroliaGamificationRank> serverResponseObject;

    public ServerResponseResult getServerResponseResult() {
        return serverResponseResult;
    }

    public void setServerResponseResult(ServerResponseResult serverResponseResult) {
        this.serverResponseResult = serverResponseResult;
    }

    public ArrayList<FenroliaGamificationRank> getServerResponseObject() {
        return serverResponseObject;
    }

    public void setServerResponseObject(ArrayList<FenroliaGamificationRank> serverResponseObject) {
        this.serverResponseObject = serverResponseObject;
    }
}

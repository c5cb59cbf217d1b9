/*
 * Holds the answer to a call that returns broadcasts: a ServerResponseResult plus a list of
 * Broadcast items. Both fields start null and are set only through the setters. The getter returns
 * the stored list itself, not a copy.
 */
package com.fenrolia.me.communication.network.items;

import com.fenrolia.me.communication.network.items.server.Broadcast;

import java.util.ArrayList;

public class AddBroadcastServerResponse {

	private ServerResponseResult serverResponseResult;
	private ArrayList<Broadcast> serverResponseObject;

	public ServerResponseResult getServerResponseResult() {
		return serverResponseResult;
	}

	public void setServerResponseResult(ServerResponseResult serverResponseResult) {
		this.serverResponseResult = serverResponseResult;
	}

	public ArrayList<Broadcast> getServerResponseObject() {
		return serverResponseObject;
	}

	public void setServerResponseObject(ArrayList<Broadcast> serverResponseObject) {
		this.serverResponseObject = serverResponseObject;
	}

}

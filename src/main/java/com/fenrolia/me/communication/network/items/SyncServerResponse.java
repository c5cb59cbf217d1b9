/*
 * Bundles a server result with a list of user contacts as the reply payload; both are plain
 * references, null by default, and the list is neither copied nor checked for null entries.
 */
package com.fenrolia.me.communication.network.items;

import com.fenrolia.me.communication.network.items.server.UserContact;

import java.util.ArrayList;

public class SyncServerResponse {
	private ServerResponseResult serverResponseResult;
	private ArrayList<UserContact> serverResponseObject;
	public ServerResponseResult getServerResponseResult() {
		return serverResponseResult;
	}
	public void setServerResponseResult(ServerResponseResult serverResponseResult) {
		this.serverResponseResult = serverResponseResult;
	}
	public ArrayList<UserContact> getServerResponseObject() {
		return serverResponseObject;
	}
	public void setServerResponseObject(ArrayList<UserContact> serverResponseObject) {
		this.serverResponseObject = serverResponseObject;
	}
	
	
}

/*
 * Holds the answer to a call that returns activity events: a ServerResponseResult plus a list of
 * ActivityEvent items. Both fields start null and are filled only through the setters. The getters
 * return the stored references, not copies.
 */
package com.fenrolia.me.communication.network.items;

import com.fenrolia.me.communication.network.items.server.ActivityEvent;

import java.util.ArrayList;

public class ActivityServerResponse {

	private ServerResponseResult serverResponseResult;
	private ArrayList<ActivityEvent> serverResponseObject;

	public ServerResponseResult getServerResponseResult() {
		return serverResponseResult;
	}

	public void setServerResponseResult(ServerResponseResult serverResponseResult) {
		this.serverResponseResult = serverResponseResult;
	}

	public ArrayList<ActivityEvent> getServerResponseObject() {
		return serverResponseObject;
	}

	public void setServerResponseObject(ArrayList<ActivityEvent> serverResponseObject) {
		this.serverResponseObject = serverResponseObject;
	}

}

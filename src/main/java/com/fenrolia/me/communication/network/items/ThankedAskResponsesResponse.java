/*
 * Holds a server result with a list of broadcast notifications as payload; the list is kept by
 * reference, so the getter returns the very instance set, and it is null until set.
 */
package com.fenrolia.me.communication.network.items;

import java.util.ArrayList;

public class ThankedAskResponsesResponse {
	private ServerResponseResult serverResponseResult;
	private ArrayList<BroadcastNotification> serverResponseObject;

	public ServerResponseResult getServerResponseResult() {
		return serverResponseResult;
	}

	public void setServerResponseResult(
			ServerResponseResult serverResponseResult) {
		this.serverResponseResult = serverResponseResult;
	}

	public ArrayList<BroadcastNotification> getServerResponseObject() {
		return serverResponseObject;
	}

	public void setServerResponseObject(
			ArrayList<BroadcastNotification> serverResponseObject) {
		this.serverResponseObject = serverResponseObject;
	}

}

/*
 * Holds a server result and a single broadcast notification as the payload of a reply, each set
 * and read through its own unchecked getter and setter pair.
 */
package com.fenrolia.me.communication.network.items;

public class ThankResponse {
	private ServerResponseResult serverResponseResult;
	private BroadcastNotification serverResponseObject;

	public ServerResponseResult getServerResponseResult() {
		return serverResponseResult;
	}

	public void setServerResponseResult(
			ServerResponseResult serverResponseResult) {
		this.serverResponseResult = serverResponseResult;
	}

	public BroadcastNotification getServerResponseObject() {
		return serverResponseObject;
	}

	public void setServerResponseObject(
			BroadcastNotification serverResponseObject) {
		this.serverResponseObject = serverResponseObject;
	}

}

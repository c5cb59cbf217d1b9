/*
 * Holds a server result and a list of user activity events as the payload; the wildcard element
 * type lets events with different type arguments share one list.
 */
package com.fenrolia.me.communication.network.items;

import com.fenrolia.me.communication.network.items.server.UserActivityEvent;

import java.util.ArrayList;

public class UserActivityServerResponse {
	private ServerResponseResult serverResponseResult;
	private ArrayList<UserActivityEvent<?>> serverResponseObject;

	public ServerResponseResult getServerResponseResult() {
		return serverResponseResult;
	}

	public void setServerResponseResult(
			ServerResponseResult serverResponseResult) {
		this.serverResponseResult = serverResponseResult;
	}

	/**
	 * The element type arguments are unknown here, so reading a specific payload type from an
	 * event needs a cast.
	 */
	public ArrayList<UserActivityEvent<?>> getServerResponseObject() {
		return serverResponseObject;
	}

	public void setServerResponseObject(
			ArrayList<UserActivityEvent<?>> serverResponseObject) {
		this.serverResponseObject = serverResponseObject;
	}
}

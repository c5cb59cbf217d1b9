/*
 * Wraps a server result with a list of user external reference records as the reply payload;
 * fields are null until set, and the list is kept by reference, so later edits to it show through
 * the getter.
 */
package com.fenrolia.me.communication.network.items;

import java.util.ArrayList;

public class UserExternalReferencesServerResponse {
	private ServerResponseResult serverResponseResult;
	private ArrayList<UserExternalReference> serverResponseObject;

	public ServerResponseResult getServerResponseResult() {
		return serverResponseResult;
	}

	public void setServerResponseResult(
			ServerResponseResult serverResponseResult) {
		this.serverResponseResult = serverResponseResult;
	}

	public ArrayList<UserExternalReference> getServerResponseObject() {
		return serverResponseObject;
	}

	public void setServerResponseObject(
			ArrayList<UserExternalReference> serverResponseObject) {
		this.serverResponseObject = serverResponseObject;
	}

	

}

/*
 * Pairs a ServerResponseResult with one ApplicationConfig object. Both fields start null until
 * set, and the getters return the stored references unchanged.
 */
package com.fenrolia.me.communication.network.items;

public class AppConfigServerResponse {

	private ServerResponseResult serverResponseResult;
	private ApplicationConfig serverResponseObject;

	public ServerResponseResult getServerResponseResult() {
		return serverResponseResult;
	}

	public void setServerResponseResult(ServerResponseResult serverResponseResult) {
		this.serverResponseResult = serverResponseResult;
	}

	public ApplicationConfig getServerResponseObject() {
		return serverResponseObject;
	}

	public void setServerResponseObject(ApplicationConfig serverResponseObject) {
		this.serverResponseObject = serverResponseObject;
	}

}

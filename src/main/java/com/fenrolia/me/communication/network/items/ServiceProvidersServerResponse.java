/*
 * Carries a server result alongside a list of service providers; the list is held by reference, so
 * the getter hands back the same instance the setter received, and edits through either show in
 * both.
 */
package com.fenrolia.me.communication.network.items;

import com.fenrolia.me.communication.network.items.server.ServiceProvider;

import java.util.ArrayList;

public class ServiceProvidersServerResponse {
	private ServerResponseResult serverResponseResult;
	private ArrayList<ServiceProvider> serverResponseObject;

	public ServerResponseResult getServerResponseResult() {
		return serverResponseResult;
	}

	public void setServerResponseResult(
			ServerResponseResult serverResponseResult) {
		this.serverResponseResult = serverResponseResult;
	}

	public ArrayList<ServiceProvider> getServerResponseObject() {
		return serverResponseObject;
	}

	public void setServerResponseObject(
			ArrayList<ServiceProvider> serverResponseObject) {
		this.serverResponseObject = serverResponseObject;
	}
}

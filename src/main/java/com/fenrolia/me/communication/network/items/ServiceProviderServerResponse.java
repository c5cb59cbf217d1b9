/*
 * Pairs a server result with a single service provider as the reply payload; the two fields are
 * independent, unchecked and null until their setters run.
 */
package com.fenrolia.me.communication.network.items;

import com.fenrolia.me.communication.network.items.server.ServiceProvider;

public class ServiceProviderServerResponse {
	private ServerResponseResult serverResponseResult;
	private ServiceProvider serverResponseObject;

	public ServerResponseResult getServerResponseResult() {
		return serverResponseResult;
	}

	public void setServerResponseResult(
			ServerResponseResult serverResponseResult) {
		this.serverResponseResult = serverResponseResult;
	}

	public ServiceProvider getServerResponseObject() {
		return serverResponseObject;
	}

	/**
	 * Keeps the passed object itself, not a copy.
	 */
	public void setServerResponseObject(ServiceProvider serverResponseObject) {
		this.serverResponseObject = serverResponseObject;
	}
}

/*
 * Holds a server reply as a result plus a list of service provider photos, each set on its own;
 * neither is checked, so both stay null until set.
 */
package com.fenrolia.me.communication.network.items;

import java.util.ArrayList;

public class ServiceProviderPhotosServerResponse {
	private ServerResponseResult serverResponseResult;
	private ArrayList<ServiceProviderPhoto> serverResponseObject;

	public ServerResponseResult getServerResponseResult() {
		return serverResponseResult;
	}

	public void setServerResponseResult(
			ServerResponseResult serverResponseResult) {
		this.serverResponseResult = serverResponseResult;
	}

	public ArrayList<ServiceProviderPhoto> getServerResponseObject() {
		return serverResponseObject;
	}

	/**
	 * Stores the given list reference without copying it.
	 */
	public void setServerResponseObject(
			ArrayList<ServiceProviderPhoto> serverResponseObject) {
		this.serverResponseObject = serverResponseObject;
	}

	
	
}

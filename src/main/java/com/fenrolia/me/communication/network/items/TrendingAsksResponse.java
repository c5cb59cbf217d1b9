/*
 * Keeps a server result together with a list of category headings as the reply payload; both
 * fields are plain references, null until set, and the list is shared, not copied.
 */
package com.fenrolia.me.communication.network.items;

import com.fenrolia.me.communication.network.items.server.CategoryHeading;

import java.util.ArrayList;

public class TrendingAsksResponse {
	private ServerResponseResult serverResponseResult;
	private ArrayList<CategoryHeading> serverResponseObject;

	public ServerResponseResult getServerResponseResult() {
		return serverResponseResult;
	}

	public void setServerResponseResult(
			ServerResponseResult serverResponseResult) {
		this.serverResponseResult = serverResponseResult;
	}

	/**
	 * May return null when no list was set.
	 */
	public ArrayList<CategoryHeading> getServerResponseObject() {
		return serverResponseObject;
	}

	public void setServerResponseObject(
			ArrayList<CategoryHeading> serverResponseObject) {
		this.serverResponseObject = serverResponseObject;
	}

	

}

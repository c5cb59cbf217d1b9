/*
 * Couples a server result with one advertisement object as the reply payload; the two are stored
 * independently, and neither setter validates or copies what it receives.
 */
package com.fenrolia.me.communication.network.items;

import com.fenrolia.me.communication.network.items.server.Advertisement;

public class SponsoredReplyServerResponse {
	private ServerResponseResult serverResponseResult;
	private Advertisement serverResponseObject;

	public ServerResponseResult getServerResponseResult() {
		return serverResponseResult;
	}

	public void setServerResponseResult(
			ServerResponseResult serverResponseResult) {
		this.serverResponseResult = serverResponseResult;
	}

	public Advertisement getServerResponseObject() {
		return serverResponseObject;
	}

	/**
	 * Passing null clears any advertisement set before.
	 */
	public void setServerResponseObject(Advertisement serverResponseObject) {
		this.serverResponseObject = serverResponseObject;
	}

}

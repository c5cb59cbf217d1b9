/*
 * Wraps a server result and one shoutout as the reply payload, with plain getters and setters and
 * no checks, so a part never set reads back as null.
 */
package com.fenrolia.me.communication.network.items;

import com.fenrolia.me.communication.network.items.server.Shoutout;

public class ShoutoutServerResponse {
	private ServerResponseResult serverResponseResult;
	private Shoutout serverResponseObject;
	
	public ServerResponseResult getServerResponseResult() {
		return serverResponseResult;
	}
	public void setServerResponseResult(ServerResponseResult serverResponseResult) {
		this.serverResponseResult = serverResponseResult;
	}
	public Shoutout getServerResponseObject() {
		return serverResponseObject;
	}
	public void setServerResponseObject(Shoutout serverResponseObject) {
		this.serverResponseObject = serverResponseObject;
	}
	
	
}

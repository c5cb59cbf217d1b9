/*
 * Pairs a ServerResponseResult with a single Comment rather than a list. Both fields start null
 * until the setters are called, and the getters return the stored references unchanged.
 */
package com.fenrolia.me.communication.network.items;

import com.fenrolia.me.communication.network.items.server.Comment;

public class AddCommentServerResponse {

	private ServerResponseResult serverResponseResult;
	private Comment serverResponseObject;

	public ServerResponseResult getServerResponseResult() {
		return serverResponseResult;
	}

	public void setServerResponseResult(ServerResponseResult serverResponseResult) {
		this.serverResponseResult = serverResponseResult;
	}

	public Comment getServerResponseObject() {
		return serverResponseObject;
	}

	public void setServerResponseObject(Comment serverResponseObject) {
		this.serverResponseObject = serverResponseObject;
	}

}

/*
 * Pairs a server result with a list of users as the reply payload, exposing both through unchecked
 * getters and setters that store references as given and stay null when unset.
 */
package com.fenrolia.me.communication.network.items;

import com.fenrolia.me.communication.network.items.server.User;

import java.util.ArrayList;

public class UserFriendsServerResponse {
	private ServerResponseResult serverResponseResult;
	private ArrayList<User> serverResponseObject;
	public ServerResponseResult getServerResponseResult() {
		return serverResponseResult;
	}
	public void setServerResponseResult(ServerResponseResult serverResponseResult) {
		this.serverResponseResult = serverResponseResult;
	}
	public ArrayList<User> getServerResponseObject() {
		return serverResponseObject;
	}
	public void setServerResponseObject(ArrayList<User> serverResponseObject) {
		this.serverResponseObject = serverResponseObject;
	}
	
}

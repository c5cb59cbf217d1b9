/*
 * Joins a server result with a list of third-level category entries as the reply payload; both
 * fields start null, and the setter keeps the caller's list rather than a copy.
 */
package com.fenrolia.me.communication.network.items;

import com.fenrolia.me.communication.network.items.server.CategoryThirdLevel;

import java.util.ArrayList;

public class ThirdLevelCatServerResponse {
private ServerResponseResult serverResponseResult;
private ArrayList<CategoryThirdLevel> serverResponseObject;

public ServerResponseResult getServerResponseResult() {
	return serverResponseResult;
}

public void setServerResponseResult(ServerResponseResult serverResponseResult) {
	this.serverResponseResult = serverResponseResult;
}

/**
 * Returns the stored list itself, or null if it was never set.
 */
public ArrayList<CategoryThirdLevel> getServerResponseObject() {
	return serverResponseObject;
}

public void setServerResponseObject(
		ArrayList<CategoryThirdLevel> serverResponseObject) {
	this.serverResponseObject = serverResponseObject;
}

}

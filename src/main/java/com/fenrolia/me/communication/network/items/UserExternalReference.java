/*
 * Records a user's link to an external reference as the reference object plus a user id and an
 * external reference id; nothing in this class ties the ids to the object.
 */
package com.fenrolia.me.communication.network.items;

import java.io.Serializable;

public class UserExternalReference implements Serializable {

	private ExternalReference externalReference;
	/**
	 * Both ints default to 0 until set.
	 */
	private int userId, externalReferenceId;
	public ExternalReference getExternalReference() {
		return externalReference;
	}
	public void setExternalReference(ExternalReference externalReference) {
		this.externalReference = externalReference;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public int getExternalReferenceId() {
		return externalReferenceId;
	}
	public void setExternalReferenceId(int externalReferenceId) {
		this.externalReferenceId = externalReferenceId;
	}

}

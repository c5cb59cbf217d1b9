/*
 * Abstract, serializable base for notifications. It holds a message, reverse message, personal
 * title, description, type string, numeric id and creation time. It declares no abstract methods,
 * so any subclass is instantiable without adding members, while the base itself cannot be created.
 * Most fields are protected and subclasses may assign them directly; the description is private
 * and reachable only through its getter and setter.
 */
package com.fenrolia.me.communication.network.items;

import java.io.Serializable;

public abstract class FenroliaNotification implements Serializable {

	private static final long serialVersionUID = 517953953207581046L;

	protected String notificationMessage;

	protected String notificationReverseMessage;

	protected String notificationPersonalTitle;

	public String getNotificationPersonalTitle() {
		return notificationPersonalTitle;
	}

	public void setNotificationPersonalTitle(String notificationPersonalTitle) {
		this.notificationPersonalTitle = notificationPersonalTitle;
	}

	/**
	 * Primitive long and int fields default to 0, so an unset creation time or id reads as 0
	 * rather than null.
	 */
	protected long notificationCreatedAt;

	protected int notificationId;

	private String notificationDescription;

	public int getNotificationId() {
		return notificationId;
	}

	public String getNotificationDescription() {
	    return this.notificationDescription;
	}

	public void setNotificationDescription(String notificationDescription){
		this.notificationDescription = notificationDescription;
	}

	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}

	/**
	 * A free-form string. Nothing in this class restricts or checks its values.
	 */
	protected String notificationType;

	public String getNotificationType() {
		return notificationType;
	}

	public void setNotificationType(String notificationType) {
		this.notificationType = notificationType;
	}

	public String getNotificationMessage() {
		return notificationMessage;
	}

	public void setNotificationMessage(String notificationMessage) {
		this.notificationMessage = notificationMessage;
	}

	public String getNotificationReverseMessage() {
		return notificationReverseMessage;
	}

	public void setNotificationReverseMessage(String notificationReverseMessage) {
		this.notificationReverseMessage = notificationReverseMessage;
	}

	public long getNotificationCreatedAt() {
		return notificationCreatedAt;
	}

	public void setNotificationCreatedAt(long notificationCreatedAt) {
		this.notificationCreatedAt = notificationCreatedAt;
	}

}

/*
 * Carries the user who started following, for a new-follower push notification, through one
 * getter.
 */
package com.fenrolia.me.communication.network.items;

import com.fenrolia.me.communication.network.items.server.User;

/**
 * Push notification about a new follower.
 */
public class NotificationUser extends FenroliaNotification {

	private static final long serialVersionUID = 1L;

	private User notificationUser;

	public User getNotificationUser() {
		return notificationUser;
	}
}

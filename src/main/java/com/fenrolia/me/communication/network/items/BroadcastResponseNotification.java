/*
 * Carries an answer to a broadcast: the broadcast id, the chosen provider id, the user id, a
 * message, a thumbs reason and an answered flag. It implements Serializable directly, and every
 * field is an int, boolean or String, so default Java serialization covers each one. Accessors
 * read and write fields with no checks. The ints start at 0, the flag at false and the strings at
 * null.
 */
package com.fenrolia.me.communication.network.items;

import java.io.Serializable;

public class BroadcastResponseNotification implements Serializable {

    /**
     * Fixed version stamp for Java serialization. Changing it breaks reading instances written
     * before the change.
     */
    private static final long serialVersionUID = -46686512128750807L;

    private int broadcastId;

    private int serviceProviderIdChosen;
    private int userId;
    private String thumbsReason;
    private String userFriendBroadcastsMessage;
    private boolean userFriendBroadcastsAnswered;


    public String getThumbsReason() {
        return thumbsReason;
    }

    public void setThumbsReason(String thumbsReason) {
        this.thumbsReason = thumbsReason;
    }

    public String getUserFriendBroadcastsMessage() {
        return userFriendBroadcastsMessage;
    }

    public void setUserFriendBroadcastsMessage(String userFriendBroadcastsMessage) {
        this.userFriendBroadcastsMessage = userFriendBroadcastsMessage;
    }

    public int getBroadcastId() {
        return broadcastId;
    }

    public void setBroadcastId(int broadcastId) {
        this.broadcastId = broadcastId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public boolean isUserFriendBroadcastsAnswered() {
        return userFriendBroadcastsAnswered;
    }

    public void setUserFriendBroadcastsAnswered(boolean userFriendBroadcastsAnswered) {
        this.userFriendBroadcastsAnswered = userFriendBroadcastsAnswered;
    }

    public int getServiceProviderIdChosen() {
        return serviceProviderIdChosen;
    }

    public void setServiceProviderIdChosen(int serviceProviderIdChosen) {
        this.serviceProviderIdChosen = serviceProviderIdChosen;
    }
}

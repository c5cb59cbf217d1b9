/*
 * Carries a broadcast notification: the notifying user, ids for the user, broadcast, service
 * provider and friend response, and optional nested Broadcast, ServiceProvider, User and
 * BroadcastFriendResponse objects, plus a text-only AskComment. It extends FenroliaNotification,
 * and each accessor reads or writes one field with no checks or copies. The int ids and their
 * matching objects are set separately, so nothing keeps serviceProviderIdChosen equal to the
 * chosen provider's own id.
 */
package com.fenrolia.me.communication.network.items;

import com.fenrolia.me.communication.network.items.server.Broadcast;
import com.fenrolia.me.communication.network.items.server.ServiceProvider;
import com.fenrolia.me.communication.network.items.server.User;

public class BroadcastNotification extends FenroliaNotification {

    /**
     * Serialization version stamp. It takes effect only through Serializable inherited from the
     * superclass, since this class does not implement the interface itself.
     */
    private static final long serialVersionUID = 7420079040326906954L;

    private User notificationUser;

    /**
     * The int ids in this class default to 0, so an unset id reads as 0.
     */
    private int notificationUserId;

    private int serviceProviderId;

    private int broadcastId;

    private int userId;

    private Broadcast broadcast;

    private ServiceProvider serviceProvider;

    private int userFriendBroadcastsId;

    private ServiceProvider serviceProviderChosen;

    private User user;

    /**
     * Boxed here, so null means not given, unlike the primitive boolean of the same name in
     * BroadcastFriendResponse. Copying from this class into that one needs a null check before
     * unboxing.
     */
    private Boolean userFriendBroadcastsAnswered;

    private BroadcastFriendResponse userFriendBroadcasts;

    /**
     * Uses the nested AskComment type, not the Comment type that BroadcastFriendResponse holds.
     */
    private AskComment comment;

    private int serviceProviderIdChosen;

    public int getServiceProviderIdChosen() {
        return serviceProviderIdChosen;
    }

    public void setServiceProviderIdChosen(int serviceProviderIdChosen) {
        this.serviceProviderIdChosen = serviceProviderIdChosen;
    }

    public AskComment getComment() {
        return comment;
    }

    public void setComment(AskComment comment) {
        this.comment = comment;
    }

    public Boolean getUserFriendBroadcastsAnswered() {
        return userFriendBroadcastsAnswered;
    }

    public void setUserFriendBroadcastsAnswered(Boolean userFriendBroadcastsAnswered) {
        this.userFriendBroadcastsAnswered = userFriendBroadcastsAnswered;
    }

    public int getUserFriendBroadcastsId() {
        return userFriendBroadcastsId;
    }

    public void setUserFriendBroadcastsId(int userFriendBroadcastsId) {
        this.userFriendBroadcastsId = userFriendBroadcastsId;
    }

    public ServiceProvider getServiceProviderChosen() {
        return serviceProviderChosen;
    }

    public void setServiceProviderChosen(ServiceProvider serviceProviderChosen) {
        this.serviceProviderChosen = serviceProviderChosen;
    }

    public BroadcastFriendResponse getUserFriendBroadcasts() {
        return userFriendBroadcasts;
    }

    public void setUserFriendBroadcasts(BroadcastFriendResponse userFriendBroadcasts) {
        this.userFriendBroadcasts = userFriendBroadcasts;
    }

    public int getNotificationUserId() {
        return notificationUserId;
    }

    public void setNotificationUserId(int notificationUserId) {
        this.notificationUserId = notificationUserId;
    }

    public int getServiceProviderId() {
        return serviceProviderId;
    }

    public void setServiceProviderId(int serviceProviderId) {
        this.serviceProviderId = serviceProviderId;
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

    public User getNotificationUser() {
        return notificationUser;
    }

    public void setNotificationUser(User notificationUser) {
        this.notificationUser = notificationUser;
    }

    public ServiceProvider getServiceProvider() {
        return serviceProvider;
    }

    public void setServiceProvider(ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    public Broadcast getBroadcast() {
        return broadcast;
    }

    public void setBroadcast(Broadcast broadcast) {
        this.broadcast = broadcast;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Static nested, so it can be created without an enclosing BroadcastNotification. Its only
     * constructor takes the text, so there is no no-arg constructor. The public field can be
     * changed directly, and null text is accepted.
     */
    public static class AskComment {
        public String commentText;

        public AskComment(String commentText) {
            this.commentText = commentText;
        }

    }
}

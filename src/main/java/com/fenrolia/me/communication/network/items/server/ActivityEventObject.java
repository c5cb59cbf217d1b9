/*
 * Holds the payload of an activity event, with one nullable slot per kind of content: payments,
 * gamification users, service providers, friendships, broadcasts, comments, shoutout likes,
 * notifications and friend responses. ActivityEvent carries an instance of it. Nothing in this
 * class links a slot to the event's action, so a reader must null-check whichever slot it expects,
 * because unset slots stay null. Getters return the stored references directly, so a nested object
 * changed through a getter also changes this payload.
 */
package com.fenrolia.me.communication.network.items.server;

import com.fenrolia.me.communication.network.items.BroadcastFriendResponse;
import com.fenrolia.me.communication.network.items.BroadcastNotification;

import java.io.Serializable;
import java.util.ArrayList;

public class ActivityEventObject implements Serializable {
    /**
     * This is the same number that ActivityEvent and ActivityUserFriends use, but each class is
     * matched only against its own serialized form. Changing it stops earlier streams of this
     * class from being read.
     */
    private static final long serialVersionUID = -3307850024679139921L;

    private ActivityUserPayments activityUserPayments;
    private User activityUserGamification;
    /**
     * There are two independent User slots here. No code in this class copies one into the other
     * or compares them, so whoever builds the event must fill each one.
     */
    private User prevUserGamification;
    /**
     * The type is a non-static inner class of ActivityEvent, so building a value for this slot
     * with new requires an ActivityEvent instance, as in event.new
     * AnalyticsActivityUserServiceProviders().
     */
    private ActivityEvent.AnalyticsActivityUserServiceProviders activityUserServiceProviders;
    private BroadcastFriendResponse activityUserBroadcastResponse;
    /**
     * It is declared as ArrayList rather than List, so the setter accepts only an ArrayList or a
     * subclass. The setter stores the caller's list without copying it, so later changes the
     * caller makes to that list show up here.
     */
    private ArrayList<Integer> activityServiceProviderIds;
    private ServiceProvider activityServiceProvider;
    private ActivityUserFriends activityUserFriends;
    private User activityUserFriend;
    private Broadcast activityBroadcast;
    private Comment activityComment;
    private Shoutout activityLike;
    private Shoutout activityShoutoutLike;
    private BroadcastNotification activityNotification;
    /**
     * This slot, activityUserBroadcastResponse and activityUserFriendBroadcasts are three separate
     * BroadcastFriendResponse fields. Setting one leaves the others unchanged.
     */
    private BroadcastFriendResponse activityThumbs;
    private BroadcastFriendResponse activityUserFriendBroadcasts;

    public Shoutout getActivityLike() {
        return activityLike;
    }

    public void setActivityLike(Shoutout activityLike) {
        this.activityLike = activityLike;
    }



    public BroadcastFriendResponse getActivityThumbs() {
        return activityThumbs;
    }

    public Shoutout getActivityShoutoutLike() {
        return activityShoutoutLike;
    }

    public void setActivityShoutoutLike(Shoutout activityShoutoutLike) {
        this.activityShoutoutLike = activityShoutoutLike;
    }

    public void setActivityThumbs(BroadcastFriendResponse activityThumbs) {
        this.activityThumbs = activityThumbs;
    }

    public ActivityUserPayments getActivityUserPayments() {
        return activityUserPayments;
    }

    public void setActivityUserPayments(ActivityUserPayments activityUserPayments) {
        this.activityUserPayments = activityUserPayments;
    }

    public User getActivityUserGamification() {
        return activityUserGamification;
    }

    public void setActivityUserGamification(User activityUserGamification) {
        this.activityUserGamification = activityUserGamification;
    }

    public User getPrevUserGamification() {
        return prevUserGamification;
    }

    public void setPrevUserGamification(User prevUserGamification) {
        this.prevUserGamification = prevUserGamification;
    }

    /**
     * It is static nested, so unlike ActivityEvent's inner classes it can be created without an
     * outer instance. userPaymentsAmount is a primitive int and reads 0 when never assigned.
     */
    public static class ActivityUserPayments{
        public int userPaymentsAmount;
    }

    public BroadcastFriendResponse getActivityUserBroadcastResponse() {
        return activityUserBroadcastResponse;
    }

    public void setActivityUserBroadcastResponse(BroadcastFriendResponse activityUserBroadcastResponse) {
        this.activityUserBroadcastResponse = activityUserBroadcastResponse;
    }

    public ActivityEvent.AnalyticsActivityUserServiceProviders getActivityUserServiceProviders() {
        return activityUserServiceProviders;
    }

    public void setActivityUserServiceProviders(ActivityEvent.AnalyticsActivityUserServiceProviders activityUserServiceProviders) {
        this.activityUserServiceProviders = activityUserServiceProviders;
    }

    public ArrayList<Integer> getActivityServiceProviderIds() {
        return activityServiceProviderIds;
    }

    public void setActivityServiceProviderIds(ArrayList<Integer> activityServiceProviderIds) {
        this.activityServiceProviderIds = activityServiceProviderIds;
    }

    public ServiceProvider getActivityServiceProvider() {
        return activityServiceProvider;
    }

    public void setActivityServiceProvider(ServiceProvider activityServiceProvider) {
        this.activityServiceProvider = activityServiceProvider;
    }

    public ActivityUserFriends getActivityUserFriends() {
        return activityUserFriends;
    }

    public void setActivityUserFriends(ActivityUserFriends activityUserFriends) {
        this.activityUserFriends = activityUserFriends;
    }

    public User getActivityUserFriend() {
        return activityUserFriend;
    }

    public void setActivityUserFriend(User activityUserFriend) {
        this.activityUserFriend = activityUserFriend;
    }

    public Broadcast getActivityBroadcast() {
        return activityBroadcast;
    }

    public void setActivityBroadcast(Broadcast activityBroadcast) {
        this.activityBroadcast = activityBroadcast;
    }

    public Comment getActivityComment() {
        return activityComment;
    }

    public void setActivityComment(Comment activityComment) {
        this.activityComment = activityComment;
    }

    public BroadcastFriendResponse getActivityUserFriendBroadcasts() {
        return activityUserFriendBroadcasts;
    }

    public void setActivityUserFriendBroadcasts(BroadcastFriendResponse activityUserFriendBroadcasts) {
        this.activityUserFriendBroadcasts = activityUserFriendBroadcasts;
    }

    public BroadcastNotification getActivityNotification() {
        return activityNotification;
    }

    public void setActivityNotification(BroadcastNotification activityNotification) {
        this.activityNotification = activityNotification;
    }

}

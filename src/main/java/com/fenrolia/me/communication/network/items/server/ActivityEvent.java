/*
 * Carries one activity event from the server: an id, an ActivityEventAction, a creation time, a
 * payload object, a user-agent string, the acting user and an optional gamification prize. Every
 * field is a reference type with a plain getter and setter, so an unset field reads back as null,
 * and nothing here checks or derives a value.
 */
package com.fenrolia.me.communication.network.items.server;

import com.fenrolia.me.communication.network.items.enums.ActivityEventAction;

import java.io.Serializable;

public class ActivityEvent implements Serializable {
    /**
     * Java serialization matches this number only against streams written for ActivityEvent
     * itself, so using the same number in sibling classes causes no clash. Changing it makes
     * streams written earlier fail to read.
     */
    private static final long serialVersionUID = -3307850024679139921L;

    private String analyticsEventId;
    private ActivityEventAction activityEventType;
    private Long analyticsEventCreatedAt;
    private ActivityEventObject analyticsEventObject;
    private String userActivityEventSimpleUserAgent;
    private User analyticsEventUser;
    private GamificationPrize gamificationPrize;

    public GamificationPrize getGamificationPrize() {
        return gamificationPrize;
    }

    public void setGamificationPrize(GamificationPrize gamificationPrize) {
        this.gamificationPrize = gamificationPrize;
    }

    /**
     * This is a non-static inner class, so each prize keeps a hidden reference to its enclosing
     * ActivityEvent, and Java serialization writes that event along with the prize. Creating one
     * with new needs an outer instance, as in event.new GamificationPrize().
     */
    public class GamificationPrize implements Serializable {
        public Double balance;
    }

    public class AnalyticsActivityUserServiceProviders {
        public Integer userServiceProvidersBulkCount;
    }

    public String getAnalyticsEventId() {
        return analyticsEventId;
    }

    public void setAnalyticsEventId(String analyticsEventId) {
        this.analyticsEventId = analyticsEventId;
    }

    public ActivityEventAction getActivityEventType() {
        return activityEventType;
    }

    public void setActivityEventType(ActivityEventAction activityEventType) {
        this.activityEventType = activityEventType;
    }

    public Long getAnalyticsEventCreatedAt() {
        return analyticsEventCreatedAt;
    }

    public void setAnalyticsEventCreatedAt(Long analyticsEventCreatedAt) {
        this.analyticsEventCreatedAt = analyticsEventCreatedAt;
    }

    public ActivityEventObject getAnalyticsEventObject() {
        return analyticsEventObject;
    }

    public void setAnalyticsEventObject(ActivityEventObject analyticsEventObject) {
        this.analyticsEventObject = analyticsEventObject;
    }

    public String getUserActivityEventSimpleUserAgent() {
        return userActivityEventSimpleUserAgent;
    }

    public void setUserActivityEventSimpleUserAgent(String userActivityEventSimpleUserAgent) {
        this.userActivityEventSimpleUserAgent = userActivityEventSimpleUserAgent;
    }

    public User getAnalyticsEventUser() {
        return analyticsEventUser;
    }

    public void setAnalyticsEventUser(User analyticsEventUser) {
        this.analyticsEventUser = analyticsEventUser;
    }
}

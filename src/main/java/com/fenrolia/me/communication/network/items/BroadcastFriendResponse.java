/*
 * Holds one friend's response to a broadcast as a mutable bean. It carries identifiers, the chosen
 * and suggested service providers, a message, vote tallies and per-user thumbs state, plus nested
 * instances of the same type for grouped replies. It extends FenroliaNotification and implements
 * Serializable, so Java serialization writes the whole object graph, and every non-transient field
 * value reached must itself be serializable. Each accessor reads or writes one field directly with
 * no validation or copying, so callers share list and object references with the instance.
 * Primitive fields start at 0 or false, and object fields start null.
 */
package com.fenrolia.me.communication.network.items;

import com.fenrolia.me.communication.network.items.server.Broadcast;
import com.fenrolia.me.communication.network.items.server.Comment;
import com.fenrolia.me.communication.network.items.server.ServiceProvider;
import com.fenrolia.me.communication.network.items.server.User;

import java.io.Serializable;
import java.util.ArrayList;

public class BroadcastFriendResponse extends FenroliaNotification implements Serializable {

    /**
     * Fixed version stamp for Java serialization. Changing it makes previously serialized
     * instances fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 4562102695563870485L;

    private int broadcastId;
    private int userId;
    /**
     * Defaults to false, so an instance that was never marked cannot be told apart from one
     * explicitly marked unanswered.
     */
    private boolean userFriendBroadcastsAnswered;
    /**
     * The int id and the serviceProviderChosen object are set independently, and nothing here
     * keeps them consistent. An unset id reads as 0.
     */
    private int serviceProviderIdChosen;
    private int serviceProviderIdSuggested;
    private ServiceProvider serviceProviderChosen;

    /**
     * Free-form string. This class does not constrain or check its value.
     */
    private String thumbsType;
    private float sortingScore;
    private ServiceProvider serviceProviderSuggested;
    private String userFriendBroadcastsMessage;
    private Broadcast userFriendBroadcastsBroadcast;
    private int userFriendBroadcastsSize;
    private int userFriendBroadcastsFrom;
    private ArrayList<User> userFriendBroadcastsUsers;
    private User userFriendBroadcastsUser;
    /**
     * Nested list of the same type, so an instance can form a tree or even a cycle. Java
     * serialization follows these references recursively, once per nesting level.
     */
    private ArrayList<BroadcastFriendResponse> userFriendBroadcastses;
    /**
     * Boxed so that null can mean absent. Assigning the getter's result to an int when it is null
     * throws NullPointerException.
     */
    private Integer userFriendBroadcastsServiceProviderCount;
    private Integer userFriendBroadcastsServiceProviderCommentCount;
    private Broadcast userBroadcastResponseBroadcast;
    private User userBroadcastResponseUser;
    private ServiceProvider userBroadcastResponseServiceProvider;
    private ArrayList<BroadcastFriendResponse> userFriendBroadcastsUserFriendBroadcastses;
    /**
     * A long with no unit enforced here. It is 0 until set.
     */
    private long userFriendBroadcastsCreatedAt;
    private User user;
    private int userFriendBroadcastsId;

    private boolean userFriendBroadcastsUpvoted;
    /**
     * Boxed Boolean gives three states: null means not recorded, distinct from false. Callers
     * should null-check before unboxing, and the same applies to userThumbsDown.
     */
    private Boolean userThumbsUp;
    private Boolean userThumbsDown;
    /**
     * Stored separately from thumbsUpCount and thumbsDownCount. Nothing in this class makes it
     * equal their sum, so each setter must be kept in step by the caller.
     */
    private int thumbsCount;
    private ArrayList<User> thumbsUp;
    private int thumbsUpCount;
    private int thumbsDownCount;
    private boolean isThanked;

    private Comment comment;

    private ArrayList<ServiceProvider> suggestedProviders;

    private int recommendationsCount;
    /**
     * A single nested response of this same type, separate from the userFriendBroadcastses list.
     */
    private BroadcastFriendResponse userFriendBroadcasts;
    private boolean hiddenGem;

    public boolean isHiddenGem() {
        return hiddenGem;
    }

    public void setHiddenGem(boolean hiddenGem) {
        this.hiddenGem = hiddenGem;
    }


    public float getSortingScore() {
        return sortingScore;
    }

    public void setSortingScore(float sortingScore) {
        this.sortingScore = sortingScore;
    }

    public int getRecommendationsCount() {
        return recommendationsCount;
    }

    public void setRecommendationsCount(int recommendationsCount) {
        this.recommendationsCount = recommendationsCount;
    }

    public BroadcastFriendResponse getUserFriendBroadcasts() {
        return userFriendBroadcasts;
    }

    public void setUserFriendBroadcasts(BroadcastFriendResponse userFriendBroadcasts) {
        this.userFriendBroadcasts = userFriendBroadcasts;
    }

    public String getThumbsType() {
        return thumbsType;
    }

    public void setThumbsType(String thumbsType) {
        this.thumbsType = thumbsType;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Backs the boolean field isThanked. The matching setter is setThanked, and together they form
     * the bean property thanked.
     */
    public boolean isThanked() {
        return isThanked;
    }

    public void setThanked(boolean thanked) {
        isThanked = thanked;
    }

    public int getThumbsCount() {
        return thumbsCount;
    }

    public void setThumbsCount(int thumbsCount) {
        this.thumbsCount = thumbsCount;
    }

    public int getThumbsUpCount() {
        return thumbsUpCount;
    }

    public void setThumbsUpCount(int thumbsUpCount) {
        this.thumbsUpCount = thumbsUpCount;
    }

    public int getThumbsDownCount() {
        return thumbsDownCount;
    }

    public void setThumbsDownCount(int thumbsDownCount) {
        this.thumbsDownCount = thumbsDownCount;
    }

    public Boolean getUserThumbsUp() {
        return userThumbsUp;
    }

    public void setUserThumbsUp(Boolean userThumbsUp) {
        this.userThumbsUp = userThumbsUp;
    }

    public Boolean getUserThumbsDown() {
        return userThumbsDown;
    }

    public void setUserThumbsDown(Boolean userThumbsDown) {
        this.userThumbsDown = userThumbsDown;
    }

    /**
     * Never returns null: when the field is null, it returns a fresh empty list that is not
     * stored. Adding users to that list is lost, so call setThumbsUp with a list first. For
     * example, if thumbsUp is null, getThumbsUp().add(u) leaves getThumbsUp().size() at 0.
     */
    public ArrayList<User> getThumbsUp() {
        return thumbsUp == null ? new ArrayList<>() : thumbsUp;
    }

    /**
     * Stores the caller's list by reference. Passing null brings back the empty-list fallback in
     * getThumbsUp.
     */
    public void setThumbsUp(ArrayList<User> thumbsUp) {
        this.thumbsUp = thumbsUp;
    }

    public boolean isUserFriendBroadcastsUpvoted() {
        return userFriendBroadcastsUpvoted;
    }

    public void setUserFriendBroadcastsUpvoted(boolean userFriendBroadcastsUpvoted) {
        this.userFriendBroadcastsUpvoted = userFriendBroadcastsUpvoted;
    }

    /**
     * Unlike getThumbsUp, this returns the field as is, so it is null until set and callers must
     * check.
     */
    public ArrayList<ServiceProvider> getSuggestedProviders() {
        return suggestedProviders;
    }

    public void setSuggestedProviders(ArrayList<ServiceProvider> suggestedProviders) {
        this.suggestedProviders = suggestedProviders;
    }

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public int getUserFriendBroadcastsId() {
        return userFriendBroadcastsId;
    }

    public void setUserFriendBroadcastsId(int userFriendBroadcastsId) {
        this.userFriendBroadcastsId = userFriendBroadcastsId;
    }

    public Integer getUserFriendBroadcastsServiceProviderCommentCount() {
        return userFriendBroadcastsServiceProviderCommentCount;
    }

    public void setUserFriendBroadcastsServiceProviderCommentCount(Integer userFriendBroadcastsServiceProviderCommentCount) {
        this.userFriendBroadcastsServiceProviderCommentCount = userFriendBroadcastsServiceProviderCommentCount;
    }

    public Broadcast getUserBroadcastResponseBroadcast() {
        return userBroadcastResponseBroadcast;
    }

    public void setUserBroadcastResponseBroadcast(Broadcast userBroadcastResponseBroadcast) {
        this.userBroadcastResponseBroadcast = userBroadcastResponseBroadcast;
    }

    public User getUserBroadcastResponseUser() {
        return userBroadcastResponseUser;
    }

    public void setUserBroadcastResponseUser(User userBroadcastResponseUser) {
        this.userBroadcastResponseUser = userBroadcastResponseUser;
    }

    public ServiceProvider getUserBroadcastResponseServiceProvider() {
        return userBroadcastResponseServiceProvider;
    }

    public void setUserBroadcastResponseServiceProvider(ServiceProvider userBroadcastResponseServiceProvider) {
        this.userBroadcastResponseServiceProvider = userBroadcastResponseServiceProvider;
    }

    /**
     * Returns the live list, so changes through the returned reference affect this instance.
     */
    public ArrayList<BroadcastFriendResponse> getUserFriendBroadcastsUserFriendBroadcastses() {
        return userFriendBroadcastsUserFriendBroadcastses;
    }

    public void setUserFriendBroadcastsUserFriendBroadcastses(ArrayList<BroadcastFriendResponse> userFriendBroadcastsUserFriendBroadcastses) {
        this.userFriendBroadcastsUserFriendBroadcastses = userFriendBroadcastsUserFriendBroadcastses;
    }

    public int getUserFriendBroadcastsFrom() {
        return userFriendBroadcastsFrom;
    }

    public void setUserFriendBroadcastsFrom(int userFriendBroadcastsFrom) {
        this.userFriendBroadcastsFrom = userFriendBroadcastsFrom;
    }

    public int getUserFriendBroadcastsSize() {
        return userFriendBroadcastsSize;
    }

    public void setUserFriendBroadcastsSize(int userFriendBroadcastsSize) {
        this.userFriendBroadcastsSize = userFriendBroadcastsSize;
    }

    public ArrayList<User> getUserFriendBroadcastsUsers() {
        return userFriendBroadcastsUsers;
    }

    public void setUserFriendBroadcastsUsers(ArrayList<User> userFriendBroadcastsUsers) {
        this.userFriendBroadcastsUsers = userFriendBroadcastsUsers;
    }

    /**
     * Returns the live list, or null when unset. No empty-list fallback applies here.
     */
    public ArrayList<BroadcastFriendResponse> getUserFriendBroadcastses() {
        return userFriendBroadcastses;
    }

    public void setUserFriendBroadcastses(ArrayList<BroadcastFriendResponse> userFriendBroadcastses) {
        this.userFriendBroadcastses = userFriendBroadcastses;
    }

    public Integer getUserFriendBroadcastsServiceProviderCount() {
        // May return null. Unboxing that null into an int throws NullPointerException.
        return userFriendBroadcastsServiceProviderCount;
    }

    public void setUserFriendBroadcastsServiceProviderCount(Integer userFriendBroadcastsServiceProviderCount) {
        this.userFriendBroadcastsServiceProviderCount = userFriendBroadcastsServiceProviderCount;
    }

    public Broadcast getUserFriendBroadcastsBroadcast() {
        return userFriendBroadcastsBroadcast;
    }

    public void setUserFriendBroadcastsBroadcast(Broadcast userFriendBroadcastsBroadcast) {
    }

    public String getUserFriendBroadcastsMessage() {
        return userFriendBroadcastsMessage;
    }

    public void setUserFriendBroadcastsMessage(String userFriendBroadcastsMessage) {
        this.userFriendBroadcastsMessage = userFriendBroadcastsMessage;
    }

    public ServiceProvider getServiceProviderSuggested() {
        return serviceProviderSuggested;
    }

    public void setServiceProviderSuggested(ServiceProvider serviceProviderSuggested) {
        this.serviceProviderSuggested = serviceProviderSuggested;
    }

    public long getUserFriendBroadcastsCreatedAt() {
        return userFriendBroadcastsCreatedAt;
    }

    public void setUserFriendBroadcastsCreatedAt(long userFriendBroadcastsCreatedAt) {
        this.userFriendBroadcastsCreatedAt = userFriendBroadcastsCreatedAt;
    }

    public User getUserFriendBroadcastsUser() {
        return userFriendBroadcastsUser;
    }

    public void setUserFriendBroadcastsUser(User userFriendBroadcastsUser) {
        this.userFriendBroadcastsUser = userFriendBroadcastsUser;
    }

    public int getServiceProviderIdChosen() {
        return serviceProviderIdChosen;
    }

    public void setServiceProviderIdChosen(int serviceProviderIdChosen) {
        this.serviceProviderIdChosen = serviceProviderIdChosen;
    }

    public int getServiceProviderIdSuggested() {
        return serviceProviderIdSuggested;
    }

    public void setServiceProviderIdSuggested(int serviceProviderIdSuggested) {
        this.serviceProviderIdSuggested = serviceProviderIdSuggested;
    }

    public ServiceProvider getServiceProviderChosen() {
        return serviceProviderChosen;
    }

    public void setServiceProviderChosen(ServiceProvider serviceProviderChosen) {
        this.serviceProviderChosen = serviceProviderChosen;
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
}

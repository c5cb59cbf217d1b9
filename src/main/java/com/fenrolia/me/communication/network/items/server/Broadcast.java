/*
 * Models one broadcast: who posted it, its category at three levels, question, note, term, scope,
 * type, radius and place, its coordinates and location, timestamps, enabled flags, linked users,
 * friend responses and external references. Most members are plain accessors over one field each,
 * but several share fields. getLatitude and setLatitude reach broadcastLatitude, and getLongitude
 * and setLongitude reach broadcastLongitude. broadcastApproximateLocation is written by a Boolean
 * setter, a boolean setter and setApproximateLocation. The class also supplies a Gson type for
 * decoding a map of string keys to lists of broadcasts, which a class literal cannot express
 * because of generic erasure.
 */
package com.fenrolia.me.communication.network.items.server;

import com.fenrolia.me.communication.network.items.BroadcastFriendResponse;
import com.fenrolia.me.communication.network.items.outgoing.ExternalReferenceJson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Broadcast implements Serializable {
    /**
     * Java serialization matches this number only against streams of Broadcast. Keeping it fixed
     * lets streams written before a field was added still be read, with the new field left at its
     * default, while changing it rejects every earlier stream.
     */
    private static final long serialVersionUID = -3452847772098181135L;

    private String placeId;
    /**
     * This is a primitive int, so it reads 0 when never set and cannot signal an absent count the
     * way the boxed Integer fields can with null.
     */
    private int recommendationsCount;
    private Integer userId;
    private Double broadcastLatitude;
    private Double broadcastLongitude;
    private Boolean broadcastEnabled;
    private Boolean broadcastEnabledForUser;
    /**
     * The three category levels are separate Integer ids. Nothing here checks that they form a
     * valid path or that they match broadcastCategoryHeading.
     */
    private Integer categoryFirstLevelId;
    private Integer categorySecondLevelId;
    private Integer categoryThirdLevelId;
    private Double broadcastRadius;
    private Integer broadcastUsersAnswered;
    private String broadcastTerm;
    private User broadcastUserFollowing;
    private Integer broadcastId;
    private Long broadcastCreatedAt;
    private Long broadcastUpdatedAt;
    private Boolean broadcastApproximateLocation;
    private String broadcastScope;
    private ServiceProvider broadcastServiceProvider;
    private CategoryHeading broadcastCategoryHeading;
    private User broadcastUser;
    private String broadcastType;
    private String broadcastQuestion;
    private FenroliaLocation broadcastLocation;
    private String broadcastNote;
    private ArrayList<BroadcastFriendResponse> userFriendBroadcastses;
    /**
     * userFriendBroadcastses is a list and userFriendBroadcasts is a single response. They are
     * independent fields, so setting one leaves the other as it was.
     */
    private BroadcastFriendResponse userFriendBroadcasts;
    private ArrayList<ExternalReferenceJson> broadcastExternalReferenceSources;
    /**
     * The list is stored as passed, without copying, so the getter returns the caller's list
     * itself and changes made to it show up here.
     */
    private List<User> broadcastUsers;

    public int getRecommendationsCount() {
        return recommendationsCount;
    }

    public void setRecommendationsCount(int recommendationsCount) {
        this.recommendationsCount = recommendationsCount;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getBroadcastScope() {
        return broadcastScope;
    }

    public void setBroadcastScope(String broadcastScope) {
        this.broadcastScope = broadcastScope;
    }

    public Boolean getBroadcastEnabledForUser() {
        return broadcastEnabledForUser;
    }

    public void setBroadcastEnabledForUser(Boolean broadcastEnabledForUser) {
        this.broadcastEnabledForUser = broadcastEnabledForUser;
    }

    public ArrayList<BroadcastFriendResponse> getUserFriendBroadcastses() {
        return userFriendBroadcastses;
    }

    public void setUserFriendBroadcastses(ArrayList<BroadcastFriendResponse> userFriendBroadcastResponses) {
        this.userFriendBroadcastses = userFriendBroadcastResponses;
    }


    /**
     * Declaring Broadcast(Integer) removes the implicit no-argument constructor, so this one keeps
     * new Broadcast() available. Gson, used in this file, also calls a no-argument constructor
     * when one exists.
     */
    public Broadcast() {
    }

    public BroadcastFriendResponse getUserFriendBroadcasts() {
        return userFriendBroadcasts;
    }

    public void setUserFriendBroadcasts(BroadcastFriendResponse userFriendBroadcasts) {
        this.userFriendBroadcasts = userFriendBroadcasts;
    }

    public Boolean getBroadcastEnabled() {
        return broadcastEnabled;
    }

    public void setBroadcastEnabled(Boolean broadcastEnabled) {
        this.broadcastEnabled = broadcastEnabled;
    }

    public User getBroadcastUserFollowing() {
        return broadcastUserFollowing;
    }

    public void setBroadcastUserFollowing(User broadcastUserFollowing) {
        this.broadcastUserFollowing = broadcastUserFollowing;
    }

    public String getBroadcastType() {
        return broadcastType;
    }

    public String getBroadcastQuestion() {
        return broadcastQuestion;
    }

    public void setBroadcastQuestion(String broadcastQuestion) {
        this.broadcastQuestion = broadcastQuestion;
    }

    public void setBroadcastType(String broadcastType) {
        this.broadcastType = broadcastType;
    }

    public ArrayList<ExternalReferenceJson> getBroadcastExternalReferenceSources() {
        return broadcastExternalReferenceSources;
    }

    public void setBroadcastExternalReferenceSources(ArrayList<ExternalReferenceJson> broadcastExternalReferenceSources) {
        this.broadcastExternalReferenceSources = broadcastExternalReferenceSources;
    }

    public String getBroadcastNote() {
        return broadcastNote;
    }

    public void setBroadcastNote(String broadcastNote) {
        this.broadcastNote = broadcastNote;
    }

    public FenroliaLocation getBroadcastLocation() {
        return broadcastLocation;
    }

    public void setBroadcastLocation(FenroliaLocation broadcastLocation) {
        this.broadcastLocation = broadcastLocation;
    }

    /**
     * Sets only broadcastId, and every other field keeps its default: null for references and 0
     * for recommendationsCount.
     */
    public Broadcast(Integer broadcastId) {
        this.broadcastId = broadcastId;
    }

    public Boolean getBroadcastApproximateLocation() {
        return broadcastApproximateLocation;
    }

    /**
     * This overload and the boolean one further down write the same field. With a literal true or
     * false, Java picks the boolean overload as the exact match, and only this overload can store
     * null.
     */
    public void setBroadcastApproximateLocation(Boolean broadcastApproximateLocation) {
        this.broadcastApproximateLocation = broadcastApproximateLocation;
    }

    public Integer getBroadcastUsersAnswered() {
        return broadcastUsersAnswered;
    }

    public void setBroadcastUsersAnswered(Integer broadcastUsersAnswered) {
        this.broadcastUsersAnswered = broadcastUsersAnswered;
    }

    public String getBroadcastTerm() {
        return broadcastTerm;
    }

    public void setBroadcastTerm(String broadcastTerm) {
        this.broadcastTerm = broadcastTerm;
    }

    public List<User> getBroadcastUsers() {
        return broadcastUsers;
    }

    public void setBroadcastUsers(List<User> broadcastUsers) {
        this.broadcastUsers = broadcastUsers;
    }

    public Double getBroadcastRadius() {
        return broadcastRadius;
    }

    public void setBroadcastRadius(Double broadcastRadius) {
        this.broadcastRadius = broadcastRadius;
    }

    public Integer getCategoryFirstLevelId() {
        return categoryFirstLevelId;
    }

    public void setCategoryFirstLevelId(Integer categoryFirstLevelId) {
        this.categoryFirstLevelId = categoryFirstLevelId;
    }

    public Integer getCategorySecondLevelId() {
        return categorySecondLevelId;
    }

    public void setCategorySecondLevelId(Integer categorySecondLevelId) {
        this.categorySecondLevelId = categorySecondLevelId;
    }

    public Integer getCategoryThirdLevelId() {
        return categoryThirdLevelId;
    }

    public void setCategoryThirdLevelId(Integer categoryThirdLevelId) {
        this.categoryThirdLevelId = categoryThirdLevelId;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    /**
     * Unboxes the Boolean field, so it throws NullPointerException when the field is null, where
     * getBroadcastApproximateLocation returns the null instead.
     */
    public boolean isBroadcastApproximateLocation() {
        return broadcastApproximateLocation;
    }

    public void setBroadcastApproximateLocation(boolean broadcastApproximateLocation) {
        this.broadcastApproximateLocation = broadcastApproximateLocation;
    }

    public Long getBroadcastCreatedAt() {
        return broadcastCreatedAt;
    }

    public void setBroadcastCreatedAt(Long broadcastCreatedAt) {
        this.broadcastCreatedAt = broadcastCreatedAt;
    }

    public Long getBroadcastUpdatedAt() {
        return broadcastUpdatedAt;
    }

    public void setBroadcastUpdatedAt(Long broadcastUpdatedAt) {
        this.broadcastUpdatedAt = broadcastUpdatedAt;
    }

    public ServiceProvider getBroadcastServiceProvider() {
        return broadcastServiceProvider;
    }

    public void setBroadcastServiceProvider(ServiceProvider broadcastServiceProvider) {
        this.broadcastServiceProvider = broadcastServiceProvider;
    }

    public CategoryHeading getBroadcastCategoryHeading() {
        return broadcastCategoryHeading;
    }

    public void setBroadcastCategoryHeading(CategoryHeading broadcastCategoryHeading) {
        this.broadcastCategoryHeading = broadcastCategoryHeading;
    }

    public User getBroadcastUser() {
        return broadcastUser;
    }

    public void setBroadcastUser(User broadcastUser) {
        this.broadcastUser = broadcastUser;
    }

    public Integer getBroadcastId() {
        return broadcastId;
    }

    public void setBroadcastId(Integer broadcastId) {
        this.broadcastId = broadcastId;
    }

    public Double getBroadcastLatitude() {
        return broadcastLatitude;
    }

    public void setBroadcastLatitude(Double broadcastLatitude) {
        this.broadcastLatitude = broadcastLatitude;
    }

    public Double getBroadcastLongitude() {
        return broadcastLongitude;
    }

    public void setBroadcastLongitude(Double broadcastLongitude) {
        this.broadcastLongitude = broadcastLongitude;
    }

    /**
     * A third writer of broadcastApproximateLocation, with the same effect as the boolean
     * setBroadcastApproximateLocation.
     */
    public void setApproximateLocation(boolean approximateLocation) {
        this.broadcastApproximateLocation = approximateLocation;
    }

    /**
     * Returns the same field as getBroadcastLatitude. Both sets of names read and write one value,
     * so a change made through either is seen by the other.
     */
    public Double getLatitude() {
        return broadcastLatitude;
    }

    /**
     * Reads broadcastLongitude, just as getBroadcastLongitude does.
     */
    public Double getLongitude() {
        return broadcastLongitude;
    }


    public void setLatitude(Double latitude) {
        this.broadcastLatitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.broadcastLongitude = longitude;
    }

    /**
     * The anonymous TypeToken subclass records HashMap<String, List<Broadcast>> in its generic
     * superclass, which survives erasure, and getType() reads it back. Passed to Gson's fromJson,
     * {"a":[{...},{...}]} becomes a HashMap whose key "a" maps to a list of two Broadcast objects.
     * The method reads no state of this instance, and each call builds a new token.
     */
    public Type getHashMapType() {
        Type type = new TypeToken<HashMap<String, List<Broadcast>>>() {
        }.getType();
        return type;
    }
}

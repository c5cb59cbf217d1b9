/*
 * Describes one advertisement: its ids, campaign, text, photo with links, category headings,
 * service provider, flags, timestamps, placement as both coordinates and a FenroliaLocation, and
 * impression, reach and click counts. Each member is a plain getter or setter over its field, so
 * no value is derived or checked, and an unset reference field reads back as null. The coordinates
 * and the location object are separate fields that nothing here keeps in step, so code that
 * updates one must update the other itself.
 */
package com.fenrolia.me.communication.network.items.server;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * With no serialVersionUID declared, Java serialization computes one from the class structure.
 * Adding, removing or retyping a member therefore changes it, and streams written before that
 * change can no longer be read.
 */
public class Advertisement implements Serializable {
    private Integer advertisementId;
    private Integer campaignId;
    private String advertisementName;
    private String advertisementMessage;
    private Integer photoId;
    /**
     * photoId and photo are stored independently, so setting one neither fills nor clears the
     * other.
     */
    private AdPhoto photo;
    private List<CategoryHeading> categoryHeadings;
    private Integer serviceProviderId;
    /**
     * serviceProviderId and serviceProvider are separate fields, so setting either one leaves the
     * other as it was.
     */
    private ServiceProvider serviceProvider;
    private Boolean advertisementManualIntervention;
    private Long advertisementCreatedAt;
    private Long advertisementUpdatedAt;
    private Boolean advertisementEnabled;
    private String advertisementScope;
    /**
     * This is the only primitive flag here. It defaults to false when never set and can never be
     * null, hence the is-prefixed getter, while the other Boolean flags can read null.
     */
    private boolean advertisementApproximateLocation;
    private Double advertisementLatitude;
    private Double advertisementLongitude;
    private FenroliaLocation advertisementLocation;
    /**
     * The three counters are boxed Long values, so a missing count reads null rather than 0.
     * Unboxing one into a long, for example in clicks divided by impressions, throws
     * NullPointerException.
     */
    private Long impressionsCount;
    private Long reachCount;
    private Long clicksCount;

    public Integer getAdvertisementId() {
        return advertisementId;
    }

    public void setAdvertisementId(Integer advertisementId) {
        this.advertisementId = advertisementId;
    }

    public Integer getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(Integer campaignId) {
        this.campaignId = campaignId;
    }

    public String getAdvertisementName() {
        return advertisementName;
    }

    public void setAdvertisementName(String advertisementName) {
        this.advertisementName = advertisementName;
    }

    public String getAdvertisementMessage() {
        return advertisementMessage;
    }

    public void setAdvertisementMessage(String advertisementMessage) {
        this.advertisementMessage = advertisementMessage;
    }

    public Integer getPhotoId() {
        return photoId;
    }

    public void setPhotoId(Integer photoId) {
        this.photoId = photoId;
    }

    public AdPhoto getPhoto() {
        return photo;
    }

    public void setPhoto(AdPhoto photo) {
        this.photo = photo;
    }

    public List<CategoryHeading> getCategoryHeadings() {
        return categoryHeadings;
    }

    public void setCategoryHeadings(List<CategoryHeading> categoryHeadings) {
        this.categoryHeadings = categoryHeadings;
    }

    public Integer getServiceProviderId() {
        return serviceProviderId;
    }

    public void setServiceProviderId(Integer serviceProviderId) {
        this.serviceProviderId = serviceProviderId;
    }

    public ServiceProvider getServiceProvider() {
        return serviceProvider;
    }

    public void setServiceProvider(ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    public Boolean getAdvertisementManualIntervention() {
        return advertisementManualIntervention;
    }

    public void setAdvertisementManualIntervention(Boolean advertisementManualIntervention) {
        this.advertisementManualIntervention = advertisementManualIntervention;
    }

    public Long getAdvertisementCreatedAt() {
        return advertisementCreatedAt;
    }

    public void setAdvertisementCreatedAt(Long advertisementCreatedAt) {
        this.advertisementCreatedAt = advertisementCreatedAt;
    }

    public Long getAdvertisementUpdatedAt() {
        return advertisementUpdatedAt;
    }

    public void setAdvertisementUpdatedAt(Long advertisementUpdatedAt) {
        this.advertisementUpdatedAt = advertisementUpdatedAt;
    }

    public Boolean getAdvertisementEnabled() {
        return advertisementEnabled;
    }

    public void setAdvertisementEnabled(Boolean advertisementEnabled) {
        this.advertisementEnabled = advertisementEnabled;
    }

    public boolean isAdvertisementApproximateLocation() {
        return advertisementApproximateLocation;
    }

    public void setAdvertisementApproximateLocation(boolean advertisementApproximateLocation) {
        this.advertisementApproximateLocation = advertisementApproximateLocation;
    }

    public Double getAdvertisementLatitude() {
        return advertisementLatitude;
    }

    public void setAdvertisementLatitude(Double advertisementLatitude) {
        this.advertisementLatitude = advertisementLatitude;
    }

    public Double getAdvertisementLongitude() {
        return advertisementLongitude;
    }

    public void setAdvertisementLongitude(Double advertisementLongitude) {
        this.advertisementLongitude = advertisementLongitude;
    }

    public FenroliaLocation getAdvertisementLocation() {
        return advertisementLocation;
    }

    public void setAdvertisementLocation(FenroliaLocation advertisementLocation) {
        this.advertisementLocation = advertisementLocation;
    }

    public String getAdvertisementScope() {
        return advertisementScope;
    }

    public void setAdvertisementScope(String advertisementScope) {
        this.advertisementScope = advertisementScope;
    }

    public Long getImpressionsCount() {
        return impressionsCount;
    }

    public void setImpressionsCount(Long impressionsCount) {
        this.impressionsCount = impressionsCount;
    }

    public Long getReachCount() {
        return reachCount;
    }

    public void setReachCount(Long reachCount) {
        this.reachCount = reachCount;
    }

    public Long getClicksCount() {
        return clicksCount;
    }

    public void setClicksCount(Long clicksCount) {
        this.clicksCount = clicksCount;
    }

    /**
     * This is a non-static inner class, so each AdPhoto keeps a hidden reference to its enclosing
     * Advertisement. Creating one with new needs an outer instance, as in ad.new AdPhoto(), and
     * its public links list is assigned directly.
     */
    public class AdPhoto implements Serializable{
        public ArrayList<AdPhotoLink> links;
    }

    /**
     * Each link is a rel and href string pair held in AdPhoto.links. Both are public fields with
     * no checks, so either can be null.
     */
    public class AdPhotoLink implements Serializable{
        public String rel;
        public String href;
    }
}

/*
 * A serializable data holder for one service provider: its internal and external ids, name,
 * coordinates, postal address, a few Boolean flags, several counters, and lists of related users,
 * phone numbers and category headings. Every accessor only reads or writes its field, with no
 * validation and no defensive copy, so lists are shared with whoever passed them in. User holds a
 * list of ServiceProvider and this class holds lists of User, so an object graph can contain
 * cycles; Java serialization writes each object once and refers back to it, so such cycles still
 * serialize. No call order is required; unset boxed fields stay null and unset primitives stay 0.
 */
package com.fenrolia.me.communication.network.items.server;

import java.io.Serializable;
import java.util.List;

public class ServiceProvider implements Serializable {


    /**
     * Fixed stream version; if it changes, instances serialized with the old value fail to
     * deserialize with InvalidClassException.
     */
    private final static long serialVersionUID = 6206691895837624958L;

    /**
     * None of the constructors sets this id, so it is null until setServiceProviderId is called,
     * even after the full constructor.
     */
    private Integer serviceProviderId;
    /**
     * The only field set by the single-Integer constructor, and the first argument of the full
     * constructor.
     */
    private Integer serviceProviderExternalId;
    private String serviceProviderName;
    /**
     * Coordinates are boxed and may be null; code that unboxes them into double must check for
     * null first or it will throw NullPointerException.
     */
    private Double serviceProviderLatitude;
    private Double serviceProviderLongitude;
    private String serviceProviderCity;
    private String serviceProviderCountry;
    private String serviceProviderStreetName;
    private String serviceProviderHouseNumber;
    private String serviceProviderPostalCode;
    private String serviceProviderState;
    /**
     * Public and also reachable through its accessors; as a Boolean it can be null, true or false,
     * so null means the value was never set.
     */
    public Boolean serviceProviderClosed;

    public Boolean getServiceProviderClosed() {
        return serviceProviderClosed;
    }

    public void setServiceProviderClosed(Boolean serviceProviderClosed) {
        this.serviceProviderClosed = serviceProviderClosed;
    }

    /**
     * Sets only the user list, by reference through the setter; every other field keeps its
     * default (null for boxed types and lists, 0 for the rank and the int counters).
     */
    public ServiceProvider(List<User> serviceProviderUsers) {

        this.setServiceProviderUsers(serviceProviderUsers);

    }

    /**
     * Because the rank is a primitive int, an unset rank and a rank of 0 both read as 0.
     */
    public int getServiceProviderRank() {
        return serviceProviderRank;
    }

    public void setServiceProviderRank(int serviceProviderRank) {
        this.serviceProviderRank = serviceProviderRank;
    }

    private int serviceProviderRank;

    public ServiceProvider() {

    }
    /**
     * Sets only the external id; the name, address and coordinates stay null.
     */
    public ServiceProvider(Integer externalId) {
        this.serviceProviderExternalId=externalId;
    }
    /**
     * Fills the address and location fields in parameter order, but leaves the internal id, flags,
     * counters and every list null or 0.
     */
    public ServiceProvider(Integer serviceProviderExternalId, String serviceProviderName, Double serviceProviderLatitude, Double serviceProviderLongitude, String serviceProviderCity, String serviceProviderCountry, String serviceProviderStreetName, String serviceProviderHouseNumber, String serviceProviderPostalCode, String serviceProviderState) {
        this.serviceProviderExternalId = serviceProviderExternalId;
        this.serviceProviderName = serviceProviderName;
        this.serviceProviderLatitude = serviceProviderLatitude;
        this.serviceProviderLongitude = serviceProviderLongitude;
        this.serviceProviderCity = serviceProviderCity;
        this.serviceProviderCountry = serviceProviderCountry;
        this.serviceProviderStreetName = serviceProviderStreetName;
        this.serviceProviderHouseNumber = serviceProviderHouseNumber;
        this.serviceProviderPostalCode = serviceProviderPostalCode;
        this.serviceProviderState = serviceProviderState;
    }

    public Integer getServiceProviderId() {
        return serviceProviderId;
    }

    public void setServiceProviderId(Integer serviceProviderId) {
        this.serviceProviderId = serviceProviderId;
    }

    public Integer getServiceProviderExternalId() {
        return serviceProviderExternalId;
    }

    public void setServiceProviderExternalId(Integer serviceProviderExternalId) {
        this.serviceProviderExternalId = serviceProviderExternalId;
    }

    public String getServiceProviderName() {
        return serviceProviderName;
    }

    public void setServiceProviderName(String serviceProviderName) {
        this.serviceProviderName = serviceProviderName;
    }

    public Double getServiceProviderLatitude() {
        return serviceProviderLatitude;
    }

    public void setServiceProviderLatitude(Double serviceProviderLatitude) {
        this.serviceProviderLatitude = serviceProviderLatitude;
    }

    public Double getServiceProviderLongitude() {
        return serviceProviderLongitude;
    }

    public void setServiceProviderLongitude(Double serviceProviderLongitude) {
        this.serviceProviderLongitude = serviceProviderLongitude;
    }

    public String getServiceProviderCity() {
        return serviceProviderCity;
    }

    public void setServiceProviderCity(String serviceProviderCity) {
        this.serviceProviderCity = serviceProviderCity;
    }

    public String getServiceProviderCountry() {
        return serviceProviderCountry;
    }

    public void setServiceProviderCountry(String serviceProviderCountry) {
        this.serviceProviderCountry = serviceProviderCountry;
    }

    public String getServiceProviderStreetName() {
        return serviceProviderStreetName;
    }

    public void setServiceProviderStreetName(String serviceProviderStreetName) {
        this.serviceProviderStreetName = serviceProviderStreetName;
    }

    public String getServiceProviderHouseNumber() {
        return serviceProviderHouseNumber;
    }

    public void setServiceProviderHouseNumber(String serviceProviderHouseNumber) {
        this.serviceProviderHouseNumber = serviceProviderHouseNumber;
    }

    public String getServiceProviderPostalCode() {
        return serviceProviderPostalCode;
    }

    public void setServiceProviderPostalCode(String serviceProviderPostalCode) {
        this.serviceProviderPostalCode = serviceProviderPostalCode;
    }

    public String getServiceProviderState() {
        return serviceProviderState;
    }

    public void setServiceProviderState(String serviceProviderState) {
        this.serviceProviderState = serviceProviderState;
    }

    public List<PhoneNumber> getServiceProviderPhoneNumbers() {
        return serviceProviderPhoneNumbers;
    }

    public void setServiceProviderPhoneNumbers(List<PhoneNumber> serviceProviderPhoneNumbers) {
        this.serviceProviderPhoneNumbers = serviceProviderPhoneNumbers;
    }


    /**
     * The phone numbers, users and friends lists are held by reference; changes the caller makes
     * to a list after passing it in are visible here.
     */
    private List<PhoneNumber> serviceProviderPhoneNumbers;
    /**
     * Stored separately from the lists; nothing in this class keeps the contacts or friends counts
     * equal to any list's size.
     */
    private Integer serviceProviderContactsCount;
    private List<User> serviceProviderUsers;
    private Integer serviceProviderUserFriendsCount;

    public Integer getServiceProviderUserFriendsCount() {
        return serviceProviderUserFriendsCount;
    }

    public void setServiceProviderUserFriendsCount(Integer serviceProviderUserFriendsCount) {
        this.serviceProviderUserFriendsCount = serviceProviderUserFriendsCount;
    }

    public Integer getServiceProviderContactsCount() {
        return serviceProviderContactsCount;
    }

    public void setServiceProviderContactsCount(Integer serviceProviderContactsCount) {
        this.serviceProviderContactsCount = serviceProviderContactsCount;
    }

    /**
     * Boxed, so it is null until set; unboxing it in a condition without a null check throws
     * NullPointerException.
     */
    private Boolean serviceProviderDiscoverable;
    /**
     * Public and also exposed through its getter and setter, so a write through either path
     * changes the same value.
     */
    public Boolean serviceProviderIsFavorite;

    public List<User> getServiceProviderUsers() {
        return serviceProviderUsers;
    }

    public void setServiceProviderUsers(List<User> serviceProviderUsers) {
        this.serviceProviderUsers = serviceProviderUsers;
    }

    public Boolean getServiceProviderDiscoverable() {
        return serviceProviderDiscoverable;
    }

    public void setServiceProviderDiscoverable(Boolean serviceProviderDiscoverable) {
        this.serviceProviderDiscoverable = serviceProviderDiscoverable;
    }

    public Boolean getServiceProviderIsFavorite() {
        return serviceProviderIsFavorite;
    }

    public void setServiceProviderIsFavorite(Boolean serviceProviderIsFavorite) {
        this.serviceProviderIsFavorite = serviceProviderIsFavorite;
    }

    public String getServiceProviderType() {
        return serviceProviderType;
    }

    public void setServiceProviderType(String serviceProviderType) {
        this.serviceProviderType = serviceProviderType;
    }

    private String serviceProviderType;

    public List<CategoryHeading> getServiceProviderCategoryHeadings() {
        return serviceProviderCategoryHeadings;
    }

    public void setServiceProviderCategoryHeadings(List<CategoryHeading> serviceProviderCategoryHeadings) {
        this.serviceProviderCategoryHeadings = serviceProviderCategoryHeadings;
    }

    private List<CategoryHeading> serviceProviderCategoryHeadings;


    public UserContact getServiceProviderUserFavoriteContact() {
        return serviceProviderUserFavoriteContact;
    }

    public void setServiceProviderUserFavoriteContact(UserContact serviceProviderUserFavoriteContact) {
        this.serviceProviderUserFavoriteContact = serviceProviderUserFavoriteContact;
    }

    /**
     * Public field, also reachable through its accessors.
     */
    public UserContact serviceProviderUserFavoriteContact;

    public int getServiceProviderUserId() {
        return serviceProviderUserId;
    }

    public void setServiceProviderUserId(int serviceProviderUserId) {
        this.serviceProviderUserId = serviceProviderUserId;
    }

    /**
     * Primitive int, so it reads as 0 when never set and cannot be told apart from a real id of 0.
     */
    public int serviceProviderUserId;

    public int getServiceProviderAnonymousCount() {
        return serviceProviderAnonymousCount;
    }

    public void setServiceProviderAnonymousCount(int serviceProviderAnonymousCount) {
        this.serviceProviderAnonymousCount = serviceProviderAnonymousCount;
    }

    /**
     * Primitive int, default 0; it is independent of the contacts and friends counters.
     */
    public int serviceProviderAnonymousCount;

    public List<User> getServiceProviderUserFriends() {
        return serviceProviderUserFriends;
    }

    public void setServiceProviderUserFriends(List<User> serviceProviderUserFriends) {
        this.serviceProviderUserFriends = serviceProviderUserFriends;
    }

    /**
     * Kept separately from serviceProviderUsers; setting one list does not change the other.
     */
    private List<User> serviceProviderUserFriends;

}

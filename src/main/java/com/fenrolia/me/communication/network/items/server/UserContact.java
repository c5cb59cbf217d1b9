/*
 * Serializable contact record with a name, coordinates, a postal address split into parts, a
 * company and position, a list of phone numbers, two ids and two timestamps. It can be built all
 * at once through the all-arguments constructor, or empty and then filled in through setters.
 * Every field is a reference type, so any of them can be null. The class itself does no validation
 * and does not derive one field from another.
 */
package com.fenrolia.me.communication.network.items.server;

import java.io.Serializable;
import java.util.List;

public class UserContact implements Serializable {
    /**
     * Fixed stream version: while it stays the same, Java serialization accepts older serialized
     * contacts after compatible field changes; changing it makes earlier serialized instances fail
     * to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -8978431722436839993L;
    /**
     * Integer wrapper, so an id can be absent (null) before the contact has one.
     */
    private Integer userContactId;
    private String userContactFirstName;
    private String userContactLastName;
    /**
     * The coordinates are stored apart from the address strings, and nothing here keeps the two
     * consistent.
     */
    private Double userContactLatitude;
    private Double userContactLongitude;
    private String userContactCity;
    private String userContactCountry;
    private String userContactState;
    private String userContactStreetName;
    /**
     * Kept as a String, so values such as "12a" fit and no number parsing happens here.
     */
    private String userContactHouseNumber;
    private String userContactPostalCode;
    private Integer userContactSourceId;
    private Integer userId;
    private String userContactCompany;
    private String userContactPosition;
    /**
     * The list and each PhoneNumber in it must be serializable at runtime for the contact to
     * serialize, otherwise writing it throws NotSerializableException.
     */
    private List<PhoneNumber> userContactPhoneNumbers;
    /**
     * Plain Long values that are set only by the constructor or the setters; no setter updates the
     * updated-at time automatically.
     */
    private Long userContactCreatedAt;
    private Long userContactUpdatedAt;

    /**
     * Eighteen positional arguments, many of them String and two of them Double, so passing, for
     * example, city and country in swapped order compiles without error; the order follows the
     * field declarations above.
     */
    public UserContact(Integer userContactId, String userContactFirstName, String userContactLastName, Double userContactLatitude, Double userContactLongitude, String userContactCity, String userContactCountry, String userContactState, String userContactStreetName, String userContactHouseNumber, String userContactPostalCode, Integer userContactSourceId, Integer userId, String userContactCompany, String userContactPosition, List<PhoneNumber> userContactPhoneNumbers, Long userContactCreatedAt, Long userContactUpdatedAt) {
        // Plain assignments with no null checks or copying; the phone-number list below is stored
        // by reference.
        this.userContactId = userContactId;
        this.userContactFirstName = userContactFirstName;
        this.userContactLastName = userContactLastName;
        this.userContactLatitude = userContactLatitude;
        this.userContactLongitude = userContactLongitude;
        this.userContactCity = userContactCity;
        this.userContactCountry = userContactCountry;
        this.userContactState = userContactState;
        this.userContactStreetName = userContactStreetName;
        this.userContactHouseNumber = userContactHouseNumber;
        this.userContactPostalCode = userContactPostalCode;
        this.userContactSourceId = userContactSourceId;
        this.userId = userId;
        this.userContactCompany = userContactCompany;
        this.userContactPosition = userContactPosition;
        this.userContactPhoneNumbers = userContactPhoneNumbers;
        this.userContactCreatedAt = userContactCreatedAt;
        this.userContactUpdatedAt = userContactUpdatedAt;
    }

    /**
     * Leaves every field null, for code that builds the contact field by field through the
     * setters.
     */
    public UserContact() {
    }

    /**
     * Returns the stored list itself, so adding or removing entries through it changes this
     * contact.
     */
    public List<PhoneNumber> getUserContactPhoneNumbers() {
        return userContactPhoneNumbers;
    }

    /**
     * Stores the caller's list reference; later changes the caller makes to that list show up in
     * this contact.
     */
    public void setUserContactPhoneNumbers(List<PhoneNumber> userContactPhoneNumbers) {
        this.userContactPhoneNumbers = userContactPhoneNumbers;
    }

    public Integer getUserContactId() {
        return userContactId;
    }

    public void setUserContactId(Integer userContactId) {
        this.userContactId = userContactId;
    }

    public String getUserContactFirstName() {
        return userContactFirstName;
    }

    public void setUserContactFirstName(String userContactFirstName) {
        this.userContactFirstName = userContactFirstName;
    }

    public String getUserContactLastName() {
        return userContactLastName;
    }

    public void setUserContactLastName(String userContactLastName) {
        this.userContactLastName = userContactLastName;
    }

    public Double getUserContactLatitude() {
        return userContactLatitude;
    }

    public void setUserContactLatitude(Double userContactLatitude) {
        this.userContactLatitude = userContactLatitude;
    }

    public Double getUserContactLongitude() {
        return userContactLongitude;
    }

    public void setUserContactLongitude(Double userContactLongitude) {
        this.userContactLongitude = userContactLongitude;
    }

    public String getUserContactCity() {
        return userContactCity;
    }

    public void setUserContactCity(String userContactCity) {
        this.userContactCity = userContactCity;
    }

    public String getUserContactCountry() {
        return userContactCountry;
    }

    public void setUserContactCountry(String userContactCountry) {
        this.userContactCountry = userContactCountry;
    }

    public String getUserContactState() {
        return userContactState;
    }

    public void setUserContactState(String userContactState) {
        this.userContactState = userContactState;
    }

    public String getUserContactStreetName() {
        return userContactStreetName;
    }

    public void setUserContactStreetName(String userContactStreetName) {
        this.userContactStreetName = userContactStreetName;
    }

    public String getUserContactHouseNumber() {
        return userContactHouseNumber;
    }

    public void setUserContactHouseNumber(String userContactHouseNumber) {
        this.userContactHouseNumber = userContactHouseNumber;
    }

    public String getUserContactPostalCode() {
        return userContactPostalCode;
    }

    public void setUserContactPostalCode(String userContactPostalCode) {
        this.userContactPostalCode = userContactPostalCode;
    }

    public Integer getUserContactSourceId() {
        return userContactSourceId;
    }

    public void setUserContactSourceId(Integer userContactSourceId) {
        this.userContactSourceId = userContactSourceId;
    }

    public Integer getUserId() {
        return userId;
    }

    /**
     * Sets the user id, which is separate from the contact's own id and from the source id.
     */
    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getUserContactCompany() {
        return userContactCompany;
    }

    public void setUserContactCompany(String userContactCompany) {
        this.userContactCompany = userContactCompany;
    }

    public String getUserContactPosition() {
        return userContactPosition;
    }

    public void setUserContactPosition(String userContactPosition) {
        this.userContactPosition = userContactPosition;
    }

    public Long getUserContactCreatedAt() {
        return userContactCreatedAt;
    }

    public void setUserContactCreatedAt(Long userContactCreatedAt) {
        this.userContactCreatedAt = userContactCreatedAt;
    }

    public Long getUserContactUpdatedAt() {
        return userContactUpdatedAt;
    }

    /**
     * Like every other setter here, it accepts null and does no check.
     */
    public void setUserContactUpdatedAt(Long userContactUpdatedAt) {
        this.userContactUpdatedAt = userContactUpdatedAt;
    }
}

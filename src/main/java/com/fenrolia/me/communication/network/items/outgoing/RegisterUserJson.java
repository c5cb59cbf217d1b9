/*
 * Collects the data sent to register a user: the names come from the constructor, and the referral
 * code, phone number, pin codes and external references come through setters. The referral code is
 * nested two levels deep: UserRefferalCode holds a UserRefferalCodeId, which holds the string. A
 * caller therefore builds both objects and assigns their public fields before calling
 * setUserUserRefferalCode.
 */
package com.fenrolia.me.communication.network.items.outgoing;

import com.fenrolia.me.communication.network.items.server.PhoneNumber;
import com.fenrolia.me.communication.network.items.server.PinCode;

import java.io.Serializable;
import java.util.ArrayList;

public class RegisterUserJson implements Serializable {
    private static final long serialVersionUID = 5067114677530247058L;

    private String userFirstName;
    private String userLastName;
    /**
     * Null until setUserUserRefferalCode is called, since the constructor fills only the two name
     * fields.
     */
    private UserRefferalCode userUserRefferalCode;
    private PhoneNumber userPhoneNumber;
    private ArrayList<PinCode> userPinCodes;
    private ArrayList<ExternalReferenceJson> userExternalReferences;

    public UserRefferalCode getUserUserRefferalCode() {
        return userUserRefferalCode;
    }

    public void setUserUserRefferalCode(UserRefferalCode userUserRefferalCode) {
        this.userUserRefferalCode = userUserRefferalCode;
    }

    /**
     * Innermost holder of the code string, exposed as a public field with no accessors.
     */
    public static class UserRefferalCodeId implements Serializable {
        public String userRefferalCodeId;
    }

    /**
     * Outer wrapper whose public field points to the UserRefferalCodeId; both must be non-null for
     * the code string to be reachable.
     */
    public static class UserRefferalCode implements Serializable {
        public UserRefferalCodeId userRefferalCode;
    }

    public ArrayList<ExternalReferenceJson> getUserExternalReferences() {
        return userExternalReferences;
    }

    /**
     * Keeps the passed list itself rather than a copy, so adding to that list afterwards changes
     * what this object holds.
     */
    public void setUserExternalReferences(ArrayList<ExternalReferenceJson> userExternalReferences) {
        this.userExternalReferences = userExternalReferences;
    }

    /**
     * Constructor
     *
     * @param userFirstName the first name
     * @param userLastName  the last name
     */
    public RegisterUserJson(String userFirstName, String userLastName) {
        this.userFirstName = userFirstName;
        this.userLastName = userLastName;
    }

    public ArrayList<PinCode> getUserPinCodes() {
        return userPinCodes;
    }

    public void setUserPinCodes(ArrayList<PinCode> userPinCodes) {
        this.userPinCodes = userPinCodes;
    }

    public String getUserFirstName() {
        return userFirstName;
    }

    public void setUserFirstName(String userFirstName) {
        this.userFirstName = userFirstName;
    }

    public String getUserLastName() {
        return userLastName;
    }

    public void setUserLastName(String userLastName) {
        this.userLastName = userLastName;
    }

    public PhoneNumber getUserPhoneNumber() {
        return userPhoneNumber;
    }

    public void setUserPhoneNumber(PhoneNumber userPhoneNumber) {
        this.userPhoneNumber = userPhoneNumber;
    }
}

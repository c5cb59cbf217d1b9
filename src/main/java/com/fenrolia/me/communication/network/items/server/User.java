/*
 * A serializable user record that carries profile fields, friendship-state flags, counters,
 * related lists and a few small nested value classes. Most members are plain accessors, but some
 * methods derive values: reputation is clamped to a 0–100 integer, isPending and setPending read
 * and write the three friendship Boolean flags, and getUserPhoto lazily creates a UserPhoto.
 * UserPhoto in turn resolves its URLs from its links, falling back to a formatted default that
 * uses the enclosing user's id. The nested classes are non-static inner classes, so each instance
 * holds a hidden reference to its enclosing User, and serializing one also serializes that User.
 * trimUser drops the bulky lists before the object is passed on.
 */
package com.fenrolia.me.communication.network.items.server;

import com.fenrolia.me.communication.network.items.FenroliaGamificationRank;
import com.fenrolia.me.communication.network.items.BroadcastFriendResponse;
import com.fenrolia.me.communication.network.items.outgoing.Device;
import com.fenrolia.me.logic.Consts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class User implements Serializable {

    private static final long serialVersionUID = -4176254595720580929L;

    /**
     * Besides identifying the user, this id is read by UserPhoto.initPhotos to build the fallback
     * photo URLs.
     */
    private Integer userId;

    /**
     * The three Boolean friendship flags distinguish null from false, and isPending depends on
     * that: an approved flag of false is not the same as null.
     */
    private Integer userIdFriend;
    private Integer userIdFictional;
    private Boolean userFriendsApprovedEnabled;
    private Boolean userFriendsFollowingEnabled;
    private Boolean userFriendsAskEnabled;
    /**
     * Primitive counters default to 0 and are not derived from any list held here.
     */
    private int userFollowingCount;
    private int userFollowersCount;
    /**
     * May be null until getUserPhoto creates one; hasPhoto reads this field directly so that it
     * does not create one.
     */
    private UserPhoto userPhoto;

    public UserTitle getUserTitle() {
        return userTitle;
    }

    public void setUserTitle(UserTitle userTitle) {
        this.userTitle = userTitle;
    }

    public UserBiography getUserBiography() {
        return userBiography;
    }

    public void setUserBiography(UserBiography userBiography) {
        this.userBiography = userBiography;
    }

    public UserSocialLinks getUserSocialLinks() {
        return userSocialLinks;
    }

    public void setUserSocialLinks(UserSocialLinks userSocialLinks) {
        this.userSocialLinks = userSocialLinks;
    }

    public boolean isUserInfluencer() {
        return userInfluencer;
    }

    public void setUserInfluencer(boolean userInfluencer) {
        this.userInfluencer = userInfluencer;
    }

    /**
     * userRefferalCodeUser and userUserRefferalCode are separate fields; setting one leaves the
     * other unchanged.
     */
    public User getUserRefferalCodeUser() {
        return userRefferalCodeUser;
    }

    public Long getUserCreatedAt() {
        return userCreatedAt;
    }

    public void setUserCreatedAt(Long userCreatedAt) {
        this.userCreatedAt = userCreatedAt;
    }

    public void setUserRefferalCodeUser(User userRefferalCodeUser) {
        this.userRefferalCodeUser = userRefferalCodeUser;
    }

    private User userRefferalCodeUser;
    public User getUser() {
        return user;
    }

    public UserReputation getUserReputation() {
        return userReputation;
    }

    public void setUserReputation(UserReputation userReputation) {
        this.userReputation = userReputation;
    }

    public void setUser(User user) {
        this.user = user;
    }



    /**
     * A nested User reference, independent of this object's own fields.
     */
    private User user;
    
    public String getUserType() {
		return userType;
	}
	public void setUserType(String userType) {
		this.userType = userType;
	}



    private String userType;

    // Reputation points clamped to 0..100
    public int getUserReputationPoints() {
        // A null reputation counts as 0; otherwise the float is floored, cast to int and clamped.
        // For example, 73.9 gives 73, 150.2 gives 100 and -5.5 floors to -6 and then becomes 0.
        return Math.max(Math.min((int)Math.floor(userReputation !=null?userReputation.userReputationPoints:0),100),0) ;
    }

    private UserReputation userReputation;
    public int getUserServiceProvidersCount() {
        return userServiceProvidersCount;
    }

    public void setUserServiceProvidersCount(int userServiceProvidersCount) {
        this.userServiceProvidersCount = userServiceProvidersCount;
    }

    public int getUserFriendsCount() {
        return userFriendsCount;
    }

    public void setUserFriendsCount(int userFriendsCount) {
        this.userFriendsCount = userFriendsCount;
    }

    private int userServiceProvidersCount;
    private int userFriendsCount;

    /**
     * getUserEnabled and isUserEnabled return the same Boolean, which may be null; unboxing a null
     * result in a boolean context throws NullPointerException.
     */
    public Boolean getUserEnabled() {
        return userEnabled;
    }

    public Boolean isUserEnabled() {
        return userEnabled;
    }

    public void setUserEnabled(Boolean userEnabled) {
        this.userEnabled = userEnabled;
    }

    /**
     * True only when ask is TRUE, approved is null (not false), and following is null or FALSE.
     * For example, ask=true with approved=false gives false. The null checks come first, so the
     * short-circuit prevents unboxing a null.
     */
    public boolean isPending()
    {
        return (this.getUserFriendsAskEnabled()!=null && this.getUserFriendsAskEnabled()== true &&
                ((this.getUserFriendsApprovedEnabled()==null) &&((this.getUserFriendsFollowingEnabled()==null ||this.getUserFriendsFollowingEnabled() == false))));
    }

    /**
     * Writes exactly the flag combination isPending accepts, so isPending returns true right after
     * this call.
     */
    public  void setPending()
    {
            this.setUserFriendsAskEnabled(true);
            this.setUserFriendsApprovedEnabled(null);
            this.setUserFriendsFollowingEnabled(null);
    }

    private Boolean userEnabled;

    public boolean hasPhoto() {

        // Reads the field rather than the getter, so a user with no photo object simply reports
        // false without one being created.
        if(this.userPhoto != null) {
            return  this.userPhoto.hasPhoto();
        }
        else
        {
            return  false;
        }
    }

    public UserPhoto getUserPhoto() {
        // Lazily creates an empty UserPhoto bound to this User, so the getter never returns null.
        // Its links are null, so its URLs come from the default-picture fallback.
        if(this.userPhoto == null){this.userPhoto = new UserPhoto();}
        return userPhoto;
    }

    public void setUserPhoto(UserPhoto userPhoto) {

        // May store null; the next getUserPhoto call then replaces it with a fresh empty
        // UserPhoto.
        this.userPhoto = userPhoto;


    }




    /**
     * Nulls five lists: service providers, phone contacts, friends, pin codes and devices. Their
     * getters then return null, while counters, scalars, userFollowingBulk and the nested user
     * references are kept.
     */
    public void trimUser()
    {
        this.userServiceProviders = null;
        this.userPhoneNumberContacts = null;
        this.userFriends = null;
        this.userPinCodes = null;
        this.userDevices = null;
    }

    public Integer getUserIdFictional() {
        return userIdFictional;
    }

    public void setUserIdFictional(Integer userIdFictional) {
        this.userIdFictional = userIdFictional;
    }

    public Boolean getUserFriendsApprovedEnabled() {
        return userFriendsApprovedEnabled;
    }

    public void setUserFriendsApprovedEnabled(Boolean userFriendsApprovedEnabled) {
        this.userFriendsApprovedEnabled = userFriendsApprovedEnabled;
    }

    public Boolean getUserFriendsFollowingEnabled() {
        return userFriendsFollowingEnabled;
    }

    public void setUserFriendsFollowingEnabled(Boolean userFriendsFollowingEnabled) {
        this.userFriendsFollowingEnabled = userFriendsFollowingEnabled;
    }

    public Boolean getUserFriendsAskEnabled() {
        return userFriendsAskEnabled;
    }

    public void setUserFriendsAskEnabled(Boolean userFriendsAskEnabled) {
        this.userFriendsAskEnabled = userFriendsAskEnabled;
    }

    public int getUserFollowingCount() {
        return userFollowingCount;
    }

    public void setUserFollowingCount(int userFollowingCount) {
        this.userFollowingCount = userFollowingCount;
    }

    public int getUserFollowersCount() {
        return userFollowersCount;
    }

    public void setUserFollowersCount(int userFollowersCount) {
        this.userFollowersCount = userFollowersCount;
    }

    /**
     * Non-static inner class; its public fields can be filled directly or by deserialization, and
     * the three resolved values are computed lazily on first read.
     */
    public class UserPhoto implements Serializable{
        public String largePhoto;
        public String smallPhoto;

        public ArrayList<UserPhotoLink> links;

        /**
         * If resolution leaves smallPhoto null (links present but neither Small nor AvatarSmall),
         * every call runs initPhotos again.
         */
        public String getSmallPhoto()
        {
            if(this.smallPhoto == null){ this.initPhotos();}
            return this.smallPhoto;
        }

        public String getLargePhoto()
        {
            if(this.largePhoto == null){this.initPhotos();}
            return this.largePhoto;
        }

        /**
         * A null value means not computed yet; initPhotos always sets it to a non-null value
         * first, so unboxing it in hasPhoto is safe.
         */
        private Boolean hasPhoto;

        public boolean hasPhoto()
        {
            if(this.hasPhoto == null){this.initPhotos();}
            return hasPhoto;
        }



        // Resolves photo URLs from the links by rel, falling back to the default profile picture URLs
        private void initPhotos()
        {
            // hasPhoto becomes true only when a Small link exists; Original or avatar links alone
            // leave it false.
            this.hasPhoto = false;

            // The map is keyed by rel; when two links share a rel, HashMap.put keeps the later
            // href.
            HashMap<String, String> map = new HashMap<String,String>();
            if(this.links != null)
            {
                for(UserPhotoLink upl:this.links)
                {
                    map.put(upl.rel, upl.href);
                }
            }

            // A null links list and an empty list both produce an empty map and take the
            // default-picture branch.
            if(!map.isEmpty())
            {
                // Example: links [Small→a, AvatarOriginal→b] give hasPhoto true, small a and large
                // b; links [Original→c] alone give small null (no AvatarSmall), large c and
                // hasPhoto false.
                if(map.containsKey("Small"))
                {
                    this.hasPhoto = true;
                    this.smallPhoto = map.get("Small");
                }
                else
                {
                    this.smallPhoto = map.get("AvatarSmall");
                }

                if(map.containsKey("Original")) {
                    this.largePhoto = map.get("Original");
                }
                else
                {
                    this.largePhoto = map.get("AvatarOriginal");
                }
            }
            else
            {
                // Both default URLs come from the same format, with the enclosing user's id and a
                // size word; hasPhoto stays false even though URLs are now set.
                final String smp = String.format(Consts.PROFILE_PICTURE_PREFIX, userId,"Small");
                this.largePhoto = String.format(Consts.PROFILE_PICTURE_PREFIX, userId,"Original");
                this.smallPhoto = smp;

            }

        }
    }
    /**
     * One rel/href pair; rel selects which photo size the href fills in initPhotos.
     */
    public class UserPhotoLink implements  Serializable{
        public String rel;
        public String href;
    }

    public class UserTitle implements Serializable{
        public String userTitleText;
    }

    public class UserBiography implements Serializable{
        public String userBiographyText;
    }
    /**
     * A TreeMap, so iteration returns the social links sorted by key.
     */
    public class UserSocialLinks implements Serializable{
        public TreeMap<String,String> socialLinks;
    }
    /**
     * Raw points as a float; getUserReputationPoints turns them into the clamped integer.
     */
    public class UserReputation implements Serializable{
        public float userReputationPoints;
    }

    private UserTitle userTitle;
    private UserBiography userBiography;
    private UserSocialLinks userSocialLinks;

    /**
     * Primitive, so it defaults to false when never set.
     */
    private boolean userInfluencer;

    public Long getUserTokenGenerationTime() {
        return userTokenGenerationTime;
    }

    public void setUserTokenGenerationTime(Long userTokenGenerationTime) {
        this.userTokenGenerationTime = userTokenGenerationTime;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    private String userEmail;

    public String getUserProfilePicture() {
        return userProfilePicture;
    }

    public void setUserProfilePicture(String userProfilePicture) {
        this.userProfilePicture = userProfilePicture;
    }

    private String userProfilePicture;


    public Long getUserJoinDate() {
        return userJoinDate;
    }

    public void setUserJoinDate(Long userJoinDate) {
        this.userJoinDate = userJoinDate;
    }

    private Long userJoinDate;

    /**
     * Stored separately from userJoinDate; neither is derived from the other.
     */
    private Long userCreatedAt;

    public PhoneNumber getUserPhoneNumber() {
        return userPhoneNumber;
    }

    public void setUserPhoneNumber(PhoneNumber userPhoneNumber) {
        this.userPhoneNumber = userPhoneNumber;
    }

    private PhoneNumber userPhoneNumber;




    /**
     * Primitive, so an unset notification setting reads as false.
     */
    private boolean userNotificationSettingsNotificationEnabled;
    private String userFirstName;

    public String getUserLastName() {
        return userLastName;
    }

    public void setUserLastName(String userLastName) {
        this.userLastName = userLastName;
    }

    public String getUserFirstName() {
        return userFirstName;
    }

    public void setUserFirstName(String userFirstName) {
        this.userFirstName = userFirstName;
    }

    private String userLastName;

    public Integer getUserId() {
        return userId;
    }

    public Integer getUserIdFriend() {
        return userIdFriend;
    }

    public void setUserIdFriend(Integer userIdFriend) {
        this.userIdFriend = userIdFriend;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public boolean isUserNotificationSettingsNotificationEnabled() {
        return userNotificationSettingsNotificationEnabled;
    }

    public void setUserNotificationSettingsNotificationEnabled(boolean userNotificationSettingsNotificationEnabled) {
        this.userNotificationSettingsNotificationEnabled = userNotificationSettingsNotificationEnabled;
    }

    public List<PhoneNumber> getUserPhoneNumberContacts() {
        return userPhoneNumberContacts;
    }

    public void setUserPhoneNumberContacts(List<PhoneNumber> userPhoneNumberContacts) {
        this.userPhoneNumberContacts = userPhoneNumberContacts;
    }

    public List<PinCode> getUserPinCodes() {
        return userPinCodes;
    }

    public void setUserPinCodes(List<PinCode> userPinCodes) {
        this.userPinCodes = userPinCodes;
    }

    public List<Device> getUserDevices() {
        return userDevices;
    }

    public void setUserDevices(List<Device> userDevices) {
        this.userDevices = userDevices;

    }


    private Long userTokenGenerationTime;

    /**
     * Separate from the userPhoneNumber object; nothing here keeps this id and that object's data
     * consistent.
     */
    public Integer getUserPhoneNumberId() {
        return userPhoneNumberId;
    }

    public void setUserPhoneNumberId(Integer userPhoneNumberId) {
        this.userPhoneNumberId = userPhoneNumberId;
    }

    private Integer userPhoneNumberId;

    public List<ServiceProvider> getUserServiceProviders() {
        return userServiceProviders;
    }

    public void setUserServiceProviders(List<ServiceProvider> userServiceProviders) {
        this.userServiceProviders = userServiceProviders;
    }


    private List<PhoneNumber> userPhoneNumberContacts;

    private List<ServiceProvider> userServiceProviders;

    private List<PinCode> userPinCodes;

    private List<Device> userDevices;

    public List<User> getUserFriends() {
        return userFriends;
    }

    public void setUserFriends(List<User> userFriends) {
        this.userFriends = userFriends;
    }

    private List<User> userFriends;

    public Broadcast getBroadcast() {
        return broadcast;
    }

    public FenroliaGamificationRank getDeltaUserGamification() {
        return deltaUserGamification;
    }

    public void setDeltaUserGamification(FenroliaGamificationRank deltaUserGamification) {
        this.deltaUserGamification = deltaUserGamification;
    }

    public void setBroadcast(Broadcast broadcast) {
        this.broadcast = broadcast;
    }

    public BroadcastFriendResponse getUserFriendBroadcasts() {
        return userFriendBroadcasts;
    }

    public void setUserFriendBroadcasts(BroadcastFriendResponse userFriendBroadcasts) {
        this.userFriendBroadcasts = userFriendBroadcasts;
    }

    public FenroliaGamificationRank getGamificationRank() {
        return gamificationRank;
    }

    public void setGamificationRank(FenroliaGamificationRank gamificationRank) {
        this.gamificationRank = gamificationRank;
    }

    public FenroliaGamificationRank getUserGamification() {
        return userGamification;
    }

    public void setUserGamification(FenroliaGamificationRank userGamification) {
        this.userGamification = userGamification;
    }

    public boolean isOriginalRecommender() {
        return originalRecommender;
    }

    public void setOriginalRecommender(boolean originalRecommender) {
        this.originalRecommender = originalRecommender;
    }

    public ArrayList<User> getUserFollowingBulk() {
        return userFollowingBulk;
    }

    public void setUserFollowingBulk(ArrayList<User> userFollowingBulk) {
        this.userFollowingBulk = userFollowingBulk;
    }

    /**
     * Stored separately from userFollowingBulk; it is not computed from that list's size.
     */
    public Integer getUserFollowingBulkCount() {
        return userFollowingBulkCount;
    }

    public void setUserFollowingBulkCount(Integer userFollowingBulkCount) {
        this.userFollowingBulkCount = userFollowingBulkCount;
    }

    /**
     * userGamification, gamificationRank and deltaUserGamification are three independent fields of
     * the same type, each with its own accessors.
     */
    private FenroliaGamificationRank userGamification;

    private FenroliaGamificationRank gamificationRank;

    private FenroliaGamificationRank deltaUserGamification;
    private BroadcastFriendResponse userFriendBroadcasts;

    private Broadcast broadcast;
    /**
     * Typed as a concrete ArrayList, unlike the other list fields, so callers must pass an
     * ArrayList.
     */
    private ArrayList<User> userFollowingBulk;
    private Integer userFollowingBulkCount;

    private User userUserRefferalCode;

    public User getUserUserRefferalCode() {
        return userUserRefferalCode;
    }

    public void setUserUserRefferalCode(User userUserRefferalCode) {
        this.userUserRefferalCode = userUserRefferalCode;
    }

    /**
     * Primitive, default false until setOriginalRecommender is called.
     */
    private boolean originalRecommender;
}

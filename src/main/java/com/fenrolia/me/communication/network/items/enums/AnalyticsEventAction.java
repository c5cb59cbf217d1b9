/*
 * Lists analytics event actions, each carrying an optional class; the static helpers group actions
 * into friend-related and service-provider-related sets that match the constants tagged User and
 * ServiceProvider.
 */
package com.fenrolia.me.communication.network.items.enums;

import com.fenrolia.me.communication.network.items.server.ServiceProvider;
import com.fenrolia.me.communication.network.items.server.User;

import java.io.Serializable;

public enum AnalyticsEventAction implements Serializable, Cloneable {
	/**
	 * Only the first five constants have a class, two tagged ServiceProvider and three tagged
	 * User; all others pass null, so getKlass returns null for them.
	 */
	ServiceProvidersAddedFromAddressBook(ServiceProvider.class), ServiceProvidersAddedFromSearch(ServiceProvider.class), UserContactsAdded(
			User.class), FollowerAdded(User.class), FollowerAddedFromExternalSource(
			User.class), UserAuthrozied(null), UserFailToAdded(null), UserLoggedIn(
			null), UserSignuped(null), UserFailToSignUpInvalidPhoneNumber(null), ViewUserFriends(
			null), ViewUserFriendsFail(null), ViewUserFriend(null), ViewUserFriendFail(
			null), ViewUserFriendFriends(null), ViewUserFriendFriendsFail(null), ViewUserProfile(
			null), ViewUserProfileFailed(null), ProfilePictureAdded(null), ProfilePictureFailTooLarge(
			null), ProfilePictureFailOnUpload(null), PinCodeSent(null), PinCodeFail(
			null), Search(null), SearchAutoComplete(null), SearchFavorites(null), SearchNearBy(
			null), TokenStillValid(null), TokenTooOld(null), TokenGenerationFailed(
			null), TokenGenerated(null), TokenAnonymousGenerated(null), TokenAnonymousFail(
			null), ViewRecommendedServiceProviders(null), ViewUserFriendFavoritesServiceProviders(
			null), ServiceProvidersRemoved(null), ServiceProvidersUndiscovered(
			null), ServiceProvidersDiscovered(null), ViewServiceProvider(null), GetFirstLevelCategories(
			null), GetSecondLevelCategories(null), GetThirdLevelCategories(null);

	/**
	 * Set once per constant in the constructor; may be null.
	 */
	private Class<?> klass;

	private AnalyticsEventAction(Class<?> theClass) {
		this.klass = theClass;
	}

	public Class<?> getKlass() {
		return klass;
	}

	/**
	 * True only for the three User-tagged constants; because equals is called on a constant, a
	 * null action simply yields false.
	 */
	public static boolean isFriend(AnalyticsEventAction action) {
		return FollowerAdded.equals(action)
				|| UserContactsAdded.equals(action)
				|| FollowerAddedFromExternalSource.equals(action);
	}

	/**
	 * True only for the two ServiceProvider-tagged constants, and false for null.
	 */
	public static boolean isServiceProvider(AnalyticsEventAction action) {
		return ServiceProvidersAddedFromAddressBook.equals(action)
				|| ServiceProvidersAddedFromSearch.equals(action);
	}
}

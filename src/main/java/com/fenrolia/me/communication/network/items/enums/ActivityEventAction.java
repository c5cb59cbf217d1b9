/*
 * Names activity event actions and maps each to an int code through getIntType, which returns a
 * constant's ordinal, either its own or, for some variants, that of a base action. Because the
 * codes are ordinals, the int values follow the declaration order in the enum.
 */
package com.fenrolia.me.communication.network.items.enums;

/**
 * Reordering, inserting or removing constants changes the ordinals and so every code getIntType
 * returns; for example NewFollowing is 0 and ShoutoutLikeCount, the 37th constant, is 36.
 */
public enum ActivityEventAction {
	NewFollowing, FollowingRequestReceived, FollowingRequestSent, NewFollower, UserCommentOnServiceProvider, UserCommentOnServiceProviderUndiscoverable, UserFavoriteServiceProvider, UserFavoriteServiceProviderUndiscoverable, UserFavoriteServiceProviderDiscoverable, UserReceivedBroadcast, UserSentBroadcast, UserReceivedBroadcastAnswered, UserSendBroadcastAnswered, UserFavoriteSingleServiceProviderFromAddressBook, BulkUserFavoriteServiceProvidersFromAddressBook, BulkUserFavoriteServiceProvidersFromExternalReference, UserFavoriteSingleServiceProviderFromExternalReference, BulkNewFollowingFromExternalReference, BulkNewFollowingFromAdderssBook, UserUpvotedRecommendation, UserBroadcastResponse, UserFriendBroadcastComment, UserFriendBroadcastCommentParticipant, UserGamificationUpgrade, UserGamificationSuccessfulReferralAsker, UserGamificationSuccessfulReferralRecommender, UserPayments, UserRegisteredWithRefferalCode, UserRefferalCodeUsedOnRegistration, ThumbsRecommender, ThumbsAsker, ThumbsUser, UserGamificationLottery, Like, LikeCount, ShoutoutLike, ShoutoutLikeCount;

	/**
	 * A null actionType makes the switch throw NullPointerException; every other input returns a
	 * code from 0 to 36.
	 */
	public static int getIntType(ActivityEventAction actionType){
		switch (actionType) {
		case UserSentBroadcast:
			return UserSentBroadcast.ordinal();

		case UserReceivedBroadcast:
			return UserReceivedBroadcast.ordinal();

		case UserReceivedBroadcastAnswered:
			return UserReceivedBroadcastAnswered.ordinal();

		case UserSendBroadcastAnswered:
			return UserSendBroadcastAnswered.ordinal();

		case UserFavoriteServiceProvider:
			return UserFavoriteServiceProvider.ordinal();

		// Unlike the comment and discoverable variants, this undiscoverable favorite keeps its own
		// code, 7.
		case UserFavoriteServiceProviderUndiscoverable:
			return UserFavoriteServiceProviderUndiscoverable.ordinal();

		// The undiscoverable comment variant reports the plain comment code: ordinal 5 comes back
		// as 4.
		case UserCommentOnServiceProviderUndiscoverable:
			return UserCommentOnServiceProvider.ordinal();

		case UserFavoriteSingleServiceProviderFromAddressBook:
			return UserFavoriteSingleServiceProviderFromAddressBook.ordinal();

		// Single favorites from an external reference (ordinal 16) and, in the next case, the
		// discoverable favorite (ordinal 8) both report the plain favorite code 6.
		case UserFavoriteSingleServiceProviderFromExternalReference:
			return UserFavoriteServiceProvider.ordinal();

		case UserFavoriteServiceProviderDiscoverable:
			return UserFavoriteServiceProvider.ordinal();

		case BulkNewFollowingFromAdderssBook:
			return BulkNewFollowingFromAdderssBook.ordinal();

		// Bulk following from an external reference, ordinal 17, reports the address book code 18.
		case BulkNewFollowingFromExternalReference:
			return BulkNewFollowingFromAdderssBook.ordinal();

		case BulkUserFavoriteServiceProvidersFromAddressBook:
			return BulkUserFavoriteServiceProvidersFromAddressBook.ordinal();

		// Bulk favorites from an external reference, ordinal 15, reports the address book code 14.
		case BulkUserFavoriteServiceProvidersFromExternalReference:
			return BulkUserFavoriteServiceProvidersFromAddressBook.ordinal();

		case UserCommentOnServiceProvider:
			return UserCommentOnServiceProvider.ordinal();

		case NewFollowing:
			return NewFollowing.ordinal();

		case FollowingRequestSent:
			return FollowingRequestSent.ordinal();

		case FollowingRequestReceived:
			return FollowingRequestReceived.ordinal();

		case NewFollower:
			return NewFollower.ordinal();

		case UserUpvotedRecommendation:
			return UserUpvotedRecommendation.ordinal();

		case UserBroadcastResponse:
			return UserBroadcastResponse.ordinal();

		case UserFriendBroadcastComment:
			return UserFriendBroadcastComment.ordinal();

		// The comment participant variant, ordinal 22, reports the comment code 21.
		case UserFriendBroadcastCommentParticipant:
			return UserFriendBroadcastComment.ordinal();

		case UserGamificationUpgrade:
			return UserGamificationUpgrade.ordinal();

		case UserPayments:
			return UserPayments.ordinal();
			
		case UserGamificationSuccessfulReferralRecommender:
			return UserGamificationSuccessfulReferralRecommender.ordinal();

		case UserGamificationSuccessfulReferralAsker:
			return UserGamificationSuccessfulReferralAsker.ordinal();

		case UserRegisteredWithRefferalCode:
			return UserRegisteredWithRefferalCode.ordinal();

		case UserRefferalCodeUsedOnRegistration:
			return UserRefferalCodeUsedOnRegistration.ordinal();

		case ThumbsAsker:
			return ThumbsAsker.ordinal();

		case ThumbsRecommender:
			return ThumbsRecommender.ordinal();

		case ThumbsUser:
			return ThumbsUser.ordinal();

		case UserGamificationLottery:
			return UserGamificationLottery.ordinal();

		case Like:
			return Like.ordinal();

		case LikeCount:
			return LikeCount.ordinal();

		case ShoutoutLike:
			return ShoutoutLike.ordinal();

		case ShoutoutLikeCount:
			return ShoutoutLikeCount.ordinal();
		// Every one of the 37 constants has a case above, so this -1 is returned only for a
		// constant that is given no case.
		default:
			return -1;
		}
	}
}

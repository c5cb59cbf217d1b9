/*
 * Turns UI actions from the Ask/live screens into network requests and routes each finished reply
 * back to the screen that asked for it. Every request method builds a request through
 * NetworkRequestFactory with the caller's target, the current token from AppManager and a fixed
 * request code, then hands it to sendRequest. When the reply arrives, onNetDataDone switches on
 * that same code, checks the server result with validateResponse and passes either the payload or
 * an error to the target cast to UiCallback. Some branches reshape the payload first into inbox
 * items, maps or a sorted tally. The last two methods keep a saved map of answered broadcast ids
 * to dates through the files manager, reading and writing the whole map on each call.
 */
package com.fenrolia.me.logic;

import android.location.Location;

import com.fenrolia.me.communication.BaseResponse;
import com.fenrolia.me.communication.UiCallback;
import com.fenrolia.me.communication.UiHandler;
import com.fenrolia.me.communication.network.NetworkRequestFactory;
import com.fenrolia.me.communication.network.items.ActivityServerResponse;
import com.fenrolia.me.communication.network.items.AddBroadcastServerResponse;
import com.fenrolia.me.communication.network.items.BaseFenroliaResponse;
import com.fenrolia.me.communication.network.items.BroadcastFriendResponse;
import com.fenrolia.me.communication.network.items.BroadcastFriendsServerResponse;
import com.fenrolia.me.communication.network.items.BroadcastNotification;
import com.fenrolia.me.communication.network.items.BroadcastNotificationResponse;
import com.fenrolia.me.communication.network.items.BroadcastServerResponse;
import com.fenrolia.me.communication.network.items.GetPollsServerResponse;
import com.fenrolia.me.communication.network.items.LiveBroadcastStatusServerResponse;
import com.fenrolia.me.communication.network.items.NotificationsResponse;
import com.fenrolia.me.communication.network.items.SearchServerResponse;
import com.fenrolia.me.communication.network.items.ServerResponseResult;
import com.fenrolia.me.communication.network.items.ServiceProvidersServerResponse;
import com.fenrolia.me.communication.network.items.ShoutoutServerResponse;
import com.fenrolia.me.communication.network.items.SponsoredReplyServerResponse;
import com.fenrolia.me.communication.network.items.ThankResponse;
import com.fenrolia.me.communication.network.items.ThankedAskResponsesResponse;
import com.fenrolia.me.communication.network.items.TrendingAsksResponse;
import com.fenrolia.me.communication.network.items.enums.ServerRespnseResultCode;
import com.fenrolia.me.communication.network.items.server.ActivityEvent;
import com.fenrolia.me.communication.network.items.server.Advertisement;
import com.fenrolia.me.communication.network.items.server.Broadcast;
import com.fenrolia.me.communication.network.items.server.InboxItem;
import com.fenrolia.me.communication.network.items.server.ServiceProvider;
import com.fenrolia.me.communication.network.items.server.polls.Poll;
import com.fenrolia.me.logic.items.SerializableTriplet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LiveLogic extends BaseLogic {

    /**
     * Sends the three category ids, question text, search key, location and radius with the
     * current token. The reply comes back under code 1030, where a successful
     * BroadcastServerResponse payload goes to the target and anything else goes to notifyError.
     */
    public void prepareBroadcastRequest(UiHandler target, SerializableTriplet<Integer, Integer, Integer> categoryIds, String question, String searchKey, Location location, double radius) {
        sendRequest(NetworkRequestFactory.prepareBroadcastRequest(target, categoryIds, AppManager.getInstance().getFenroliaToken(), 1030, location, radius, question, searchKey), 100);
    }


    /**
     * Submits a built Broadcast; the reply is handled under code 1031 as an
     * AddBroadcastServerResponse, forwarding its payload on success or reporting an error
     * otherwise.
     */
    public void sendBroadcast(UiHandler target, Broadcast bc) {
        sendRequest(NetworkRequestFactory.addBroadcastRequest(target, bc, AppManager.getInstance().getFenroliaToken(), 1031), 100);
    }

    /**
     * Attaches a service provider and message to an existing broadcast for a user. The reply is
     * handled under code 1032, which shares its branch with the thumbs request below.
     */
    public void sendRecommendation(UiHandler target, int broadcastId, int serviceProviderId, int userId, String message) {
        sendRequest(NetworkRequestFactory.updateBroadcastRequest(target, broadcastId, serviceProviderId, userId, message, AppManager.getInstance().getFenroliaToken(), 1032), 100);
    }

    /**
     * Unlike its neighbours this takes a UiCallback directly as target. The thumbs type and action
     * strings go to the factory as given, and the reply is handled under code 1092 together with
     * 1032.
     */
    public void thumbsRecommendation(UiCallback target, int broadcastId, int serviceProviderId, int userId, String thumbsType, String action) {
        sendRequest(NetworkRequestFactory.thumbsRecommendationRequest(target, broadcastId, serviceProviderId, userId, thumbsType, action, AppManager.getInstance().getFenroliaToken(), 1092), 100);
    }

    /**
     * Pages received broadcasts by limit and offset. The reply under code 1033 is turned into a
     * list of InboxItem objects, one per notification, before reaching the target.
     */
    public void getReceivedBroadcasts(UiHandler target, int limit, int offSet) {
        sendRequest(NetworkRequestFactory.getNotificationsRequest(target, limit, offSet, AppManager.getInstance().getFenroliaToken(), 1033), 100);
    }

    /**
     * Pages sent broadcasts by the latest broadcast id and a count. Under code 1036 the reply is
     * turned into InboxItem objects, dropping broadcasts that have no category heading.
     */
    public void getSentBroadcasts(UiHandler target, int latestBroadcastId, int broadcastsCount) {
        sendRequest(NetworkRequestFactory.getOutgoingNotificationsRequest(target, latestBroadcastId, broadcastsCount, AppManager.getInstance().getFenroliaToken(), 1036), 100);
    }

    /**
     * Fetches one sent broadcast thread; the reply under code 1035 forwards the
     * BroadcastServerResponse payload on success or reports an error.
     */
    public void getOutgoingBroadcastDetails(UiHandler target, int broadcastThreadId) {
        sendRequest(NetworkRequestFactory
                .getOutgoingBroadcastDetailsRequest(target, broadcastThreadId, AppManager.getInstance().getFenroliaToken(), 1035), 100);
    }

    /**
     * Asks for an advertisement matching the given broadcast; the reply under code 1095 carries a
     * SponsoredReplyServerResponse payload.
     */
    public void getAdForBroadcast(UiHandler target, Broadcast broadcast) {
        sendRequest(NetworkRequestFactory.getAdForBroadcastRequest(target, broadcast, AppManager.getInstance().getFenroliaToken(), 1095), 100);
    }

    /**
     * Reports that a sponsored reply was tapped, sending both the advertisement and the broadcast
     * it was shown with, tagged with code 1096.
     */
    public void sponsoredReplyClicked(UiHandler target, Advertisement ad, Broadcast broadcast) {
        sendRequest(NetworkRequestFactory.sponsoredReplyClickedRequest(target, ad, broadcast, AppManager.getInstance().getFenroliaToken(), 1096), 100);
    }

    /**
     * Pages the friends attached to a broadcast thread. Under code 1037 only a successful result
     * reaches the target; a failed result sends nothing, not even an error.
     */
    public void getBroadcastFriends(UiHandler target, int broadcastThreadId, int latestBroadcastId, int broadcastsCount) {
        sendRequest(NetworkRequestFactory
                .getBroadcastFriendsRequest(target, broadcastThreadId, latestBroadcastId, broadcastsCount, AppManager.getInstance().getFenroliaToken(), 1037), 100);
    }

    /**
     * Requests the live feed page by offset and limit around a point and radius, with a time value
     * passed straight to the factory. Note the argument order here is longitude then latitude; the
     * reply is handled under code 1068.
     */
    public void getLiveFeed(UiHandler target, int offSet, int limit, long time, double longitude, double latitude, double radius) {
        sendRequest(NetworkRequestFactory.getLiveFeedRequest(target, offSet, limit, time, longitude, latitude, radius,
                AppManager.getInstance().getFenroliaToken(), 1068), 100);
    }

    /**
     * Sends a list of broadcasts and gets recommendations for them back under code 1073 as an
     * AddBroadcastServerResponse payload.
     */
    public void getLiveFeedRecommendations(UiHandler target, ArrayList<Broadcast> broadcasts) {
        sendRequest(NetworkRequestFactory.getLiveFeedRecommendationsRequest(target, broadcasts, AppManager.getInstance().getFenroliaToken(), 1073), 100);
    }

    /**
     * Polls the status of one live broadcast, passing the last response id the caller already has.
     * Under code 1069 a successful result is forwarded; a failed one sends nothing to the target.
     */
    public void getLiveBroadcastStatus(UiHandler target, int broadcastId, int lastResponseId) {
        sendRequest(NetworkRequestFactory.getLiveBroadcastStatusRequest(target, broadcastId, lastResponseId, AppManager.getInstance().getFenroliaToken(),
                1069), 100);
    }

    /**
     * Fetches grouped responses for one broadcast; the reply under code 1074 forwards the
     * BroadcastFriendsServerResponse payload or reports an error.
     */
    public void getLiveBroadcastClusteredResponses(UiHandler target, int broadcastId) {
        sendRequest(NetworkRequestFactory.getLiveBroadcastClusteredResponses(target, broadcastId, AppManager.getInstance().getFenroliaToken(),
                1074), 100);
    }


    /**
     * Sends the grouped responses plus a from/size window to fetch their comments. Under code 1075
     * the reply is reshaped into a map keyed by chosen service provider id.
     */
    public void getLiveBroadcastCommentsForClusteredResponses(UiHandler target, ArrayList<BroadcastFriendResponse> clusteredResponses, int broadcastId, int from, int size) {
        sendRequest(NetworkRequestFactory.getLiveBroadcastCommentsForClusteredResponses(target, clusteredResponses, broadcastId, from, size,
                AppManager.getInstance().getFenroliaToken(), 1075), 100);
    }

    /**
     * The factory call here takes the token before the provider and broadcast ids, unlike most
     * others where it comes last. The reply under code 1076 forwards the friends payload or
     * reports an error.
     */
    public void getServiceProviderUserFriends(UiHandler target, int serviceProviderId, int broadcastId) {
        sendRequest(NetworkRequestFactory.getLiveFeedItemFriendsRequest(target, AppManager.getInstance().getFenroliaToken(), serviceProviderId, broadcastId, 1076), 100);
    }

    /**
     * Needs only the token; the reply under code 1077 forwards the TrendingAsksResponse payload or
     * reports an error.
     */
    public void getTrendingAsks(UiHandler target) {
        sendRequest(NetworkRequestFactory.getTrendingAsksRequest(target, AppManager.getInstance().getFenroliaToken(), 1077), 100);
    }

    /**
     * Sends the given notifications so the server can return which of their responses were
     * thanked; handled under code 1078.
     */
    public void getThankedResponses(UiHandler target, ArrayList<BroadcastNotification> broadcastNotifications) {
        sendRequest(NetworkRequestFactory.getThankedResponsesRequest(target, broadcastNotifications, AppManager.getInstance().getFenroliaToken(), 1078), 100);
    }


    /**
     * Thanks one response, identified by broadcast, provider, thanked user and the user-friend
     * broadcast id; the reply is handled under code 1079.
     */
    public void thankResponse(UiHandler target, int broadcastId, int serviceProviderId, int thankedUserId, int userFriendBroadcastsId) {
        sendRequest(NetworkRequestFactory.thankResponseRequest(target, broadcastId, serviceProviderId, thankedUserId, userFriendBroadcastsId, AppManager.getInstance().getFenroliaToken(), 1079), 100);
    }

    /**
     * Adds a comment to an ask thread for a provider. Under code 1080 the target receives the
     * whole BaseFenroliaResponse, not an inner payload.
     */
    public void addCommentForAsk(UiHandler target, int broadcastThreadId, int serviceProviderId, String comment) {
        sendRequest(NetworkRequestFactory.addCommentForAskRequest(target, broadcastThreadId, serviceProviderId, comment, AppManager.getInstance().getFenroliaToken(),
                1080), 100);
    }


    /**
     * Removes an ask thread; the reply under code 1082 is read as a BroadcastServerResponse.
     */
    public void removeAsk(UiHandler target, int broadcastThreadId) {
        sendRequest(NetworkRequestFactory.removeAskRequest(target, broadcastThreadId, AppManager.getInstance().getFenroliaToken(), 1082), 100);
    }


    /**
     * Fetches suggested service providers for a broadcast; the reply is handled under code 1088.
     */
    public void getAskSuggestions(UiHandler target, int broadcastId) {
        sendRequest(NetworkRequestFactory.askSuggestions(target, broadcastId, AppManager.getInstance().getFenroliaToken(), 1088), 100);
    }


    /**
     * Sends the polls the caller holds and gets their answers back under code 1090, turned into a
     * map keyed by poll id.
     */
    public void getPollAnswers(UiHandler target, ArrayList<Poll> pollsList) {
        sendRequest(NetworkRequestFactory.getPollsANswersRequest(target, pollsList, AppManager.getInstance().getFenroliaToken(), 1090), 100);
    }


    /**
     * Records an answer id for a poll id. Under code 1091 the target only learns success or
     * failure, not any server data.
     */
    public void answerPoll(UiHandler target, String pollId, int answerId) {
        sendRequest(NetworkRequestFactory.answerPollRequest(target, pollId, answerId, AppManager.getInstance().getFenroliaToken(),
                1091), 100);
    }

    /**
     * Posts a photo by name with a comment, provider id and coordinates, given here as latitude
     * then longitude; the reply is handled under code 1099 as a ShoutoutServerResponse.
     */
    public void postAPhoto(UiHandler target, String photoName, String comment, int serviceProviderId, double latitude, double longitude) {
        sendRequest(NetworkRequestFactory.postPhotoRequest(target, photoName, comment, serviceProviderId, latitude, longitude, AppManager.getInstance().getFenroliaToken(), 1099), 100);

    }


    /**
     * Needs only the token. The reply under code 1093 is turned into a count of providers across
     * activity events, sorted by count.
     */
    public void calcSrs(UiHandler target) {
        sendRequest(NetworkRequestFactory.calcSRS(target, AppManager.getInstance().getFenroliaToken(), 1093), 100);

    }

    /**
     * Copies the entries into a list, sorts them by value in ascending order and rebuilds a
     * LinkedHashMap in that order, leaving the input map unchanged. For example {a=3, b=1, c=2}
     * comes back as {b=1, c=2, a=3}. Collections.sort is stable, so equal values keep the input
     * map's iteration order. A null value makes compareTo throw.
     */
    public static <K, V extends Comparable<? super V>> Map<K, V> sortByValue(Map<K, V> map) {
        List<Map.Entry<K, V>> list =
                new LinkedList<Map.Entry<K, V>>(map.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<K, V>>() {
            @Override
            public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) {
                // Ascending order: the smaller value goes first, so the largest count ends up as
                // the last entry.
                return (o1.getValue()).compareTo(o2.getValue());
            }
        });

        // A LinkedHashMap keeps insertion order, which here is the sorted order; a plain HashMap
        // would lose it.
        Map<K, V> result = new LinkedHashMap<K, V>();
        for (Map.Entry<K, V> entry : list) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    /**
     * Called when a request finishes at the network level. The request code picks the expected
     * response class, so a factory call and its case must use the same code and the same response
     * type, or the cast throws. Codes with no case here are ignored.
     */
    @Override
    public void onNetDataDone(BaseResponse response, int requestCode) {
        switch (requestCode) {
            case 1030:
                BroadcastServerResponse broadcastResult = (BroadcastServerResponse) response.getTargetObj();
                // A reply counts as good only when its result code matches SUCCESS; the target is
                // then taken back from the original request.
                if (validateResponse(broadcastResult.getServerResponseResult())) {
                    notifyCaller((UiCallback) response.getRequest().getTarget(), broadcastResult.getServerResponseObject(), requestCode);
                } else {
                    notifyError((UiCallback) response.getRequest().getTarget(), response, requestCode);
                }
                break;

            case 1031:
                AddBroadcastServerResponse addBroadcastResult = (AddBroadcastServerResponse) response.getTargetObj();
                if (validateResponse(addBroadcastResult.getServerResponseResult())) {
                    notifyCaller((UiCallback) response.getRequest().getTarget(), addBroadcastResult.getServerResponseObject(), requestCode);
                } else {
                    notifyError((UiCallback) response.getRequest().getTarget(), response, requestCode);
                }
                break;

            // recommendation updates and thumbs share the same response type
            case 1032:
            case 1092:
                BroadcastNotificationResponse thumbsRecommendationResult = (BroadcastNotificationResponse) response.getTargetObj();
                // Forwards only when the result is a success and the request and its target are
                // present; in every other case it goes to the error path.
                if (validateResponse(thumbsRecommendationResult.getServerResponseResult()) && response.getRequest() != null && response.getRequest().getTarget() != null)
                    notifyCaller((UiCallback) response.getRequest().getTarget(), thumbsRecommendationResult.getServerResponseObject(), requestCode);
                else
                    notifyError((UiCallback) response.getRequest().getTarget(), response, requestCode);
                break;
            case 1099:
                ShoutoutServerResponse shoutoutResponse = (ShoutoutServerResponse) response.getTargetObj();
                if (validateResponse(shoutoutResponse.getServerResponseResult())) {
                    notifyCaller((UiCallback) response.getRequest().getTarget(), shoutoutResponse.getServerResponseObject(), requestCode);
                } else {
                    notifyError((UiCallback) response.getRequest().getTarget(), response, requestCode);


                }


                break;


            // Wraps each received notification as an InboxItem with an empty broadcast side, so
            // the list can be shown next to sent items. A failed result sends nothing to the
            // target.
            case 1033:

                NotificationsResponse broadcastNotificationsResponse = (NotificationsResponse) response.getTargetObj();
                if (validateResponse(broadcastNotificationsResponse.getServerResponseResult())) {

                    // A fresh list keeps the server's order, one item per notification.
                    ArrayList<InboxItem> inboxItems = new ArrayList<>();
                    for (BroadcastNotification broadcastNotification : broadcastNotificationsResponse.getServerResponseObject())
                        inboxItems.add(new InboxItem(null, broadcastNotification));

                    notifyCaller((UiCallback) response.getRequest().getTarget(), inboxItems, requestCode);
                }
                break;

            case 1036:
                AddBroadcastServerResponse broadcastsReplies = (AddBroadcastServerResponse) response.getTargetObj();
                if (validateResponse(broadcastsReplies.getServerResponseResult())) {
                    ArrayList<InboxItem> inboxItems = new ArrayList<>();
                    // Sent broadcasts without a category heading are skipped. For example, five
                    // broadcasts of which two lack a heading give three inbox items.
                    for (Broadcast broadcast : broadcastsReplies.getServerResponseObject())
                        if (broadcast.getBroadcastCategoryHeading() != null)
                            inboxItems.add(new InboxItem(broadcast, null));
                    notifyCaller((UiCallback) response.getRequest().getTarget(), inboxItems, requestCode);
                }
                break;
            // Replaces each notification's message with its reverse message in place before
            // forwarding the same list. A null list is forwarded as null, and a failed result
            // sends nothing.
            case 1034:
                NotificationsResponse repliesToUsersResponse = (NotificationsResponse) response.getTargetObj();
                if (validateResponse(repliesToUsersResponse.getServerResponseResult())) {
                    ArrayList<BroadcastNotification> broadcastReplies = repliesToUsersResponse.getServerResponseObject();
                    if (broadcastReplies != null) {
                        for (BroadcastNotification broadcastNotification : broadcastReplies)
                            broadcastNotification.setNotificationMessage(broadcastNotification.getNotificationReverseMessage());
                    }

                    notifyCaller((UiCallback) response.getRequest().getTarget(), repliesToUsersResponse.getServerResponseObject(), requestCode);
                }
                break;

            case 1035:
                BroadcastServerResponse broadcastServerResponse = (BroadcastServerResponse) response.getTargetObj();
                if (validateResponse(broadcastServerResponse.getServerResponseResult())) {
                    notifyCaller((UiCallback) response.getRequest().getTarget(), broadcastServerResponse.getServerResponseObject(), requestCode);
                } else {
                    notifyError((UiCallback) response.getRequest().getTarget(), response, requestCode);
                }
                break;

            case 1037:
                BroadcastFriendsServerResponse userFriends = (BroadcastFriendsServerResponse) response.getTargetObj();
                if (validateResponse(userFriends.getServerResponseResult())) {
                    notifyCaller((UiCallback) response.getRequest().getTarget(), userFriends.getServerResponseObject(), requestCode);
                }
                break;

            case 1068:
                SearchServerResponse searchServerResponse = (SearchServerResponse) response.getTargetObj();
                // Same guard as for 1032 and 1092: success plus a present request and target,
                // otherwise an error.
                if (validateResponse(searchServerResponse.getServerResponseResult()) && response.getRequest() != null && response.getRequest().getTarget() != null) {
                    notifyCaller((UiCallback) response.getRequest().getTarget(), searchServerResponse.getServerResponseObject(), requestCode);
                } else {
                    notifyError((UiCallback) response.getRequest().getTarget(), response, requestCode);
                    break;
                }
                break;

            case 1069:
                LiveBroadcastStatusServerResponse liveUpdatesServerResponse = (LiveBroadcastStatusServerResponse) response.getTargetObj();
                // Only a successful status is forwarded; a failed result sends nothing, so a
                // polling caller hears nothing for that round.
                if (validateResponse(liveUpdatesServerResponse.getServerResponseResult())) {
                    notifyCaller((UiCallback) response.getRequest().getTarget(), liveUpdatesServerResponse.getServerResponseObject(), requestCode);
                }


                break;
            case 1073:
                AddBroadcastServerResponse addBroadCastForRecommendationResult = (AddBroadcastServerResponse) response.getTargetObj();
                if (validateResponse(addBroadCastForRecommendationResult.getServerResponseResult())) {
                    notifyCaller((UiCallback) response.getRequest().getTarget(), addBroadCastForRecommendationResult.getServerResponseObject(), requestCode);
                } else {
                    notifyError((UiCallback) response.getRequest().getTarget(), response, requestCode);
                }

                break;

            case 1074:
                BroadcastFriendsServerResponse clusteredFriendsResponses = (BroadcastFriendsServerResponse) response.getTargetObj();
                if (validateResponse(clusteredFriendsResponses.getServerResponseResult())) {
                    notifyCaller((UiCallback) response.getRequest().getTarget(), clusteredFriendsResponses.getServerResponseObject(), requestCode);
                } else {
                    notifyError((UiCallback) response.getRequest().getTarget(), response, requestCode);
                }

                break;

            case 1075:
                BroadcastFriendsServerResponse liveFeedClusterUserFriendsResponse = (BroadcastFriendsServerResponse) response.getTargetObj();
                if (validateResponse(liveFeedClusterUserFriendsResponse.getServerResponseResult())) {

                    ArrayList<BroadcastFriendResponse> broadcastFriendResponses = liveFeedClusterUserFriendsResponse.getServerResponseObject();
                    // Raw map from chosen service provider id to that response's list of
                    // user-friend broadcasts. Responses with no list are skipped, and a later
                    // response with the same provider id replaces the earlier one. For example,
                    // responses for providers 4, 4 and 9 give two keys, with 4 holding the second
                    // list.
                    HashMap broadcastFriends = new HashMap<>();
                    if (broadcastFriendResponses != null) {
                        for (BroadcastFriendResponse broadcastFriendResponse : broadcastFriendResponses)
                            if (broadcastFriendResponse.getUserFriendBroadcastsUserFriendBroadcastses() != null)
                                broadcastFriends.put(broadcastFriendResponse.getServiceProviderIdChosen(), broadcastFriendResponse.getUserFriendBroadcastsUserFriendBroadcastses());
                    }

                    notifyCaller((UiCallback) response.getRequest().getTarget(), broadcastFriends, requestCode);
                } else {
                    notifyError((UiCallback) response.getRequest().getTarget(), response, requestCode);
                }

                break;

            case 1076:
                BroadcastFriendsServerResponse liveFeedItemUserFriendsResponse = (BroadcastFriendsServerResponse) response.getTargetObj();
                if (validateResponse(liveFeedItemUserFriendsResponse.getServerResponseResult())) {
                    notifyCaller((UiCallback) response.getRequest().getTarget(), liveFeedItemUserFriendsResponse.getServerResponseObject(), requestCode);
                } else {
                    notifyError((UiCallback) response.getRequest().getTarget(), response, requestCode);
                }

                break;

            case 1077:
                TrendingAsksResponse trendingAsksResponse = (TrendingAsksResponse) response.getTargetObj();
                if (validateResponse(trendingAsksResponse.getServerResponseResult())) {
                    notifyCaller((UiCallback) response.getRequest().getTarget(), trendingAsksResponse.getServerResponseObject(), requestCode);
                } else {
                    notifyError((UiCallback) response.getRequest().getTarget(), response, requestCode);
                }

                break;

            case 1078:
                ThankedAskResponsesResponse thankedAsksResponsesResponse = (ThankedAskResponsesResponse) response.getTargetObj();
                if (validateResponse(thankedAsksResponsesResponse.getServerResponseResult())) {
                    notifyCaller((UiCallback) response.getRequest().getTarget(), thankedAsksResponsesResponse.getServerResponseObject(), requestCode);
                } else {
                    notifyError((UiCallback) response.getRequest().getTarget(), response, requestCode);
                }

                break;

            case 1079:
                ThankResponse thankResponseResponse = (ThankResponse) response.getTargetObj();
                if (validateResponse(thankResponseResponse.getServerResponseResult())) {
                    notifyCaller((UiCallback) response.getRequest().getTarget(), thankResponseResponse.getServerResponseObject(), requestCode);
                } else {
                    notifyError((UiCallback) response.getRequest().getTarget(), response, requestCode);
                }

                break;

            case 1080:
                BaseFenroliaResponse addCommentForAskResponse = (BaseFenroliaResponse) response.getTargetObj();
                if (validateResponse(addCommentForAskResponse.getServerResponseResult())) {
                    // The whole response object is passed on, since the caller only needs to know
                    // the comment was accepted.
                    notifyCaller((UiCallback) response.getRequest().getTarget(), addCommentForAskResponse, requestCode);
                } else {
                    notifyError((UiCallback) response.getRequest().getTarget(), response, requestCode);
                }

                break;

            case 1082:
                BroadcastServerResponse removeAskResponse = (BroadcastServerResponse) response.getTargetObj();
                if (validateResponse(removeAskResponse.getServerResponseResult())) {
                    notifyCaller((UiCallback) response.getRequest().getTarget(), removeAskResponse.getServerResponseObject(), requestCode);
                } else {
                    notifyError((UiCallback) response.getRequest().getTarget(), response, requestCode);
                }
                break;
            case 1088:
                ServiceProvidersServerResponse askSuggestions = (ServiceProvidersServerResponse) response.getTargetObj();
                if (validateResponse(askSuggestions.getServerResponseResult())) {
                    notifyCaller((UiCallback) response.getRequest().getTarget(), askSuggestions.getServerResponseObject(), requestCode);

                } else {
                    notifyError((UiCallback) response.getRequest().getTarget(), response, requestCode);

                }
                break;
            case 1095:
                SponsoredReplyServerResponse sponsoredReplyResponse = (SponsoredReplyServerResponse) response.getTargetObj();
                if (validateResponse(sponsoredReplyResponse.getServerResponseResult())) {
                    notifyCaller((UiCallback) response.getRequest().getTarget(), sponsoredReplyResponse.getServerResponseObject(), requestCode);
                } else {
                    notifyError((UiCallback) response.getRequest().getTarget(), response, requestCode);
                }
                break;
            case 1090:
                GetPollsServerResponse pollsResponse = (GetPollsServerResponse) response.getTargetObj();
                if (validateResponse(pollsResponse.getServerResponseResult())) {
                    // Polls are keyed by poll id, and a repeated id keeps the last poll. If the
                    // success payload is null, neither notifyCaller nor notifyError is called.
                    if (pollsResponse.getServerResponseObject() != null) {
                        HashMap<String, Poll> usersPollHashMap = new HashMap<String, Poll>();
                        for (Poll pollItem : pollsResponse.getServerResponseObject()) {

                            usersPollHashMap.put(pollItem.getPollId(), pollItem);

                        }
                        notifyCaller((UiCallback) response.getRequest().getTarget(), usersPollHashMap, requestCode);
                    }
                } else {
                    notifyError((UiCallback) response.getRequest().getTarget(), response, requestCode);
                }
                break;
            case 1091:
                BaseFenroliaResponse pollAnswerResponse = (BaseFenroliaResponse) response.getTargetObj();
                if (validateResponse(pollAnswerResponse.getServerResponseResult())) {
                    // A new empty Object serves as a non-null success signal; the target gets no
                    // server data for a poll answer.
                    notifyCaller((UiCallback) response.getRequest().getTarget(), new Object(), requestCode);
                } else {
                    notifyError((UiCallback) response.getRequest().getTarget(), response, requestCode);
                }

                break;

            // Counts how often each service provider appears across the activity events. The
            // result code is not checked in this branch, and a null event list sends nothing.
            case 1093:
                ActivityServerResponse userActivityResponse = (ActivityServerResponse) response.getTargetObj();
                Map<String, Integer> activeBroadcasts = new HashMap<>();

                ArrayList<ActivityEvent> events = userActivityResponse.getServerResponseObject();
                if (events != null) {
                    for (ActivityEvent event : events) {
                        // Follows the event's analytics object down to its broadcast's friend
                        // responses. Only the first response's chosen provider is counted, once
                        // per event.
                        ArrayList<BroadcastFriendResponse> userFriendsForBroadcast = event.getAnalyticsEventObject().getActivityUserGamification().getBroadcast().getUserFriendBroadcastses();
                        if (userFriendsForBroadcast != null && !userFriendsForBroadcast.isEmpty()) {
                            ServiceProvider serviceProvider = userFriendsForBroadcast.get(0).getServiceProviderChosen();
                            if (serviceProvider != null) {
                                // The key joins the provider name and id with two underscores, so
                                // providers sharing a name but not an id are counted apart.
                                String keyValue = serviceProvider.getServiceProviderName() + "__" + serviceProvider.getServiceProviderId();
                                if (activeBroadcasts.containsKey(keyValue)) {
                                    // Bumps an existing count by one; a new key starts at 1.
                                    int keyCount = activeBroadcasts.get(keyValue) + 1;
                                    activeBroadcasts.put(keyValue, keyCount);
                                } else
                                    activeBroadcasts.put(keyValue, 1);
                            }
                        }
                    }

                    // For example, events naming provider "Cafe" id 7 twice and "Deli" id 9 once
                    // give {Deli__9=1, Cafe__7=2}, so the most frequent provider is last.
                    Map<String, Integer> sortedMap = sortByValue(activeBroadcasts);
                    notifyCaller((UiCallback) response.getRequest().getTarget(), sortedMap, requestCode);
                }
                break;

        }
    }

    /**
     * Compares the server's result code string with the SUCCESS constant's name, calling equals on
     * the constant so a null code gives false. The result object itself must not be null.
     */
    public boolean validateResponse(ServerResponseResult serverResponseResult) {
        return ServerRespnseResultCode.SUCCESS.name().equals(serverResponseResult.getServerResponseResultCode());
    }

    /**
     * Any network-level failure, whatever the request code, goes straight to notifyError with the
     * original request's target.
     */
    @Override
    public void onNetError(int errorCode, BaseResponse response, int requestCode) {
        notifyError((UiCallback) response.getRequest().getTarget(), response, requestCode);
    }

    /**
     * Loads the saved map of broadcast id to date, starting an empty one when nothing is stored,
     * then adds or overwrites this id. Each call reads and writes the whole file, so nothing is
     * cached in this class between calls.
     */
    public void setAnsweredBroadcast(String biId, long broadcastDate) {
        HashMap<String, Long> answeredNotificationIds = (HashMap<String, Long>) getFilesManager().load(Consts.NOTIFICATIONS_ID_FILENAME);
        if (answeredNotificationIds == null)
            answeredNotificationIds = new HashMap<>();

        answeredNotificationIds.put(biId, broadcastDate);

        // The whole map is saved back, so the file always holds every id recorded so far.
        getFilesManager().save(Consts.NOTIFICATIONS_ID_FILENAME, answeredNotificationIds);
    }

    /**
     * Looks up the saved date for a broadcast id by scanning the entries with equals. It returns
     * -1 when nothing is stored yet or the id is absent, so callers treat -1 as not answered.
     */
    public long wasBroadcastAnswered(String biId) {
        HashMap<String, Long> answeredNotificationIds = (HashMap<String, Long>) getFilesManager().load(Consts.NOTIFICATIONS_ID_FILENAME);

        if (answeredNotificationIds == null)
            answeredNotificationIds = new HashMap<>();


        for (Map.Entry<String, Long> entry : answeredNotificationIds.entrySet()) {
            if (entry.getKey().equals(biId)) {
                return entry.getValue();
            }
        }

        return -1;
    }
}

/*
 * Sends registration, authentication, user and friends requests through sendRequest, each tagged
 * with a fixed numeric request code, and onNetDataDone routes each reply by that same code to the
 * UiCallback stored as the request's target. The anonymous token is the shared state: the 1009
 * reply reads it from the response headers, and the register, auth and re-auth requests send it,
 * so they need the 1009 request to have finished first. A successful auth reply (1001) saves the
 * user, stores the token from the headers, sets the logged-in flag and may upload the user image.
 * Network errors for any request go straight to notifyError.
 */
package com.fenrolia.me.logic;

import com.fenrolia.me.communication.BaseResponse;
import com.fenrolia.me.communication.UiCallback;
import com.fenrolia.me.communication.UiHandler;
import com.fenrolia.me.communication.network.CommResponse;
import com.fenrolia.me.communication.network.NetworkRequestFactory;
import com.fenrolia.me.communication.network.items.ReferralCodeServerResponse;
import com.fenrolia.me.communication.network.items.RegisterServerResponse;
import com.fenrolia.me.communication.network.items.UserFriendsServerResponse;
import com.fenrolia.me.communication.network.items.enums.ServerRespnseResultCode;
import com.fenrolia.me.communication.network.items.outgoing.ExternalReferenceJson;
import com.fenrolia.me.communication.network.items.server.User;
import com.fenrolia.me.ui.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class RegistrationLogic extends BaseLogic{

    /**
     * Read from the 1009 reply's headers; null until then, and sent as-is with the register, auth
     * and re-auth requests.
     */
    private String _anonymousToken;

    public RegistrationLogic() {

    }

    /**
     * Handled under code 1009, which stores the token and, on success, notifies the caller with an
     * empty string.
     */
    public void sendAnonymousTokenRequest(UiHandler handler) {
        sendRequest(NetworkRequestFactory.anonymousAuthTokenRequest(handler, 1009), 100);
    }

    /**
     * Sends the current _anonymousToken, so the anonymous token request must have completed or the
     * token is null.
     */
    public void sendRegisterUserRequest(UiHandler handler, String firstName, String lastName, String countryCode, String phoneNumber,
                                        ArrayList<ExternalReferenceJson> externalReferences, String referralCode) {
        sendRequest(NetworkRequestFactory.registerUserRequest(handler, firstName, lastName,countryCode,
                phoneNumber,externalReferences,referralCode,_anonymousToken, 1000), 100);
    }

    /**
     * Sends the stored token; the 1064 reply saves the new token headers and notifies no caller.
     */
    public void refreshUserTokenRequest(UiHandler handler) {
        sendRequest(NetworkRequestFactory.refreshUserTokenRequest(handler, AppManager.getInstance().getFenroliaToken(), 1064), 100);
    }

    /**
     * Handled under 1001, where success also depends on saveUser storing the user.
     */
    public void sendAuthUserRequest(UiHandler handler,String firstName, String lastName, String countryCode, String phoneNumber, String pinCode) {
        sendRequest(NetworkRequestFactory.authUserRequest(handler,firstName,lastName,countryCode,phoneNumber,pinCode, _anonymousToken, 1001), 100);
    }
    /**
     * Same arguments as sendAuthUserRequest but with code 1039, whose reply only passes the server
     * message to the caller and has no error branch.
     */
    public void resendAuthUserRequest(UiHandler handler,String firstName, String lastName, String countryCode, String phoneNumber, String pinCode) {
        sendRequest(NetworkRequestFactory.reauthUserRequest(handler,firstName,lastName,countryCode,phoneNumber,pinCode, _anonymousToken, 1039), 100);
    }

    /**
     * The target is null, so no UI is notified; the 1004 reply only deletes old images.
     */
    public void sendUploadUserImage(String fenroliaToken) {
        sendRequest(NetworkRequestFactory.uploadUserImageRequest(null, AppManager.getInstance().getUserImagePath(), fenroliaToken,1004), 100);
    }

    /**
     * Takes a UiCallback directly; the 1015 reply saves and reloads the user before notifying.
     */
    public void getUser(UiCallback uiCallback){
        sendRequest(NetworkRequestFactory.getUserRequest(uiCallback,AppManager.getInstance().getFenroliaToken(),1015), 100);
    }

    public void getUserFriend(UiHandler uiHandler, String userId){
        sendRequest(NetworkRequestFactory.getUserFriendRequest(uiHandler,AppManager.getInstance().getFenroliaToken(),userId,1022), 100);
    }

    /**
     * Friends, followers, following and provider-friends replies (1021, 1058, 1059, 1040) share
     * one handling branch in onNetDataDone.
     */
    public void getUserFriends(UiHandler uiHandler){
        sendRequest(NetworkRequestFactory.getUserFriendsRequest(uiHandler,AppManager.getInstance().getFenroliaToken(),1021), 100);
    }

    public void getUserFriendFollowers(UiHandler uiHandler, String userId){
        sendRequest(NetworkRequestFactory.getUserFriendFollowersRequest(uiHandler,AppManager.getInstance().getFenroliaToken(),userId,1058), 100);
    }

    public void getUserFriendFollowing(UiHandler uiHandler, String userId){
        sendRequest(NetworkRequestFactory.getUserFriendFollowingRequest(uiHandler,AppManager.getInstance().getFenroliaToken(),userId,1059), 100);
    }


    public void getServiceProviderUserFriends(UiHandler uiHandler, String serviceProviderId, int from, int pageSize){
        sendRequest(NetworkRequestFactory.getServiceProviderUserFriendsRequest(uiHandler,AppManager.getInstance().getFenroliaToken(),serviceProviderId,from,pageSize,1040), 100);
    }

    public void getMyReferralCode(UiHandler uiHandler){
        sendRequest(NetworkRequestFactory.getMyReferralCode(uiHandler,AppManager.getInstance().getFenroliaToken(), 1085), 100);
    }

    @Override
    public void onNetDataDone(BaseResponse response, int requestCode) {
        if(requestCode == 1085){
            // Passes only the inner response object, with no result-code check.
            ReferralCodeServerResponse userServerResponse = (ReferralCodeServerResponse) response.getTargetObj();
            notifyCaller((UiCallback) response.getRequest().getTarget(), userServerResponse.getServerResponseObject(), requestCode);
        }
        else if(requestCode == 1009){
            CommResponse commResponse = (CommResponse)response;
            // Each header map's first key is tested for "token" in any case and its first value is
            // kept; a later match overwrites an earlier one.
            for(HashMap<String,String> headerMap :commResponse.getHeaders()) {
                if (((String) headerMap.keySet().toArray()[0]).toLowerCase().contains("token"))
                    _anonymousToken = (String) headerMap.values().toArray()[0];
            }
            // Success needs a non-empty token and the result code named
            // ANONYMOUS_TOKEN_SUCCESSFULLY_GENERATED.
            if(_anonymousToken != null && !_anonymousToken.equals("") && ((RegisterServerResponse) response.getTargetObj()).getServerResponseResult().getServerResponseResultCode().equals(ServerRespnseResultCode.ANONYMOUS_TOKEN_SUCCESSFULLY_GENERATED.name())) {
                notifyCaller((UiCallback) response.getRequest().getTarget(),"", requestCode);
            }else{
                notifyError((UiCallback) response.getRequest().getTarget(), response, requestCode);
            }
        }
        else if (requestCode == 1000) {
            RegisterServerResponse registerServerResponse = (RegisterServerResponse) response.getTargetObj();
            // Any result code other than USER_REGISTRATION_FAILED counts as success, and the
            // server message is passed on.
            if(!registerServerResponse.getServerResponseResult().getServerResponseResultCode().equals(ServerRespnseResultCode.USER_REGISTRATION_FAILED.name())) {
                notifyCaller((UiCallback) response.getRequest().getTarget(), registerServerResponse.getServerResponseResult().getServerResponseResultMessage(),requestCode);
            }else{
                notifyError((UiCallback) response.getRequest().getTarget(), response, requestCode);
            }
        }
        else if (requestCode == 1039) {
            RegisterServerResponse registerServerResponse = (RegisterServerResponse) response.getTargetObj();
            // Re-auth notifies success whatever the result code is.
            notifyCaller((UiCallback) response.getRequest().getTarget(), registerServerResponse.getServerResponseResult().getServerResponseResultMessage(), requestCode);
        }
        else if (requestCode == 1001) {
            RegisterServerResponse registerServerResponse = (RegisterServerResponse) response.getTargetObj();
            // saveUser decides success, so a reply whose user cannot be saved goes to the error
            // path.
            if(saveUser(response)) {
                notifyCaller((UiCallback) response.getRequest().getTarget(), registerServerResponse.getServerResponseResult().getServerResponseResultMessage(),requestCode);
            }else{
                notifyError((UiCallback) response.getRequest().getTarget(), response, requestCode);
            }
        }
        else if (requestCode == 1004) {
            // Image upload replies only trigger cleanup; no caller is notified because the request
            // had no target.
            UiUtils.deleteOldImages();
        }
        else if(requestCode == 1015){
            RegisterServerResponse serverResponse = (RegisterServerResponse) response.getTargetObj();
            // A non-SUCCESS code goes to the error path.
            if(serverResponse.getServerResponseResult().getServerResponseResultCode().equals(ServerRespnseResultCode.SUCCESS.name())){
                // A returned user is trimmed, saved to the user file and reloaded through
                // getUserDetails before notifying; a null object still reaches the caller as null.
                if(serverResponse.getServerResponseObject()!=null){
                    User user = serverResponse.getServerResponseObject();
                    user.trimUser();
                    AppManager.getInstance().getFilesManager().save(Consts.USER_FILENAME, user);
                    AppManager.getInstance().getUserDetails();
                }
                notifyCaller((UiCallback) response.getRequest().getTarget(), serverResponse.getServerResponseObject(), requestCode);
            }else{
                notifyError((UiCallback) response.getRequest().getTarget(), response, requestCode);
            }
        }
        else if(requestCode == 1022){
            RegisterServerResponse serverResponse = (RegisterServerResponse) response.getTargetObj();
            if(serverResponse.getServerResponseResult().getServerResponseResultCode().equals(ServerRespnseResultCode.SUCCESS.name())){
                notifyCaller((UiCallback) response.getRequest().getTarget(), serverResponse.getServerResponseObject(), requestCode);
            }else{
                notifyError((UiCallback) response.getRequest().getTarget(), response, requestCode);
            }

        }
        else if(requestCode == 1021 || requestCode == 1024 || requestCode == 1040
                || requestCode == 1058 || requestCode == 1059){
            // All these codes carry a UserFriendsServerResponse, and only a SUCCESS code passes
            // its object on.
            UserFriendsServerResponse userFriendsServerResponse = (UserFriendsServerResponse) response.getTargetObj();
            if(userFriendsServerResponse.getServerResponseResult().getServerResponseResultCode().equals(ServerRespnseResultCode.SUCCESS.name())) {
                notifyCaller((UiCallback) response.getRequest().getTarget(), userFriendsServerResponse.getServerResponseObject(), requestCode);
            }else{
                notifyError((UiCallback) response.getRequest().getTarget(), response, requestCode);
            }
        }
        else if (requestCode == 1064){
            CommResponse cr = (CommResponse) response;
            // Only saves the token headers; no caller is notified.
            AppManager.getInstance().saveFenroliaToken(cr.getHeaders());
        }
    }

    /**
     * Returns true only when the code is USER_AUTHORIZED and the user file is saved; the token and
     * logged-in flag are set only after that save succeeds.
     */
    private boolean saveUser(BaseResponse response) {
        RegisterServerResponse registerServerResponse = (RegisterServerResponse) response.getTargetObj();
        if(registerServerResponse.getServerResponseResult().getServerResponseResultCode().equals(ServerRespnseResultCode.USER_AUTHORIZED.name())) {
            User user = registerServerResponse.getServerResponseObject();
            user.trimUser();
            if (AppManager.getInstance().getFilesManager().save(Consts.USER_FILENAME, user)) {
                AppManager.getInstance().saveFenroliaToken(((CommResponse)response).getHeaders());
                AppManager.getInstance().setIsLoggedIn(true);
                FacebookLogic.FacebookUserDetails facebookUserDetails = (FacebookLogic.FacebookUserDetails) AppManager.getInstance().getFilesManager().load(Consts.FACEBOOK_USER_DETAILS);
                TwitterLogic.UserDetails userDetails = (TwitterLogic.UserDetails) AppManager.getInstance().getFilesManager().load(Consts.TWITTER_USER_DETAILS);

                // The image is uploaded only when neither Facebook nor Twitter user details are
                // stored.
                if(facebookUserDetails == null && userDetails ==null)
                    uploadImage();
                return true;
            }
        }
        return false;
    }

    /**
     * Sends only when a user image exists and the token is non-empty; the token is passed to the
     * upload request.
     */
    public void uploadImage(){
        String fenroliaToken = AppManager.getInstance().getFenroliaToken();
        if(AppManager.getInstance().hasUserImage() && !"".equals(fenroliaToken))
            sendUploadUserImage(fenroliaToken);
    }

    @Override
    public void onNetError(int errorType,BaseResponse response,int requestCode){
        notifyError((UiCallback)response.getRequest().getTarget(),response,requestCode);
    }

    /**
     * Null until a 1009 reply carried a token header.
     */
    public String getAnonymousToken() {
        return _anonymousToken;
    }
}

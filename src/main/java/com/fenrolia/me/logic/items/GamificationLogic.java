/*
 * Loads gamification ranks for the signed-in user and handles PayPal linking and withdrawal.
 * getGamificationRanks fetches the user first, then requests the rank list (code 1084). doRanks
 * turns that list into per-rank point spans and picks out the user's current and next rank, which
 * later lookups read. Withdrawal takes two requests: withdraw fetches external references (1086),
 * and only if one is PayPal does withdrawPaypal send the balance (1087). Responses for all four
 * codes arrive in onNetDataDone and are routed by request code.
 */
package com.fenrolia.me.logic.items;

import android.util.Log;
import android.util.Pair;

import com.fenrolia.me.communication.BaseResponse;
import com.fenrolia.me.communication.UiCallback;
import com.fenrolia.me.communication.UiHandler;
import com.fenrolia.me.communication.network.NetworkRequestFactory;
import com.fenrolia.me.communication.network.items.FenroliaGamificationRank;
import com.fenrolia.me.communication.network.items.BaseFenroliaResponse;
import com.fenrolia.me.communication.network.items.GamificationServerResponse;
import com.fenrolia.me.communication.network.items.UserExternalReference;
import com.fenrolia.me.communication.network.items.UserExternalReferencesServerResponse;
import com.fenrolia.me.communication.network.items.enums.ServerRespnseResultCode;
import com.fenrolia.me.communication.network.items.server.User;
import com.fenrolia.me.logic.AnalyticsLogic;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.BaseLogic;

import java.util.ArrayList;

public class GamificationLogic extends  BaseLogic {

	/**
	 * Set only by doRanks, which doubles the first element's threshold; getRankByLevel relies on
	 * that doubling.
	 */
	private ArrayList<FenroliaGamificationRank> _ranks;
	/**
	 * The user's rank from _ranks, with balance and points copied in; it stays null until doRanks
	 * finds a matching level.
	 */
	private FenroliaGamificationRank _myRank;
	/**
	 * Rank record taken from the user, or a default with 50 points; only its level, balance and
	 * points are read.
	 */
	private FenroliaGamificationRank _myFenroliaUserRank;
	/**
	 * The rank after _myRank, or _myRank itself when that is the last rank.
	 */
	private FenroliaGamificationRank _nextRank;
	private User _user;

	public GamificationLogic() {
		
	}
	
	/**
	 * Fetches the user first so _myFenroliaUserRank is set before doRanks reads it. On error, or when
	 * the user has no rank, a default rank with 50 points is used.
	 */
	public void getGamificationRanks(final UiHandler target, final int lvl) {
		
		AppManager.getInstance().getRegistrationLogic().getUser(new UiCallback() {
			
			@Override
			public void onNetDataDone(Object value, int requestCode) {
				_user = (User) value;
				_myFenroliaUserRank = _user.getUserGamification();
				if(_myFenroliaUserRank==null){
					_myFenroliaUserRank = new FenroliaGamificationRank();
					_myFenroliaUserRank.setUserGamificationPoints(50);
				}
				// Code 1084 routes the ranks response to doRanks in onNetDataDone.
				sendRequest(NetworkRequestFactory
						.getGamificationRanksRequest(target, AppManager.getInstance()
								.getFenroliaToken(), lvl, 1084), 
								100);
			}
			
			@Override
			public void onNetError(int error, Object value, int requestCode) {
				_myFenroliaUserRank = new FenroliaGamificationRank();
				_myFenroliaUserRank.setUserGamificationPoints(50);
				sendRequest(NetworkRequestFactory
						.getGamificationRanksRequest(target, AppManager.getInstance()
								.getFenroliaToken(), lvl, 1084), 
								100);
			}
		});	
	}
	
	@Override
	public void onNetDataDone(BaseResponse value, int requestCode) {
		// Codes other than these four are ignored.
		if(requestCode == 1084) {
			doRanks(value, requestCode);
		} else if(requestCode == 1086) {
			// The same UiHandler given to withdraw becomes the target of the withdraw request.
			// Without a PayPal reference the caller gets a null success instead.
			if(checkIfPayPalExists(value)) {
				withdrawPaypal((UiHandler)value.getRequest().getTarget());
			}
			else{
				notifyCaller((UiCallback)value.getRequest().getTarget(), null, requestCode);
			}
		} else if(requestCode == 1087) {
			// A null response produces no callback at all. A result code of "failed", in any case,
			// is an error, and anything else counts as success with null data.
			if(value!=null){
				if(((BaseFenroliaResponse)value.getTargetObj())!=null){
					if((((BaseFenroliaResponse)value.getTargetObj()).getServerResponseResult())
							.getServerResponseResultCode().equalsIgnoreCase("failed")){
						notifyError((UiCallback)value.getRequest().getTarget(),value, requestCode);
					}
					else
					{
				notifyCaller((UiCallback)value.getRequest().getTarget(), null, requestCode);
					}
				}
				else{
					notifyError((UiCallback)value.getRequest().getTarget(),value, requestCode);
				}
			}
		} else if(requestCode == 1038) {
			BaseFenroliaResponse response = (BaseFenroliaResponse)value.getTargetObj();
			// Linking succeeds only if the result code matches SUCCESS ignoring case; a missing
			// body or result is an error.
			if(response != null && response.getServerResponseResult() != null 
					&& ServerRespnseResultCode.SUCCESS.name().equalsIgnoreCase(response.getServerResponseResult().getServerResponseResultCode())) {
				notifyCaller((UiCallback)value.getRequest().getTarget(), null, requestCode);
			} else {
				notifyError((UiCallback)value.getRequest().getTarget(), value, requestCode);
			}
		}
	}
	/**
	 * The amount is _myRank's balance, or 0 if ranks have not loaded. It is also sent as an
	 * analytics cash-out event before the request.
	 */
	private void withdrawPaypal(UiHandler target) {
		

		Log.i("GamificationLogic", "PP ERef exists - withdrawing");
		double bal = 0;
		if(_myRank == null) {
			bal = 0;
		} else {
			bal = _myRank.getUserGamificationBalance();
		}
		AppManager.getInstance().getAnalyticsLogic().sendEvent(AnalyticsLogic.AnalyticsEvent.APPSFLYER_EVENT_CASH_OUT, new Pair<String, String>(AnalyticsLogic.AnalyticsEvent.APPSFLYER_EVENT_CASH_OUT_AMOUNT.getType(), ""+ bal));
		sendRequest(NetworkRequestFactory.withdraw(target ,bal, AppManager.getInstance().getFenroliaToken() , 1087), 100);
	}
	
	/**
	 * True when any reference's source name is "paypal" ignoring case, so the "Paypal" source sent
	 * by sendPaypalExternalReferrence matches. A null response or body gives false, and references
	 * with null source fields are skipped.
	 */
	private boolean checkIfPayPalExists(BaseResponse brValue) {
		if(brValue!=null && brValue.getTargetObj()!=null){
			UserExternalReferencesServerResponse request = (UserExternalReferencesServerResponse)brValue.getTargetObj();
			
			if(request.getServerResponseObject()!=null){
				
				ArrayList<UserExternalReference> references = request.getServerResponseObject();
				
				for(UserExternalReference ref : references) {
					if(ref.getExternalReference()!=null && ref.getExternalReference().getExternalReferenceExternalReferenceSource()!=null 
							&& ref.getExternalReference().getExternalReferenceExternalReferenceSource().getExternalReferenceSourceName()!=null) {
						
						if("paypal".equalsIgnoreCase(ref.getExternalReference().getExternalReferenceExternalReferenceSource().getExternalReferenceSourceName())) {
							return true;
						}
					}
				}
			}
		} 
		return false;
	}

	/**
	 * Mutates the server's rank objects in place, setting each rank's total to the span of points
	 * it covers. The first rank keeps its threshold as its total and has the threshold doubled.
	 * The second subtracts half of the first's now-doubled threshold, which recovers the original.
	 * Later ranks subtract the previous threshold. Example with thresholds 100, 300, 600: totals
	 * become 100, 200, 300 and the first threshold becomes 200.
	 */
	private void doRanks(final BaseResponse value, final int requestCode) {
		
		GamificationServerResponse response = (GamificationServerResponse)value.getTargetObj();
		
		// This check is case-sensitive, unlike the 1038 branch.
		if(response.getServerResponseResult().getServerResponseResultCode().equals(ServerRespnseResultCode.SUCCESS.name())) {
			
			if(response.getServerResponseObject()!=null) {
				_ranks = response.getServerResponseObject();
				for(int i=0;i<_ranks.size(); i++) {
					FenroliaGamificationRank rank = _ranks.get(i);
					FenroliaGamificationRank previous = null;
					if(i-1 >= 0) {
						previous = _ranks.get(i-1);
					}
					if(previous!=null  ) {
						if(i != 1) {
							rank.setTotalOfPoints(rank.getGamificationRankPoints() - previous.getGamificationRankPoints());
						} else {
							rank.setTotalOfPoints(rank.getGamificationRankPoints() - previous.getGamificationRankPoints() / 2);
						}
					} else {
						rank.setTotalOfPoints(rank.getGamificationRankPoints());
						rank.setGamificationRankPoints(rank.getTotalOfPoints()*2);
					}
					// For the user's level, display points are the user's points minus the
					// previous threshold, by the same rule; for example, 350 points at the 600
					// rank displays 50.
					if(rank.getGamificationRankLevel() == _myFenroliaUserRank.getUserGamificationRankLevel()) {
						_myRank = rank;
						_nextRank = _myRank;
						_myRank.setUserGamificationBalance(_myFenroliaUserRank.getUserGamificationBalance());
						_myRank.setUserGamificationPoints(_myFenroliaUserRank.getUserGamificationPoints());
						if(previous!=null) {
							if(i != 1) {
								_myRank.setMyPointsToDisplay(_myRank.getUserGamificationPoints() - previous.getGamificationRankPoints());
							} else {
								_myRank.setMyPointsToDisplay(_myRank.getUserGamificationPoints() - previous.getGamificationRankPoints() / 2);
							}
						} else {
							_myRank.setMyPointsToDisplay(_myRank.getUserGamificationPoints());
						}
						if(i < (_ranks.size() - 1)) {
							_nextRank = _ranks.get(i+1);
						}
					}
				}
			}
			
			// The caller receives the list, or null when the server sent none.
			notifyCaller((UiCallback)value.getRequest().getTarget(), response.getServerResponseObject(), requestCode);
		} else {
			notifyError((UiCallback)value.getRequest().getTarget(), value, requestCode);
		}
	}
	

	public FenroliaGamificationRank getCurrentRank() {
		return _myRank;
	}
	
	/**
	 * 
	 * @param srl server rank level
	 * @param points - points to calculate rank by
	 */
	public FenroliaGamificationRank getRankByLevel(int srl, int points) {
		
		// With points -1 or no loaded ranks, the current rank is returned unchanged.
		if(points == -1 ||  _ranks == null) {
			return _myRank;
		}
		// With no level match the result stays _myRank, and if that is null an empty rank named ""
		// is returned.
		FenroliaGamificationRank rank = _myRank;
		// Works on clones so _ranks stays unchanged. doRanks already doubled the first threshold,
		// so the first clone halves it back to get its total, and the second subtracts half of it.
		// Thresholds 200, 300, 600 therefore give totals 100, 200, 300 again.
		for(int i=0; i<_ranks.size(); i++) {
			FenroliaGamificationRank r = _ranks.get(i).clone();
			FenroliaGamificationRank n;
			if(i - 1 >= 0) {
				n = _ranks.get(i-1);
			} else {
				n = null;
			}
			
			if(n!=null  ) {
				if(i != 1) {
					r.setTotalOfPoints(r.getGamificationRankPoints() - n.getGamificationRankPoints());
				} else {
					r.setTotalOfPoints(r.getGamificationRankPoints() - n.getGamificationRankPoints() / 2);
				}
			} else {
				r.setTotalOfPoints(r.getGamificationRankPoints() / 2);
				r.setGamificationRankPoints(r.getTotalOfPoints()*2);
			}
			
			if(r.getGamificationRankLevel() == srl) {
				
				r.setUserGamificationPoints(points);
				if(n!=null) {
					if(i != 1) {
						r.setMyPointsToDisplay(r.getUserGamificationPoints() - n.getGamificationRankPoints());
					} else {
						r.setMyPointsToDisplay(r.getUserGamificationPoints() - n.getGamificationRankPoints() / 2);
					}
				} else {
					r.setMyPointsToDisplay(r.getUserGamificationPoints());
				}
				rank = r;
				break;
			}
		}
		if(rank == null) {
			rank = new FenroliaGamificationRank();
			rank.setGamificationRankName("");
		}
		return rank;
	}

	/**
	 * lvl is used as a list index, not matched against rank levels, and values past the end are
	 * clamped to the last rank; with 5 ranks, lvl 7 reads index 4. Returns "" before ranks load.
	 */
	public String getRankImageByLevel(int lvl) {
		if(_ranks!=null) {
			return _ranks.get(lvl>=_ranks.size() ? _ranks.size()-1 : lvl).getGamificationRankBadge();
		}
		return "";
	}
	
	/**
	 * Same index rule as getRankImageByLevel, returning the rank name instead.
	 */
	public String getRanNameByLevel(int lvl) {
		if(_ranks!=null) {
			return _ranks.get(lvl>=_ranks.size() ? _ranks.size()-1 : lvl).getGamificationRankName();
		}
		return "";
	}
	
	/**
	 * Starts withdrawal by fetching the user's external references; the reply comes back as code
	 * 1086.
	 */
	public void withdraw(UiHandler target) {
		sendRequest(NetworkRequestFactory.getUserExternalReferrence(target, AppManager.getInstance()
				.getFenroliaToken(), 1086), 100);
	}
	
	public void sendPaypalExternalReferrence(UiHandler target, String email, String firstName, String lastName) {
		// The first and last names are joined with ";" into one field, for example "first;last".
		sendRequest(NetworkRequestFactory.externalReferenceRequest(target, email, firstName + ";" + lastName, "Paypal", AppManager.getInstance().getFenroliaToken(), 1038), 100);
	}

}

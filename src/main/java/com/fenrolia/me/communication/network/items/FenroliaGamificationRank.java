/*
 * Holds one gamification rank and the user's standing against it: rank name, badge, level and
 * points threshold, plus the user's points, level, balance and leaderboard position. It also
 * carries display fields: image name, current-rank flag, left or right placement, a point count
 * and a total. Points are stored as doubles, but every point getter returns a truncated int. clone
 * gives an independent copy.
 */
package com.fenrolia.me.communication.network.items;

import java.io.Serializable;

public class FenroliaGamificationRank implements Serializable, Cloneable {

	/**
	 * How the rank is displayed.
	 * 
	 */
	public enum LeftOrRightRank {

		/**
		 * The enum sets no default, so getRankType returns null until setRankType is called.
		 */
		LEFT, RIGHT;

	}

	private String									gamificationRankName;

	private String									gamificationRankBadge;

	private double									gamificationRankPoints;

	private double									userGamificationPoints;

	private double									 _numberOfPoints;

	private int										gamificationRankLevel;

	private int										userGamificationRankLevel;

	private int										_myPointsToDisplay;

	private String									_imageName;

	private boolean									_isCurrentRank;

	private LeftOrRightRank							_rankType;

	private double									_totalOfPoints;

	/**
	 * Boxed, unlike the other numbers, so it may be null. Callers that unbox it to int then get
	 * NullPointerException.
	 */
	private Integer									leaderboardRank;
	private double									userGamificationBalance;

	public Integer getLeaderboardRank() {
		return leaderboardRank;
	}

	public void setLeaderboardRank(Integer leaderboardRank) {
		this.leaderboardRank = leaderboardRank;
	}

	public double getUserGamificationBalance() {
		return userGamificationBalance;
	}

	public void setUserGamificationBalance(double userGamificationBalance) {
		this.userGamificationBalance = userGamificationBalance;
	}

	public String getGamificationRankName() {
		return gamificationRankName;
	}

	public void setGamificationRankName(String gamificationRankName) {
		this.gamificationRankName = gamificationRankName;
	}

	public String getGamificationRankBadge() {
		return gamificationRankBadge;
	}

	public void setGamificationRankBadge(String gamificationRankBadge) {
		this.gamificationRankBadge = gamificationRankBadge;
	}

	/**
	 * The (int) cast truncates toward zero: 149.9 gives 149 and -2.7 gives -2. Values beyond the
	 * int range clamp to Integer.MAX_VALUE or MIN_VALUE, and NaN gives 0. Because the setter takes
	 * a double, reading back can differ from the value set.
	 */
	public int getGamificationRankPoints() {
		return (int) gamificationRankPoints;
	}

	public void setGamificationRankPoints(double gamificationRankPoints) {
		this.gamificationRankPoints = gamificationRankPoints;
	}

	/**
	 * Truncated toward zero the same way as getGamificationRankPoints.
	 */
	public int getUserGamificationPoints() {
		return (int) userGamificationPoints;
	}

	public void setUserGamificationPoints(double userGamificationPoints) {
		this.userGamificationPoints = userGamificationPoints;
	}

	public int getGamificationRankLevel() {
		return gamificationRankLevel;
	}

	public void setGamificationRankLevel(int gamificationRankLevel) {
		this.gamificationRankLevel = gamificationRankLevel;
	}

	public int getUserGamificationRankLevel() {
		return userGamificationRankLevel;
	}

	public void setUserGamificationRankLevel(int userGamificationRankLevel) {
		this.userGamificationRankLevel = userGamificationRankLevel;
	}

	/**
	 * Truncated toward zero, so a total of 99.99 reads back as 99.
	 */
	public int getTotalOfPoints() {
		return (int) _totalOfPoints;
	}

	public void setTotalOfPoints(double totalOfPoints) {
		this._totalOfPoints = totalOfPoints;
	}

	/**
	 * Truncated toward zero like the other point getters.
	 */
	public int getNumberOfPoints() {
		return (int) _numberOfPoints;
	}

	public void setNumberOfPoints(double numberOfPoints) {
		this._numberOfPoints = numberOfPoints;
	}

	public int getMyPointsToDisplay() {
		return _myPointsToDisplay;
	}

	public void setMyPointsToDisplay(int myPointsToDisplay) {
		this._myPointsToDisplay = myPointsToDisplay;
	}

	public String getImageName() {
		return _imageName;
	}

	public void setImageName(String imageName) {
		this._imageName = imageName;
	}

	public boolean isCurrentRank() {
		return _isCurrentRank;
	}

	public void setIsCurrentRank(boolean isCurrentRank) {
		this._isCurrentRank = isCurrentRank;
	}

	public LeftOrRightRank getRankType() {
		return _rankType;
	}

	public void setRankType(LeftOrRightRank rankType) {
		this._rankType = rankType;
	}

	@Override
	public FenroliaGamificationRank clone() {
		FenroliaGamificationRank clone = null;
		try {
			// super.clone copies each field value. All fields are primitives, boxed numbers,
			// strings or the enum, which are immutable, so changing the copy through setters
			// leaves the original untouched.
			clone = (FenroliaGamificationRank) super.clone();
		} catch (Exception e) {
			// cloning failed; null is returned
		}
		return clone;
	}

}

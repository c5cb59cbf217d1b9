/*
 * Serializable poll that groups a container, a question, a set of answers, a result, an owner and
 * a location, and tracks a lifetime through a TimeUnit, a duration and a computed end time. The
 * eight-argument constructor stamps the created and updated times with the current clock, derives
 * the end time as now plus the duration, and enables the poll. The full constructor delegates to
 * it and then overwrites the id, enabled flag and timestamps, and recomputes the end time from the
 * supplied created time when one is given. isExpired compares that end time with the current
 * clock, so any constructor path that leaves the end time null makes isExpired throw.
 */
package com.fenrolia.me.communication.network.items.server.polls;

import com.fenrolia.me.communication.network.items.server.FenroliaLocation;
import com.fenrolia.me.communication.network.items.server.User;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

public class Poll implements Serializable {

    /**
     * The nested poll types are held by reference, and no copies are made on get or set.
     */
    private PollContainer pollContainer;
    private PollQuestion pollQuestion;
    private PollAnswers pollAnswers;
    /**
     * The time unit and duration together give the poll's lifetime; computing the end time needs
     * both to be non-null.
     */
    private TimeUnit pollTimeUnit;
    private Long pollTimeUnitDuration;
    private Long pollCreatedAt;
    private Long pollUpdatedAt;
    /**
     * Absolute end time in epoch milliseconds, set by the constructors or by
     * calculatePollEndTimeInMillis; it stays null after the no-argument or id-only constructor.
     */
    private Long pollEndTimeInMillis;
    private PollType pollType;
    private Double pollLatitude;
    private Double pollLongitude;
    /**
     * A Boolean wrapper: it is null unless a constructor that sets it or the setter has run.
     */
    private Boolean pollEnabled;
    private String pollId;
    private FenroliaLocation pollLocation;
    private PollResult pollResult;
    private Integer userId;
    private User user;
    /**
     * Primitive boolean, so it defaults to false; of the methods here, only setApproximateLocation
     * writes it.
     */
    private boolean pollApproximateLocation;
    private UserPollAnswer userPollAnswer;

    /**
     * Leaves all fields null, including the end time, so isExpired would throw until an end time
     * is set.
     */
    public Poll() {
    }

    public UserPollAnswer getUserPollAnswer() {
        return userPollAnswer;
    }

    public void setUserPollAnswer(UserPollAnswer userPollAnswer) {
        this.userPollAnswer = userPollAnswer;
    }

    /**
     * Holds only a chosen answer id, as a public Integer field that is null until assigned.
     */
    public static class UserPollAnswer {
        public Integer answerId;
    }

    /**
     * Sets only the id; the timing fields stay null, so isExpired and calculatePollEndTimeInMillis
     * would throw on this instance.
     */
    public Poll(String pollId) {
        this.pollId = pollId;
    }

    /**
     * The duration is expressed in pollTimeUnit; for example, HOURS with 2 gives an end time
     * 7,200,000 ms after creation.
     */
    public Poll(PollContainer pollContainer, PollQuestion pollQuestion, PollAnswers pollAnswers, TimeUnit pollTimeUnit, Long pollTimeUnitDuration, PollType pollType, Double pollLatitude, Double pollLongitude) {
        this.pollContainer = pollContainer;
        this.pollQuestion = pollQuestion;
        this.pollAnswers = pollAnswers;
        this.pollTimeUnit = pollTimeUnit;
        this.pollTimeUnitDuration = pollTimeUnitDuration;
        // Reads the clock once and reuses that value for the updated time, so both timestamps
        // start out identical.
        this.pollCreatedAt = System.currentTimeMillis();
        this.pollUpdatedAt = this.pollCreatedAt;
        // Must come after the time unit and duration are assigned above, because
        // calculatePollEndTimeInMillis reads both; a null unit or duration throws
        // NullPointerException here.
        this.pollEndTimeInMillis = calculatePollEndTimeInMillis();
        this.pollType = pollType;
        this.pollLatitude = pollLatitude;
        this.pollLongitude = pollLongitude;
        this.pollEnabled = true;
    }

    public Poll(
            String pollId,
            PollContainer pollContainer,
            PollQuestion pollQuestion,
            PollAnswers pollAnswers,
            TimeUnit pollTimeUnit,
            Long pollTimeUnitDuration,
            PollType pollType,
            Double pollLatitude,
            Double pollLongitude,
            Boolean pollEnabled,
            Long pollCreatedAt,
            Long pollUpdatedAt,
            FenroliaLocation pollLocation,
            PollResult pollResult,
            Integer userId,
            User user
    ) {
        // Delegation computes the end time from the current clock. When a createdAt is given, the
        // end time is recomputed from it below.
        this(pollContainer, pollQuestion, pollAnswers, pollTimeUnit, pollTimeUnitDuration, pollType, pollLatitude, pollLongitude);
        // These assignments overwrite the values set by the delegated constructor, so a null
        // enabled flag or null timestamps passed here replace the defaults true and now.
        this.pollId = pollId;
        this.pollEnabled = pollEnabled;
        this.pollCreatedAt = pollCreatedAt;
        this.pollUpdatedAt = pollUpdatedAt;
        // With a null createdAt, the end time keeps the value computed from the clock during
        // delegation, even though pollCreatedAt itself is now null.
        if (pollCreatedAt != null) {
            // For example, createdAt 1,000,000 with MINUTES and 30 gives an end time of 1,000,000
            // + 1,800,000 = 2,800,000.
            this.pollEndTimeInMillis = pollCreatedAt + pollTimeUnit.toMillis(pollTimeUnitDuration);
        }
        this.pollLocation = pollLocation;
        this.pollResult = pollResult;
        this.userId = userId;
        this.user = user;
    }

    public String getPollId() {
        return pollId;
    }

    public void setPollId(String pollId) {
        this.pollId = pollId;
    }

    public PollType getPollType() {
        return pollType;
    }

    public void setPollType(PollType pollType) {
        this.pollType = pollType;
    }

    public PollResult getPollResult() {
        return pollResult;
    }

    public void setPollResult(PollResult pollResult) {
        this.pollResult = pollResult;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public PollContainer getPollContainer() {
        return pollContainer;
    }

    public void setPollContainer(PollContainer pollContainer) {
        this.pollContainer = pollContainer;
    }

    public PollQuestion getPollQuestion() {
        return pollQuestion;
    }

    public void setPollQuestion(PollQuestion pollQuestion) {
        this.pollQuestion = pollQuestion;
    }

    public PollAnswers getPollAnswers() {
        return pollAnswers;
    }

    public void setPollAnswers(PollAnswers pollAnswers) {
        this.pollAnswers = pollAnswers;
    }

    public Long getPollCreatedAt() {
        return pollCreatedAt;
    }

    public void setPollCreatedAt(Long pollCreatedAt) {
        this.pollCreatedAt = pollCreatedAt;
    }

    public Long getPollEndTimeInMillis() {
        return pollEndTimeInMillis;
    }

    public void setPollEndTimeInMillis(Long pollEndTimeInMillis) {
        this.pollEndTimeInMillis = pollEndTimeInMillis;
    }

    public TimeUnit getPollTimeUnit() {
        return pollTimeUnit;
    }

    public void setPollTimeUnit(TimeUnit pollTimeUnit) {
        this.pollTimeUnit = pollTimeUnit;
    }

    public Long getPollTimeUnitDuration() {
        return pollTimeUnitDuration;
    }

    public void setPollTimeUnitDuration(Long pollTimeUnitDuration) {
        this.pollTimeUnitDuration = pollTimeUnitDuration;
    }

    /**
     * Recomputes the end time from the current clock, not from pollCreatedAt, and stores it in the
     * field as well as returning it; calling it later pushes the end time forward.
     */
    public Long calculatePollEndTimeInMillis() {
        // getPollTimeUnitDuration returns a Long that is unboxed for toMillis, so a null duration
        // throws NullPointerException, just as a null time unit does.
        pollEndTimeInMillis = System.currentTimeMillis() + pollTimeUnit.toMillis(getPollTimeUnitDuration());
        return pollEndTimeInMillis;
    }

    public void setApproximateLocation(boolean pollApproximateLocation) {
        this.pollApproximateLocation = pollApproximateLocation;
    }

    /**
     * Reads the same field as getPollLatitude; the two getters are interchangeable.
     */
    public Double getLatitude() {
        return this.pollLatitude;
    }

    public Double getLongitude() {
        return this.pollLongitude;
    }

    public void setLatitude(Double pollLatitude) {
        this.pollLatitude = pollLatitude;
    }

    public void setLongitude(Double pollLongitude) {
        this.pollLongitude = pollLongitude;
    }

    /**
     * Writes the same field as setPollLocation, so whichever of the two runs last determines the
     * stored location.
     */
    public void setLocation(FenroliaLocation location) {
        this.pollLocation = location;
    }

    public FenroliaLocation getLocation() {
        return this.pollLocation;
    }

    public FenroliaLocation getPollLocation() {
        return pollLocation;
    }

    public void setPollLocation(FenroliaLocation pollLocation) {
        this.pollLocation = pollLocation;
    }

    public Long getPollUpdatedAt() {
        return pollUpdatedAt;
    }

    public void setPollUpdatedAt(Long pollUpdatedAt) {
        this.pollUpdatedAt = pollUpdatedAt;
    }

    /**
     * May return null, so unboxing the result directly into a boolean can throw.
     */
    public Boolean getPollEnabled() {
        return pollEnabled;
    }

    public void setPollEnabled(Boolean pollEnabled) {
        this.pollEnabled = pollEnabled;
    }

    public Double getPollLatitude() {
        return pollLatitude;
    }

    public void setPollLatitude(Double pollLatitude) {
        this.pollLatitude = pollLatitude;
    }

    public Double getPollLongitude() {
        return pollLongitude;
    }

    public enum PollType {
        ServiceProviderPoll,
        CategoryHeadingPoll,
        ServiceProviderAndCategoryHeadingPoll;
    }

    /**
     * Unboxes the end time, so it throws NullPointerException when no end time was set; the
     * comparison is strict, so a poll whose end time equals the current millisecond is not yet
     * expired.
     */
    public boolean isExpired() {
        return pollEndTimeInMillis < System.currentTimeMillis();
    }

    public void setPollLongitude(Double pollLongitude) {
        this.pollLongitude = pollLongitude;
    }

    /**
     * Always returns null, so callers must handle a null name.
     */
    public String getScopeFieldName() {
        return null;
    }
}

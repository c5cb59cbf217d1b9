/*
 * Single poll answer that carries an id, display text, a result object, a vote total, a percentage
 * and an optional yes flag. Four constructors cover the combinations of id and yes flag, and none
 * of them sets the vote total or the percentage, which only the setters fill in. The percentage is
 * stored as a Double but read back as a truncated int.
 */
package com.fenrolia.me.communication.network.items.server.polls;

public class PollAnswer {
    /**
     * Stored with its fraction; only the getter drops it, so toString shows the exact value.
     */
    private Double pollAnswerPercentage;
    private Long pollAnswerTotalVote;
    private Integer pollAnswerId;
    private String pollAnswerText;
    private PollAnswerResult pollAnswerResult;
    private Boolean pollAnswerYesAnswer;

    /**
     * Leaves every field null, for code that fills the answer in through the setters.
     */
    public PollAnswer() {
    }

    public PollAnswer(String pollAnswerText, PollAnswerResult pollAnswerResult) {
        this.pollAnswerText = pollAnswerText;
        this.pollAnswerResult = pollAnswerResult;
    }

    public PollAnswer(Integer pollAnswerId, String pollAnswerText, PollAnswerResult pollAnswerResult) {
        this.pollAnswerId = pollAnswerId;
        this.pollAnswerText = pollAnswerText;
        this.pollAnswerResult = pollAnswerResult;
    }

    public PollAnswer(String pollAnswerText, PollAnswerResult pollAnswerResult, Boolean pollAnswerYesAnswer) {
        this.pollAnswerText = pollAnswerText;
        this.pollAnswerResult = pollAnswerResult;
        this.pollAnswerYesAnswer = pollAnswerYesAnswer;
    }

    public PollAnswer(Integer pollAnswerId, String pollAnswerText, PollAnswerResult pollAnswerResult, Boolean pollAnswerYesAnswer) {
        this.pollAnswerId = pollAnswerId;
        this.pollAnswerText = pollAnswerText;
        this.pollAnswerResult = pollAnswerResult;
        this.pollAnswerYesAnswer = pollAnswerYesAnswer;
    }

    public Integer getPollAnswerId() {
        return pollAnswerId;
    }

    public void setPollAnswerId(Integer pollAnswerId) {
        this.pollAnswerId = pollAnswerId;
    }

    public String getPollAnswerText() {
        return pollAnswerText;
    }

    public void setPollAnswerText(String pollAnswerText) {
        this.pollAnswerText = pollAnswerText;
    }

    public Long getPollAnswerTotalVote() {
        return pollAnswerTotalVote;
    }

    public void setPollAnswerTotalVote(Long pollAnswerTotalVote) {
        this.pollAnswerTotalVote = pollAnswerTotalVote;
    }

    /**
     * Returns 0 when no percentage was set; otherwise intValue truncates toward zero, so 66.7
     * becomes 66 and 99.99 becomes 99. A value set and then read back therefore loses its
     * fraction.
     */
    public int getPollAnswerPercentage() {
        return pollAnswerPercentage == null ? 0 : pollAnswerPercentage.intValue();
    }

    public void setPollAnswerPercentage(Double pollAnswerPercentage) {
        this.pollAnswerPercentage = pollAnswerPercentage;
    }

    public PollAnswerResult getPollAnswerResult() {
        return pollAnswerResult;
    }

    public void setPollAnswerResult(PollAnswerResult pollAnswerResult) {
        this.pollAnswerResult = pollAnswerResult;
    }

    /**
     * Returns the wrapper, which is null unless a constructor or setYesAnswer supplied a value;
     * using it directly in a condition unboxes it and throws on null.
     */
    public Boolean isYesAnswer() {
        return pollAnswerYesAnswer;
    }

    public void setYesAnswer(Boolean pollAnswerYesAnswer) {
        this.pollAnswerYesAnswer = pollAnswerYesAnswer;
    }

    /**
     * Prints the stored Double percentage rather than the truncated getter value, and leaves out
     * the yes flag.
     */
    @Override
    public String toString() {
        return "PollAnswer{" +
                "pollAnswerId=" + pollAnswerId +
                ", pollAnswerText=" + pollAnswerText +
                ", pollAnswerTotalVote=" + pollAnswerTotalVote +
                ", pollAnswerPercentage=" + pollAnswerPercentage +
                ", pollAnswerResultText=" + pollAnswerResult +
                '}';
    }
}

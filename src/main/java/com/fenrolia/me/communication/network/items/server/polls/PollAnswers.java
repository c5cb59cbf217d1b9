/*
 * Holds the list of a poll's answers together with an overall vote total, and prints both through
 * toString.
 */
package com.fenrolia.me.communication.network.items.server.polls;

import java.util.List;

public class PollAnswers {
    /**
     * Stored on its own: nothing here sums the answers' vote totals into it, so it can disagree
     * with the list.
     */
    private Long pollAnswersListTotalVotes;
    private List<PollAnswer> pollAnswersList;

    public PollAnswers() {
    }

    /**
     * Stores the caller's list by reference, with no copy and no null check.
     */
    public PollAnswers(List<PollAnswer> pollAnswersList) {
        this.pollAnswersList = pollAnswersList;
    }

    public List<PollAnswer> getPollAnswersList() {
        return pollAnswersList;
    }

    public void setPollAnswersList(List<PollAnswer> pollAnswersList) {
        this.pollAnswersList = pollAnswersList;
    }

    public Long getPollAnswersListTotalVotes() {
        return pollAnswersListTotalVotes;
    }

    public void setPollAnswersListTotalVotes(Long pollAnswersListTotalVotes) {
        this.pollAnswersListTotalVotes = pollAnswersListTotalVotes;
    }

    /**
     * Printing the list calls each PollAnswer's toString in turn.
     */
    @Override
    public String toString() {
        return "PollAnswers{" +
                "pollAnswersList=" + pollAnswersList +
                ", pollAnswersListTotalVotes=" + pollAnswersListTotalVotes +
                '}';
    }
}

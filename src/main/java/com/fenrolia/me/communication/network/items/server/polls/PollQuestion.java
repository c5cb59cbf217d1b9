/*
 * Holds the question text of a poll, which may be null, and prints it through toString.
 */
package com.fenrolia.me.communication.network.items.server.polls;

public class PollQuestion {
    private String pollQuestionText;

    public PollQuestion() {
    }

    public PollQuestion(String pollQuestionText) {
        this.pollQuestionText = pollQuestionText;
    }

    public String getPollQuestionText() {
        return pollQuestionText;
    }

    public void setPollQuestionText(String pollQuestionText) {
        this.pollQuestionText = pollQuestionText;
    }

    /**
     * The text is printed as is, so a null question shows as "pollQuestionText=null".
     */
    @Override
    public String toString() {
        return "PollQuestion{" +
                "pollQuestionText=" + pollQuestionText +
                '}';
    }
}

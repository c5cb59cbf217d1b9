/*
 * Wrapper around one nullable result text for a poll answer, with a toString that prints that
 * text.
 */
package com.fenrolia.me.communication.network.items.server.polls;

public class PollAnswerResult {
    private String pollAnswerResultText;

    public PollAnswerResult() {
    }

    public PollAnswerResult(String pollAnswerResultText) {
        this.pollAnswerResultText = pollAnswerResultText;
    }

    public String getPollAnswerResultText() {
        return pollAnswerResultText;
    }

    public void setPollAnswerResultText(String pollAnswerResultText) {
        this.pollAnswerResultText = pollAnswerResultText;
    }

    /**
     * Used when a PollAnswer prints itself, since its toString includes this object.
     */
    @Override
    public String toString() {
        return "PollAnswerResult{" +
                "pollAnswerResultText=" + pollAnswerResultText +
                '}';
    }
}

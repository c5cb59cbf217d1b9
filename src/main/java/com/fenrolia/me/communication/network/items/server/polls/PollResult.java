/*
 * Holds one nullable result text for a poll, with a no-argument constructor for building it empty.
 */
package com.fenrolia.me.communication.network.items.server.polls;

public class PollResult {
    private String pollResultText;

    public PollResult() {
    }

    public PollResult(String pollResultText) {
        this.pollResultText = pollResultText;
    }

    public String getPollResultText() {
        return pollResultText;
    }

    public void setPollResultText(String pollResultText) {
        this.pollResultText = pollResultText;
    }
}

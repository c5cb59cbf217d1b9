/*
 * Carries the status part that every response wrapper in this package holds beside its payload: a
 * result code string, a message and an execution time. Codes are plain strings, so callers compare
 * them by value.
 */
package com.fenrolia.me.communication.network.items;

public class ServerResponseResult {


    /**
     * Null until set; compare it with equals, not ==, since it is a String.
     */
    private String serverResponseResultCode;
    private String serverResponseResultMessage;
    /**
     * Primitive int, so it reads 0 when never set, which cannot be told apart from a real zero.
     */
    private int serverResponseResultExecutionTime;


    public String getServerResponseResultCode() {
        return serverResponseResultCode;
    }

    public void setServerResponseResultCode(String serverResponseResultCode) {
        this.serverResponseResultCode = serverResponseResultCode;
    }

    public String getServerResponseResultMessage() {
        return serverResponseResultMessage;
    }

    public void setServerResponseResultMessage(String serverResponseResultMessage) {
        this.serverResponseResultMessage = serverResponseResultMessage;
    }

    public int getServerResponseResultExecutionTime() {
        return serverResponseResultExecutionTime;
    }

    public void setServerResponseResultExecutionTime(int serverResponseResultExecutionTime) {
        this.serverResponseResultExecutionTime = serverResponseResultExecutionTime;
    }
}

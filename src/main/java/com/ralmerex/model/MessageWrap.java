/*
 * Wraps one final message string; getInstance builds a new wrapper on every call.
 */
package com.ralmerex.model;

public class MessageWrap {

    public final String message;

    public static MessageWrap getInstance(String message) {
        return new MessageWrap(message);
    }

    private MessageWrap(String message) {
        this.message = message;
    }
}

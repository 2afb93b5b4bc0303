/*
 * Formats error dialog text so that the response code appears once, after the message.
 */
package com.telnovan.ConnectUtils;

/**
 * Builds the text of the error dialog from a response code and message.
 */
public class ErrorData {

    /** The message followed by "(code)", unless the message already ends with it. */
    public static String buildErrorMsg(String code, String message) {
        // Code "E1" with message "Failed" gives "Failed(E1)", while "Failed(E1)" stays as it is;
        // the message must not be null.
        if (message.endsWith("(" + code + ")")) {
            return message;
        }
        return message + "(" + code + ")";
    }
}

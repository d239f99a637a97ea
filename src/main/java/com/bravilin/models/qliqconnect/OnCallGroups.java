/*
 * Gson model of a reply listing on-call groups: a Message whose Data is an array of OnCallGroup,
 * along with Command, Subject and an Error giving message and code.
 */
package com.bravilin.models.qliqconnect;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class OnCallGroups implements Serializable {
    private static final long serialVersionUID = 1;
    @SerializedName("Message") public Message message;

    public static class Message implements Serializable {
        private static final long serialVersionUID = 1;
        @SerializedName("Command") public String command;
        @SerializedName("Subject") public String subject;
        /**
         * Each element is parsed as a full OnCallGroup, shifts and overrides included.
         */
        @SerializedName("Data") public ArrayList<OnCallGroup> groups;
        @SerializedName("Error") public Error error;
    }

    public static class Error implements Serializable {
        private static final long serialVersionUID = 1;
        @SerializedName("error_msg") public String message;
        @SerializedName("error_code") public int code;
    }
}

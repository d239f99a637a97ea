/*
 * Gson model of a server reply carrying on-call group updates, laid out like OnCallGroupEnvelop
 * but with Data as an array of groups.
 */
package com.bravilin.models.qliqconnect;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class OnCallGroupUpdatesEnvelop implements Serializable {
    private static final long serialVersionUID = 1;
    @SerializedName("Message") public Message message;

    public static class Message implements Serializable {
        private static final long serialVersionUID = 1;
        @SerializedName("Command") public String command;
        @SerializedName("Subject") public String subject;
        @SerializedName("Data") public ArrayList<OnCallGroup> groups;
        /**
         * The error is read into OnCallGroupEnvelop.Error, not into the Error class nested here.
         */
        @SerializedName("Error") public OnCallGroupEnvelop.Error error;
    }

    public static class Error implements Serializable {
        private static final long serialVersionUID = 1;
        @SerializedName("error_msg") public String message;
        @SerializedName("error_code") public int code;
    }
}

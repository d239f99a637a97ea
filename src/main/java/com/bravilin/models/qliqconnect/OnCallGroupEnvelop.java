/*
 * Gson model of a server reply carrying one on-call group: a Message with Command, Subject, the
 * group as Data, and an Error with message and code.
 */
package com.bravilin.models.qliqconnect;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OnCallGroupEnvelop implements Serializable {
    private static final long serialVersionUID = 1;
    /**
     * All reply content sits under the top-level "Message" key.
     */
    @SerializedName("Message") public Message message;

    public static class Message implements Serializable {
        private static final long serialVersionUID = 1;
        @SerializedName("Command") public String command;
        @SerializedName("Subject") public String subject;
        @SerializedName("Data") public OnCallGroup group;
        @SerializedName("Error") public Error error;
    }

    public static class Error implements Serializable {
        private static final long serialVersionUID = 1;
        @SerializedName("error_msg") public String message;
        @SerializedName("error_code") public int code;
    }
}

package com.bravilin.models.qliqconnect;

import c.b.c.v.c_2;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Update response carrying a list of groups. Its Message uses OnCallGroupEnvelop.Error for the
 * error field.
 */
public class OnCallGroupUpdatesEnvelop implements Serializable {
    private static final long serialVersionUID = 1;
    @c_2("Message") public Message message;

    public static class Message implements Serializable {
        private static final long serialVersionUID = 1;
        @c_2("Command") public String command;
        @c_2("Subject") public String subject;
        @c_2("Data") public ArrayList<OnCallGroup> groups;
        @c_2("Error") public OnCallGroupEnvelop.Error error;
    }

    public static class Error implements Serializable {
        private static final long serialVersionUID = 1;
        @c_2("error_msg") public String message;
        @c_2("error_code") public int code;
    }
}

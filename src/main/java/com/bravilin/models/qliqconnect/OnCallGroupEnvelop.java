package com.bravilin.models.qliqconnect;

import c.b.c.v.c_2;

import java.io.Serializable;

/**
 * Response wrapping one group under "Message". Error carries the server's message and code.
 */
public class OnCallGroupEnvelop implements Serializable {
    private static final long serialVersionUID = 1;
    @c_2("Message") public Message message;

    public static class Message implements Serializable {
        private static final long serialVersionUID = 1;
        @c_2("Command") public String command;
        @c_2("Subject") public String subject;
        @c_2("Data") public OnCallGroup group;
        @c_2("Error") public Error error;
    }

    public static class Error implements Serializable {
        private static final long serialVersionUID = 1;
        @c_2("error_msg") public String message;
        @c_2("error_code") public int code;
    }
}

package com.bravilin.json.schema;

/**
 * This class provides the schemas for messages containing information about
 * communication over the video chat process.
 */
public class VideoChatEventSchema {

    public static final String MESSAGE_TYPE_PATTERN = "a2a";
    public static final String MESSAGE_COMMAND_PATTERN = "event";
    public static final String MESSAGE_SUBJECT_PATTERN = "video-chat";
}

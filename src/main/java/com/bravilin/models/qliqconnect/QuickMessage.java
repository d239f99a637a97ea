package com.bravilin.models.qliqconnect;

import java.io.Serializable;

/**
 * A row of the quick_message table. Messages from the server carry a uuid and a category; ones the
 * user adds have no uuid. quickMessageId is 0 until the row is stored.
 */
public class QuickMessage implements Serializable {
    public int quickMessageId;
    public String message;
    public int displayOrder;
    public String uuid;
    public String category;
}

/*
 * Maps each broadcast kind to a stored integer code and back, falling back to NotBroadcastType
 * when the code is null or matches no constant.
 */
package com.bravilin.models.qliqconnect;

public enum BroadcastType {
    NotBroadcastType(0),
    EncryptedBroadcastType(1),
    PlainTextBroadcastType(2),
    ReceivedBroadcastType(3);

    private final Integer value;

    BroadcastType(int value) {
        this.value = value;
    }

    public int toValue() {
        return this.value;
    }

    /**
     * Scans the constants in order, e.g. 2 gives PlainTextBroadcastType while 7 or null gives the
     * default.
     */
    public static BroadcastType fromValue(Integer value) {
        if (value != null) {
            for(BroadcastType t : values()) {
                if (t.value.equals(value)) {
                    return t;
                }
            }
        }
        return getDefault();
    }

    public static BroadcastType getDefault() {
        return NotBroadcastType;
    }
}

package com.bravilin.models.qliqconnect;

/**
 * Maps integer visit-type codes to enum constants that carry display labels, and falls back to
 * None for any unrecognized or null code.
 */
public enum VisitType {
    Scheduled(0, "scheduled"),
    Emergency(1, "emergency"),
    AfterHour(2, "after hours"),
    None(4, "");

    private final Integer value;
    private final String label;

    VisitType(int value, String label) {
        this.value = value;
        this.label = label;
    }

    /**
     * Searches all constants in order; for example 1 yields Emergency, while 3 or null yields
     * None.
     */
    public static VisitType fromValue(Integer value) {
        if (value != null) {
            for (VisitType s : VisitType.values()) {
                if (s.value.equals(value)) {
                    return s;
                }
            }
        }
        return getDefault();
    }

    public static VisitType getDefault() {
        return VisitType.None;
    }

    public String toLabel() {
        return label;
    }

    public long toValue() {
        return  value.longValue();
    }
}

/*
 * Event kinds recorded along a visit path, each with an integer code and a hyphenated label such
 * as "clock-in". fromValue looks a code up among the constants and falls back to clockout for null
 * or unknown codes; for example, 3 gives endvisit and -1 gives clockout.
 */
package com.bravilin.models.qliqconnect;

public enum VisitPathEvent {
    clockout(0, "clock-out"),
    clockin(1, "clock-in"),
    startvisit(2, "start-visit"),
    endvisit(3, "end-visit"),
    periodic(4, "periodic"),
    distressOn(5, "distress-on"),
    distressOff(6, "distress-off");

    private final Integer value;
    private final String label;

    VisitPathEvent(int id, String label) {
        this.value = id;
        this.label = label;
    }

    public static VisitPathEvent fromValue(Integer id) {
        VisitPathEvent t = null;
        if (id != null) {
            for (VisitPathEvent i : VisitPathEvent.values()) {
                if (i.value.equals(id)) {
                    t = i;
                    break;
                }
            }
        }
        if (t == null) {
            t = getDefault();
        }
        return t;
    }

    public static VisitPathEvent getDefault() {
        // This default doubles as the fallback in fromValue, so changing it also changes how
        // unknown codes decode.
        return VisitPathEvent.clockout;
    }

    public String toLabel() {
        return label;
    }

    public int toValue() {
        return this.value;
    }

}

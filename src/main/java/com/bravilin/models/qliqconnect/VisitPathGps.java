/*
 * GPS setting with an integer code and a label per constant. fromValue decodes a code and, unlike
 * VisitPathDistressed, falls back to on for null or unknown codes; for example, 1 gives off and 5
 * gives on. toValue returns the code for storage.
 */
package com.bravilin.models.qliqconnect;

public enum VisitPathGps {
    on(0, "on"),
    off(1, "off"),
    unsupported(2, "unsupported");

    private final Integer value;
    private final String label;

    VisitPathGps(int id, String label) {
        this.value = id;
        this.label = label;
    }

    public static VisitPathGps fromValue(Integer id) {
        VisitPathGps t = null;
        if (id != null) {
            for (VisitPathGps i : VisitPathGps.values()) {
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

    public static VisitPathGps getDefault() {
        return VisitPathGps.on;
    }

    public String toLabel() {
        return label;
    }

    public int toValue() {
        return this.value;
    }

}

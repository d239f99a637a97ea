/*
 * Distress-mode setting with an integer code and a text label per constant. fromValue maps a
 * stored code back to a constant and falls back to off for null or unknown codes; for example, 2
 * gives unsupported and 9 gives off. toValue and toLabel return the code and label fixed in the
 * constructor.
 */
package com.bravilin.models.qliqconnect;

public enum VisitPathDistressed {
    on(0, "on"),
    off(1, "off"),
    unsupported(2, "unsupported");

    private final Integer value;
    private final String label;

    VisitPathDistressed(int id, String label) {
        this.value = id;
        this.label = label;
    }

    public static VisitPathDistressed fromValue(Integer id) {
        VisitPathDistressed t = null;
        if (id != null) {
            for (VisitPathDistressed i : VisitPathDistressed.values()) {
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

    public static VisitPathDistressed getDefault() {
        return VisitPathDistressed.off;
    }

    public String toLabel() {
        return label;
    }

    public int toValue() {
        return this.value;
    }

}

/*
 * Three visit-path states, each with an integer code and a label. fromValue turns a stored code
 * into a state and treats null or unknown codes as ClockedOut; for example, 2 gives StartedVisit
 * and 3 gives ClockedOut.
 */
package com.bravilin.models.qliqconnect;

// state enum for Visit Path
public enum VisitPathState {
    ClockedOut(0, "Clocked-Out"),
    ClockedIn(1, "Clocked-In"),
    StartedVisit(2, "Started-Visit");

    private final Integer value;
    private final String label;

    VisitPathState(int id, String label) {
        this.value = id;
        this.label = label;
    }

    public static VisitPathState fromValue(Integer id) {
        VisitPathState t = null;
        if (id != null) {
            for (VisitPathState i : VisitPathState.values()) {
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

    public static VisitPathState getDefault() {
        return ClockedOut;
    }

    public String toLabel() {
        return label;
    }

    /**
     * Returns the code widened to long, unlike the int toValue of the sibling visit-path enums.
     */
    public long toValue() {
        return this.value.intValue();
    }

}

// Stand-in for com.radaee.pdf.Path of the Radaee PDF SDK: a path in PDF user space, kept as PDF
// path operators for PageContent.FillPath.
package com.radaee.pdf;

import java.util.Locale;

public class Path {

    final StringBuilder ops = new StringBuilder();

    public void MoveTo(float x, float y) {
        ops.append(String.format(Locale.US, "%.3f %.3f m\n", x, y));
    }

    public void LineTo(float x, float y) {
        ops.append(String.format(Locale.US, "%.3f %.3f l\n", x, y));
    }

    public void ClosePath() {
        ops.append("h\n");
    }
}

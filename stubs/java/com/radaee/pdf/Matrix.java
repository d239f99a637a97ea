// Stand-in for com.radaee.pdf.Matrix of the Radaee PDF SDK: a scale-and-move transform in PDF
// user space (x' = sx * x + dx, y' = sy * y + dy), written as a PDF "cm" by PageContent.
package com.radaee.pdf;

public class Matrix {

    final float sx, sy, dx, dy;

    public Matrix(float sx, float sy, float dx, float dy) {
        this.sx = sx;
        this.sy = sy;
        this.dx = dx;
        this.dy = dy;
    }

    public void Destroy() {
    }
}

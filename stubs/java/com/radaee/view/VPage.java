// Stand-in for com.radaee.view.VPage of the Radaee PDF SDK: where one page sits in a PDFLayout.
// Positions are layout pixels (the layout's scroll offset not subtracted); PDF points have their
// origin at the page's bottom left.
package com.radaee.view;

public class VPage {

    final int pageno;
    final float pdfWidth, pdfHeight;
    int x, y, w, h;
    float scale;

    VPage(int pageno, float pdfWidth, float pdfHeight) {
        this.pageno = pageno;
        this.pdfWidth = pdfWidth;
        this.pdfHeight = pdfHeight;
    }

    void place(int x, int y, float scale) {
        this.x = x;
        this.y = y;
        this.scale = scale;
        w = Math.round(pdfWidth * scale);
        h = Math.round(pdfHeight * scale);
    }

    public int GetPageNo() {
        return pageno;
    }

    public int GetX() {
        return x;
    }

    public int GetY() {
        return y;
    }

    public int GetWidth() {
        return w;
    }

    public int GetHeight() {
        return h;
    }

    public float GetScale() {
        return scale;
    }

    public float GetVX(float pdfX) {
        return x + pdfX * scale;
    }

    public float GetVY(float pdfY) {
        return y + (pdfHeight - pdfY) * scale;
    }

    public float GetPDFX(float layoutX) {
        return (layoutX - x) / scale;
    }

    public float GetPDFY(float layoutY) {
        return pdfHeight - (layoutY - y) / scale;
    }
}

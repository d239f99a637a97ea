// Stand-in for com.radaee.view.PDFLayoutVert of the Radaee PDF SDK: pages one under the other,
// the widest page filling the width at the minimum scale.
package com.radaee.view;

import android.content.Context;

public class PDFLayoutVert extends PDFLayout {

    public PDFLayoutVert(Context context) {
        super(context);
    }

    @Override
    protected void vLayout() {
        float maxW = 0;
        for (VPage page : m_pages) {
            maxW = Math.max(maxW, page.pdfWidth);
        }
        m_scale_min = maxW > 0 ? (m_w - 2 * GAP) / maxW : 1;
        float scale = m_scale_min * m_zoom;
        m_tw = Math.max(m_w, Math.round(maxW * scale) + 2 * GAP);
        int y = GAP;
        for (VPage page : m_pages) {
            page.place(0, y, scale);
            page.place((m_tw - page.w) / 2, y, scale);
            y += page.h + GAP;
        }
        m_th = y;
    }
}

// Stand-in for com.radaee.view.PDFLayoutDual of the Radaee PDF SDK: pages two by two in rows,
// left to right (right to left when rtol); a page flagged true in horzs, or the first page when
// cover is set, takes a row of its own. The widest row fills the width at the minimum scale.
package com.radaee.view;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PDFLayoutDual extends PDFLayout {

    private boolean[] m_horzs;
    private boolean m_rtol;
    private boolean m_cover;

    public PDFLayoutDual(Context context) {
        super(context);
    }

    /** verts (flags for portrait screens) is not used: rows follow horzs. */
    public void vSetLayoutPara(boolean[] verts, boolean[] horzs, boolean rtol, boolean cover) {
        m_horzs = horzs;
        m_rtol = rtol;
        m_cover = cover;
    }

    @Override
    protected void vLayout() {
        List<List<Integer>> rows = new ArrayList<>();
        List<Integer> row = null;
        for (int i = 0; i < m_pages.length; i++) {
            boolean single = (m_horzs != null && i < m_horzs.length && m_horzs[i]) || (m_cover && i == 0);
            if (single || row == null || row.size() == 2) {
                row = new ArrayList<>();
                rows.add(row);
            }
            row.add(i);
            if (single) {
                row = null;
            }
        }
        float maxRow = 0;
        for (List<Integer> r : rows) {
            float w = 0;
            for (int i : r) {
                w += m_pages[i].pdfWidth;
            }
            maxRow = Math.max(maxRow, w);
        }
        m_scale_min = maxRow > 0 ? (m_w - 3 * GAP) / maxRow : 1;
        float scale = m_scale_min * m_zoom;
        m_tw = Math.max(m_w, Math.round(maxRow * scale) + 3 * GAP);
        int y = GAP;
        for (List<Integer> r : rows) {
            int rowW = 0, rowH = 0;
            for (int i : r) {
                m_pages[i].place(0, 0, scale);
                rowW += m_pages[i].w;
                rowH = Math.max(rowH, m_pages[i].h);
            }
            int x = (m_tw - rowW - GAP * (r.size() - 1)) / 2;
            for (int k = 0; k < r.size(); k++) {
                VPage page = m_pages[r.get(m_rtol ? r.size() - 1 - k : k)];
                page.place(x, y, scale);
                x += page.w + GAP;
            }
            y += rowH + GAP;
        }
        m_th = y;
    }
}

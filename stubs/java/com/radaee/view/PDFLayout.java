// Stand-in for com.radaee.view.PDFLayout of the Radaee PDF SDK: places a Document's pages at a
// scale (the minimum scale fits the layout's width, times the zoom), scrolls over them, draws the
// visible ones (rendered by Apache PDFBox through the stand-in Document) and reports the page at
// the top to its listener. Subclasses decide how pages go into rows.
package com.radaee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.Scroller;

import com.radaee.pdf.Document;
import com.radaee.pdf.Page;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PDFLayout {

    protected static final int GAP = 8;

    protected Document m_doc;
    protected LayoutListener m_listener;
    protected VPage[] m_pages;
    protected int m_w, m_h;
    /** Size of all rows together, in layout pixels. */
    protected int m_tw, m_th;
    protected float m_scale_min = 1;
    protected float m_zoom = 1;
    private int m_x, m_y;
    private int m_pageno = -1;
    private Bitmap.Config m_bmp_format = Bitmap.Config.ARGB_8888;
    private final Map<Integer, Bitmap> m_cache = new HashMap<>();
    private final Scroller m_scroller;

    public PDFLayout(Context context) {
        m_scroller = new Scroller(context);
    }

    public class PDFPos {
        public int pageno;
        public float x;
        public float y;
    }

    public interface LayoutListener {
        void OnPageChanged(int pageno);

        void OnPageRendered(int pageno);

        void OnCacheRendered(int pageno);

        void OnFound(boolean found);

        void OnPageDisplayed(Canvas canvas, VPage page);

        void OnTimer();
    }

    /** Places every page of m_pages for the current size, setting m_scale_min, m_tw and m_th. */
    protected abstract void vLayout();

    protected float maxPageWidth(List<Integer> pages) {
        float max = 0;
        for (int i : pages) {
            max = Math.max(max, m_pages[i].pdfWidth);
        }
        return max;
    }

    public void vOpen(Document doc, LayoutListener listener) {
        m_doc = doc;
        m_listener = listener;
        m_pages = new VPage[doc.GetPageCount()];
        for (int i = 0; i < m_pages.length; i++) {
            m_pages[i] = new VPage(i, doc.GetPageWidth(i), doc.GetPageHeight(i));
        }
        relayout();
    }

    public void vClose() {
        clearCache();
        m_doc = null;
        m_pages = null;
        m_listener = null;
    }

    private void relayout() {
        clearCache();
        if (m_pages != null && m_w > 0 && m_h > 0) {
            vLayout();
            vSetX(m_x);
            vSetY(m_y);
        }
    }

    private void clearCache() {
        for (Bitmap bitmap : m_cache.values()) {
            bitmap.recycle();
        }
        m_cache.clear();
    }

    public void vResize(int w, int h) {
        m_w = w;
        m_h = h;
        relayout();
    }

    public int vGetWidth() {
        return m_w;
    }

    public int vGetHeight() {
        return m_h;
    }

    public int vGetX() {
        return m_x;
    }

    public int vGetY() {
        return m_y;
    }

    public void vSetX(int x) {
        m_x = Math.max(0, Math.min(x, m_tw - m_w));
    }

    public void vSetY(int y) {
        m_y = Math.max(0, Math.min(y, m_th - m_h));
    }

    public float vGetZoom() {
        return m_zoom;
    }

    public float vGetMinScale() {
        return m_scale_min;
    }

    public float vGetScale() {
        return m_scale_min * m_zoom;
    }

    public void vZoomStart() {
    }

    /** Rendering is done when a page is drawn, so a zoom has nothing left to finish. */
    public boolean vZoomEnd() {
        return true;
    }

    /** Zooms to zoom times the minimum scale, keeping pos under the view point (vx, vy). */
    public void vZoomSet(int vx, int vy, PDFPos pos, float zoom) {
        m_zoom = zoom;
        relayout();
        vSetPos(vx, vy, pos);
    }

    public boolean vRenderFinished() {
        return true;
    }

    public void vSetBmpFormat(Bitmap.Config format) {
        m_bmp_format = format;
        clearCache();
    }

    /** The page under the view point, or the nearest one above or below it. */
    public VPage vGetPage(int vx, int vy) {
        if (m_pages == null || m_pages.length == 0) {
            return null;
        }
        int lx = vx + m_x, ly = vy + m_y;
        VPage best = m_pages[0];
        for (VPage page : m_pages) {
            if (ly >= page.y && lx >= page.x - GAP && lx < page.x + page.w + GAP && ly < page.y + page.h + GAP) {
                return page;
            }
            if (page.y <= ly) {
                best = page;
            }
        }
        return best;
    }

    public VPage vGetPageObj(int pageno) {
        return m_pages == null || pageno < 0 || pageno >= m_pages.length ? null : m_pages[pageno];
    }

    public PDFPos vGetPos(int vx, int vy) {
        VPage page = vGetPage(vx, vy);
        if (page == null) {
            return null;
        }
        PDFPos pos = new PDFPos();
        pos.pageno = page.pageno;
        pos.x = page.GetPDFX(vx + m_x);
        pos.y = page.GetPDFY(vy + m_y);
        return pos;
    }

    public void vSetPos(int vx, int vy, PDFPos pos) {
        VPage page = vGetPageObj(pos.pageno);
        if (page == null) {
            return;
        }
        vSetX(Math.round(page.GetVX(pos.x)) - vx);
        vSetY(Math.round(page.GetVY(pos.y)) - vy);
    }

    public void vGotoPage(int pageno) {
        VPage page = vGetPageObj(pageno);
        if (page == null) {
            return;
        }
        vSetX(page.x - (m_w - page.w) / 2);
        vSetY(page.y - GAP);
        vMoveEnd();
    }

    /** Reports the page at the top of the view when it is another one than before. */
    public void vMoveEnd() {
        VPage page = vGetPage(m_w / 2, 0);
        if (page != null && page.pageno != m_pageno) {
            m_pageno = page.pageno;
            if (m_listener != null) {
                m_listener.OnPageChanged(m_pageno);
            }
        }
    }

    public void vFling(int vx, int vy) {
        m_scroller.fling(m_x, m_y, -vx, -vy, 0, Math.max(0, m_tw - m_w), 0, Math.max(0, m_th - m_h));
    }

    public void vScrollAbort() {
        m_scroller.forceFinished(true);
    }

    public boolean vScrollCompute() {
        if (m_scroller.computeScrollOffset()) {
            vSetX(m_scroller.getCurrX());
            vSetY(m_scroller.getCurrY());
            if (m_scroller.isFinished()) {
                vMoveEnd();
            }
            return true;
        }
        return false;
    }

    /** Drops the page's rendered picture, so the next draw renders its changes. */
    public void vRenderSync(VPage page) {
        Bitmap bitmap = m_cache.remove(page.pageno);
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    public void vDraw(Canvas canvas, boolean zooming) {
        if (m_pages == null || m_doc == null) {
            return;
        }
        for (VPage page : m_pages) {
            if (page.y + page.h < m_y || page.y > m_y + m_h || page.x + page.w < m_x || page.x > m_x + m_w) {
                continue;
            }
            Bitmap bitmap = m_cache.get(page.pageno);
            if (bitmap == null) {
                Page pdfPage = m_doc.GetPage(page.pageno);
                bitmap = pdfPage == null ? null : pdfPage.RenderToBmp(page.scale, m_bmp_format);
                if (bitmap == null) {
                    continue;
                }
                m_cache.put(page.pageno, bitmap);
                if (m_listener != null) {
                    m_listener.OnPageRendered(page.pageno);
                }
            }
            canvas.drawBitmap(bitmap, page.x - m_x, page.y - m_y, null);
            if (m_listener != null) {
                m_listener.OnPageDisplayed(canvas, page);
            }
        }
    }
}

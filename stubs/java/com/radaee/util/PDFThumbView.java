// Stand-in for com.radaee.util.PDFThumbView of the Radaee PDF SDK: a strip of page thumbnails
// (rendered by Apache PDFBox through the stand-in Document) that scrolls sideways, marks the
// current page and reports a tapped page to its listener. With rtol the pages run right to left.
package com.radaee.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.pdf.Page;
import com.radaee.view.PDFViewThumb;

import java.util.HashMap;
import java.util.Map;

public class PDFThumbView extends View {

    private static final int GAP = 8;

    private Document m_doc;
    private PDFViewThumb.PDFThumbListener m_listener;
    private boolean m_rtol;
    private int m_current = -1;
    private int m_offset;
    private final Map<Integer, Bitmap> m_thumbs = new HashMap<>();
    private final Paint m_mark = new Paint();
    private final GestureDetector m_gestures;

    public PDFThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_mark.setStyle(Paint.Style.STROKE);
        m_mark.setStrokeWidth(4);
        m_mark.setColor(Color.BLUE);
        m_gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                m_offset = Math.max(0, Math.min(m_offset + (int) dx, Math.max(0, totalWidth() - getWidth())));
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int pageno = pageAt((int) e.getX() + m_offset);
                if (pageno >= 0 && m_listener != null) {
                    thumbGotoPage(pageno);
                    m_listener.OnPageClicked(pageno);
                }
                return true;
            }
        });
    }

    public void thumbOpen(Document doc, PDFViewThumb.PDFThumbListener listener, boolean rtol) {
        m_doc = doc;
        m_rtol = rtol;
        m_listener = listener;
        m_thumbs.clear();
        m_offset = 0;
        invalidate();
    }

    /** Marks the page and scrolls the strip to show it (before thumbOpen, only marks it). */
    public void thumbGotoPage(int pageno) {
        m_current = pageno;
        if (m_doc == null) {
            return;
        }
        int left = left(pageno);
        int width = thumbWidth(pageno);
        if (left < m_offset || left + width > m_offset + getWidth()) {
            m_offset = Math.max(0, Math.min(left - (getWidth() - width) / 2, Math.max(0, totalWidth() - getWidth())));
        }
        invalidate();
    }

    /** The page shown in slot k of the strip. */
    private int page(int k) {
        return m_rtol ? m_doc.GetPageCount() - 1 - k : k;
    }

    private int thumbHeight() {
        return Math.max(1, getHeight() - 2 * GAP);
    }

    private int thumbWidth(int pageno) {
        return Math.round(m_doc.GetPageWidth(pageno) * thumbHeight() / m_doc.GetPageHeight(pageno));
    }

    private int left(int pageno) {
        int x = GAP;
        for (int k = 0; k < m_doc.GetPageCount() && page(k) != pageno; k++) {
            x += thumbWidth(page(k)) + GAP;
        }
        return x;
    }

    private int totalWidth() {
        int x = GAP;
        for (int i = 0; m_doc != null && i < m_doc.GetPageCount(); i++) {
            x += thumbWidth(i) + GAP;
        }
        return x;
    }

    private int pageAt(int x) {
        if (m_doc == null) {
            return -1;
        }
        for (int k = 0, left = GAP; k < m_doc.GetPageCount(); k++) {
            int width = thumbWidth(page(k));
            if (x >= left && x < left + width) {
                return page(k);
            }
            left += width + GAP;
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return m_doc != null && m_gestures.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (m_doc == null || getHeight() <= 2 * GAP) {
            return;
        }
        for (int k = 0, left = GAP; k < m_doc.GetPageCount(); k++) {
            int i = page(k);
            int width = thumbWidth(i);
            if (left + width >= m_offset && left <= m_offset + getWidth()) {
                Bitmap thumb = m_thumbs.get(i);
                if (thumb == null) {
                    Page page = m_doc.GetPage(i);
                    thumb = page.RenderToBmp(thumbHeight() / m_doc.GetPageHeight(i), Bitmap.Config.RGB_565);
                    m_thumbs.put(i, thumb);
                }
                if (thumb != null) {
                    canvas.drawBitmap(thumb, left - m_offset, GAP, null);
                }
                if (i == m_current) {
                    canvas.drawRect(left - m_offset, GAP, left - m_offset + width, GAP + thumbHeight(), m_mark);
                }
            }
            left += width + GAP;
        }
    }
}

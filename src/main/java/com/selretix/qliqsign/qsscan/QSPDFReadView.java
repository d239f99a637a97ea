/*
 * Displays a PDF document inside an Android view and leaves the drawing, scrolling and zooming to
 * a layout object chosen by view mode. PDFOpen stores the document and builds a layout through
 * PDFSetView. The layout then calls back through the listener methods, mostly to ask for redraws
 * when pages finish rendering. Positions that arrive before the view has a size are parked in
 * m_goto_pos, then applied once onSizeChanged or PDFSetView can resize the layout. One finger
 * scrolls from a recorded scroll origin and two fingers pinch-zoom around their midpoint, while
 * OnTimer and computeScroll keep redrawing until zoom, fling or rendering settles.
 */
package com.selretix.qliqsign.qsscan;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.view.PDFLayout;
import com.radaee.view.PDFLayoutDual;
import com.radaee.view.PDFLayoutVert;
import com.radaee.view.VPage;

public class QSPDFReadView extends View implements PDFLayout.LayoutListener {
    /**
     * Static, so all instances share this paint; only the debug memory readout uses it.
     */
    private static Paint m_info_paint = new Paint();
    /**
     * ALPHA_8 means no pending format: a format chosen before a layout exists waits here until
     * PDFSetView applies it, after which this goes back to ALPHA_8.
     */
    private Bitmap.Config m_bmp_format = Bitmap.Config.ALPHA_8;
    private PDFLayout m_layout;
    /**
     * 1 while a two-finger pinch is in progress, 0 otherwise.
     */
    private int m_status = 0;
    /**
     * True from the end of a pinch until OnTimer sees the layout report that the zoom is finished.
     */
    private boolean m_zooming = false;
    private int m_pageno = 0;

    /**
     * A position requested while the layout had no width or height; it is applied and cleared at
     * the next resize.
     */
    private PDFLayout.PDFPos m_goto_pos = null;
    private boolean m_rtol = false;

    private boolean m_hold = false;
    /**
     * Finger point where the current drag started; during a pinch it holds the midpoint of the two
     * fingers instead.
     */
    private float m_hold_x, m_hold_y;
    /**
     * Layout scroll offsets captured at ACTION_DOWN, the origin that every drag step is measured
     * from.
     */
    private int m_hold_docx, m_hold_docy;

    private PDFLayout.PDFPos m_zoom_pos;
    /**
     * Finger distance and layout zoom at the start of the pinch, the base of the zoom ratio.
     */
    private float m_zoom_dis0, m_zoom_scale;

    private Document m_doc = null;

    public QSPDFReadView(Context context) {
        super(context);
    }

    public QSPDFReadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QSPDFReadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reads back what BundleSavePos wrote under the same three keys; does nothing if no layout is
     * open yet.
     */
    public void BundleRestorePos(Bundle bundle) {
        if (m_layout != null) {
            PDFLayout.PDFPos pos = m_layout.new PDFPos();
            pos.pageno = bundle.getInt("view_page");
            pos.x = bundle.getFloat("view_x");
            pos.y = bundle.getFloat("view_y");

            // A layout with zero width or height cannot place a position, so the position is kept
            // for onSizeChanged to apply.
            if (m_layout.vGetHeight() <= 0 || m_layout.vGetWidth() <= 0) {
                m_goto_pos = pos;
            } else {
                m_layout.vSetPos(0, 0, pos);
                invalidate();
            }
        }
    }

    public void BundleSavePos(Bundle bundle) {
        if (m_layout != null) {
            // Records the document position under the view's top-left corner.
            PDFLayout.PDFPos pos = m_layout.vGetPos(0, 0);
            bundle.putInt("view_page", pos.pageno);
            bundle.putFloat("view_x", pos.x);
            bundle.putFloat("view_y", pos.y);
        }
    }

    @Override
    public void OnFound(boolean found) {
        if (found) {
            invalidate();
        } else {
            Toast.makeText(getContext(), "no more found", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void OnPageChanged(int pageno) {
        m_pageno = pageno;
    }

    @Override
    public void OnPageDisplayed(Canvas canvas, VPage page) {
    }

    @Override
    public void OnPageRendered(int pageno) {
        // Redraws so that newly rendered page bitmaps appear.
        invalidate();
    }

    @Override
    public void OnCacheRendered(int pageno) {
    }

    @Override
    public void OnTimer() {
        if (m_layout != null) {
            // vZoomEnd is only asked after a pinch has ended; until it returns true the flag stays
            // set and the check repeats on the next tick.
            if (m_zooming && m_layout.vZoomEnd()) {
                m_zooming = false;
                invalidate();
            } else if (!m_layout.vRenderFinished()) {
                //pages are still being rendered
                invalidate();
            }
        }

    }

    /**
     * Clears only the layout state; m_doc is kept, so PDFSetView can reopen the same document with
     * a new layout.
     */
    public void PDFClose() {
        if (m_layout != null) {
            m_layout.vClose();
            m_layout = null;
            m_status = 0;
            m_zooming = false;
            m_pageno = -1;
        }
    }

    public final Document PDFGetDoc() {
        return m_doc;
    }

    public void PDFGotoPage(int page_no) {
        if (m_layout == null) {
            return;
        }
        // Same deferral as BundleRestorePos: without a size, the page is stored as a pending
        // position with x 0 and y one unit past that page's height.
        if (m_layout.vGetHeight() <= 0 || m_layout.vGetWidth() <= 0) {
            m_goto_pos = m_layout.new PDFPos();
            m_goto_pos.pageno = page_no;
            m_goto_pos.x = 0;
            m_goto_pos.y = m_doc.GetPageHeight(page_no) + 1;
        } else {
            m_layout.vGotoPage(page_no);
            invalidate();
        }
    }

    /**
     * Must run before PDFSetView or PDFGotoPage, since both read m_doc.
     */
    public void PDFOpen(Document doc) {
        m_doc = doc;
        PDFSetView(Global.def_view);
    }

    /**
     * An open layout takes the format at once; otherwise it is stored for PDFSetView. Passing
     * ALPHA_8 is ignored because that value marks nothing pending.
     */
    public void PDFSetBmpFormat(Bitmap.Config format) {
        if (format == Bitmap.Config.ALPHA_8) return;
        if (m_layout != null) {
            m_layout.vSetBmpFormat(format);
            m_bmp_format = Bitmap.Config.ALPHA_8;
            invalidate();
        } else if (m_bmp_format != format) {
            m_bmp_format = format;
        }
    }

    public void PDFSetView(int view_mode) {
        // The position is read before PDFClose nulls m_layout, so switching modes can resume at
        // the same spot.
        PDFLayout.PDFPos pos = null;
        if (m_layout != null) {
            pos = m_layout.vGetPos(0, 0);
        }
        PDFClose();

        switch (view_mode) {
            // Mode 3 gets a dual layout with one flag per page, all false; modes 4 and 6 pass null
            // instead; every other mode gets a vertical layout.
            case 3:
                PDFLayoutDual layout_c = new PDFLayoutDual(getContext());
                int page_count = m_doc.GetPageCount();
                boolean[] pl = new boolean[page_count];
                for (int i = 0; i < page_count; i++) pl[i] = false;
                layout_c.vSetLayoutPara(null, pl, m_rtol, false);
                m_layout = layout_c;
                break;
            case 4:
            case 6:
                m_layout = new PDFLayoutDual(getContext());
                ((PDFLayoutDual) m_layout).vSetLayoutPara(null, null, m_rtol, false);
                break;
            default:
                m_layout = new PDFLayoutVert(getContext());
                break;
        }
        m_layout.vOpen(m_doc, this);
        if (m_bmp_format != Bitmap.Config.ALPHA_8) {
            m_layout.vSetBmpFormat(m_bmp_format);
            m_bmp_format = Bitmap.Config.ALPHA_8;
        }

        // Before the first layout pass the view has no size, and onSizeChanged does the resize
        // later. A pending goto position takes precedence over the saved one.
        if (getWidth() > 0 && getHeight() > 0) {
            m_layout.vResize(getWidth(), getHeight());
            if (m_goto_pos != null) {
                m_layout.vSetPos(0, 0, m_goto_pos);
                m_goto_pos = null;
                invalidate();
            } else if (pos != null) {
                m_layout.vSetPos(0, 0, pos);
                m_layout.vMoveEnd();
            }
        }

        invalidate();
    }

    @Override
    public void computeScroll() {
        // Keeps redrawing each frame while the layout's scroll animation still has movement left.
        if (m_layout != null && m_layout.vScrollCompute()) invalidate();
    }

    @Override
    protected void finalize() throws Throwable {
        PDFClose();
        super.finalize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (m_layout != null)
            m_layout.vDraw(canvas, true);
        // availMem is in bytes, and dividing by 1048576 gives mebibytes, so 3221225472 bytes shows
        // as 3072 M.
        if (Global.debug_mode) {
            ActivityManager actManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            actManager.getMemoryInfo(memInfo);

            m_info_paint.setARGB(255, 255, 0, 0);
            m_info_paint.setTextSize(30);
            canvas.drawText("AvialMem:" + (memInfo.availMem / 1048576L) + " M", 20, 150, m_info_paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Resizing here requires an open layout and a non-zero size.
        if (m_layout != null && w > 0 && h > 0) {
            m_layout.vResize(w, h);
            // Applies a position that BundleRestorePos or PDFGotoPage parked while the view had no
            // size.
            if (m_goto_pos != null) {
                m_layout.vSetPos(0, 0, m_goto_pos);
                m_goto_pos = null;
                invalidate();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x0, y0, x1, y1, dx, dy;
        if (m_layout == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                m_hold_x = ev.getX();
                m_hold_y = ev.getY();
                m_hold_docx = m_layout.vGetX();
                m_hold_docy = m_layout.vGetY();
                // Stops any running fling so it does not move the page under the new finger.
                m_layout.vScrollAbort();
                invalidate();
                m_hold = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (m_status == 1 && ev.getPointerCount() >= 2) {
                    // A pinch zooms by the fingers' distance over the starting one, keeping the
                    // anchor's page point under the anchor.
                    dx = ev.getX(0) - ev.getX(1);
                    dy = ev.getY(0) - ev.getY(1);
                    // For example, fingers that start 200 px apart at zoom 1.0 and are now 300 px
                    // apart give 1.0 × 300 / 200 = 1.5.
                    m_layout.vZoomSet((int) m_hold_x, (int) m_hold_y, m_zoom_pos, m_zoom_scale * Global.sqrtf(dx * dx + dy * dy) / m_zoom_dis0);
                    invalidate();
                } else if (m_hold) {
                    // Offset is the starting offset plus how far the finger moved back: with
                    // m_hold_docx 100 and m_hold_x 500, a finger now at 450 gives vSetX(150), so
                    // dragging left moves further into the page.
                    m_layout.vSetX((int) (m_hold_docx + m_hold_x - ev.getX()));
                    m_layout.vSetY((int) (m_hold_docy + m_hold_y - ev.getY()));
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // The final offset is applied first, then vMoveEnd tells the layout that the drag
                // is over.
                if (m_hold) {
                    m_layout.vSetX((int) (m_hold_docx + m_hold_x - ev.getX()));
                    m_layout.vSetY((int) (m_hold_docy + m_hold_y - ev.getY()));
                    invalidate();
                    m_layout.vMoveEnd();
                    m_hold = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture ends the same way as a lift.
                if (m_hold) {
                    m_layout.vSetX((int) (m_hold_docx + m_hold_x - ev.getX()));
                    m_layout.vSetY((int) (m_hold_docy + m_hold_y - ev.getY()));
                    invalidate();
                    m_layout.vMoveEnd();
                    m_hold = false;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The two fingers' midpoint becomes the zoom anchor, and the page position under
                // it is kept so vZoomSet can hold that point in place.
                if (ev.getPointerCount() >= 2) {
                    m_status = 1;
                    x0 = ev.getX(0);
                    y0 = ev.getY(0);
                    x1 = ev.getX(1);
                    y1 = ev.getY(1);
                    m_hold_x = (x0 + x1) / 2;
                    m_hold_y = (y0 + y1) / 2;
                    m_zoom_pos = m_layout.vGetPos((int) m_hold_x, (int) m_hold_y);
                    dx = ev.getX(0) - ev.getX(1);
                    dy = ev.getY(0) - ev.getY(1);
                    m_zoom_dis0 = (float) Global.sqrtf(dx * dx + dy * dy);
                    m_zoom_scale = m_layout.vGetZoom();
                    m_status = 1;
                    m_layout.vZoomStart();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (m_status == 1) {
                    // The pinch ends here: OnTimer finishes the zoom, and no drag follows.
                    m_status = 0;
                    m_zooming = true;
                    m_hold = false;
                    invalidate();
                }
                break;
        }
        return true;
    }
}

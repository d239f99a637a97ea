// Stand-in for com.radaee.reader.PDFLayoutView of the Radaee PDF SDK (a vendor library no registry
// serves), as the qliqsign screens use it: shows a Document through a PDFLayout, scrolls it, and
// adds, selects, moves, resizes, recolours and removes the signing annotations (stamps for
// signature, initial, check, circle and placeholders; free text for text and date; ink for
// drawing), all written into the PDF by Apache PDFBox through the stand-in Page. Taps go to the
// listener; positions given in and out are this view's content coordinates (touch plus scroll).
package com.radaee.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;
import com.radaee.view.PDFLayout;
import com.radaee.view.PDFLayoutVert;
import com.radaee.view.VPage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PDFLayoutView extends View {

    private static final float SIGN_WIDTH = 150, INITIAL_WIDTH = 60, CHECK_WIDTH = 24, CIRCLE_WIDTH = 30, FONT_SIZE = 14;

    protected PDFLayout m_layout;
    private Document m_doc;
    private PDFLayoutListener m_listener;
    private Bitmap.Config m_bmp_format;
    private String m_user;
    private boolean m_readonly;
    private boolean m_handler_dragging;
    private boolean m_ink;
    private final List<Float> m_ink_points = new ArrayList<>();
    private final Path m_ink_path = new Path();
    private Page.Annotation m_annot;
    private VPage m_annot_page;
    private float m_sign_w = SIGN_WIDTH, m_initial_w = INITIAL_WIDTH, m_check_w = CHECK_WIDTH, m_circle_w = CIRCLE_WIDTH;
    private float m_text_size = FONT_SIZE, m_date_size = FONT_SIZE;
    private final Paint m_paint = new Paint();
    private final GestureDetector m_gestures;

    public PDFLayoutView(Context context) {
        this(context, null);
    }

    public PDFLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_paint.setStyle(Paint.Style.STROKE);
        m_gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                m_layout.vScrollAbort();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                m_layout.vSetX(m_layout.vGetX() + (int) dx);
                m_layout.vSetY(m_layout.vGetY() + (int) dy);
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                m_layout.vFling((int) vx, (int) vy);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX() + getScrollX(), e.getY() + getScrollY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return m_listener != null && m_listener.OnPDFDoubleTapped(m_layout, e.getX() + getScrollX(), e.getY() + getScrollY());
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (m_listener != null) {
                    m_listener.OnPDFLongPressed(m_layout, e.getX() + getScrollX(), e.getY() + getScrollY());
                }
            }
        });
    }

    /**
     * This stub never calls OnPDFSelectEnd, the OnPDFOpen callbacks, OnPDFZoomStart or
     * OnPDFZoomEnd. The SDK view calls the zoom pair around a pinch, OnPDFSelectEnd after a text
     * selection, and the open callbacks when a link or media annotation is tapped.
     */
    public interface PDFLayoutListener {
        void OnPDFPageModified(int pageno);

        void OnPDFPageChanged(int pageno);

        void OnPDFAnnotTapped(VPage vpage, Page.Annotation annot, float x, float y);

        void OnPDFBlankTapped(float x, float y);

        void OnPDFSelectEnd(String text);

        void OnPDFOpenURI(String uri);

        void OnPDFOpenJS(String js);

        void OnPDFOpenMovie(String path);

        void OnPDFOpenSound(int[] paras, String path);

        void OnPDFOpenAttachment(String path);

        void OnPDFOpen3D(String path);

        void OnPDFZoomStart();

        void OnPDFZoomEnd();

        boolean OnPDFDoubleTapped(PDFLayout layout, float x, float y);

        void OnPDFLongPressed(PDFLayout layout, float x, float y);

        void OnAnnotEditBox(String text, int value_type, float x, float y);

        void onPDFPageRendered(int pageno);

        void onPDFCacheRendered(int pageno);

        void onPDFSearchFinished(boolean found);

        void onPDFPageDisplayed(Canvas canvas, VPage vpage);

        void updateDragHandlerPosition(float x, float y);
    }

    public void setUserIdentifier(String user) {
        m_user = user;
    }

    /** A read-only view only scrolls: taps neither select nor add annotations. */
    public void setReadOnly(boolean readonly) {
        m_readonly = readonly;
    }

    /** While the drag handle is held, touches on the view are ignored. */
    public void setIsHandlerDragging(boolean dragging) {
        m_handler_dragging = dragging;
    }

    public void PDFSetBmpFormat(Bitmap.Config format) {
        m_bmp_format = format;
        if (m_layout != null) {
            m_layout.vSetBmpFormat(format);
            invalidate();
        }
    }

    public void PDFOpen(Document doc, final PDFLayoutListener listener) {
        PDFClose();
        m_doc = doc;
        m_listener = listener;
        m_layout = new PDFLayoutVert(getContext());
        if (m_bmp_format != null) {
            m_layout.vSetBmpFormat(m_bmp_format);
        }
        m_layout.vOpen(doc, new PDFLayout.LayoutListener() {
            @Override
            public void OnPageChanged(int pageno) {
                if (listener != null) {
                    listener.OnPDFPageChanged(pageno);
                }
            }

            @Override
            public void OnPageRendered(int pageno) {
                if (listener != null) {
                    listener.onPDFPageRendered(pageno);
                }
            }

            @Override
            public void OnCacheRendered(int pageno) {
                if (listener != null) {
                    listener.onPDFCacheRendered(pageno);
                }
            }

            @Override
            public void OnFound(boolean found) {
                if (listener != null) {
                    listener.onPDFSearchFinished(found);
                }
            }

            @Override
            public void OnPageDisplayed(Canvas canvas, VPage page) {
                if (listener != null) {
                    listener.onPDFPageDisplayed(canvas, page);
                }
            }

            @Override
            public void OnTimer() {
            }
        });
        if (getWidth() > 0 && getHeight() > 0) {
            m_layout.vResize(getWidth(), getHeight());
            m_layout.vMoveEnd();
        }
        invalidate();
    }

    public void PDFClose() {
        if (m_layout != null) {
            m_layout.vClose();
            m_layout = null;
        }
        m_doc = null;
        m_annot = null;
        m_annot_page = null;
    }

    public Document PDFGetDoc() {
        return m_doc;
    }

    public void PDFGotoPage(int pageno) {
        if (m_layout != null) {
            m_layout.vGotoPage(pageno);
            invalidate();
        }
    }

    public void BundleSavePos(Bundle bundle) {
        if (m_layout != null) {
            PDFLayout.PDFPos pos = m_layout.vGetPos(0, 0);
            if (pos != null) {
                bundle.putInt("view_page", pos.pageno);
                bundle.putFloat("view_x", pos.x);
                bundle.putFloat("view_y", pos.y);
            }
        }
    }

    public void BundleRestorePos(Bundle bundle) {
        if (m_layout != null && bundle.containsKey("view_page")) {
            PDFLayout.PDFPos pos = m_layout.new PDFPos();
            pos.pageno = bundle.getInt("view_page");
            pos.x = bundle.getFloat("view_x");
            pos.y = bundle.getFloat("view_y");
            m_layout.vSetPos(0, 0, pos);
            invalidate();
        }
    }

    /** Pixels per PDF point at the current zoom. */
    public float getScale() {
        return m_layout == null ? 1 : m_layout.vGetScale();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (m_layout != null && w > 0 && h > 0) {
            m_layout.vResize(w, h);
            m_layout.vMoveEnd();
        }
    }

    @Override
    public void computeScroll() {
        if (m_layout != null && m_layout.vScrollCompute()) {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (m_layout == null) {
            return;
        }
        m_layout.vDraw(canvas, false);
        if (m_annot != null && m_annot_page != null) {
            float[] r = m_annot.GetRect();
            m_paint.setColor(0xFF3080FF);
            m_paint.setStrokeWidth(2);
            canvas.drawRect(viewX(m_annot_page, r[0]), viewY(m_annot_page, r[3]), viewX(m_annot_page, r[2]), viewY(m_annot_page, r[1]), m_paint);
        }
        if (m_ink && !m_ink_path.isEmpty()) {
            m_paint.setColor(Global.inkColor);
            m_paint.setStrokeWidth(Global.inkWidth * getScale());
            canvas.drawPath(m_ink_path, m_paint);
        }
    }

    private float viewX(VPage page, float pdfX) {
        return page.GetVX(pdfX) - m_layout.vGetX();
    }

    private float viewY(VPage page, float pdfY) {
        return page.GetVY(pdfY) - m_layout.vGetY();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (m_layout == null) {
            return false;
        }
        if (m_handler_dragging) {
            return true;
        }
        if (m_ink && !m_readonly) {
            float x = event.getX() + getScrollX(), y = event.getY() + getScrollY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    m_ink_points.clear();
                    m_ink_path.reset();
                    m_ink_path.moveTo(x, y);
                    m_ink_points.add(x);
                    m_ink_points.add(y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    m_ink_path.lineTo(x, y);
                    m_ink_points.add(x);
                    m_ink_points.add(y);
                    break;
                case MotionEvent.ACTION_UP:
                    m_ink_points.add(x);
                    m_ink_points.add(y);
                    addInk();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    m_ink_points.clear();
                    m_ink_path.reset();
                    break;
            }
            invalidate();
            return true;
        }
        // Only one-finger gestures reach the detector here: scroll, fling, taps and long press. A
        // two-finger pinch does not zoom in this stub, unlike the SDK view, which zooms on a
        // pinch.
        boolean handled = m_gestures.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            m_layout.vMoveEnd();
        }
        return handled;
    }

    /** The stroke just drawn becomes an ink annotation ("draw") on the page it started on. */
    private void addInk() {
        VPage vpage = m_layout.vGetPage(Math.round(m_ink_points.get(0)), Math.round(m_ink_points.get(1)));
        if (vpage != null && m_ink_points.size() >= 4) {
            float[] points = new float[m_ink_points.size()];
            for (int i = 0; i < points.length; i += 2) {
                points[i] = vpage.GetPDFX(m_ink_points.get(i) + m_layout.vGetX());
                points[i + 1] = vpage.GetPDFY(m_ink_points.get(i + 1) + m_layout.vGetY());
            }
            Page page = m_doc.GetPage(vpage.GetPageNo());
            if (page.AddAnnotInk(points, Global.inkColor, Global.inkWidth * getScale())) {
                Page.Annotation annot = page.GetAnnot(page.GetAnnotCount() - 1);
                annot.SetPopupSubject("draw");
                label(annot);
                modified(vpage);
            }
        }
        m_ink_points.clear();
        m_ink_path.reset();
    }

    private void onTap(float x, float y) {
        if (m_readonly || m_listener == null) {
            return;
        }
        VPage vpage = m_layout.vGetPage(Math.round(x), Math.round(y));
        Page.Annotation hit = null;
        if (vpage != null) {
            float px = vpage.GetPDFX(x + m_layout.vGetX());
            float py = vpage.GetPDFY(y + m_layout.vGetY());
            Page page = m_doc.GetPage(vpage.GetPageNo());
            for (int i = page.GetAnnotCount() - 1; i >= 0 && hit == null; i--) {
                Page.Annotation annot = page.GetAnnot(i);
                float[] r = annot.GetRect();
                if (px >= r[0] && px <= r[2] && py >= r[1] && py <= r[3]) {
                    hit = annot;
                }
            }
        }
        if (hit == null) {
            PDFEndAnnot();
            m_listener.OnPDFBlankTapped(x, y);
            return;
        }
        select(hit, vpage);
        if (hit.IsEditText()) {
            m_listener.OnAnnotEditBox(hit.GetEditText(), hit.GetEditTextColor(), x, y);
        } else {
            m_listener.OnPDFAnnotTapped(vpage, hit, x, y);
        }
    }

    private void select(Page.Annotation annot, VPage vpage) {
        m_annot = annot;
        m_annot_page = vpage;
        invalidate();
    }

    private void label(Page.Annotation annot) {
        if (m_user != null) {
            annot.SetPopupLabel(m_user);
        }
    }

    private void modified(VPage vpage) {
        m_layout.vRenderSync(vpage);
        invalidate();
        if (m_listener != null) {
            m_listener.OnPDFPageModified(vpage.GetPageNo());
        }
    }

    /** Adds a stamp of width w points showing bitmap, centred on (x, y), and selects it. */
    private Page.Annotation addStamp(float x, float y, Bitmap bitmap, float w, String subject, String text) {
        if (m_layout == null || m_readonly) {
            return null;
        }
        VPage vpage = m_layout.vGetPage(Math.round(x), Math.round(y));
        if (vpage == null) {
            return null;
        }
        float px = vpage.GetPDFX(x + m_layout.vGetX());
        float py = vpage.GetPDFY(y + m_layout.vGetY());
        float h = w * bitmap.getHeight() / bitmap.getWidth();
        Page page = m_doc.GetPage(vpage.GetPageNo());
        if (!page.AddAnnotBitmap(m_doc.NewImage(bitmap, true), new float[]{px - w / 2, py - h / 2, px + w / 2, py + h / 2})) {
            return null;
        }
        Page.Annotation annot = page.GetAnnot(page.GetAnnotCount() - 1);
        annot.SetPopupSubject(subject);
        if (text != null) {
            annot.SetPopupText(text);
        }
        label(annot);
        select(annot, vpage);
        modified(vpage);
        return annot;
    }

    public void addAnnotSignature(float x, float y, Bitmap bitmap) {
        addStamp(x, y, bitmap, m_sign_w, "signature", null);
    }

    public void addAnnotInitial(float x, float y, Bitmap bitmap) {
        addStamp(x, y, bitmap, m_initial_w, "initial", null);
    }

    /** The check's colour is kept in its popup text, as a decimal int. */
    public void addAnnotCheck(float x, float y, Bitmap bitmap) {
        addStamp(x, y, bitmap, m_check_w, "check", String.valueOf(Global.checkColor));
    }

    public void addAnnotCircle(float x, float y, Bitmap bitmap) {
        addStamp(x, y, bitmap, m_circle_w, "circle", String.valueOf(Global.circleColor));
    }

    /**
     * A placeholder for the user key: type 1 text, 2 date, 3 initial, 4 signature, 5 check. The
     * key is kept in its popup text.
     */
    public void addPlaceholderAnnot(float x, float y, String key, Bitmap bitmap, int type) {
        String[] subjects = {"edit_placeholder", "date_placeholder", "initial_placeholder", "sign_placeholder", "check_placeholder"};
        if (type >= 1 && type <= subjects.length) {
            addStamp(x, y, bitmap, bitmap.getWidth(), subjects[type - 1], key);
        }
    }

    private boolean isPlaceholderOf(Page.Annotation annot, String key) {
        String subject = annot.GetPopupSubject();
        return subject != null && subject.endsWith("_placeholder") && key != null && key.equals(annot.GetPopupText());
    }

    public int getPlaceholderCount(String key) {
        int count = 0;
        for (int p = 0; m_doc != null && p < m_doc.GetPageCount(); p++) {
            Page page = m_doc.GetPage(p);
            for (int i = 0; i < page.GetAnnotCount(); i++) {
                if (isPlaceholderOf(page.GetAnnot(i), key)) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Scrolls to the index-th placeholder of the key (in page order) and selects it. */
    public void selectPlaceholder(String key, int index) {
        for (int p = 0; m_doc != null && p < m_doc.GetPageCount(); p++) {
            Page page = m_doc.GetPage(p);
            for (int i = 0; i < page.GetAnnotCount(); i++) {
                Page.Annotation annot = page.GetAnnot(i);
                if (isPlaceholderOf(annot, key) && index-- == 0) {
                    float[] r = annot.GetRect();
                    PDFLayout.PDFPos pos = m_layout.new PDFPos();
                    pos.pageno = p;
                    pos.x = r[0];
                    pos.y = r[3];
                    m_layout.vSetPos(getWidth() / 4, getHeight() / 4, pos);
                    m_layout.vMoveEnd();
                    select(annot, m_layout.vGetPageObj(p));
                    return;
                }
            }
        }
    }

    /** A text box (type 1) or a date box (type 2, today's date) at (x, y), opened for editing. */
    private void addEditBox(float x, float y, String text, float size, int color, String subject) {
        if (m_layout == null || m_readonly) {
            return;
        }
        VPage vpage = m_layout.vGetPage(Math.round(x), Math.round(y));
        if (vpage == null) {
            return;
        }
        float px = vpage.GetPDFX(x + m_layout.vGetX());
        float py = vpage.GetPDFY(y + m_layout.vGetY());
        Page page = m_doc.GetPage(vpage.GetPageNo());
        if (!page.AddAnnotEditbox(new float[]{px, py - size * 1.5f, px + boxWidth(text, size), py}, size, color)) {
            return;
        }
        Page.Annotation annot = page.GetAnnot(page.GetAnnotCount() - 1);
        annot.SetPopupSubject(subject);
        annot.SetEditText(text, size, color);
        label(annot);
        select(annot, vpage);
        modified(vpage);
        m_listener.OnAnnotEditBox(text, color, x, y);
    }

    private static float boxWidth(String text, float size) {
        return Math.max(4 * size, (text.length() + 1) * size * 0.6f);
    }

    public void addAnnotEditText(float x, float y) {
        addEditBox(x, y, "", m_text_size, Global.textColor, "text");
    }

    public void addAnnotDateText(float x, float y) {
        addEditBox(x, y, new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date()), m_date_size, Global.dateColor, "date");
    }

    /** Sets the selected box's text (type 1 text, 2 date); done ends the editing. */
    public void setEditBoxText(String text, int type, boolean done) {
        if (m_annot != null && m_annot.IsEditText()) {
            float[] r = m_annot.GetRect();
            float size = m_annot.GetEditTextSize();
            m_annot.SetEditText(text, size, m_annot.GetEditTextColor());
            m_annot.SetRect(r[0], r[1], r[0] + boxWidth(text, size), r[3]);
            modified(m_annot_page);
            if (done) {
                PDFEndAnnot();
            }
        }
    }

    public void setEditBoxTextColor(int type) {
        if (m_annot != null && m_annot.IsEditText()) {
            m_annot.SetEditText(m_annot.GetEditText(), m_annot.GetEditTextSize(), type == 2 ? Global.dateColor : Global.textColor);
            modified(m_annot_page);
        }
    }

    private void resizeEditText(float delta) {
        if (m_annot != null && m_annot.IsEditText()) {
            float size = Math.max(4, m_annot.GetEditTextSize() + delta);
            float[] r = m_annot.GetRect();
            String text = m_annot.GetEditText();
            m_annot.SetEditText(text, size, m_annot.GetEditTextColor());
            m_annot.SetRect(r[0], r[3] - size * 1.5f, r[0] + boxWidth(text, size), r[3]);
            modified(m_annot_page);
        }
    }

    public void sizeUpAnnotEditText(int type) {
        resizeEditText(1);
    }

    public void sizeDownAnnotEditText(int type) {
        resizeEditText(-1);
    }

    /** Scales the selected annotation about its centre so its width becomes w points. */
    private void setWidth(float w) {
        if (m_annot == null) {
            return;
        }
        float[] r = m_annot.GetRect();
        float f = w / (r[2] - r[0]);
        float cx = (r[0] + r[2]) / 2, cy = (r[1] + r[3]) / 2;
        float hw = (r[2] - r[0]) * f / 2, hh = (r[3] - r[1]) * f / 2;
        m_annot.SetRect(cx - hw, cy - hh, cx + hw, cy + hh);
        modified(m_annot_page);
    }

    private float width() {
        float[] r = m_annot.GetRect();
        return r[2] - r[0];
    }

    public void sizeUpAnnotCheck(int max, float step) {
        if (m_annot != null) {
            m_check_w = Math.min(max, width() + step);
            setWidth(m_check_w);
        }
    }

    public void sizeDownAnnotCheck(int min, float step) {
        if (m_annot != null) {
            m_check_w = Math.max(min, width() - step);
            setWidth(m_check_w);
        }
    }

    public void sizeUpAnnotCircle(int max, float step) {
        if (m_annot != null) {
            m_circle_w = Math.min(max, width() + step);
            setWidth(m_circle_w);
        }
    }

    public void sizeDownAnnotCircle(int min, float step) {
        if (m_annot != null) {
            m_circle_w = Math.max(min, width() - step);
            setWidth(m_circle_w);
        }
    }

    /** Type 1 is an initial, 2 a signature: 10 % larger. */
    public void sizeUpAnnotSignature(int type) {
        if (m_annot != null) {
            float w = width() * 1.1f;
            if (type == 1) m_initial_w = w; else m_sign_w = w;
            setWidth(w);
        }
    }

    public void sizeDownAnnotSignature(int type) {
        if (m_annot != null) {
            float w = width() / 1.1f;
            if (type == 1) m_initial_w = w; else m_sign_w = w;
            setWidth(w);
        }
    }

    public void sizeUpAnnotDraw() {
        if (m_annot != null && m_annot.IsInk()) {
            setWidth(width() * 1.1f);
        }
    }

    public void sizeDownAnnotDraw() {
        if (m_annot != null && m_annot.IsInk()) {
            setWidth(width() / 1.1f);
        }
    }

    public void initSignWidthHeight() {
        m_sign_w = SIGN_WIDTH;
    }

    public void initInitialWidthHeight() {
        m_initial_w = INITIAL_WIDTH;
    }

    public void initCheckWdith() {
        m_check_w = CHECK_WIDTH;
    }

    public void initCircleWdith() {
        m_circle_w = CIRCLE_WIDTH;
    }

    public void initTextFontSize() {
        m_text_size = FONT_SIZE;
    }

    public void initDateFontSize() {
        m_date_size = FONT_SIZE;
    }

    /** Shows the image on the selected check, which keeps Global.checkColor as its colour. */
    public void setCheckImage(Bitmap bitmap) {
        if (m_annot != null && "check".equals(m_annot.GetPopupSubject())) {
            m_annot.SetBitmap(bitmap);
            m_annot.SetPopupText(String.valueOf(Global.checkColor));
            modified(m_annot_page);
        }
    }

    public void setCircleImage(Bitmap bitmap) {
        if (m_annot != null && "circle".equals(m_annot.GetPopupSubject())) {
            m_annot.SetBitmap(bitmap);
            m_annot.SetPopupText(String.valueOf(Global.circleColor));
            modified(m_annot_page);
        }
    }

    public void setDrawColor() {
        if (m_annot != null && m_annot.IsInk()) {
            m_annot.SetStrokeColor(Global.inkColor);
            modified(m_annot_page);
        }
    }

    public void setDrawThickness() {
        if (m_annot != null && m_annot.IsInk()) {
            m_annot.SetStrokeWidth(Global.inkWidth * getScale());
            modified(m_annot_page);
        }
    }

    /** 0 starts drawing ink strokes; any other code stops it, dropping a stroke not yet ended. */
    public void PDFSetInk(int code) {
        m_ink = code == 0;
        m_ink_points.clear();
        m_ink_path.reset();
        invalidate();
    }

    /** Ends the editing of the selected annotation, which stays as it is. */
    public void PDFEndAnnot() {
        m_annot = null;
        m_annot_page = null;
        invalidate();
    }

    public void PDFRemoveAnnot() {
        if (m_annot != null) {
            VPage vpage = m_annot_page;
            m_annot.RemoveFromPage();
            m_annot = null;
            m_annot_page = null;
            modified(vpage);
        }
    }

    /** Moves the selected annotation by (dx, dy) view pixels while its handle is dragged. */
    public void movingEditAnnot(float dx, float dy) {
        if (m_annot != null) {
            float[] r = m_annot.GetRect();
            float s = getScale();
            m_annot.SetRect(r[0] + dx / s, r[1] - dy / s, r[2] + dx / s, r[3] - dy / s);
            modified(m_annot_page);
        }
    }

    /** The handle was let go at (x, y) after a last move of (dx, dy). */
    public void movedEditAnnot(float dx, float dy, int x, int y) {
        movingEditAnnot(dx, dy);
    }
}

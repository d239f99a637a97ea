/*
 * Shows a PDF read-only on a Radaee PDFLayoutView. pdfOpen opens the Document on the calling
 * thread and runs GetPagesMaxSize on a background thread. It then attaches the document in
 * onPostExecute on the UI thread and hides the progress dialog. The listener it attaches shows an
 * "n of m" page label, which is hidden and faded after page changes stop. pdfClose detaches the
 * view and then closes the document. The fit methods read PDFGetDoc and the layout, so they need
 * an opened document and a measured view.
 */
package com.bravilin.widget;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.bravilin.utils.Log;
import com.bravilin.utils.UIUtils;
import com.radaee.pdf.Document;
import com.radaee.pdf.Page;
import com.radaee.reader.PDFLayoutView;
import com.radaee.view.PDFLayout;
import com.radaee.view.VPage;

import java.util.Locale;

public class QliqPdfView extends PDFLayoutView {

    /**
     * Created on the constructing thread's looper; the page-change listener shares it, so each
     * page change cancels the hide that the previous one scheduled.
     */
    private Handler mAnimationHandler = new Handler();

    public QliqPdfView(Context context) {
        super(context);
    }

    public QliqPdfView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The Document reference is taken before PDFClose and closed afterwards; the null check skips
     * closing when none is attached.
     */
    public void pdfClose() {
        Document doc = PDFGetDoc();
        PDFClose();
        if (doc != null) {
            doc.Close();
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void pdfOpen(String fileName, final TextView pdfCurrentPage, final ProgressDialog dialog) {

        // Fixed viewer settings: the user identifier string "null", read-only mode and 16-bit
        // RGB_565 page bitmaps without alpha.
        setUserIdentifier("null");
        setReadOnly(true);
        PDFSetBmpFormat(Bitmap.Config.RGB_565);
        final Document pdfDoc = new Document();
        // Opened synchronously on the caller's thread with a null password.
        pdfDoc.Open(fileName, null);

        new AsyncTask<Void,Void,Boolean>(){
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // The call's result is discarded; any Throwable is printed and true is still
                    // returned, so onPostExecute always goes on to PDFOpen.
                    pdfDoc.GetPagesMaxSize();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return true;
            }
            protected void onPostExecute(Boolean result) {
                // Runs on the UI thread; the progress dialog is hidden on both the success path
                // and the exception path.
                try {
                    PDFOpen(pdfDoc, new PDFLayoutView.PDFLayoutListener() {
                        @Override
                        public void OnPDFLongPressed(PDFLayout v, float x, float y) {

                        }

                        @Override
                        public void updateDragHandlerPosition(float left, float right) {

                        }

                        @Override
                        public void OnPDFBlankTapped(float x, float y) {

                        }

                        @Override
                        public void OnPDFPageModified(int pageno) {

                        }

                        @Override
                        public void OnPDFPageChanged(int pageno) {
                            Log.i("", "OnPDFPageChanged, page = " + pageno);
                            // With no label view, page changes are only logged.
                            if (pdfCurrentPage == null)
                                return;

                            // Cancels any fade still running and restores full opacity, so a label
                            // that was mid-fade shows fully again.
                            pdfCurrentPage.clearAnimation();
                            pdfCurrentPage.setAlpha(1f);
                            pdfCurrentPage.setVisibility(VISIBLE);
                            // pageno is zero-based, so page 0 of a 10-page document reads "1 of
                            // 10"; Locale.US keeps the digits ASCII.
                            pdfCurrentPage.setText(String.format(Locale.US, "%d of %d", pageno + 1, pdfDoc.GetPageCount()));
                            // Clearing all pending callbacks means quick page turns keep the label
                            // visible until 2000 ms after the last change, when it is hidden and a
                            // 2000 ms fade is started.
                            mAnimationHandler.removeCallbacksAndMessages(null);
                            mAnimationHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pdfCurrentPage.setVisibility(INVISIBLE);
                                    Animation animation = new AlphaAnimation(1f, 0f);
                                    animation.setDuration(2000);
                                    pdfCurrentPage.startAnimation(animation);
                                }
                            }, 2000);
                        }

                        @Override
                        public void onPDFPageRendered(int pageno) {

                        }

                        @Override
                        public void OnPDFOpenURI(String uri) {

                        }

                        @Override
                        public void onPDFPageDisplayed(Canvas canvas, VPage page) {

                        }

                        @Override
                        public void onPDFCacheRendered(int pageno) {

                        }

                        @Override
                        public void onPDFSearchFinished(boolean started) {

                        }

                        @Override
                        public void OnPDFZoomStart() {

                        }

                        @Override
                        public boolean OnPDFDoubleTapped(PDFLayout v, float x, float y) {
                            return false;
                        }

                        @Override
                        public void OnPDFZoomEnd() {

                        }

                        @Override
                        public void OnPDFOpenJS(String js) {

                        }

                        @Override
                        public void OnPDFOpenSound(int[] paras, String file) {

                        }

                        @Override
                        public void OnPDFOpenMovie(String path) {

                        }

                        @Override
                        public void OnPDFOpen3D(String path) {

                        }

                        @Override
                        public void OnPDFOpenAttachment(String path) {

                        }

                        @Override
                        public void OnAnnotEditBox(String text, int flags, float left, float top) {
                        }

                        @Override
                        public void OnPDFSelectEnd(String text) {
                        }

                        @Override
                        public void OnPDFAnnotTapped(VPage vpage, Page.Annotation annot, float x, float y) {
                        }
                    });
                    UIUtils.hideProgress(dialog);
                } catch (Throwable e) {
                    e.printStackTrace();
                    UIUtils.hideProgress(dialog);
                }
            }
        }.execute(new Void[]{null, null, null});
    }

    /**
     * Scales so the page height fills the view and centers it horizontally; a 600x800 page in a
     * 1080x1600 view gives scale 2, a scaled width of 1200 and an x offset of (1080-1200)/2 = -60.
     */
    public void setFitToHeight(int pageno) {
        Document doc = PDFGetDoc();
        float w = doc.GetPageWidth(pageno);
        float h = doc.GetPageHeight(pageno);
        // Zero, negative or NaN page sizes return early, before the division by h.
        if (!(h > 0 && w > 0)) return;
        int vw = getWidth();
        int vh = getHeight();
        float scale = vh / h;
        PDFLayout.PDFPos pos = m_layout.vGetPos(0, 0);
        // The absolute scale is divided by the layout's minimum scale, so vZoomSet receives it
        // relative to that minimum, anchored at the position under view point (0, 0).
        float scale0 = scale / m_layout.vGetMinScale();
        m_layout.vZoomSet( (vw - (int) (w * scale) ) / 2, 0, pos, scale0);
        invalidate();
    }

    /**
     * Scales so the page width fills the view and centers it vertically; a 600x800 page in a
     * 1200x1000 view gives scale 2, a scaled height of 1600 and a y offset of (1000-1600)/2 =
     * -300.
     */
    public void setFitToWidth(int pageno) {
        float w = PDFGetDoc().GetPageWidth(pageno);
        float h = PDFGetDoc().GetPageHeight(pageno);
        if (!(h > 0 && w > 0)) return;
        int vh = getHeight();
        float scale = getWidth() / w;
        PDFLayout.PDFPos pos = m_layout.vGetPos(0, 0);
        float scale0 = scale / m_layout.vGetMinScale();
        m_layout.vZoomSet( 0, (vh - (int) (h * scale) ) / 2, pos, scale0);
        invalidate();
    }

}

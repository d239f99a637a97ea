/*
 * Holds the host app's callbacks in one shared instance, and appends audit entries to PDF files
 * through the Radaee PDF library. The host app registers listeners with the setters. The library's
 * screens then call the forwarding methods (saveBlock, addPageFromGalleryBlock,
 * fillSignAuthorizationBlock), which hand the work to those listeners. Results come back through
 * returnArchivePath and returnSelectedImageUri, which pass them to the matching response listener.
 * The init overloads start the PDF library. qliqsignAddAuditLog then opens a PDF, draws one
 * history row (icon, date, time, tag) at the end of the document and saves it in place.
 */
package com.selretix.qliqsign;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.selretix.qliqsign.qsscan.MyPDFFontDel;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;
import com.radaee.pdf.PageContent;
import com.radaee.pdf.Path;
import com.radaee.pdf.ResFont;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class QliqSign {

    /**
     * Keys for Intent extras; the sender and the receiver of an Intent must use these exact
     * strings.
     */
    public static final String EXTRA_ME = "me";
    public static final String EXTRA_OTHERS = "others";
    public static final String EXTRA_CONTACTS = "contacts";
    public static final String EXTRA_FILLSIGNTYPE = "fillSignType";
    public static final String EXTRA_PDF_PATH = "pdfFileName";
    public static final String EXTRA_IS_EXISTING_PDF = "isExistingPDF";

    public static final int SIGN_ME_ONLY = 0;
    public static final int SIGN_ME_AND_OTHERS = 1;
    public static final int SIGN_OTHERS_ONLY = 2;

    /**
     * Each listener stays null until its setter is called, and later calls to the setter replace
     * it.
     */
    private AuthorizationRequestListener mAuthorizationRequestListener;
    private ArchivePathRequestListener mArchivePathRequestListener;
    private ArchivePathResponseListener mArchivePathResponseListener;
    private AddPageGalleryRequestListener mAddPageGalleryRequestListener;
    private AddPageGalleryResponseListener mAddPageGalleryResponseListener;
    private FillSignTypeRequestListener mFillSignTypeRequestListener;
    /**
     * The single shared instance handed out by getInstance.
     */
    private static QliqSign mInstance;

    public Bitmap tempSignature;

    /**
     * Font-deletion handler given to each Document that qliqsignAddAuditLog opens, through
     * SetFontDel.
     */
    private MyPDFFontDel		m_font_del = new MyPDFFontDel();

    /**
     * Creates the instance on the first call and returns the same object after that. Listeners
     * live on this object, so the code that registers them and the code that triggers them must
     * both go through getInstance.
     */
    public static  QliqSign getInstance() {
        if (mInstance == null)
            mInstance = new QliqSign();
        return mInstance;
    }

    /**
     * Does nothing if no gallery request listener is set. The picked image is expected back
     * through returnSelectedImageUri.
     */
    public void addPageFromGalleryBlock(Context parentActivity) {
        if (mAddPageGalleryRequestListener != null)
            mAddPageGalleryRequestListener.addPageFromGallery(parentActivity);
    }

    /**
     * Unlike the other forwarding methods, this one has no null check, so an authorization
     * listener must be registered before it is called.
     */
    public boolean fillSignAuthorizationBlock(Context parentActivity) {
        return mAuthorizationRequestListener.fillSignAuthorization(parentActivity);
    }

    public FillSignTypeRequestListener getFillSignTypeRequestListener() {
        return mFillSignTypeRequestListener;
    }

    /**
     * The listeners come in request/response pairs: a request listener lets the host do the work,
     * and the host reports the result through the matching return method.
     */
    public interface ArchivePathRequestListener {
        void archiveDocument(Context parentActivity, String pdfFilePath, boolean isExisting);
    }

    public interface ArchivePathResponseListener {
        void selectedArchivePath(String path);
    }

    public interface AuthorizationRequestListener {
        boolean fillSignAuthorization(Context parentActivity);
    }

    public interface AddPageGalleryRequestListener {
        void addPageFromGallery(Context parentActivity);
    }

    public interface AddPageGalleryResponseListener {
        void selectedImageUri(Uri imageUri);
    }

    public interface FillSignTypeRequestListener {
        Intent getContactsChooserIntent(Context parentActivity, int fillSignType);
    }

    public void setFillSignTypeRequestListener(FillSignTypeRequestListener listener) {
        mFillSignTypeRequestListener = listener;
    }

    public void setArchivePathRequestListener(ArchivePathRequestListener listener) {
        mArchivePathRequestListener = listener;
    }

    public void setArchivePathResponseListener(ArchivePathResponseListener listener) {
        mArchivePathResponseListener = listener;
    }

    public void setAuthorizationRequestListener (AuthorizationRequestListener listener) {
        mAuthorizationRequestListener = listener;
    }

    public void setAddPageGalleryRequestListener (AddPageGalleryRequestListener listener) {
        mAddPageGalleryRequestListener = listener;
    }

    public void setAddPageGalleryResponseListener (AddPageGalleryResponseListener listener) {
        mAddPageGalleryResponseListener = listener;
    }

    /**
     * Silently skipped when no archive request listener is registered. The chosen path arrives
     * later through returnArchivePath.
     */
    public void saveBlock(Context parentActivity, String pdfFilePath, boolean isExisting) {
        if (mArchivePathRequestListener != null)
            mArchivePathRequestListener.archiveDocument(parentActivity, pdfFilePath, isExisting);
    }

    /**
     * Called by the host once a path is chosen; the path is dropped if no response listener is
     * set.
     */
    public void returnArchivePath(String archivePath) {
        if (mArchivePathResponseListener != null)
            mArchivePathResponseListener.selectedArchivePath(archivePath);
    }

    public void returnSelectedImageUri(Uri imageUri) {
        if (mAddPageGalleryResponseListener != null)
            mAddPageGalleryResponseListener.selectedImageUri(imageUri);
    }

    /**
     * Returns whatever Global.Init reports. debug_mode is set to false afterwards, whatever Init
     * returned.
     */
    public boolean init(Context appContext) {
        boolean is_key_ok = Global.Init(appContext);
        Global.debug_mode = false;
        return is_key_ok;
    }

    /**
     * The cast needs appContext to be a ContextWrapper (as Activity and Application are); any
     * other Context throws ClassCastException.
     */
    public boolean init(Context appContext, int dev, String key, String user_id, String user_name) {
        boolean is_key_ok = Global.Init((ContextWrapper)appContext, dev, key, user_id, user_name);
        Global.debug_mode = false;
        return is_key_ok;
    }

    /**
     * Appends one entry to the "Document History" section at the end of the PDF and saves the file
     * in place. Returns 1 on success. Returns 0 for null arguments, a doc_type outside 0..2, or a
     * file that won't open or save.
     */
    public int qliqsignAddAuditLog(Context context, String file_name, int doc_type, Date proc_time, String tag) {

        // Null inputs are rejected before anything is opened, so the file is left untouched.
        if (file_name == null || proc_time == null || tag == null)
            return 0;

        // Layout values in page units, measured from the bottom-left: the icon sits between x 40
        // and 82, text starts at x 112, and the first row is 70 below the top edge.
        float y;
        float x_extra = 20;
        float y_extra = 70;
        float x_image = 40;
        float x_image_right = 82;
        float x_text = 112;
        float y_text, y_date;
        Bitmap image = null;
        // doc_type picks the icon below; checking it before the file is opened means a bad value
        // leaves the file unchanged.
        if (doc_type < 0 ||  doc_type > 2)
            return 0;

        int i, n;

        Document doc = new Document();
        // Opened with an empty password; any nonzero result counts as failure.
        if (doc.Open(file_name, "") != 0)
            return 0;

        doc.SetCache(String.format("%s/temp%08x.dat", Global.tmp_path, 0));
        doc.SetFontDel(m_font_del);

        // Only the last page is searched for earlier entries, so history on earlier pages does not
        // change where the row goes.
        n = doc.GetPageCount();
        Page page_org = doc.GetPage(n-1);
        page_org.ObjsStart();
        int count = page_org.GetAnnotCount();
        // Rows are recognised by the popup subject "docHistoryObj", which is set on each icon
        // annotation below.
        int historyCount = 0;
        boolean hasHistory = false;
        for(i=0; i<count; i++ ) {
            String annotName = page_org.GetAnnot(i).GetPopupSubject();
            if ("docHistoryObj".equals(annotName)) {
                historyCount++;
                hasHistory = true;
            }
        }
        float pageW = doc.GetPageWidth(n - 1);
        float pageH = doc.GetPageHeight(n - 1);

        // each history entry takes 92 points; a new page is started when the next one would not fit
        y = pageH - y_extra;
        // Example with pageH 792: y starts at 722. With 6 earlier rows, y_next = 722 - 552 = 170,
        // and 170 - 92 = 78 is at least 30, so the row goes on this page. With 7 rows, y_next = 78
        // and 78 - 92 is below 30, so a new page is added.
        boolean needAddPage = true;
        if (hasHistory) {
            float y_next = y - historyCount * 92f;
            if (y_next - 42 - 50 >= 30) {
                y = y_next;
                needAddPage = false;
            }
        }

        // font2 is used for the date line, and font1 for the title, the time and the tag.
        Document.DocFont font1 = doc.NewFontCID("Helvetica", 0);
        Document.DocFont font2 = doc.NewFontCID("Helvetica", 1);

        // The new page is inserted at index n, after the last page, with the same size. The old
        // page is closed first. The bar and title are drawn only when the last page had no history
        // rows; a page that continues the history starts its rows at pageH - 70 with no header.
        if (needAddPage) {
            page_org.Close();
            page_org = doc.NewPage(n, pageW, pageH);
            page_org.ObjsStart();
            if (historyCount == 0) {
                Document.DocForm my_form;
                my_form = doc.NewForm();
                PageContent my_content1 = new PageContent();
                my_content1.Create();

                Path path;
                path = new Path();

                // A filled rectangle 1.5 units tall that spans the page width minus 20 units on
                // each side.
                float pointx_0 = 0;
                float pointx_1 = pageW - 2*x_extra;
                float pointy_0 = 0;
                float pointy_1 = 1.5f;

                path.MoveTo(pointx_0, pointy_0);
                path.LineTo(pointx_1, pointy_0);
                path.LineTo(pointx_1, pointy_1);
                path.LineTo(pointx_0, pointy_1);
                path.ClosePath();

                my_content1.SetFillColor(0xffaaaaaa);
                my_content1.FillPath(path, false);

                my_form.SetContent(my_content1, 0, 0, pageW - 2*x_extra, 1.5f);

                PageContent my_content;
                my_content = new PageContent();
                my_content.Create();
                my_content.GSSave();
                // Places the bar form 20 units from the left and 30 below the top edge.
                my_content.GSSetMatrix(new Matrix(1, 1, x_extra, pageH - 30));

                my_content.DrawForm(page_org.AddResForm(my_form));
                my_content.GSRestore();
                page_org.AddContent(my_content, true);
                my_content.Destroy();
                my_content1.Destroy();

                PageContent my_content_history;
                my_content_history = new PageContent();
                my_content_history.Create();
                my_content_history.GSSave();
                // The title sits at pageH - 70, the same y that the first row is offset from
                // below.
                my_content_history.GSSetMatrix(new Matrix(1, 1, x_extra, y));

                ResFont rfont1 = page_org.AddResFont(font1);
                my_content_history.TextBegin();
                my_content_history.TextSetFont(rfont1, 24);
                my_content_history.SetFillColor(0xffaaaaaa);//text color
                my_content_history.TextSetCharSpace((float) 0);//char space between the letters
                my_content_history.TextSetWordSpace((float) 0.3);
                my_content_history.TextSetLeading(20);
                my_content_history.TextSetRenderMode(0);
                my_content_history.DrawText("Document History");//text content, without extra settings, the text will be drawn left-to-right with horizontal flow

                my_content_history.TextEnd();
                my_content_history.GSRestore();

                page_org.AddContent(my_content_history, true);
                my_content_history.Destroy();
            }
        }

        // Each row starts 50 below y. Its icon box is 42 tall, from y - 42 to y. With y = 170, the
        // icon spans 128 to 170.
        y = y - 50;
        float[] bbox;

        bbox = new float[4];
        bbox[0] = x_image;
        y_text = bbox[1] = y - 42;
        bbox[2] = x_image_right;
        bbox[3] = y;
        // 0 selects the sent icon, 1 the sign icon and 2 the filled icon. The range check above
        // guarantees one case matches.
        switch(doc_type) {
            case 1: {
                image = BitmapFactory.decodeResource(context.getResources(), R.drawable.sign_log_icon);
                break;
            }
            case 2: {
                image = BitmapFactory.decodeResource(context.getResources(), R.drawable.filled_log_icon);
                break;
            }
            case 0: {
                image = BitmapFactory.decodeResource(context.getResources(), R.drawable.sent_log_icon);
                break;
            }
        }

        page_org.AddAnnotBitmap(doc.NewImage(image, true), bbox);

        // The annotation just added is the last one on the page, so it is read back by index n - 1
        // to be tagged and locked.
        n = page_org.GetAnnotCount();
        Page.Annotation annot = page_org.GetAnnot(n-1);
        annot.SetPopupSubject("docHistoryObj");
        annot.SetLocked(true);

        // The date line and the time line below are both formatted in UTC; the time carries a
        // zone suffix.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String text = dateFormat.format(proc_time);
        // The date is drawn 16 below the top of the row, and the time at the bottom of the icon
        // box (y_text = y - 42).
        y_date = y - 16;
        PageContent my_content2;
        my_content2 = new PageContent();
        my_content2.Create();
        my_content2.GSSave();
        my_content2.GSSetMatrix(new Matrix(1, 1, x_text, y_date));

        ResFont rfont2 = page_org.AddResFont(font2);
        my_content2.TextBegin();
        my_content2.TextSetFont(rfont2, 16);
        my_content2.SetFillColor(0xFF000000);//text color
        my_content2.TextSetCharSpace((float) 0);//char space between the letters
        my_content2.TextSetWordSpace((float) 0.3);
        my_content2.TextSetLeading(20);
        my_content2.TextSetRenderMode(0);
        my_content2.DrawText(text);//text content, without extra settings, the text will be drawn left-to-right with horizontal flow

        my_content2.TextEnd();
        my_content2.GSRestore();

        page_org.AddContent(my_content2, true);
        my_content2.Destroy();

        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss z");
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        text = timeFormat.format(proc_time);

        PageContent my_content3 = new PageContent();
        my_content3.Create();
        my_content3.GSSave();
        my_content3.GSSetMatrix(new Matrix(1, 1, x_text, y_text));

        ResFont rfont3 = page_org.AddResFont(font1);
        my_content3.TextBegin();
        my_content3.TextSetFont(rfont3, 16);
        my_content3.SetFillColor(0xFF000000);//text color
        my_content3.TextSetCharSpace((float) 0);//char space between the letters
        my_content3.TextSetWordSpace((float) 0.3);
        my_content3.TextSetLeading(20);
        my_content3.TextSetRenderMode(0);
        my_content3.DrawText(text);//text content, without extra settings, the text will be drawn left-to-right with horizontal flow

        my_content3.TextEnd();
        my_content3.GSRestore();

        page_org.AddContent(my_content3, true);
        my_content3.Destroy();

//Action
        PageContent my_content4 = new PageContent();
        my_content4.Create();
        my_content4.GSSave();
        // The tag is drawn 200 units right of the date, on the same line.
        my_content4.GSSetMatrix(new Matrix(1, 1, x_text + 200, y_date));

        ResFont rfont4 = page_org.AddResFont(font1);
        my_content4.TextBegin();
        my_content4.TextSetFont(rfont4, 16);
        my_content4.SetFillColor(0xFF000000);//text color
        my_content4.TextSetCharSpace((float) 0);//char space between the letters
        my_content4.TextSetWordSpace((float) 0.3);
        my_content4.TextSetLeading(20);
        my_content4.TextSetRenderMode(0);
        my_content4.DrawText(tag);//text content, without extra settings, the text will be drawn left-to-right with horizontal flow

        my_content4.TextEnd();
        my_content4.GSRestore();

        page_org.AddContent(my_content4, true);
        my_content4.Destroy();

//Close page
        page_org.Close();

        // Any save failure gives 0. The document is closed either way.
        boolean saved = doc.Save();
        doc.Close();
        return saved ? 1 : 0;
    }
}

// Stand-in for com.radaee.pdf.Document of the Radaee PDF SDK (a vendor library no registry
// serves): a PDF file opened, created, edited and saved with Apache PDFBox
// (org.apache.pdfbox:pdfbox). Open answers 0, or -1 (password), -3 (damaged) or -10 (cannot read).
package com.radaee.pdf;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

public class Document {

    private static final Map<Integer, Document> SAVED = new HashMap<>();
    private static final AtomicInteger NEXT_SAVED = new AtomicInteger();

    PDDocument pdf;
    private String mPath;
    private PDFRenderer mRenderer;
    private PDFFontDelegate mFontDelegate;

    public int Open(String path, String password) {
        mPath = path;
        try {
            pdf = Loader.loadPDF(Files.readAllBytes(new File(path).toPath()), password == null ? "" : password);
            return 0;
        } catch (InvalidPasswordException e) {
            return -1;
        } catch (NoSuchFileException | FileNotFoundException | SecurityException e) {
            return -10;
        } catch (IOException e) {
            return -3;
        }
    }

    public int Create(String path) {
        mPath = path;
        pdf = new PDDocument();
        return 0;
    }

    /** PDFBox keeps its working data in memory, so no cache file is needed. */
    public void SetCache(String path) {
    }

    /** Kept for the document; PDFBox substitutes fonts that a file does not embed by itself. */
    public void SetFontDel(PDFFontDelegate delegate) {
        mFontDelegate = delegate;
    }

    public int GetPageCount() {
        return pdf == null ? 0 : pdf.getNumberOfPages();
    }

    /** Width in points as the page is shown (its rotation applied). */
    public float GetPageWidth(int pageno) {
        PDPage page = pdf.getPage(pageno);
        return page.getRotation() % 180 == 0 ? page.getCropBox().getWidth() : page.getCropBox().getHeight();
    }

    public float GetPageHeight(int pageno) {
        PDPage page = pdf.getPage(pageno);
        return page.getRotation() % 180 == 0 ? page.getCropBox().getHeight() : page.getCropBox().getWidth();
    }

    /** The largest page width and the largest page height, in points. */
    public float[] GetPagesMaxSize() {
        float[] size = new float[2];
        for (int i = 0; i < GetPageCount(); i++) {
            size[0] = Math.max(size[0], GetPageWidth(i));
            size[1] = Math.max(size[1], GetPageHeight(i));
        }
        return size;
    }

    public Page GetPage(int pageno) {
        if (pageno < 0 || pageno >= GetPageCount()) {
            return null;
        }
        return new Page(this, pdf.getPage(pageno));
    }

    /** Inserts an empty page of w x h points at pageno (pageno == page count appends). */
    public Page NewPage(int pageno, float w, float h) {
        PDPage page = new PDPage(new PDRectangle(w, h));
        page.setResources(new PDResources());
        if (pageno >= GetPageCount()) {
            pdf.addPage(page);
        } else {
            pdf.getPages().insertBefore(page, pdf.getPage(pageno));
        }
        return new Page(this, page);
    }

    /** A standard Helvetica-family font; style bit 1 is bold, bit 2 italic. */
    public DocFont NewFontCID(String name, int style) {
        Standard14Fonts.FontName font;
        switch (style & 3) {
            case 1:
                font = Standard14Fonts.FontName.HELVETICA_BOLD;
                break;
            case 2:
                font = Standard14Fonts.FontName.HELVETICA_OBLIQUE;
                break;
            case 3:
                font = Standard14Fonts.FontName.HELVETICA_BOLD_OBLIQUE;
                break;
            default:
                font = Standard14Fonts.FontName.HELVETICA;
        }
        return new DocFont(new PDType1Font(font));
    }

    public DocImage NewImage(Bitmap bitmap, boolean hasAlpha) {
        try {
            return new DocImage(LosslessFactory.createFromImage(pdf, toImage(bitmap, hasAlpha)));
        } catch (IOException e) {
            return null;
        }
    }

    public DocForm NewForm() {
        return new DocForm(new PDFormXObject(new PDStream(pdf)));
    }

    /** Writes the document back to the file it was opened from or created for. */
    public boolean Save() {
        try {
            pdf.save(new File(mPath));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void Close() {
        if (pdf != null) {
            try {
                pdf.close();
            } catch (IOException ignored) {
            }
            pdf = null;
            mRenderer = null;
        }
    }

    /** Keeps the open document for this process under a number stored in the bundle. */
    public static void BundleSave(Bundle bundle, Document doc) {
        int id = NEXT_SAVED.incrementAndGet();
        synchronized (SAVED) {
            SAVED.put(id, doc);
        }
        bundle.putInt("pdf_document", id);
    }

    /** The document BundleSave kept, or null when this process has none under the bundle's number. */
    public static Document BundleRestore(Bundle bundle) {
        synchronized (SAVED) {
            return SAVED.remove(bundle.getInt("pdf_document", 0));
        }
    }

    /** Draws page pageno at scale pixels per point. */
    Bitmap render(int pageno, float scale, Bitmap.Config config) {
        try {
            if (mRenderer == null) {
                mRenderer = new PDFRenderer(pdf);
            }
            BufferedImage image = mRenderer.renderImage(pageno, scale, ImageType.RGB);
            int w = image.getWidth();
            int h = image.getHeight();
            Bitmap bitmap = Bitmap.createBitmap(image.getRGB(0, 0, w, h, null, 0, w), w, h, Bitmap.Config.ARGB_8888);
            return config == null || config == Bitmap.Config.ARGB_8888 ? bitmap : bitmap.copy(config, false);
        } catch (IOException e) {
            return null;
        }
    }

    static BufferedImage toImage(Bitmap bitmap, boolean hasAlpha) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, hasAlpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        return image;
    }

    public class DocFont {
        final PDFont font;

        DocFont(PDFont font) {
            this.font = font;
        }
    }

    public class DocImage {
        final PDImageXObject image;

        DocImage(PDImageXObject image) {
            this.image = image;
        }
    }

    public class DocForm {
        final PDFormXObject form;

        DocForm(PDFormXObject form) {
            this.form = form;
            form.setResources(new PDResources());
        }

        /** The form draws content within the box (x, y, w, h). */
        public void SetContent(PageContent content, float x, float y, float w, float h) {
            form.setBBox(new PDRectangle(x, y, w, h));
            try (java.io.OutputStream out = form.getContentStream().createOutputStream()) {
                content.ops.writeTo(out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public interface PDFFontDelegate {
        String GetExtFont(String doc_id, String name, int charset, int[] flags);
    }
}

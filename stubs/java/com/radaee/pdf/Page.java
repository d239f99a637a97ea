// Stand-in for com.radaee.pdf.Page of the Radaee PDF SDK (a vendor library no registry serves):
// one page of a Document, edited with Apache PDFBox: content streams appended, resources added,
// annotations listed, added, changed and removed. Coordinates are PDF points, origin bottom left.
package com.radaee.pdf;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationFreeText;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationInk;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationRubberStamp;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary;

public class Page {

    private static final COSName SUBJ = COSName.getPDFName("Subj");
    private static final Pattern DA = Pattern.compile("([0-9.]+) Tf ([0-9.]+) ([0-9.]+) ([0-9.]+) rg");

    final Document doc;
    final PDPage page;
    private boolean mContentWrapped;

    Page(Document doc, PDPage page) {
        this.doc = doc;
        this.page = page;
    }

    public int GetPageNo() {
        return doc.pdf.getPages().indexOf(page);
    }

    /** Draws this page at scale pixels per point. */
    public Bitmap RenderToBmp(float scale, Bitmap.Config config) {
        return doc.render(GetPageNo(), scale, config);
    }

    /** Annotations are read from the page on each call, so nothing needs loading first. */
    public void ObjsStart() {
    }

    /**
     * Close does nothing in this stub, while in the Radaee SDK it releases the page's native
     * object, after which that Page must not be used.
     */
    public void Close() {
    }

    public int GetAnnotCount() {
        try {
            return page.getAnnotations().size();
        } catch (IOException e) {
            return 0;
        }
    }

    public Annotation GetAnnot(int index) {
        try {
            List<PDAnnotation> annots = page.getAnnotations();
            return index >= 0 && index < annots.size() ? new Annotation(annots.get(index)) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private PDResources resources() {
        PDResources resources = page.getResources();
        if (resources == null) {
            resources = new PDResources();
            page.setResources(resources);
        }
        return resources;
    }

    public ResFont AddResFont(Document.DocFont font) {
        return new ResFont(resources().add(font.font), font.font);
    }

    public ResImage AddResImage(Document.DocImage image) {
        return new ResImage(resources().add(image.image));
    }

    public ResForm AddResForm(Document.DocForm form) {
        return new ResForm(resources().add(form.form));
    }

    /**
     * Appends the content after the page's own, whose graphics state is closed off first (q ... Q)
     * so it does not leak into the new content.
     */
    public boolean AddContent(PageContent content, boolean flush) {
        try {
            COSBase contents = page.getCOSObject().getDictionaryObject(COSName.CONTENTS);
            COSArray array;
            if (contents instanceof COSArray) {
                array = (COSArray) contents;
            } else {
                array = new COSArray();
                if (contents != null) {
                    array.add(contents);
                }
            }
            if (!mContentWrapped && array.size() > 0) {
                array.add(0, stream("q\n".getBytes()).getCOSObject());
                array.add(stream("Q\n".getBytes()).getCOSObject());
            }
            mContentWrapped = true;
            array.add(stream(content.ops.toByteArray()).getCOSObject());
            page.getCOSObject().setItem(COSName.CONTENTS, array);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private PDStream stream(byte[] bytes) throws IOException {
        PDStream stream = new PDStream(doc.pdf);
        try (OutputStream out = stream.createOutputStream(COSName.FLATE_DECODE)) {
            out.write(bytes);
        }
        return stream;
    }

    private boolean add(PDAnnotation annot) {
        try {
            List<PDAnnotation> annots = new ArrayList<>(page.getAnnotations());
            annot.setPage(page);
            annot.setPrinted(true);
            annots.add(annot);
            page.setAnnotations(annots);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** A stamp showing the image over rect (left, bottom, right, top). */
    public boolean AddAnnotBitmap(Document.DocImage image, float[] rect) {
        PDAnnotationRubberStamp stamp = new PDAnnotationRubberStamp();
        stamp.setRectangle(new PDRectangle(rect[0], rect[1], rect[2] - rect[0], rect[3] - rect[1]));
        if (!add(stamp)) {
            return false;
        }
        new Annotation(stamp).SetBitmap(image);
        return true;
    }

    /** A free-text box over rect (left, bottom, right, top), text of tsize points in text_clr. */
    public boolean AddAnnotEditbox(float[] rect, float tsize, int text_clr) {
        PDAnnotationFreeText text = new PDAnnotationFreeText();
        text.setRectangle(new PDRectangle(rect[0], rect[1], rect[2] - rect[0], rect[3] - rect[1]));
        text.setContents("");
        if (!add(text)) {
            return false;
        }
        new Annotation(text).SetEditText("", tsize, text_clr);
        return true;
    }

    /** An ink stroke through points (x0, y0, x1, y1, ...). */
    public boolean AddAnnotInk(float[] points, int color, float width) {
        PDAnnotationInk ink = new PDAnnotationInk();
        ink.setInkList(new float[][]{points});
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i + 1 < points.length; i += 2) {
            minX = Math.min(minX, points[i]);
            maxX = Math.max(maxX, points[i]);
            minY = Math.min(minY, points[i + 1]);
            maxY = Math.max(maxY, points[i + 1]);
        }
        ink.setRectangle(new PDRectangle(minX - width, minY - width, maxX - minX + 2 * width, maxY - minY + 2 * width));
        if (!add(ink)) {
            return false;
        }
        Annotation annot = new Annotation(ink);
        annot.SetStrokeWidth(width);
        annot.SetStrokeColor(color);
        return true;
    }

    static PDColor color(int argb) {
        return new PDColor(new float[]{((argb >> 16) & 0xff) / 255f, ((argb >> 8) & 0xff) / 255f, (argb & 0xff) / 255f},
                PDDeviceRGB.INSTANCE);
    }

    public class Annotation {

        final PDAnnotation annot;

        Annotation(PDAnnotation annot) {
            this.annot = annot;
        }

        public Page GetPage() {
            return Page.this;
        }

        public String GetPopupSubject() {
            return annot.getCOSObject().getString(SUBJ);
        }

        public void SetPopupSubject(String subject) {
            annot.getCOSObject().setString(SUBJ, subject);
        }

        public String GetPopupText() {
            return annot.getContents();
        }

        public void SetPopupText(String text) {
            annot.setContents(text);
        }

        public void SetPopupLabel(String label) {
            annot.getCOSObject().setString(COSName.T, label);
        }

        public void SetLocked(boolean locked) {
            annot.setLocked(locked);
        }

        public boolean IsEditText() {
            return annot instanceof PDAnnotationFreeText;
        }

        public boolean IsInk() {
            return annot instanceof PDAnnotationInk;
        }

        /** (left, bottom, right, top) in points. */
        public float[] GetRect() {
            PDRectangle r = annot.getRectangle();
            return new float[]{r.getLowerLeftX(), r.getLowerLeftY(), r.getUpperRightX(), r.getUpperRightY()};
        }

        public void SetRect(float left, float bottom, float right, float top) {
            float[] old = GetRect();
            annot.setRectangle(new PDRectangle(left, bottom, right - left, top - bottom));
            if (annot instanceof PDAnnotationInk) {
                float sx = (right - left) / (old[2] - old[0]);
                float sy = (top - bottom) / (old[3] - old[1]);
                float[][] paths = ((PDAnnotationInk) annot).getInkList();
                for (float[] path : paths) {
                    for (int i = 0; i + 1 < path.length; i += 2) {
                        path[i] = left + (path[i] - old[0]) * sx;
                        path[i + 1] = bottom + (path[i + 1] - old[1]) * sy;
                    }
                }
                ((PDAnnotationInk) annot).setInkList(paths);
            }
            refresh();
        }

        public int GetStrokeColor() {
            PDColor color = annot.getColor();
            try {
                return color == null ? 0 : 0xFF000000 | color.toRGB();
            } catch (IOException e) {
                return 0;
            }
        }

        public void SetStrokeColor(int color) {
            annot.setColor(Page.color(color));
            refresh();
        }

        public float GetStrokeWidth() {
            COSBase bs = annot.getCOSObject().getDictionaryObject(COSName.BS);
            return bs == null ? 1 : new PDBorderStyleDictionary((org.apache.pdfbox.cos.COSDictionary) bs).getWidth();
        }

        public void SetStrokeWidth(float width) {
            PDBorderStyleDictionary bs = new PDBorderStyleDictionary();
            bs.setWidth(width);
            annot.getCOSObject().setItem(COSName.BS, bs);
            refresh();
        }

        /** Shows the image as this annotation's appearance, stretched over its rect. */
        public void SetBitmap(Document.DocImage image) {
            PDRectangle r = annot.getRectangle();
            PDAppearanceStream appearance = new PDAppearanceStream(doc.pdf);
            appearance.setBBox(new PDRectangle(r.getWidth(), r.getHeight()));
            PDResources res = new PDResources();
            COSName name = res.add(image.image);
            appearance.setResources(res);
            try (OutputStream out = appearance.getContentStream().createOutputStream()) {
                out.write(String.format(Locale.US, "q %.3f 0 0 %.3f 0 0 cm /%s Do Q\n", r.getWidth(), r.getHeight(), name.getName()).getBytes());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            PDAppearanceDictionary ap = new PDAppearanceDictionary();
            ap.setNormalAppearance(appearance);
            annot.setAppearance(ap);
        }

        public void SetBitmap(Bitmap bitmap) {
            SetBitmap(doc.NewImage(bitmap, true));
        }

        public String GetEditText() {
            return annot.getContents();
        }

        public float GetEditTextSize() {
            Matcher m = DA.matcher(String.valueOf(((PDAnnotationFreeText) annot).getDefaultAppearance()));
            return m.find() ? Float.parseFloat(m.group(1)) : 12;
        }

        public int GetEditTextColor() {
            Matcher m = DA.matcher(String.valueOf(((PDAnnotationFreeText) annot).getDefaultAppearance()));
            if (!m.find()) {
                return 0xFF000000;
            }
            return 0xFF000000 | Math.round(Float.parseFloat(m.group(2)) * 255) << 16
                    | Math.round(Float.parseFloat(m.group(3)) * 255) << 8 | Math.round(Float.parseFloat(m.group(4)) * 255);
        }

        public void SetEditText(String text, float size, int color) {
            PDAnnotationFreeText freeText = (PDAnnotationFreeText) annot;
            freeText.setContents(text);
            freeText.setDefaultAppearance(String.format(Locale.US, "/Helv %.1f Tf %.3f %.3f %.3f rg", size,
                    ((color >> 16) & 0xff) / 255f, ((color >> 8) & 0xff) / 255f, (color & 0xff) / 255f));
            refresh();
        }

        /** Appearances that PDFBox draws from the annotation's own data are drawn anew. */
        private void refresh() {
            if (annot instanceof PDAnnotationFreeText || annot instanceof PDAnnotationInk) {
                annot.setAppearance(null);
                annot.constructAppearances(doc.pdf);
            }
        }

        public boolean RemoveFromPage() {
            try {
                List<PDAnnotation> annots = new ArrayList<>(page.getAnnotations());
                boolean removed = annots.remove(annot);
                page.setAnnotations(annots);
                return removed;
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Annotation && ((Annotation) o).annot.getCOSObject() == annot.getCOSObject();
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(annot.getCOSObject());
        }
    }
}

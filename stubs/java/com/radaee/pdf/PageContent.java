// Stand-in for com.radaee.pdf.PageContent of the Radaee PDF SDK: drawing commands collected as a
// PDF content stream, which Page.AddContent (or DocForm.SetContent) writes into the document.
package com.radaee.pdf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.apache.pdfbox.pdmodel.font.PDFont;

public class PageContent {

    ByteArrayOutputStream ops;
    private PDFont mFont;

    public void Create() {
        ops = new ByteArrayOutputStream();
    }

    /**
     * This stub only drops the collected operators, while the SDK's Destroy frees the native
     * content object.
     */
    public void Destroy() {
        ops = null;
    }

    private void op(String format, Object... args) {
        ops.write(' ');
        byte[] bytes = String.format(Locale.US, format, args).getBytes(StandardCharsets.US_ASCII);
        ops.write(bytes, 0, bytes.length);
        ops.write('\n');
    }

    public void GSSave() {
        op("q");
    }

    public void GSRestore() {
        op("Q");
    }

    public void GSSetMatrix(Matrix mat) {
        op("%.4f 0 0 %.4f %.4f %.4f cm", mat.sx, mat.sy, mat.dx, mat.dy);
    }

    /** Color as 0xAARRGGBB; the alpha byte is not applied. */
    public void SetFillColor(int color) {
        op("%.4f %.4f %.4f rg", ((color >> 16) & 0xff) / 255f, ((color >> 8) & 0xff) / 255f, (color & 0xff) / 255f);
    }

    public void FillPath(Path path, boolean winding) {
        op("%s%s", path.ops, winding ? "f" : "f*");
    }

    public void TextBegin() {
        op("BT");
    }

    public void TextEnd() {
        op("ET");
    }

    public void TextSetFont(ResFont font, float size) {
        mFont = font.font;
        op("/%s %.2f Tf", font.name.getName(), size);
    }

    public void TextSetCharSpace(float space) {
        op("%.3f Tc", space);
    }

    public void TextSetWordSpace(float space) {
        op("%.3f Tw", space);
    }

    public void TextSetLeading(float leading) {
        op("%.3f TL", leading);
    }

    public void TextSetRenderMode(int mode) {
        op("%d Tr", mode);
    }

    public void DrawText(String text) {
        try {
            byte[] encoded = mFont.encode(text);
            StringBuilder hex = new StringBuilder();
            for (byte b : encoded) {
                hex.append(String.format("%02x", b & 0xff));
            }
            op("<%s> Tj", hex);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void DrawImage(ResImage image) {
        op("/%s Do", image.name.getName());
    }

    public void DrawForm(ResForm form) {
        op("/%s Do", form.name.getName());
    }
}

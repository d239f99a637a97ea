// Stand-in for com.radaee.pdf.ResFont of the Radaee PDF SDK: a font entered in one page's
// resources, under its resource name.
package com.radaee.pdf;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.font.PDFont;

public class ResFont {

    final COSName name;
    final PDFont font;

    ResFont(COSName name, PDFont font) {
        this.name = name;
        this.font = font;
    }
}

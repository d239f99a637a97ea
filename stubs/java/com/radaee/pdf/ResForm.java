// Stand-in for com.radaee.pdf.ResForm of the Radaee PDF SDK: a form XObject entered in one page's
// resources, under its resource name.
package com.radaee.pdf;

import org.apache.pdfbox.cos.COSName;

public class ResForm {

    final COSName name;

    ResForm(COSName name) {
        this.name = name;
    }
}

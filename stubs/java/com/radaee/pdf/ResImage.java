// Stand-in for com.radaee.pdf.ResImage of the Radaee PDF SDK: an image entered in one page's
// resources, under its resource name.
package com.radaee.pdf;

import org.apache.pdfbox.cos.COSName;

public class ResImage {

    final COSName name;

    ResImage(COSName name) {
        this.name = name;
    }
}

// Stand-in for com.radaee.view.PDFViewThumb of the Radaee PDF SDK: only its listener, through
// which the thumbnail strip (com.radaee.util.PDFThumbView) reports a tapped page.
package com.radaee.view;

public class PDFViewThumb {

    public interface PDFThumbListener {
        void OnPageClicked(int pageno);
    }
}

/*
 * Logs each font name the PDF library asks for, under the tag "ExtFont", and answers every request
 * with null.
 */
package com.selretix.qliqsign.qsscan;

import android.util.Log;

import com.radaee.pdf.Document;

public class MyPDFFontDel implements Document.PDFFontDelegate {

    public MyPDFFontDel() {
        super();
    }

    @Override
    public String GetExtFont( String doc_id, String name, int charset, int[] flags ) {
        Log.i("ExtFont", name);
        return null;
    }
}

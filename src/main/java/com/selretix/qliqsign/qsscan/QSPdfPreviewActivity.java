/*
 * Shows a PDF for preview and lets the user save it or start a fill-and-sign flow. onCreate opens
 * the file into a Document, and OpenTask computes page sizes off the main thread before handing
 * the document to the PDFLayoutView. Choosing a sign mode stores fillSignType and opens a contact
 * chooser (request 106); its result launches QSPdfEditActivity (request 105), whose OK result is
 * passed back to this activity's caller. The document moves between m_doc, the view and the
 * saved-state Bundle, and the lifecycle methods check m_doc for null so it is neither opened nor
 * closed twice.
 */
package com.selretix.qliqsign.qsscan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selretix.qliqsign.QliqSign;
import com.selretix.qliqsign.R;
import com.radaee.pdf.Document;
import com.radaee.reader.PDFLayoutView;

public class QSPdfPreviewActivity extends BaseActivity implements View.OnClickListener, QliqSign.ArchivePathResponseListener {

    private String			pdfFileName;
    private boolean         isExistingPDF;

    private TextView        backBtn;
    private TextView        saveBtn;
    private TextView        fillSignBtn;
    private PDFLayoutView	pdfView;
    /**
     * Owned by this activity until it is closed in onFail or onDestroy, or handed to the Bundle in
     * onSaveInstanceState, which sets it to null.
     */
    private Document m_doc = null;
    private MyPDFFontDel m_font_del = new MyPDFFontDel();
    /**
     * Only OpenTask and onRestoreInstanceState set this, and only the restore path sets it true,
     * so a first open never bundles the document on save.
     */
    private boolean need_save_doc = false;

    private int             fillSignType;
    /**
     * which is the row index in R.array.sign_mode; it is kept in fillSignType so setContacts can
     * pass it on to the edit screen once a contact is chosen.
     */
    private DialogInterface.OnClickListener modeClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            fillSignType = which;
            dialog.dismiss();
            QliqSign.FillSignTypeRequestListener listener = QliqSign.getInstance().getFillSignTypeRequestListener();
            if(listener != null) {
                Intent intent = listener.getContactsChooserIntent(QSPdfPreviewActivity.this, fillSignType);
                if(intent != null) {
                    startActivityForResult(intent, 106);
                }
            }
        }
    };

	/**
	 * Calls GetPagesMaxSize in the background so the first layout in PDFOpen does not block the
	 * UI; the Integer result is unused and always null.
	 */
	class OpenTask extends AsyncTask<Void, Integer, Integer> {
		private Handler    handler;
		private Runnable   runable;
		private ProgressDialog dlg;
		private boolean need_save;
		OpenTask(boolean save)
		{
			need_save = save;
		}
		
		@Override
		protected void onPreExecute()
		{
			handler = new Handler();
			runable = new Runnable() {
				@Override
				public void run() {
					dlg = ProgressDialog.show(QSPdfPreviewActivity.this, "Please wait", "Loading PDF file...", true);
				}
			};
			// show the progress dialog only if loading takes longer than a second
			handler.postDelayed(runable, 1000);
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			m_doc.GetPagesMaxSize();
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// m_doc is null once the screen is destroyed.
			if( m_doc != null ) pdfView.PDFOpen(m_doc, null);
			need_save_doc = need_save;
			if( dlg != null )
			{
				dlg.dismiss();
			}
			else
				handler.removeCallbacks(runable);
		}
	};

	private void handleErrorCode(int error_code)
	{
        // error codes returned by Document.Open
        switch (error_code) {
        case -3:
            onFail("Open Failed: Damaged or Invalid PDF file");
            break;
        case -1:
            onFail("Open Failed: Invalid Password");
            break;
        case -10:
            onFail("Open Failed: Access denied or Invalid path");
            break;
        case -2:
            onFail("Open Failed: Unknown Encryption");
            break;
        default:
            onFail("Open Failed: Unknown Error");
            break;
        }
	}

	/**
	 * Every open error closes the half-opened document, shows the reason briefly and ends the
	 * screen.
	 */
	private void onFail(String reason) {
        m_doc.Close();
        m_doc = null;
        Toast.makeText(this, reason, Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void onSaveInstanceState(Bundle state)
	{
		super.onSaveInstanceState(state);
		pdfView.BundleSavePos(state);
		// Once bundled, the document is no longer owned here, so m_doc is cleared to keep
		// onDestroy from closing it.
		if( need_save_doc && m_doc != null )
		{
			Document.BundleSave(state, m_doc);
			m_doc = null;
		}
	}
	@Override
	public void onRestoreInstanceState(Bundle state)
	{
		super.onRestoreInstanceState(state);
		// Restores only when no document is held, for example after the open in onCreate failed
		// and error handling was skipped on recreation; need_save_doc is then set so the next save
		// bundles it again.
		if( m_doc == null )
		{
			m_doc = Document.BundleRestore(state);
			pdfView.PDFOpen(m_doc, null);
			need_save_doc = true;
		}
		pdfView.BundleRestorePos(state);
	}

	protected void onResume() {
		super.onResume();
		QliqSign.getInstance().setArchivePathResponseListener(this);
		// Picks up the view's document if m_doc was cleared by a state save while the view still
		// holds one.
		if(m_doc == null)
			m_doc = pdfView.PDFGetDoc();
	}

	@Override
	protected void onActivityResult(int reqCode, int resCode, final Intent data) {
		// A cancelled chooser or editor leaves the user on the preview, scrolled back to the first
		// page; any other OK result (the editor, request 105) is forwarded to the caller.
		if(resCode == RESULT_OK) {
			if(reqCode == 106) {
				setContacts(data.getExtras());
			} else {
				setResult(resCode, data);
				finish();
			}
		} else {
			pdfView.PDFGotoPage(0);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		QliqSign.getInstance().setArchivePathResponseListener(null);
		QliqSign.getInstance().fillSignAuthorizationBlock(null);
		if(pdfView != null)
			pdfView.PDFClose();
		if(m_doc != null) {
			m_doc.Close();
			m_doc = null;
		}
	}

	public void onClick(View v) {
		if(v == backBtn) {
			setResult(RESULT_CANCELED);
			finish();
		} else if(v == saveBtn) {
			QliqSign.getInstance().saveBlock(QSPdfPreviewActivity.this, pdfFileName, isExistingPDF);
		} else if(v == fillSignBtn) {
			// The mode dialog appears only when the authorization block returns true.
			if(QliqSign.getInstance().fillSignAuthorizationBlock(QSPdfPreviewActivity.this)) {
				AlertDialog alertDialog;
				alertDialog = new AlertDialog.Builder(this)
						.setTitle(R.string.sign_mode_title)
						.setItems(R.array.sign_mode, modeClickListener)
						.setPositiveButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.dismiss();
									}
								})
						.create();
				alertDialog.show();
			}
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qspdf_preview);
		
		pdfFileName = getIntent().getStringExtra("pdfFileName");
		isExistingPDF = getIntent().getBooleanExtra("isExistingPDF", false);

        backBtn = (TextView)findViewById(R.id.backBtn);
        saveBtn = (TextView)findViewById(R.id.saveBtn);
        fillSignBtn = (TextView)findViewById(R.id.fillsignBtn);
        backBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        fillSignBtn.setOnClickListener(this);

		pdfView = (PDFLayoutView)findViewById(R.id.pdfView);
 		pdfView.setUserIdentifier("null");

		m_doc = new Document();
		// Opened with an empty password; a nonzero code means the open failed and handleErrorCode
		// maps it to a message.
		int err_code = m_doc.Open(pdfFileName, "");
		m_doc.SetFontDel(m_font_del);

        if(err_code == 0) {
        	new OpenTask(false).execute();
        } else if(savedInstanceState == null) {
			handleErrorCode(err_code);
		}

        // An existing PDF goes straight to the sign-mode choice without waiting for a button
        // press.
        if(isExistingPDF) {
			AlertDialog alertDialog;
			alertDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.sign_mode_title)
					.setItems(R.array.sign_mode, modeClickListener)
					.setPositiveButton(R.string.cancel,
							(dialog, whichButton) -> dialog.dismiss())
					.create();
			alertDialog.show();
		}
	}

	@Override
	public void selectedArchivePath(String path) {
		if(path != null){
			// A null path keeps the current name; the chosen path is what setContacts later passes
			// to the editor.
			pdfFileName = path;
		}
	}

	public void setContacts(Bundle data) {
		Intent intent = new Intent(this, QSPdfEditActivity.class);
		intent.putExtra("pdfFileName", pdfFileName);
		intent.putExtra("fillSignType", fillSignType);
		intent.putExtra("contacts", data);
		intent.putExtra("isExistingPDF", isExistingPDF);
		startActivityForResult(intent, 105);
	}
}

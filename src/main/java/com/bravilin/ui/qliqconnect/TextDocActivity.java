/*
 * Lets the user type free text and save it as a media file. The toolbar save button checks that
 * the field is not empty, then passes the text to ImportFilesManager.createTextMediaFile. The
 * screen closes only when that call reports the created MediaFile through its callback.
 */
package com.bravilin.ui.qliqconnect;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bravilin.R;
import com.bravilin.models.qliqconnect.MediaFile;
import com.bravilin.ui.common.main.BaseActivity;
import com.bravilin.utils.ImportFilesManager;
import com.bravilin.utils.UIUtils;

import kotlin.Unit;

public class TextDocActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_text_file);
        setToolbar();

        // An empty title keeps the toolbar free of heading text above the editor.
        setTitleText("");

        Button btn = (Button) findViewById(R.id.report_save_button);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(v -> saveMediaFile());

        btn.setEnabled(true);
    }

    private void saveMediaFile() {

        EditText contentET = findViewById(R.id.txt_content);
        // Only zero-length text is refused with a prompt; text made only of spaces has a length
        // above zero, so it passes and is saved.
        if (TextUtils.isEmpty(contentET.getText().toString())) {
            UIUtils.showMessage(TextDocActivity.this, null, getString(R.string.type_info));
            return;
        }

        // The callback returns Unit.INSTANCE because the manager takes a Kotlin function that
        // returns Unit. The activity finishes inside the callback, not right after the call, so
        // the screen stays open until the manager hands back the file.
        ImportFilesManager.INSTANCE.createTextMediaFile(TextDocActivity.this, contentET.getText().toString(), (MediaFile mediaFile) -> {
            finish();
            return Unit.INSTANCE;
        });
    }

    @Override
    protected void setToolbar() {
        try {

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_top);
            if (toolbar != null) {
                setToolBar(toolbar);

                Drawable toolbar_home_icon = ContextCompat.getDrawable(this, R.drawable.ic_ab_back);
                // If the drawable cannot be loaded, the toolbar keeps its default navigation icon
                // but still gets the back listener below.
                if (toolbar_home_icon != null) {
                    toolbar_home_icon.setColorFilter(ContextCompat.getColor(this, R.color.text_main_blue), PorterDuff.Mode.SRC_ATOP);
                    toolbar.setNavigationIcon(toolbar_home_icon);
                }
                toolbar.setNavigationOnClickListener(v -> onBackPressed());
            }

        } catch (Throwable e) {
            // Any failure while building the toolbar is printed and swallowed, so onCreate goes on
            // with the rest of the layout.
            e.printStackTrace();
        }
    }

}

/*
 * Shows the media library list and opens a browser activity for the tapped media group, passing on
 * pick mode and the archive flag. When this screen was launched with a pick or get-content
 * request, each child browser is started with ACTION_PICK. Every child runs under request code
 * 1008, and an OK result from a child is handed straight back to this screen's caller before it
 * finishes.
 */
package com.bravilin.ui.qliqconnect.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.bravilin.R;
import com.bravilin.models.qliqconnect.MediaGroup;
import com.bravilin.ui.common.main.BaseActivity;

public class AllMediaActivity extends BaseActivity {
    /**
     * Either ACTION_PICK or ACTION_GET_CONTENT counts as pick mode, and in pick mode child
     * browsers are opened as pickers.
     */
    private boolean isPickIntent() {
        String action = getIntent().getAction();
        return Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the child browsers started below with 1008 are handled. A cancelled
        // child leaves this list open so another group can be chosen, while an OK result closes
        // this screen and passes on the child's data.
        if (requestCode == 1008) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base activity may already have finished itself during its own onCreate, so returning
        // here avoids inflating a layout for a closing screen.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.all_media);

        // Read once and captured by the click listener, so every child gets the flag this screen
        // was opened with; it defaults to false.
        final boolean showArchive = getIntent().getBooleanExtra("show_archive", false);
        if (showArchive) {
            setTitleText(getString(R.string.archive));
        }

        // The list belongs to the fragment declared in the layout, so this lookup needs
        // setContentView to run first, and the cast expects a ListFragment.
        ListView listView = ((ListFragment) getSupportFragmentManager().findFragmentById(R.id.media_library_list)).getListView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                MediaGroup group = (MediaGroup) adapterView.getItemAtPosition(i);
                // Each of the four known group types maps to one browser activity, and any other
                // type is ignored.
                switch (group.type) {
                    case MediaGroupTypeImages: {
                        Intent intent = new Intent(AllMediaActivity.this, ImageGridActivity.class);
                        if (isPickIntent()) {
                            intent.setAction(Intent.ACTION_PICK);
                        }
                        intent.putExtra("show_archive", showArchive);
                        startActivityForResult(intent, 1008);
                    }
                    break;
                    case MediaGroupTypeAudio: {
                        Intent intent = new Intent(AllMediaActivity.this, AudioFilesActivity.class);
                        if (isPickIntent()) {
                            intent.setAction(Intent.ACTION_PICK);
                        }
                        intent.putExtra("show_archive", showArchive);
                        startActivityForResult(intent, 1008);
                    }
                    break;
                    case MediaGroupTypeVideo: {
                        Intent intent = new Intent(AllMediaActivity.this, VideoFilesActivity.class);
                        if (isPickIntent()) {
                            intent.setAction(Intent.ACTION_PICK);
                        }
                        intent.putExtra("show_archive", showArchive);
                        startActivityForResult(intent, 1008);
                    }
                    break;
                    case MediaGroupTypeDocument: {
                        Intent intent = new Intent(AllMediaActivity.this, DocumentFilesActivity.class);
                        if (isPickIntent()) {
                            intent.setAction(Intent.ACTION_PICK);
                        }
                        intent.putExtra("show_archive", showArchive);
                        startActivityForResult(intent, 1008);
                    }
                    break;
                    default:
                        break;
                }
            }
        });
    }

}

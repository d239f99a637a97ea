package com.bravilin.ui.qliqconnect;

import android.os.Bundle;
import android.view.Menu;

import com.bravilin.R;
import com.bravilin.ui.common.main.BaseActivity;
import com.bravilin.ui.qliqconnect.fragments.FavoritesListFragment;
import com.bravilin.utils.UIUtils;

/**
 * Hosts FavoritesListFragment; the new-conversation button of the shared layout is hidden.
 */
public class FavoriteListActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.base_activity_list);
        // Added only on first creation; after recreation the restored fragment is reused, and
        // adding again would stack a second copy.
        if (savedInstanceState == null) {
            FavoritesListFragment fragment = new FavoritesListFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_content, fragment, "Favorite")
                    .commit();
        }
        UIUtils.setGone(findViewById(R.id.fab_new_conversation));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_favorites_context, menu);
        return true;
    }
}

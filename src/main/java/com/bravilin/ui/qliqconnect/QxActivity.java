/*
 * Base activity with a dialog for picking the default QliqStor from the list that QliqStorClient
 * returns, plus a dp-to-pixel helper. changeDefaultQliqstor inflates the dialog layout and fills
 * its spinner through setQliqStorSpinnerValue. On Save it stores the entry at the chosen spinner
 * index back through QliqStorClient. Spinner rows come from JavaStor copies of each entry's group
 * name and id, built in vector order, so a spinner index matches the same index in the stors
 * vector.
 */
package com.bravilin.ui.qliqconnect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bravilin.R;
import com.bravilin.qx.web.QliqStorClient;
import com.bravilin.qx.web.QliqStorPerGroupVector;
import com.bravilin.ui.common.main.BaseActivity;
import com.bravilin.utils.UIUtils;

import java.util.ArrayList;

@SuppressLint("Registered")
public class QxActivity extends BaseActivity {

    public void changeDefaultQliqstor() {
        // The Save lambda captures this same vector, so the selected spinner position indexes
        // straight into it.
        QliqStorPerGroupVector stors = QliqStorClient.qliqStors();
        View view = LayoutInflater.from(this).inflate(R.layout.change_qliqstor, null);
        Spinner spinner = view.findViewById(R.id.stor_list);
        setQliqStorSpinnerValue(spinner, stors);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view).setPositiveButton(R.string.save, (dialog, which) -> {
            int position = spinner.getSelectedItemPosition();
            // getSelectedItemPosition gives -1 when nothing is selected, for example with an empty
            // list, and Save then leaves the default unchanged.
            if (position != -1) {
                QliqStorClient.setDefaultQliqStor(stors.get(position));
            }
        }).setNegativeButton(R.string.cancel, null);
        UIUtils.showDialog(this, builder);
    }

    /**
     * Converts density-independent pixels to pixels for this screen; for example, 10 dp at density
     * 2.0 gives 20.0f. Callers cast the result to int, which drops any fraction.
     */
    public float dpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Preselects the entry whose QliqStor id matches the current default, and falls back to index
     * 0 when none matches. When the default id is empty or null, setSelection is skipped and the
     * spinner keeps its own initial selection.
     */
    public void setQliqStorSpinnerValue(Spinner spinner, QliqStorPerGroupVector stors) {
        String defaultId = QliqStorClient.defaultQliqStor().getQliqStorQliqId();
        int selectedPos = 0;
        ArrayList<JavaStor> javaStors = new ArrayList<>();
        for (int i = 0; i < stors.size(); i++) {
            JavaStor stor = new JavaStor();
            stor.name = stors.get(i).getGroupName();
            stor.id = stors.get(i).getQliqStorQliqId();
            javaStors.add(stor);
            // With duplicate ids the last match wins, because each later match overwrites
            // selectedPos.
            if (TextUtils.equals(defaultId, stors.get(i).getQliqStorQliqId())) {
                selectedPos = i;
            }
        }
        QliqStorListAdapter adapter = new QliqStorListAdapter(this, javaStors);
        spinner.setAdapter(adapter);
        if (!TextUtils.isEmpty(defaultId)) {
            spinner.setSelection(selectedPos);
        }
    }

    /**
     * Holder for one row's label (the group name) and its QliqStor id.
     */
    class JavaStor {
        String name;
        String id;
    }

    /**
     * Caches the two text views of a recycled row so getView need not look them up again.
     */
    class ViewHolder {
        TextView name;
        TextView id;
    }

    class QliqStorListAdapter extends ArrayAdapter<JavaStor> {
        QliqStorListAdapter(Context context, ArrayList<JavaStor> javaStors) {
            // Resource id 0 is passed because getView inflates its own row layout rather than
            // using ArrayAdapter's default.
            super(context, 0, javaStors);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Reuses getView for the open drop-down list and then adds 10 dp padding on every
            // side. getView resets padding to 0, so the closed spinner stays unpadded even when it
            // gets a recycled padded view.
            View view = getView(position, convertView, parent);
            int padding = (int) dpToPx(10);
            view.setPadding(padding, padding, padding, padding);

            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.two_line_list_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.name = convertView.findViewById(android.R.id.text1);
                viewHolder.id = convertView.findViewById(android.R.id.text2);
                convertView.setTag(viewHolder);
            } else {
                // Every view this adapter creates is tagged with a ViewHolder when inflated, so
                // the cast holds for recycled views.
                viewHolder = (ViewHolder) convertView.getTag();
            }
            JavaStor stor = getItem(position);

            if (stor != null) {
                viewHolder.name.setText(stor.name);
                viewHolder.id.setText(stor.id);
            }
            // Clears any padding that getDropDownView set earlier on this same recycled view.
            convertView.setPadding(0, 0, 0, 0);
            return convertView;
        }
    }
}

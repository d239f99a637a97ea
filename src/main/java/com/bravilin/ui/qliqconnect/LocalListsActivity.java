/*
 * Lists the user's local contact lists from LocalListDAO, with the contact id from the
 * "contact_id" extra passed to LocalListsAdapter. loadListData runs on every onResume, so a list
 * made through the options menu's create action appears on return.
 */
package com.bravilin.ui.qliqconnect;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bravilin.R;
import com.bravilin.models.qliqconnect.ContactGroup;
import com.bravilin.services.db.LocalListDAO;
import com.bravilin.ui.common.main.BaseActivity;
import com.bravilin.ui.qliqconnect.adapters.LocalListsAdapter;
import com.bravilin.utils.BaseActivityUtils;

import java.util.List;

public class LocalListsActivity extends BaseActivity{
	private ListView mLocalListsList;
	/**
	 * Stays 0 when there are no extras or the "contact_id" key is absent, since getLong defaults
	 * to 0.
	 */
	private long contactId;
	
	/**
	 * Builds a new adapter each time and adds every stored list, so repeated resumes never
	 * duplicate rows.
	 */
	private void loadListData() {
		// Resume can happen after onCreate returned early on a finishing activity, when the list
		// view was never found.
		if (isFinishing()) 
			return;
		
		ArrayAdapter<ContactGroup> adapter = new LocalListsAdapter(this, contactId);
		List<ContactGroup> lists = LocalListDAO.getLocalLists(); 
		for (ContactGroup list : lists) {
			adapter.add(list);
		}
		
		mLocalListsList.setAdapter(adapter);
	}
	
	// ****************************************************************************************************
    // * SUPERCLASS                                                                                   
	// ****************************************************************************************************
	
	@Override
    public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (isFinishing()) return;
		
		setContentView(R.layout.local_contact_lists_list);
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			this.contactId = extras.getLong("contact_id");
		}
		mLocalListsList = findViewById(R.id.local_lists_list);
		BaseActivityUtils.setTitleText(this, R.string.your_contact_lists_title);
	}
	
   @Override
   public boolean onCreateOptionsMenu(final Menu menu) {
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.local_lists_menu, menu);
      
      return true;
   }

   @Override
   public boolean onOptionsItemSelected(final MenuItem item) {
	   switch (item.getItemId()) {
		   // Opens the list creation screen; the new list shows up through onResume when the user
		   // comes back.
		   case R.id.create_new_local_list_button: 				
			   	startActivity(new Intent(this, CreateNewLocalListActivity.class));
			   	return true;
		   default:
			   return super.onOptionsItemSelected(item);
	   }
   }
   
   @Override
	protected void onResume() {
		super.onResume();
		
		loadListData();
	}
}

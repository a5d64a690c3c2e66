/*
 * Lists building names from the DAO and narrows them by a case-insensitive substring search typed
 * into a panel that the toolbar's search area toggles. The full name list is built once in
 * buildingNamesList. The adapter holds a separate copy, which search clears and refills with the
 * matches, or restores in full when the panel is hidden or the text is empty. A tap maps the shown
 * name back to its Building and opens DirectoryDetailsActivity with it. tileTid is left at 0, so
 * BaseActivity skips the ad setup.
 */
package com.zalnenor.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnenor.app.R;
import com.zalnenor.app.dao.DAO;
import com.zalnenor.app.models.Building;

import java.util.ArrayList;
import java.util.List;

public class DirectoryListActivity extends BaseActivity {
	
	private List<Building> buildings;
	private ListView list;
	private DirectoryListAdapter adapter;
	private View directorySearchLayout;
	private EditText directorySearchEt;
	private List<String> buildingNamesList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before showSearchLayout, which uses the toolbar fields filled in by
		// BaseActivity.setContentView.
		setContentView(R.layout.activity_directory_list);
		
		showSearchLayout();
		
		directorySearchLayout = findViewById(R.id.directory_search_layout);
        directorySearchEt = (EditText) findViewById(R.id.directory_search_et);
        list = (ListView) findViewById(R.id.directory_list);

        // A null result leaves adapter unset and the list empty; search then returns early because
        // buildings is null.
        buildings = DAO.getAllBuildingsWithDepartments();
        if (buildings != null) {
        	updateBuildingNamesList();
        	// the adapter gets its own copy so that filtering does not empty the full name list
	        adapter = new DirectoryListAdapter(this, new ArrayList<String>(buildingNamesList));
			list.setAdapter(adapter);
        }
        
        initializeClickListeners();
	}
	
	/**
	 * ArrayAdapter works on the very list it is given, so values is that same list, and clear and
	 * add here change what getView reads.
	 */
	public class DirectoryListAdapter extends ArrayAdapter<String> {

		private final List<String> values;
		
	    public DirectoryListAdapter(Context context, List<String> values) {
	        super(context, R.layout.list_simple_item, values);
	        this.values = values;
	    }
	    
	    /**
	     * Clears, then re-adds one item at a time; each add notifies the list view by default.
	     */
	    public void setData(List<String> values) {
	    	clear();
	    	for (String data: values) {
	    		add(data);
	    	}
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        ViewHolder viewHolder = null;
	        // A row is inflated only when no recycled view is offered; the holder kept in the tag
	        // saves the title lookup on reuse.
	        if (convertView == null) {
	            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
	              Context.LAYOUT_INFLATER_SERVICE);
	            convertView = inflater.inflate(R.layout.list_simple_item, null, true);

	            viewHolder = new ViewHolder((TextView) convertView.findViewById(R.id.list_item_title));
	            convertView.setTag(viewHolder);
	        } else {
	            viewHolder = (ViewHolder) convertView.getTag();
	        }

	        viewHolder.listItemTitle.setText(values.get(position));
	        return convertView;
	    }

	    private class ViewHolder {
	         public TextView listItemTitle;

	         private ViewHolder(TextView listItemTitle) {
	            this.listItemTitle = listItemTitle;
	         }
	    }
	}
	
private void startDirectoryDetailsActivity(Activity activity, Building building) {
		
		Intent intent = new Intent(activity, DirectoryDetailsActivity.class);
		intent.putExtra("building", building);
		activity.startActivity(intent);
		activity.overridePendingTransition( R.anim.activity_start_enter_right_side, R.anim.activity_start_exit_right_side);
	}
	
	private void initializeClickListeners() {
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position,
        		long id) {
        		// the shown list may be filtered, so find the building by its name
        		String buildingName = adapter.getItem(position);
        		// When names repeat, the first Building with that name is opened.
        		for (Building building: buildings) {
        			if (TextUtils.equals(building.getName(), buildingName)) {
        				startDirectoryDetailsActivity(DirectoryListActivity.this, building);
        				break;
        			}
        		}
        	}
        }); 
        	
        final View toolbarSearchLayout = getSearchlayout();
        toolbarSearchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hiding the panel also removes the highlight and hides the keyboard; showing it
				// focuses the field and asks for the keyboard.
				if (directorySearchLayout.getVisibility() == View.VISIBLE) {
					directorySearchLayout.setVisibility(View.GONE);
					toolbarSearchLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(directorySearchEt.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
				} else {
					directorySearchLayout.setVisibility(View.VISIBLE);
					toolbarSearchLayout.setBackgroundColor(getResources().getColor(R.color.light_grey));
					directorySearchEt.setFocusableInTouchMode(true);
					directorySearchEt.requestFocus();
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					inputMethodManager.showSoftInput(directorySearchEt, InputMethodManager.SHOW_IMPLICIT);
				}
				
				// Runs on both branches: after hiding, search sees the panel gone and restores all
				// names, so a leftover query stops filtering; after showing, an old query filters
				// again.
				search();
			}
		});
			
        directorySearchEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Filters on every edit; for example, typing "lib" keeps only names containing
				// "lib" in any case, such as "Main Library".
				search();
			}
        });
	}
	
	private boolean isSearchLayoutVisible() {
		return (directorySearchLayout.getVisibility() == View.VISIBLE);
	}
	
	private void updateBuildingNamesList() {
		// Builds the name list only when it is missing or empty, one name per building in DAO
		// order, so later searches reuse it.
		if (buildingNamesList == null || buildingNamesList.size() == 0) {
			buildingNamesList = new ArrayList<String>();
			for (Building building: buildings) {
				buildingNamesList.add(building.getName());
			}
		}
	}
	
	private void search() {
		// Nothing to filter when no buildings were loaded; in the null case adapter was never
		// created either.
		if (buildings == null || buildings.size() == 0) return;

		updateBuildingNamesList();
		if (buildingNamesList == null || buildingNamesList.size() == 0) return;
		
		// Both the query and each name are lowercased, which makes the match case-insensitive.
		String searchString = directorySearchEt.getText().toString().toLowerCase();
		Log.d("DirectoryList", "search string: " + searchString);
		if (!isSearchLayoutVisible() || TextUtils.isEmpty(searchString)) {
			Log.d("DirectoryList", "set all data");
			// Refills only when the counts differ; the name list has one entry per building, so
			// equal counts mean the full list is already shown.
			if (adapter.getCount() != buildings.size()) {
				adapter.setData(buildingNamesList);
			}
		} else {
			// The adapter's copy is emptied and rebuilt from the full list; empty or null names
			// never match.
			adapter.clear();
			for (String buildingName: buildingNamesList) {
				if (!TextUtils.isEmpty(buildingName) && buildingName.toLowerCase().contains(searchString)) {
					Log.d("DirectoryList", "find in list: " + buildingName.toLowerCase());
					adapter.add(buildingName);
				}
			}
		}
	}
}

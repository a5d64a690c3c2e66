/*
 * Shows one building passed in the "building" extra: its image decoded from a file path, its name,
 * any phone and website, a list of departments with email and website actions, and a button that
 * opens a map at its coordinates. The contact and department sections are made visible only when
 * the building has data for them. Website taps open WebActivity and the map button opens
 * MapActivity, both with the same slide-in animation. The decoded bitmap is kept in a field so
 * onDestroy can recycle it.
 */
package com.zalnenor.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnenor.app.R;
import com.zalnenor.app.adapters.DepartmentListAdapter;
import com.zalnenor.app.helpers.AdHelper;
import com.zalnenor.app.models.Building;

public class DirectoryDetailsActivity extends BaseActivity {

	private Building building;
	private Bitmap bitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate because BaseActivity.onCreate reads tileTid; the map button
		// also forwards this value to MapActivity.
		tileTid = AdHelper.NOT_SHOW_AD_TID;

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_directory);

        Intent intent = getIntent();
        if (intent != null) {
        	// The cast relies on DirectoryListActivity putting a Building under this key as a
        	// Serializable extra.
        	building = (Building) intent.getSerializableExtra("building");
        }
        
        ImageView directoryIv = (ImageView) findViewById(R.id.directory_img);
        if (!TextUtils.isEmpty(building.getImageFilePath())) {
        	BitmapFactory.Options options = new BitmapFactory.Options();
        	// ARGB_8888 keeps full color at four bytes per pixel; a file that cannot be decoded
        	// yields null and the image view is left as it is.
        	options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        	
        	bitmap = BitmapFactory.decodeFile(building.getImageFilePath(), options);
            if (bitmap != null) {
            	directoryIv.setImageBitmap(bitmap);
            }
        }
        
        TextView directoryTxt = (TextView) findViewById(R.id.directory_txt);
        directoryTxt.setText(building.getName());
        
        // The contact section appears when either field has text, and each line inside it only for
        // its own field.
        if (!TextUtils.isEmpty(building.getPhone()) || !TextUtils.isEmpty(building.getWebsite())) {
        	LinearLayout contactsLayout = (LinearLayout) findViewById(R.id.contacts_layout);
        	contactsLayout.setVisibility(View.VISIBLE);
        	
        	if (!TextUtils.isEmpty(building.getPhone())) {
        		TextView phoneTxt = (TextView) findViewById(R.id.phone_txt);
            	phoneTxt.setText("Phone: " + building.getPhone());
            	phoneTxt.setVisibility(View.VISIBLE);
        	}
        	if (!TextUtils.isEmpty(building.getWebsite())) {
        		TextView websiteTxt = (TextView) findViewById(R.id.website_txt);
        		websiteTxt.setText("Website: " + building.getWebsite());
        		websiteTxt.setVisibility(View.VISIBLE);
        		
        		websiteTxt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The website is read again at tap time rather than captured when the
						// listener is set.
						if (!TextUtils.isEmpty(building.getWebsite())) {
							startWebActivity(DirectoryDetailsActivity.this, building.getName(), building.getWebsite());
						}
					}
				});
        	}
        }
        
        if (building.getDepartmentList() != null && building.getDepartmentList().size() > 0) {
        	LinearLayout departmentLayout = (LinearLayout) findViewById(R.id.department_layout);
        	departmentLayout.setVisibility(View.VISIBLE);
        	
        	// The adapter calls back with the tapped department's email, or with its name and
        	// website.
        	DepartmentListAdapter adapter = new DepartmentListAdapter(this, building.getDepartmentList(), new DepartmentListAdapter.DepartmentListClickListener() {
				@Override
				public void onEmailClick(String email) {
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
				    // ACTION_SEND with an EXTRA_EMAIL array lets the user pick a mail app with the
				    // recipient already filled in.
				    emailIntent.setType("text/html");
				    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
				    startActivity(emailIntent);
				}
				
				@Override
				public void onWebsiteClick(String departmentName, String website) {
					startWebActivity(DirectoryDetailsActivity.this, departmentName, website);
				}
			});
        	
        	ListView departmentsList = (ListView) findViewById(R.id.departments_list);
        	departmentsList.setAdapter(adapter);
        	// Runs after setAdapter because it reads the adapter back from the list.
        	setListViewHeightBasedOnChildren(departmentsList);
        }
        
        Button mapItBtn = (Button) findViewById(R.id.map_it_btn);
        mapItBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// tileTid is turned into a string here and parsed back with Integer.valueOf inside
				// startMapActivity before it goes into the extra.
				startMapActivity(DirectoryDetailsActivity.this, String.valueOf(tileTid), building.getName(), building.getLatitude(), building.getLongitude());
			}
		});
	}
	
	private void startWebActivity(Activity activity, String titleName, String url) {
		Intent intent = new Intent(activity, WebActivity.class);
		intent.putExtra("TitleName", titleName);
		intent.putExtra("URL_ARG", url);
		intent.putExtra("TYPE_ARG", 1);
		// The web page gets the same no-ad tile id this screen sets for itself.
		intent.putExtra("TID_ARG", AdHelper.NOT_SHOW_AD_TID);
		activity.startActivity(intent);
		activity.overridePendingTransition( R.anim.activity_start_enter_right_side, R.anim.activity_start_exit_right_side);
	}
	
	private void startMapActivity(Activity activity, String tileTid, String title, String latitude, String longitude) {
		Intent intent = new Intent(activity, MapActivity.class);
		intent.putExtra("TID_ARG", Integer.valueOf(tileTid));
		intent.putExtra("CalledFromDirectory", true);
		intent.putExtra("BuildingName", title);
		intent.putExtra("latitude", latitude);
		intent.putExtra("longitude", longitude);
		activity.startActivity(intent);
		activity.overridePendingTransition( R.anim.activity_start_enter_right_side, R.anim.activity_start_exit_right_side);
	}
	
	/**
	 * Sets the list's height to fit every row, so all departments are laid out at full length. For
	 * example, three 40 px rows, 8 px of vertical padding and 1 px dividers give 8 + 120 + 2 = 130
	 * px.
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
	    ListAdapter listAdapter = listView.getAdapter();
	    if (listAdapter == null) {
	        return;
	    }

	    int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
	    View listItem;
	    for (int i = 0; i < listAdapter.getCount(); i++) {
	        listItem = listAdapter.getView(i, null, listView);
	        if (listItem instanceof ViewGroup) {
	            // Rows that are view groups get wrap_content params before they are measured.
	            listItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	        }

	        // A spec of 0 is MeasureSpec.UNSPECIFIED, so each row reports its natural height with
	        // no width or height limit.
	        listItem.measure(0, 0);
	        totalHeight += listItem.getMeasuredHeight();
	    }

	    ViewGroup.LayoutParams params = listView.getLayoutParams();
	    params.height = totalHeight
	            + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
	    listView.setLayoutParams(params);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// bitmap stays null when there was no image path or decoding failed, and is recycled only
		// when it exists.
		if (bitmap != null) {
			bitmap.recycle();
		}
	}
}

package com.zalnenor.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalnenor.app.AppStaticFunctions;
import com.zalnenor.app.R;

/**
 * Campus map centred on the "latitude" and "longitude" string extras. Opened from a building in
 * the directory it marks the building and shows its name as the title; opened from the home map
 * tile it offers the directory button instead.
 */
public class MapActivity extends BaseActivity {

	private final String TAG = "MapActivity";

	private static final float MAP_ZOOM = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate because BaseActivity.onCreate reads it.
		tileTid = getIntent().getIntExtra(AppStaticFunctions.TID_ARG, 1);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_map);

		Intent intent = getIntent();
		boolean calledFromDirectory = intent.getBooleanExtra(AppStaticFunctions.CALLED_FROM_DIRECTORY_KEY, false);
		String buildingName = intent.getStringExtra(AppStaticFunctions.BUILDING_NAME_KEY);
		LatLng position = parseLatLng(intent.getStringExtra(AppStaticFunctions.LATITUDE_KEY),
				intent.getStringExtra(AppStaticFunctions.LONGITUDE_KEY));

		// getMap() can return null, for example when Google Play services is missing; the screen
		// then shows an empty map area.
		GoogleMap map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		if (map != null && position != null) {
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, MAP_ZOOM));

			if (calledFromDirectory) {
				map.addMarker(new MarkerOptions().position(position).title(buildingName));
			}
		}

		if (calledFromDirectory) {
			if (!TextUtils.isEmpty(buildingName)) {
				showTitle();
				setTitle(buildingName);
			}
		} else {
			// Nothing else opens the directory, so the map from the home tile leads to it.
			Button directoryBtn = (Button) findViewById(R.id.directory_btn);
			directoryBtn.setVisibility(View.VISIBLE);
			directoryBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startDirectoryListActivity(MapActivity.this);
				}
			});
		}
	}

	/**
	 * Returns null when either value is missing or not a number; the map is then left where it
	 * starts.
	 */
	private LatLng parseLatLng(String latitude, String longitude) {
		if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
			Log.w(TAG, "parseLatLng: missing coordinates");
			return null;
		}

		try {
			return new LatLng(Double.parseDouble(latitude.trim()), Double.parseDouble(longitude.trim()));
		} catch (NumberFormatException e) {
			Log.w(TAG, "parseLatLng: not a number: " + latitude + ", " + longitude);
			return null;
		}
	}

	private void startDirectoryListActivity(Activity activity) {
		Intent intent = new Intent(activity, DirectoryListActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition( R.anim.activity_start_enter_right_side, R.anim.activity_start_exit_right_side);
	}
}

/*
 * Settings screen for choosing between the device's current location and a fixed location, with
 * entries that open push categories and reset the app. onCreateView restores both switch states
 * from the location preferences and wires every listener, and onActivityCreated connects a
 * GoogleApiClient whose onConnected caches the last known fix. The current-location button and
 * turning on the current-location switch both write that cached fix through setLocation and then
 * request high-accuracy updates. The first non-null update stops the updates and is written the
 * same way. The two switch listeners keep the switches mutually exclusive, and each change is
 * saved by updateLocationsSettings.
 */
package com.zalnenor.app.fragments.more;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.zalnenor.app.AppStaticFunctions;
import com.zalnenor.app.R;
import com.zalnenor.app.activities.SendLocationMap;
import com.zalnenor.app.activities.SplashScreenActivity;
import com.zalnenor.app.dao.DAO;
import com.zalnenor.app.fragments.dialogs.GpsCheckDialog;
import com.zalnenor.app.helpers.DialogHelper;
import com.zalnenor.app.helpers.SharedPreferencesHelper;
import com.zalnenor.app.helpers.ToastHelper;

public class SettingsFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
															LocationListener {

	/**
	 * Both intervals are in milliseconds for LocationRequest: a preferred update every 10 s, but
	 * never more often than every 5 s.
	 */
	public static final int GPS_CHECK_INTERVAL = 10000;
	public static final int GPS_CHECK_FASTEST_INTERVAL = 5000;

	private final String TAG = "SettingsFragment";

	private SettingsFragmentListener fragmentListener;

	/**
	 * Last known fix read in onConnected; it stays null until the client connects, or if the
	 * provider has no fix yet, so every use checks for null.
	 */
	private Location lastLocation;
	
	private SharedPreferences mSet;

	private GoogleApiClient googleApiClient;

	private Switch fixedLocationSwitch;
	private Switch currentLocationSwitch;
	/**
	 * edLat and edLon are assigned only by initializationControl, which runs only while the
	 * fixed-location switch is on, so they can be null when setLocation runs.
	 */
	private EditText edLat;
	private EditText edLon;
	
	

	private LinearLayout setLocationLayout;

	private Button btnCurrentLoc;

	private Button btnCurrentMap;
	
	
	

	public SettingsFragment() {
		// Required empty public constructor
	}

	public static SettingsFragment newInstance() {
		SettingsFragment fragment = new SettingsFragment();
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The hosting activity must implement SettingsFragmentListener, or this cast throws
		// ClassCastException at attach time.
		fragmentListener = (SettingsFragmentListener) getActivity();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so the push-categories click handler, which checks for null, does nothing once
		// the fragment is detached.
		fragmentListener = null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The client is built here rather than in onAttach because the builder needs getActivity()
		// to be available.
		buildAndConnectGoogleApiClient();

		

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		final View view = inflater.inflate(R.layout.fragment_settings, container, false);
		
		// mSet must be assigned before the switches are restored below; onResume also reads it and
		// so relies on onCreateView having run first.
		mSet = SharedPreferencesHelper.getLocationPref(super.getActivity());

		currentLocationSwitch = (Switch) view.findViewById(R.id.location_switch);
		fixedLocationSwitch = (Switch) view.findViewById(R.id.set_location_switch);
		setLocationLayout = (LinearLayout) view.findViewById(R.id.set_location_layout);
		
		

		btnCurrentLoc = (Button) view.findViewById(R.id.btn_current_location);
		btnCurrentMap = (Button) view.findViewById(R.id.btn_from_map);
		
//		Checked current location
		final boolean useCurrentLocation = mSet.getBoolean(SharedPreferencesHelper.LOCATION_PREF_USED_LOC, false);
		currentLocationSwitch.setChecked(useCurrentLocation);
		
//		Checked Fixed Local
		final boolean useFixedLocation = mSet.getBoolean(SharedPreferencesHelper.LOCATION_PREF_USED_FIX_LOC, false);
		fixedLocationSwitch.setChecked(useFixedLocation);
		
		
		// The edit fields are looked up only when the fixed mode is restored as on; otherwise they
		// stay null until the fixed switch is turned on.
		if(fixedLocationSwitch.isChecked()){
			initializationControl(view);
		}
		
		if(fixedLocationSwitch.isChecked()){
			setLocationLayout.setVisibility(View.VISIBLE);
		}else{
			setLocationLayout.setVisibility(View.GONE);
		}
		
		
		

		// Handle push notification categories layout
		LinearLayout pushCategoriesLayout = (LinearLayout) view.findViewById(R.id.push_categories_layout);
		pushCategoriesLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fragmentListener != null) {
					fragmentListener.onSettingsPushCategoriesClick();
				}
			}
		});

		// Handle reset layout
		LinearLayout resetApp = (LinearLayout) view.findViewById(R.id.reset_layout);
		resetApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogHelper.showDialog(getActivity(), 
										"Reset App?", 
										"Click OK to relaunch the app and reset the data.", 
										"Reset", 
										"Cancel", 
										new DialogHelper.OnButtonClickListener() {
					@Override
					public void onPositiveButtonClick(DialogInterface dialog) {						
						// Delete stored RSS items
						DAO.deleteAllRssItem();
						// Clear shared preference
						SharedPreferencesHelper.clearAllPreferences(getActivity());
						// Relaunch app
						startSplashScreenActivity(getActivity());
					}

					@Override
					public void onNegativeButtonClick(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
			}
		});

		btnCurrentLoc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cached fix is written at once so the fields update without waiting. A fresh
				// fix is then requested, or the GPS dialog is shown when GPS is off. If the client
				// is not yet connected, startLocationUpdates does nothing.
				if(lastLocation != null){
					setLocation(lastLocation);
				}
				if (GpsCheckDialog.isGpsEnabled(getActivity().getApplicationContext())) {
					startLocationUpdates();
				} else {
					GpsCheckDialog.show(getActivity());
				}
			}			
		});
		
		btnCurrentMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				Log.d("INFO", "...Button Map pressed(...SettingsFragment)");
				startSendLocationMap(getActivity());
				Log.d(TAG, "Button from map is pressed....  Start Activity SendLocation");
			}			
		});
		
		
		
		
		// This listener also runs for programmatic setChecked calls that change the state.
		// Unchecking the fixed switch here fires that switch's listener, which hides the fixed
		// layout and saves the preferences before this listener saves them again.
		currentLocationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Turning this switch off only saves the new state; updates already running are
				// stopped only by onLocationChanged or onStop.
				if(currentLocationSwitch.isChecked()){
					fixedLocationSwitch.setChecked(false);
					if(lastLocation != null){
						setLocation(lastLocation);
					}
					startLocationUpdates();
				}
				updateLocationsSettings();
			}
		});
		
		
		fixedLocationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if(fixedLocationSwitch.isChecked()){
							setLocationLayout.setVisibility(View.VISIBLE);
							// The fields must be looked up before loadCurrentFixed writes into
							// them.
							initializationControl(view);
							loadCurrentFixed();
							Log.d(TAG, "Is load...");

							final boolean useCurrentLocation = mSet.getBoolean(SharedPreferencesHelper.LOCATION_PREF_USED_LOC, false);

							if(!useCurrentLocation){
								edLat.setText("0.0");
								edLon.setText("0.0");

							}
							
							if(fixedLocationSwitch.isChecked()){
								currentLocationSwitch.setChecked(false);
							}
						}else{
							setLocationLayout.setVisibility(View.GONE);
						}
						updateLocationsSettings();
					}
				});						

				

		return view;
	}
	
	private void startSendLocationMap(Activity mActivity) {
		Intent intent = new Intent(mActivity, SendLocationMap.class);
		mActivity.startActivity(intent);
	}
	
	/**
	 * Both flags are rewritten from the live switch states on every change; apply() commits
	 * asynchronously, so a read right after may not see the new values on disk but will through
	 * the same SharedPreferences instance.
	 */
	private void updateLocationsSettings(){
		SharedPreferences setting = SharedPreferencesHelper.getLocationPref(super.getActivity());
		SharedPreferences.Editor ed = setting.edit();
		ed.putBoolean(SharedPreferencesHelper.LOCATION_PREF_USED_FIX_LOC, fixedLocationSwitch.isChecked());
		ed.putBoolean(SharedPreferencesHelper.LOCATION_PREF_USED_LOC, currentLocationSwitch.isChecked());
		ed.apply();
	}
	
	
	/**
	 * Re-finds the two buttons as well, which returns the same views onCreateView already bound.
	 */
	private void initializationControl(View v){
		
		btnCurrentLoc = (Button) v.findViewById(R.id.btn_current_location);
		btnCurrentMap = (Button) v.findViewById(R.id.btn_from_map);
		edLat = (EditText) v.findViewById(R.id.edt_latitude_edit);
		edLon = (EditText) v.findViewById(R.id.edt_longitude_edit);
		
		
		
	}
	
	/**
	 * Shows the stored fixed coordinates as plain decimal strings, for example 48.85 becomes
	 * "48.85".
	 */
	private void loadCurrentFixed(){
		
		edLat.setText(String.valueOf(AppStaticFunctions.getLatitudeFixed(getActivity())));
		edLon.setText(String.valueOf(AppStaticFunctions.getLongitudeFixed(getActivity())));
		
	}
	
	@Override
	public void onResume() {
		// CompoundButton notifies only on an actual state change, so setChecked(true) on a switch
		// restored as checked in onCreateView fires no listener here; the fields are refreshed by
		// the explicit loadCurrentFixed call.
		if(mSet.getBoolean(SharedPreferencesHelper.LOCATION_PREF_USED_FIX_LOC, false)){
			fixedLocationSwitch.setChecked(true);
			loadCurrentFixed();
			Log.d(TAG, "initialization ok!");
		}
		Log.d(TAG, "Information map is write.....");
		super.onResume();
	}

	/**
	 * The current activity is finished after the splash screen starts, and the custom transition
	 * is applied right after finish so it animates that exit.
	 */
	private void startSplashScreenActivity(Activity activity) {
		Intent intent = new Intent(activity, SplashScreenActivity.class);
		// CLEAR_TASK takes effect only with NEW_TASK: the new splash starts alone in a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
		activity.overridePendingTransition(R.anim.activity_finish_enter_bottom, R.anim.activity_finish_exit_bottom);
	}


	/**
	 * The application context is passed to the builder so the client does not hold the activity
	 * itself.
	 */
	protected synchronized void buildAndConnectGoogleApiClient() {
		googleApiClient = new GoogleApiClient.Builder(getActivity().getApplicationContext())
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();
		googleApiClient.connect();
	}

	@Override
	public void onConnected(Bundle bundle) {
		// getLastLocation can return null, for example when no fix has been obtained since boot,
		// which is why the click and switch handlers check lastLocation before using it.
		lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
	}

	@Override
	public void onConnectionSuspended(int i) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// Connection failures are only reported to the user as a toast showing the result's text;
		// no retry is attempted.
		ToastHelper.showErrorToast(getActivity().getApplicationContext(), connectionResult.toString());
	}

	protected LocationRequest createLocationRequest() {
		LocationRequest mLocationRequest = new LocationRequest();
		mLocationRequest.setInterval(GPS_CHECK_INTERVAL);
		mLocationRequest.setFastestInterval(GPS_CHECK_FASTEST_INTERVAL);
		// High accuracy asks the fused provider to prefer GPS, which matches the GPS-enabled check
		// done before starting updates.
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		return mLocationRequest;
	}

	/**
	 * Requests are skipped without error when the client is missing or still connecting, for
	 * example after a tap before onConnected has run.
	 */
	protected void startLocationUpdates() {
		if (googleApiClient != null) {
			if (googleApiClient.isConnected()) {
				LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, createLocationRequest(), this);
			}
		}
	}

	protected void stopLocationUpdates() {
		if (googleApiClient != null) {
			if (googleApiClient.isConnected()) {
				LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Updates are one-shot: the first non-null fix stops them, so each button press or
		// switch-on gives at most the cached fix plus one fresh fix.
		if (location != null) {
			stopLocationUpdates();
			setLocation(location);
		}
	}

	/**
	 * Which stored pair is written depends on the switches. With current on, a fix of 48.85, 2.35
	 * goes to the current coordinates; with only fixed on, it goes to the fixed ones; with neither
	 * on, nothing is stored and only the fields change, if they exist.
	 */
	private void setLocation(Location location) {
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();

		if(currentLocationSwitch.isChecked()){
			AppStaticFunctions.setLatitude(getActivity(), latitude);
			AppStaticFunctions.setLongitude(getActivity(), longitude);
		}else if(fixedLocationSwitch.isChecked()){
			AppStaticFunctions.setLatitudeFixed(getActivity(), latitude);
			AppStaticFunctions.setLongitudeFixed(getActivity(), longitude);
		}

		if(edLat != null && edLon != null){
			edLat.setText(String.valueOf(latitude));
			edLon.setText(String.valueOf(longitude));
		}


	}

	@Override
	public void onStop() {
		super.onStop();
		// Updates are stopped when the fragment leaves the screen and are not restarted on return;
		// only a new button press or switch change asks again.
		stopLocationUpdates();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (googleApiClient != null) {
			// Also ends a connection still under way, which would call back this fragment.
			googleApiClient.disconnect();
		}
	}

	/**************************************************************************************************************************************************************************************
	* Callback listener to communicate with other fragments or activities
	**************************************************************************************************************************************************************************************/

	public interface SettingsFragmentListener {
		void onSettingsPushCategoriesClick();

	}

}

/*
 * Lets the user pick a location by panning a Google map, then saves the map's centre as the app's
 * fixed latitude and longitude. onCreate checks Google Play services, wires the views, and centres
 * the map on a starting point from installLocation. Each camera move updates latLngFake and the
 * coordinate labels. A move after the first shows the send button and fades out the help text.
 * Pressing the button stores latLngFake and closes the activity.
 */
package com.zalnenor.app.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.zalnenor.app.AppStaticFunctions;
import com.zalnenor.app.R;
import com.zalnenor.app.helpers.FlurryHelper;

import java.math.BigDecimal;

/**
 * SendLocation activity used Google Map API
 * */
public class SendLocationMap extends ActionBarActivity {
	
	private GoogleMap mMap;
	private Button btnSendFakeLocation;
	private TextView txtFakeLatitude;
	private TextView txtFakeLongitude;
	private TextView txtInfoHelpLocation;
	private LinearLayout latLanLayout;

    // Result of the Google Play services availability check
    private ConnectionResult connectionResult;
	
    /**
     * False until the first camera change, which comes from the initial moveCamera, has been seen.
     * Later changes are then treated as user moves.
     */
    private boolean notFirstbuttonView = false;
    /**
     * Set only in sendNewFakeLocation, from the camera target of a camera change.
     */
    private LatLng latLngFake;
    
    public static final String TAG = "SendLocation";
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_location_map);
		
		servicesConnected();
		
		btnSendFakeLocation = (Button) findViewById(R.id.set_location_btn);
		txtFakeLatitude = (TextView) findViewById(R.id.latitude_txt);
		txtFakeLongitude = (TextView)findViewById(R.id.longitude_txt);
		txtInfoHelpLocation = (TextView) findViewById(R.id.txt_info_help_location);
		latLanLayout = (LinearLayout) findViewById(R.id.lat_lan_layout);
		
		// getMap may return null, so all map setup and the camera listener are skipped in that
		// case.
		mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.send_map)).getMap();
		if (mMap != null) {
			mapInit();
			initializationView(installLocation());
        }
		
		if (mMap != null) {
			mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
				
				@Override
				public void onCameraChange(CameraPosition cameraPosition) {
					
					//ignore the first camera change, caused by the initial positioning
					if(!notFirstbuttonView) {
						notFirstbuttonView = true;
					} else {
						// The send button is shown only from the second camera change on. By then
						// latLngFake has been set, so the click handler can read it.
						if(btnSendFakeLocation.getVisibility() == View.GONE)
							btnSendFakeLocation.setVisibility(View.VISIBLE);
						
						turnOffHelp();
					}
					
					sendNewFakeLocation(cameraPosition);
				}
			});
		}
		
		btnSendFakeLocation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Saves the centre last reported by the camera, then finish closes the picker.
				setInstallFakeLocaton(latLngFake);
				finish();
			}
		});
		
		txtInfoHelpLocation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				turnOffHelp();
			}
		});
	}
	
	//=======================
	
	private void turnOffHelp() {
		// Runs only while the help text is visible, so repeated calls from later camera moves do
		// nothing. It fades the help out at once, then fades the coordinate layout in 1500 ms
		// later.
		if(txtInfoHelpLocation.getVisibility() == View.VISIBLE) {
			
			Animation alphaAnimationDisappear = AnimationUtils.loadAnimation(this, R.anim.alpha_animation_disappear);
			txtInfoHelpLocation.startAnimation(alphaAnimationDisappear);
			txtInfoHelpLocation.setVisibility(View.GONE);
			
			new Handler().postDelayed(new Runnable() {
			    @Override
			    public void run() {
			    	Animation alphaAnimationAppear = AnimationUtils.loadAnimation(SendLocationMap.this, R.anim.alpha_animation_appear);
			    	latLanLayout.startAnimation(alphaAnimationAppear);
			    	latLanLayout.setVisibility(View.VISIBLE);
			    }
			}, 1500);
		}
	}
	
	//======================= set Install Fake Locaton
	
	private void setInstallFakeLocaton(LatLng latLngFake) {
		AppStaticFunctions.setLatitudeFixed(getBaseContext(), latLngFake.latitude);
    	AppStaticFunctions.setLongitudeFixed(getBaseContext(), latLngFake.longitude);
	}
	
	//======================= Send The New Location
	
	private void sendNewFakeLocation(CameraPosition cameraPosition) {
		this.latLngFake = cameraPosition.target;
		
		setInfoFakeLocation(latLngFake);
	}
	
	//=======================
	
	private void mapInit() {
		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		
	}
	
	/**
	 * Picks the start point in this order: stored location, then the stored fixed location, then
	 * the USA constants. A pair counts as set only if both values are nonzero. For example,
	 * latitude 0.0 with longitude 30.0 falls through to the next choice.
	 */
	private LatLng installLocation() {
		LatLng tempLatLon;
		
		if((AppStaticFunctions.getLatitude(getBaseContext())) != 0.0 && (AppStaticFunctions.getLongitude(getBaseContext())) != 0.0) {
			tempLatLon = new LatLng(AppStaticFunctions.getLatitude(getBaseContext()), AppStaticFunctions.getLongitude(getBaseContext()));
		} else if(AppStaticFunctions.getLatitudeFixed(getBaseContext()) != 0.0 && AppStaticFunctions.getLongitudeFixed(getBaseContext()) != 0.0) {
			tempLatLon = new LatLng(AppStaticFunctions.getLatitudeFixed(getBaseContext()), AppStaticFunctions.getLongitudeFixed(getBaseContext()));
		} else {
			tempLatLon =  new LatLng(AppStaticFunctions.USA_LATITUDE, AppStaticFunctions.USA_LONGITUDE);
		}
		
		setInfoFakeLocation(tempLatLon);
        return tempLatLon;
	}
	
	//=======================
	
	private void setInfoFakeLocation(LatLng tempLatLon) {
		// BigDecimal keeps the double's exact binary value, and ROUND_UP rounds away from zero to
		// 6 places. For example, 12.3456781 shows as 12.345679 and -1.0000001 shows as -1.000001.
		txtFakeLongitude.setText("Longitude: " + new BigDecimal(tempLatLon.longitude).setScale(6, BigDecimal.ROUND_UP).toString());
		txtFakeLatitude.setText("Latitude: " + new BigDecimal(tempLatLon.latitude).setScale(6, BigDecimal.ROUND_UP).toString());
	}
	
	//=======================
	
	private void initializationView(LatLng tempLatLon) {
		// Moves the camera to the start point at zoom 5. This fires the first camera change that
		// the listener skips.
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(tempLatLon, 5));      
	}
	
	//=======================
	
	private boolean servicesConnected() {
        // Check that Google Play services is available
    	boolean isAvailable = true;
        // Any code other than SUCCESS is wrapped in a ConnectionResult. Its error dialog is then
        // requested with request code 9000 and shown in a fragment if one is returned.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (ConnectionResult.SUCCESS == resultCode) {
        	Log.d("SendLocation", "MapActivity.servicesConnected(): Location Updates, Google Play services is available.");
            isAvailable = true;
        } else {
            // Display an error dialog
        	connectionResult = new ConnectionResult(resultCode, null);
        	Dialog dialog = GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
        	
        	if (dialog != null) {
	            ErrorDialogFragment errorFragment = new ErrorDialogFragment();
	            errorFragment.setDialog(dialog);
	            errorFragment.show(getSupportFragmentManager(), "Location Updates");
	        }
        	
        	isAvailable = false;
        }
        
        return isAvailable;
    }
	
	/*******************************************************
    **** Define a DialogFragment to display the error dialog  
    ********************************************************/
    public static class ErrorDialogFragment extends DialogFragment {
 
        /**
         * Holds the error dialog passed in through setDialog before show is called.
         */
        private Dialog mDialog = null;
 
        /**
         * Default constructor.
         */
        public ErrorDialogFragment() {
            mDialog = null;
        }
 
        /**
         * Set the dialog to display.
         * 
         * @param dialog An error dialog
         */
        public void setDialog(Dialog dialog) {
            mDialog = dialog;
        }
    }
	
	
	/**
	 * Only writes a debug log line.
	 */
	public void send_location() {
        Log.d("SendLocation", "Button pressed and messages");
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Records a page view with FlurryHelper each time the activity resumes.
		FlurryHelper.onPageView();
	}
}

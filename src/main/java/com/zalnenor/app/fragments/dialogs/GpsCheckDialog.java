package com.zalnenor.app.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalnenor.app.R;

/**
 * Checks the GPS provider and asks the user to switch it on, the same dialog as
 * TileBoardActivity.showLocationAlert.
 */
public class GpsCheckDialog {

    /**
     * True when the GPS provider is switched on. Any context works, the application context
     * included.
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Shows the GPS alert. "Ok" opens the location source settings and "Cancel" only closes the
     * dialog; it cannot be dismissed any other way.
     */
    public static void show(final Activity activity) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);

        // Inflates dialog layout
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_layout, null);

        TextView titleTxt = (TextView) view.findViewById(R.id.dialog_title);
        TextView messageTxt = (TextView) view.findViewById(R.id.dialog_text);

        titleTxt.setText("GPS alert!");
        messageTxt.setText("Please turn on your GPS to use location service for the application");

        alert.setView(view);
        // As in TileBoardActivity, the positive button is "Cancel" and the negative button "Ok".
        alert.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alert.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent gpsOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                activity.startActivity(gpsOptionsIntent);
                dialog.dismiss();
            }
        });

        AlertDialog dialog = alert.create();
        dialog.setCancelable(false);
        dialog.show();

        // Buttons exist only after show().
        Button positiveBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        if (positiveBtn != null) {
            positiveBtn.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dialog_button_bg_selector));
            positiveBtn.setTextColor(activity.getResources().getColorStateList(R.color.button_text_color_selector));
        }

        Button negativeBtn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        if (negativeBtn != null) {
            negativeBtn.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dialog_button_bg_selector));
            negativeBtn.setTextColor(activity.getResources().getColorStateList(R.color.button_text_color_selector));
        }
    }
}

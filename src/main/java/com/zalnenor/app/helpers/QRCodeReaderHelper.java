package com.zalnenor.app.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zalnenor.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles results from barcode scanner apps and offers a chooser of QR reader apps.
 */
public class QRCodeReaderHelper {

	/**
	 * Method for handle response from 3rd party Barcode Scanner application
	 * 
	 * @param mainActivity
	 *            Activity instance
	 * @param receivedIntent
	 *            Intent
	 */
	public static void handleQRScannerResult(Activity mainActivity,	Intent receivedIntent) {
		Log.d("QRCode", "...Start method...");
		// The format label is read from the "SCAN_RESULT_FORMAT" extra of the scanner result.
		String barCodeContent = receivedIntent.getStringExtra("SCAN_RESULT");
		String barcodeFormat = receivedIntent.getStringExtra("SCAN_RESULT_FORMAT");

		performActionDependingOnBarcode(mainActivity, barCodeContent, barcodeFormat);

	}

	/**
	 * Method perform action depending on barcode format and call action depending on the form receives barcode information
	 * 
	 * @param mainActivity Activity instance
	 * @param barCodeContent String Contents of QR-code
	 * @param barcodeFormat String name of QR-code format
	 */
	public static void performActionDependingOnBarcode(Activity mainActivity, String barCodeContent, String barcodeFormat) {
		final String PHONE_REGEXP = "^+[0-9]{8,20}$";
		Matcher match;
		//Verification phone number
		String phoneNumber = barCodeContent;
		String checkPhoneNumber = null;

		Pattern pattern = Pattern.compile(PHONE_REGEXP);
		// Everything after the first colon is taken as the number. For "tel:+1 (234) 567-8901"
		// that is "+1 (234) 567-8901", which is stripped to "12345678901" for matching. The dialog
		// still shows the unstripped text. Content without a colon is the number itself.
		if(barCodeContent.contains(":")){
			String [] split = barCodeContent.split(":", -1);
			phoneNumber = split[1];
			checkPhoneNumber = phoneNumber;
			if (checkPhoneNumber.contains("(")){
				checkPhoneNumber = checkPhoneNumber.replace("(", "");
			}
			if (checkPhoneNumber.contains(")")){
				checkPhoneNumber = checkPhoneNumber.replace(")", "");
			}
			if (checkPhoneNumber.contains("-")){
				checkPhoneNumber = checkPhoneNumber.replace("-", "");
			}
			if (checkPhoneNumber.contains(" ")){
				checkPhoneNumber = checkPhoneNumber.replace(" ", "");
			}
			if (checkPhoneNumber.contains("+")){
				checkPhoneNumber = checkPhoneNumber.replace("+", "");
			}
		}

		// Content without a colon is matched as it is.
		if (checkPhoneNumber!=null){
			match = pattern.matcher(checkPhoneNumber);
		}else{
			match = pattern.matcher(barCodeContent);
		}

		// Format checks come before the phone match, so SMS and URL formats win even if the
		// content looks like a number.
		if (barcodeFormat.toUpperCase().contains("SMS")) {
			// The last colon-separated field is used, e.g. "SMSTO:123:hello" gives "hello".
			String[] partSMS = barCodeContent.split(":");
			String message = "Would you like to generate this draft SMS?";
			DialogHelper.showQRDialog(mainActivity, mainActivity.getResources().getString(R.string.app_main_name),	message,partSMS[partSMS.length - 1]);
		} else if (barcodeFormat.toUpperCase().contains("URL")) {
			DialogHelper.showDialogForURL(mainActivity,	mainActivity.getResources().getString(R.string.app_main_name),barCodeContent);
		}else 	if (match.matches()) {
			String message = "Would you like to call " + phoneNumber + " now?";
			DialogHelper.showCallDialog(mainActivity, mainActivity.getString(R.string.app_main_name), message, phoneNumber, "Call", "Cancel");
		}
		else {
			DialogHelper.showInfoDialog(mainActivity, mainActivity.getResources().getString(R.string.app_main_name), barCodeContent);
		}
	}

	/**
	 * Method for create and show custom Chooser from applications installed in device ,that could read QR Code
	 * 
	 * @param mainActivity
	 *            Activity instance
	 */
	public static void createCustomChooserDialog(Activity mainActivity) {

		String appMainName;
		String appPackageName;

		PackageManager pm = mainActivity.getPackageManager();
		// Launcher intent, used both to list installed apps and as the template that is cloned for
		// the chosen app.
		Intent target = new Intent(Intent.ACTION_MAIN, null);
		target.addCategory(Intent.CATEGORY_LAUNCHER);

		// Constants
		appMainName = mainActivity.getResources().getString(R.string.app_main_name);
		appPackageName = mainActivity.getPackageName();
		String title = mainActivity.getResources().getString(R.string.qr_code_readers);

		// make list white list packages
		List<String> whiteListPackages = new ArrayList<String>();
		Collections.addAll(whiteListPackages, mainActivity.getResources().getStringArray(R.array.qr_readers_allowed_app_packages_array));

		// make list of applications which belong to the white list of apps.
		List<ResolveInfo> resInfoList = pm.queryIntentActivities(target, 0);
		List<AppInfo> appInfoList = new ArrayList<AppInfo>();

		for (ResolveInfo resInfo : resInfoList) {
			// Keeps only launcher activities from whitelisted packages, skipping any whose label
			// equals this app's name.
			if (resInfo.activityInfo != null && whiteListPackages.contains(resInfo.activityInfo.packageName)	&& !String.valueOf(resInfo.activityInfo.loadLabel(pm)).equals(appMainName)) {
				boolean isAdded = false;
				// A package with several launcher activities appears once, keeping the first one
				// found.
				for (AppInfo info : appInfoList) {
					if (info.packageName.equals(resInfo.activityInfo.packageName)) {
						isAdded = true;
						break;
					}
				}
				if (!isAdded) {
					CharSequence label = resInfo.loadLabel(pm);
					Drawable icon = resInfo.loadIcon(pm);
					String packageName = resInfo.activityInfo.packageName;
					String packageClassName = resInfo.activityInfo.name;

					appInfoList.add(new AppInfo(label.toString(), icon, packageName, packageClassName));
					Log.d("QRCode", "add to appInfoList packageName: "	+ resInfo.activityInfo.packageName);
				}
			}

		}
		// The built-in scanner entry is always added, so the chooser list is never empty. It names
		// the ZXing CaptureActivity class inside this app's package.
		appInfoList.add(new AppInfo(mainActivity.getResources().getString(R.string.qr_code_reader_app_name), mainActivity.getResources().getDrawable(R.mipmap.icon), appPackageName, "com.google.zxing.client.android.CaptureActivity"));
		// sort list of app by name
		Collections.sort(appInfoList, new Comparator<AppInfo>() {
			@Override
			public int compare(AppInfo o1, AppInfo o2) {
				return o1.name.compareTo(o2.name);
			}
		});

		for (int i = 0; i < appInfoList.size(); i++) {
			Log.d("QRCode", "appInfoList " + i + " packageName: "	+ appInfoList.get(i).packageName);
			Log.d("QRCode", "appInfoList " + i + " packageClassName: "	+ appInfoList.get(i).packageClassName);
		}

		showAppChooserDialog(mainActivity, title, mainActivity.getResources().getDrawable(R.drawable.launcher_icon), appInfoList, target);

	}

	/**
	 * Method for create and show dialog window with list of applications
	 * 
	 * @param mainActivity
	 *            Activity instance
	 * @param title
	 *            Dialog window title
	 * @param dialogIcon
	 *            Icons for dialog window
	 * @param appInfoList
	 *            List with AppInfo info
	 * @param target
	 *            Intent
	 */
	public static void showAppChooserDialog(final Activity mainActivity, String title, Drawable dialogIcon, final List<AppInfo> appInfoList, final Intent target) {

		ListAdapter adapter = new ArrayAdapter<AppInfo>(mainActivity, android.R.layout.select_dialog_item, android.R.id.text1, appInfoList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// User super class to create the View
				View v = super.getView(position, convertView, parent);
				TextView tv = (TextView) v.findViewById(android.R.id.text1);

				// Converts 32dp to pixels, rounded. At density 2.0: 32 * 2 + 0.5 gives 64.
				int dp32 = (int) (32 * getContext().getResources().getDisplayMetrics().density + 0.5f);

				// Bounds must be set, otherwise setCompoundDrawables draws nothing.
				appInfoList.get(position).icon.setBounds(0, 0, dp32, dp32);

				tv.setCompoundDrawables(appInfoList.get(position).icon, null,null, null);

				int dp5 = (int) (5 * getContext().getResources().getDisplayMetrics().density + 0.5f);

				tv.setCompoundDrawablePadding(dp5);

				return v;
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);

		builder.setTitle(title);

		if (dialogIcon != null) {
			builder.setIcon(dialogIcon);
		}

		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				dialog.dismiss();
				// Cloned so each choice leaves the shared template intent unchanged.
				Intent targetedIntent = (Intent) target.clone();
				targetedIntent.setPackage(appInfoList.get(item).packageName);
				// An explicit component makes the exact listed activity launch.
				targetedIntent.setClassName(appInfoList.get(item).packageName, appInfoList.get(item).packageClassName);
				// Started for a result with request code 100, which TileBoardActivity and
				// MoreActivity hand on to handleQRScannerResult.
				mainActivity.startActivityForResult(targetedIntent, 100);

			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	// Just class for save info about app
	private static class AppInfo {

		public final String name;
		public final Drawable icon;
		public final String packageName;
		public final String packageClassName;

		public AppInfo(final String name, final Drawable icon, final String packageName, final String packageClassName) {
			this.name = name;
			this.icon = icon;
			this.packageName = packageName;
			this.packageClassName = packageClassName;
		}

		@Override
		public String toString() {
			// ArrayAdapter displays toString, so this label is the row text.
			return name;
		}
	}
}

/*
 * Builds and shows the app's AlertDialogs for an Activity, most of them by inflating the shared
 * dialog_layout (a title and a text view) into an AlertDialog.Builder. Each public static method
 * fills in the views and wires its buttons, then shows the dialog. A button either just dismisses,
 * calls back through OnButtonClickListener, or launches an Intent such as a phone call, the SMS
 * composer, a web page, the camera or gallery, or a splash restart. Every dialog built on
 * dialog_layout has its buttons restyled after show(). Those on dialog_layout_old and the share
 * list keep the platform look. Only the no-data and version-change dialogs write preferences, and
 * both do so before starting SplashScreenActivity.
 */
package com.zalnenor.app.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnenor.app.AppStaticFunctions;
import com.zalnenor.app.R;
import com.zalnenor.app.activities.SplashScreenActivity;
import com.zalnenor.app.activities.WebActivity;
import com.zalnenor.app.fragments.more.SubmitNewsFragment;

import java.io.File;

public class DialogHelper {

	/**
	 * Shows a two-button dialog whose clicks go to listener, so listener must be non-null or a
	 * click throws; a null or empty title hides both the title view and its separator line.
	 */
	public static void showDialog(Activity activity,
			String title,
			String message,
			String positiveBtnTxt,
			String negativeBtnTxt,
			OnButtonClickListener listener) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		View view = activity.getLayoutInflater().inflate(R.layout.dialog_layout, null);
		
		TextView titleTV = (TextView)view.findViewById(R.id.dialog_title);
		TextView textTV = (TextView)view.findViewById(R.id.dialog_text);
		View separateLine = view.findViewById(R.id.separate_line);
		
		if(TextUtils.isEmpty(title)) {
			titleTV.setVisibility(View.GONE);
			separateLine.setVisibility(View.GONE);
		} else {
			titleTV.setText(title);
		}
		
		textTV.setText(message);
		
		dialogBuilder.setView(view);
		// Only the DialogInterface is forwarded to the listener; the button index which is not
		// passed on.
		dialogBuilder.setPositiveButton(positiveBtnTxt, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onPositiveButtonClick(dialog);
					}
				});
		dialogBuilder.setNegativeButton(negativeBtnTxt, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onNegativeButtonClick(dialog);
					}
				});
		
		AlertDialog dialog = dialogBuilder.create();
		dialog.show();
		
		// getButton returns null until show() has built the dialog's views, so the restyling must
		// come after show(); every restyled button in this class gets the same background selector
		// and text-colour selector.
		Button positiveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		if(positiveBtn != null) {
			positiveBtn.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dialog_button_bg_selector));
			positiveBtn.setTextColor(activity.getResources().getColorStateList(R.color.button_text_color_selector));
		}
		
		Button negativeBtn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		if(negativeBtn != null) {
			negativeBtn.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dialog_button_bg_selector));
			negativeBtn.setTextColor(activity.getResources().getColorStateList(R.color.button_text_color_selector));
		}
		
	}
	
	/**
	 * Offers camera or gallery as the image source and starts both through the fragment, not the
	 * activity, so the fragment's onActivityResult receives the results under
	 * IMAGE_CAPTURE_REQUEST_CODE or IMAGE_LOAD_REQUEST_CODE.
	 */
	public static void showImageSelectionDialog(final Activity activity, final SubmitNewsFragment fragment) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		View view = activity.getLayoutInflater().inflate(R.layout.dialog_image_selection, null);

		dialogBuilder.setView(view);
		final AlertDialog dialog = dialogBuilder.create();
		
		LinearLayout makePhotoBtn = (LinearLayout) view.findViewById(R.id.make_photo_btn);
		makePhotoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		    	// The camera path runs only when some app can handle ACTION_IMAGE_CAPTURE;
		    	// otherwise the click just closes the dialog.
		    	if(intent.resolveActivity(activity.getPackageManager())!=null) {
		    		// The output file and its Uri are made and handed to the fragment before the
		    		// launch, because with EXTRA_OUTPUT the camera writes the picture to that Uri
		    		// and the result Intent need not carry it, so the fragment must already know
		    		// where to look.
		    		File photoFile = FileHelper.getOutputMediaFile(activity, SubmitNewsFragment.MEDIA_TYPE_IMAGE);
		    		Uri uri = Uri.fromFile(photoFile);
		    		fragment.setImageUri(uri);
		    		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		    		fragment.startActivityForResult(intent, SubmitNewsFragment.IMAGE_CAPTURE_REQUEST_CODE);
		    	}
				dialog.dismiss();
			}})
		;

		LinearLayout choosePhotoBtn = (LinearLayout) view.findViewById(R.id.choose_photo_btn);
		choosePhotoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Gallery path: a chooser over ACTION_GET_CONTENT for any image type; the picked
				// image's Uri comes back in the result data.
				Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                fragment.startActivityForResult(Intent.createChooser(intent, "Select photo"), SubmitNewsFragment.IMAGE_LOAD_REQUEST_CODE);
                dialog.dismiss();
			}})
		;
		
		dialog.show();		
	}
	
	/**
	 * Reports a data failure with a single OK button that resets DataParsed to false in the
	 * data-parsed preferences, starts SplashScreenActivity and finishes this activity.
	 */
	public static void showNoDataDialog(final Activity activity) {
		AlertDialog.Builder noDataDialog = new AlertDialog.Builder(activity);
		
		View view = activity.getLayoutInflater().inflate(R.layout.dialog_layout, null);
		
		TextView title = (TextView)view.findViewById(R.id.dialog_title);
		TextView text = (TextView)view.findViewById(R.id.dialog_text);
		title.setText("No Data Found");
		
		text.setText("We are unable to retrieve the needed data at this time." +
					 "Please try again.");
		
		noDataDialog.setView(view);
		final SharedPreferences dataParsedPref = SharedPreferencesHelper.getDataParsedPref(activity);
		// The editor is taken when the dialog is built but used only on OK, so cancelling the
		// dialog, e.g. with Back, leaves the flag unchanged.
		final SharedPreferences.Editor editor = dataParsedPref.edit();
		noDataDialog.setPositiveButton("OK",  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				editor.putBoolean("DataParsed", false);
				// commit() writes synchronously, so the flag is stored before SplashScreenActivity
				// is started.
				editor.commit();
				Intent intent = new Intent(activity, SplashScreenActivity.class);
				activity.startActivity(intent);
				dialog.dismiss();
				activity.finish();
				
			}});
		
		AlertDialog dialog = noDataDialog.create();
		dialog.show();

		Button positiveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		if(positiveBtn != null) {
			positiveBtn.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dialog_button_bg_selector));
			positiveBtn.setTextColor(activity.getResources().getColorStateList(R.color.button_text_color_selector));
		}
	}
	
	/**
	 * Shows a title and message with one OK button that only dismisses;
	 * showNoInternetConnectionDialog builds on this.
	 */
	public static void showInfoDialog(Activity activity, String title, String message) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

		View view = activity.getLayoutInflater().inflate(R.layout.dialog_layout, null);

		TextView titleTV = (TextView)view.findViewById(R.id.dialog_title);
		TextView textTV = (TextView)view.findViewById(R.id.dialog_text);

		titleTV.setText(title);
		textTV.setText(message);

		dialogBuilder.setView(view);
		dialogBuilder.setPositiveButton("OK",  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}});

		AlertDialog dialog = dialogBuilder.create();
		dialog.show();

		Button positiveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		if(positiveBtn != null) {
			positiveBtn.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dialog_button_bg_selector));
			positiveBtn.setTextColor(activity.getResources().getColorStateList(R.color.button_text_color_selector));
		}
	}

	/**
	 * Confirms a phone call; the call is placed only if tilePhoneNumber is non-null and non-empty,
	 * otherwise the positive button just closes the dialog.
	 */
	public static void showCallDialog(final Activity activity,
			String title,
			String message,
			final String tilePhoneNumber,
			String positiveBtnTxt,
			String negativeBtnTxt) {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		View view = activity.getLayoutInflater().inflate(R.layout.dialog_layout, null);

		TextView titleTxt = (TextView)view.findViewById(R.id.dialog_title);
		TextView messageTxt = (TextView)view.findViewById(R.id.dialog_text);

		titleTxt.setText(title);
		messageTxt.setText(message);

		dialogBuilder.setView(view);
		dialogBuilder.setPositiveButton(positiveBtnTxt, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(tilePhoneNumber != null && !tilePhoneNumber.equals("")) {
					// ACTION_CALL places the call directly instead of opening the dialer; for
					// example, the number 5551234 becomes the data Uri tel:5551234.
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse("tel:"+tilePhoneNumber));
					activity.startActivity(callIntent);
				}
			}
		});
		dialogBuilder.setNegativeButton(negativeBtnTxt, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog dialog = dialogBuilder.create();
		// The window exists once create() returns, so the 0.9 dim behind the dialog can be set
		// before show().
		dialog.getWindow().setDimAmount(0.9f);
		dialog.show();

		Button positiveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		if(positiveBtn != null) {
			positiveBtn.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dialog_button_bg_selector));
			positiveBtn.setTextColor(activity.getResources().getColorStateList(R.color.button_text_color_selector));
		}

		Button negativeBtn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		if(negativeBtn != null) {
			negativeBtn.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dialog_button_bg_selector));
			negativeBtn.setTextColor(activity.getResources().getColorStateList(R.color.button_text_color_selector));
		}

	}

	public static void showDialogForURL(final Activity activity, String title, String url) {
		final String newUrl = url.contains("http") || url.contains("https") ? url :  "http://" + url;

		String message = "Open the web page " + newUrl + " now?";
		
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		View view = activity.getLayoutInflater().inflate(R.layout.dialog_layout, null);

		TextView titleTxt = (TextView)view.findViewById(R.id.dialog_title);
		TextView messageTxt = (TextView)view.findViewById(R.id.dialog_text);

		titleTxt.setText(title);
		messageTxt.setText(message);

		dialogBuilder.setView(view);
		dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				// Opens the page inside the app's WebActivity with an empty title, type 1 and
				// AdHelper.NOT_SHOW_AD_TID as the tid. The right-side slide transition is then
				// set; it must follow startActivity to apply to that launch.
				Intent intent = new Intent(activity, WebActivity.class);
				intent.putExtra("TitleName", "");
				intent.putExtra("URL_ARG", newUrl);
				intent.putExtra("TYPE_ARG", 1);
				intent.putExtra("TID_ARG", AdHelper.NOT_SHOW_AD_TID);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_start_enter_right_side, R.anim.activity_start_exit_right_side);
			}
		});
		dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog dialog = dialogBuilder.create();
		dialog.getWindow().setDimAmount(0.9f);
		dialog.show();

		Button positiveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		if(positiveBtn != null) {
			positiveBtn.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dialog_button_bg_selector));
			positiveBtn.setTextColor(activity.getResources().getColorStateList(R.color.button_text_color_selector));
		}

		Button negativeBtn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		if(negativeBtn != null) {
			negativeBtn.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dialog_button_bg_selector));
			negativeBtn.setTextColor(activity.getResources().getColorStateList(R.color.button_text_color_selector));
		}
	}


	/**
	 * Asks whether to take newer web-service data; YES stores the two given version strings and
	 * restarts from the splash screen, and NO only closes the dialog.
	 */
	public static void showAppVersionChangeDialog(final Activity activity, final String verNumberL2WS, final String verNumberBI2WS) {
		final SharedPreferences wsVersionPref = SharedPreferencesHelper.getWSVersionPref(activity);
		final SharedPreferences.Editor edit = wsVersionPref.edit();
		AlertDialog.Builder versionDialog = new AlertDialog.Builder(activity);

		View view = activity.getLayoutInflater().inflate(R.layout.dialog_layout, null);

		TextView titleTxt = (TextView)view.findViewById(R.id.dialog_title);
		TextView messageTxt = (TextView)view.findViewById(R.id.dialog_text);

		String appName = activity.getResources().getString(R.string.app_main_name);
		titleTxt.setText(appName);
		messageTxt.setText(appName + " has new data for this app. Select Yes to accept this data now, or No to continue " +
				"viewing the current page");

		versionDialog.setView(view);
		versionDialog.setPositiveButton("YES",  new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				// clear() drops every key in the version preferences; SharedPreferences applies a
				// clear before the puts of the same commit, so only the two new versions remain
				// afterwards.
				edit.clear();
				edit.putString(SharedPreferencesHelper.WS_VERSION_PREF_LAUNCH_WS_VERSION, verNumberL2WS);
				edit.putString(SharedPreferencesHelper.WS_VERSION_PREF_BACKGROUND_IMAGES_WS_VERSION, verNumberBI2WS);
				edit.commit();
				// The came-from-background flag is set before the splash restart, so it is already
				// in place when the new task starts.
				AppStaticFunctions.setAppCameFromBackGround(activity.getBaseContext(), true);

				Intent intent = new Intent(activity, SplashScreenActivity.class);

				// CLEAR_TASK takes effect only with NEW_TASK: the new splash starts alone in a new task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

				activity.startActivity(intent);
				// This activity is finished right after the launch, and the bottom-slide
				// transition is set immediately after both so it applies to this switch; the
				// dialog is dismissed last.
				activity.finish();
				activity.overridePendingTransition(R.anim.activity_finish_enter_bottom,
						R.anim.activity_finish_exit_bottom);

				dialog.dismiss();
			}
		});
		versionDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog dialog = versionDialog.create();
		dialog.show();

		Button positiveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		if(positiveBtn != null) {
			positiveBtn.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dialog_button_bg_selector));
			positiveBtn.setTextColor(activity.getResources().getColorStateList(R.color.button_text_color_selector));
		}

		Button negativeBtn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		if(negativeBtn != null) {
			negativeBtn.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dialog_button_bg_selector));
			negativeBtn.setTextColor(activity.getResources().getColorStateList(R.color.button_text_color_selector));
		}
	}

	/**
	 * Lists the share_array entries under the share title; listener receives the tapped row's
	 * index as which, and the dialog keeps the platform's default styling.
	 */
	public static void showShareDialog(Activity activity, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.share)
		.setItems(R.array.share_array, listener);
		  builder.create().show();
	}

	/**
	 * Older-layout call prompt that spreads the question over three text lines. The positive slot
	 * carries the Cancel label and the negative slot the OK label, so the negative button is the
	 * one that places the call. No button restyling is applied.
	 */
	public static void showDialogForCall(final Activity activity, final String phoneNumber) {

		AlertDialog.Builder phoneDialog = new AlertDialog.Builder(activity);
		View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_layout_old, null);

		TextView text = (TextView)dialogView.findViewById(R.id.dialog_text1);
		TextView text2 = (TextView)dialogView.findViewById(R.id.dialog_text2);
		TextView text3 = (TextView)dialogView.findViewById(R.id.dialog_text3);

		text.setText("Would you like to call");
		text2.setText(phoneNumber);
		text3.setText("now?");

		phoneDialog.setView(dialogView);
		phoneDialog.setPositiveButton("Cancel",  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}});
		// There is no explicit dismiss here; the dialog still closes after the click because
		// AlertDialog buttons dismiss once their listener returns.
		phoneDialog.setNegativeButton("OK",  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:"+phoneNumber));
				activity.startActivity(callIntent);
			}
		});

		AlertDialog dialog = phoneDialog.create();
		dialog.show();

	}

	/**
	 * OK opens the SMS composer with no recipient ("sms:") and puts number into the message body
	 * through the sms_body extra.
	 */
	public static void showQRDialog(final Activity activity, final String title, final String message, final String number) {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		View view = activity.getLayoutInflater().inflate(R.layout.dialog_layout, null);

		TextView titleTxt = (TextView)view.findViewById(R.id.dialog_title);
		TextView messageTxt = (TextView)view.findViewById(R.id.dialog_text);

		titleTxt.setText(title);
		messageTxt.setText(message);

		dialogBuilder.setView(view);
		dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("sms:"));
				intent.putExtra("sms_body", number);
				activity.startActivity(intent);
				dialog.dismiss();
			}
		});

		dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();	
			}});

		AlertDialog dialog = dialogBuilder.create();
		dialog.getWindow().setDimAmount(0.9f);
		dialog.show();

		Button positiveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		if(positiveBtn != null) {
			positiveBtn.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dialog_button_bg_selector));
			positiveBtn.setTextColor(activity.getResources().getColorStateList(R.color.button_text_color_selector));
		}

		Button negativeBtn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		if(negativeBtn != null) {
			negativeBtn.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dialog_button_bg_selector));
			negativeBtn.setTextColor(activity.getResources().getColorStateList(R.color.button_text_color_selector));
		}
	}

	/**
	 * Delegates to showInfoDialog with a fixed no-connection title and text.
	 */
	public static void showNoInternetConnectionDialog(Activity activity) {
		showInfoDialog(activity, "No Internet Connection", "No network connection. Try again later.");
	}

	/**
	 * Single-line variant on the older layout: the second and third text lines are hidden and msg
	 * fills the first. As in showDialogForCall, the OK label sits on the negative button, which
	 * opens the SMS composer with number as the body.
	 */
	public static void showQRDialogOld(final Activity activity, String title, String msg, final String number) {
		AlertDialog.Builder qrDialog = new AlertDialog.Builder(activity);
		View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_layout_old, null);

		TextView text = (TextView)dialogView.findViewById(R.id.dialog_text1);
		TextView text2 = (TextView)dialogView.findViewById(R.id.dialog_text2);
		TextView text3 = (TextView)dialogView.findViewById(R.id.dialog_text3);

		text2.setVisibility(View.GONE);
		text3.setVisibility(View.GONE);

		text.setText(msg);

		qrDialog.setView(dialogView);
		qrDialog.setPositiveButton("Cancel",  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}});
		qrDialog.setNegativeButton("OK",  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("sms:"));
				intent.putExtra("sms_body", number);
				activity.startActivity(intent);
				dialog.dismiss();
			}
		});

		AlertDialog dialog = qrDialog.create();
		dialog.show();
	}

	public static void showDialogForURL(final Activity activity, String url) {
		AlertDialog.Builder urlDialog = new AlertDialog.Builder(activity);

		final String newUrl = url.contains("http") || url.contains("https") ? url :  "http://" + url; 

		View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_layout_old, null);
		TextView text = (TextView)dialogView.findViewById(R.id.dialog_text1);
		text.setText("Open the web page ");

		TextView text2 = (TextView)dialogView.findViewById(R.id.dialog_text2);
		text2.setText(newUrl);

		TextView text3 = (TextView)dialogView.findViewById(R.id.dialog_text3);
		text3.setText("now?");

		urlDialog.setView(dialogView);
		urlDialog.setPositiveButton("Cancel",  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}});
		urlDialog.setNegativeButton("OK",  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent webUrl = new Intent(Intent.ACTION_VIEW);
				webUrl.setData(Uri.parse(newUrl));
				activity.startActivity(webUrl);
			}
		});

		AlertDialog dialog = urlDialog.create();
		dialog.show();

	}

	/**
	 * Callback for showDialog; each method receives the dialog whose button was tapped.
	 */
	public interface OnButtonClickListener {
		void onPositiveButtonClick(DialogInterface dialog);
		void onNegativeButtonClick(DialogInterface dialog);
	}
}

/*
 * Shows and checks validation errors on EditText fields in one of two ways. When a field's tag
 * holds a TextView, that view is the error label, which is made visible and animated; otherwise
 * the EditText's built-in error popup is used. validateForEmpty sets or re-animates the error, and
 * hasError and checkForError read it back. checkForError also moves focus to a failing field. A
 * visible tag label counts as an error, and no method in this class hides it.
 */
package com.zalnenor.app.helpers;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnenor.app.R;

public class EditTextHelper {
	
	/**
	 * setError(null) first clears any built-in popup, so the hasError checks that follow see only
	 * the tag label. An empty field with no visible label gets the error text, while a field whose
	 * label is already shown replays the animation unless it is running; the label stays visible
	 * even when the text is now non-empty.
	 */
	public static void validateForEmpty(EditText editText, Context context, int textId) {
		editText.setError(null);
		if(!hasError(editText) && TextUtils.isEmpty(editText.getText())) {
			setError(editText, context.getString(textId), context);
		} else if(hasError(editText)){
			if(!isAnimationStarted(editText)) {
				animateValidationView(editText, context);
			}
		}
	}
	
	public static boolean hasError(EditText editText) {
		Object tag = editText.getTag();
		return  (tag != null && tag instanceof TextView && ((TextView)tag).getVisibility() == View.VISIBLE) || editText.getError() != null;
	}
	
	public static void setError(EditText editText, String error, Context context) {
		Object tag = editText.getTag();
		if(tag != null && tag instanceof TextView) {
			TextView textView = (TextView)tag;
			textView.setVisibility(View.VISIBLE);
			textView.setText(error);
			if(context != null) {
				Animation animation = AnimationUtils.loadAnimation(context, R.anim.scale_in);
				textView.startAnimation(animation);
			}
		} else {
			// On API 10 and below the message is wrapped in a black font tag before it is set.
			if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
				editText.setError(Html.fromHtml("<font color='black'>" + error + "</font>"));
			} else {
				editText.setError(error);
			}
		}
	}
	
	private static boolean isAnimationStarted(EditText editText) {
		Object tag = editText.getTag();
		return tag != null 
				&& tag instanceof TextView 
				&& ((TextView)tag).getAnimation() != null 
				&& ((TextView)tag).getAnimation().hasStarted();
	}
	
	private static void animateValidationView(EditText editText, Context context) {
		Object tag = editText.getTag();
		if(tag != null && tag instanceof TextView) {
			TextView textView = (TextView)tag;
			Animation animation = AnimationUtils.loadAnimation(context, R.anim.scale_in);
			textView.startAnimation(animation);
		}
	}

	/**
	 * Returns true only when neither the tag label is visible nor a built-in error is set.
	 */
	public static boolean checkForError(EditText editText) {
		boolean noError = false;
		Object tag = editText.getTag();
		if(tag != null && tag instanceof TextView && ((TextView)tag).getVisibility() == View.VISIBLE) {
			editText.requestFocus();
		} else if(!TextUtils.isEmpty(editText.getError())) {
			editText.requestFocus();
		} else {
			editText.clearFocus();
			noError = true;
		}
		return noError;
	}
	
}

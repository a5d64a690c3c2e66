/*
 * Provides a news-submission form with a subject, comments, a terms checkbox and up to four photo
 * slots, and sends the result as an email. Tapping a slot opens an image selection dialog and
 * records the slot index in currentImageView. onActivityResult then checks the returned image's
 * extension and size. It stores the image's path and Uri at that index in two parallel lists,
 * shows a thumbnail decoded in the background by ImageLoaderTask, and reveals the next slot.
 * Submitting first checks connectivity, terms acceptance and a non-empty subject. It then builds
 * an ACTION_SEND_MULTIPLE intent addressed to the email stored in app preferences, with the
 * collected Uris attached.
 */
package com.zalnenor.app.fragments.more;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnenor.app.R;
import com.zalnenor.app.activities.MoreActivity;
import com.zalnenor.app.activities.SubmitNewsActivity;
import com.zalnenor.app.helpers.DialogHelper;
import com.zalnenor.app.helpers.EditTextHelper;
import com.zalnenor.app.helpers.FileHelper;
import com.zalnenor.app.helpers.InternetHelper;
import com.zalnenor.app.helpers.SharedPreferencesHelper;
import com.zalnenor.app.helpers.ToastHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class SubmitNewsFragment extends Fragment implements
        View.OnClickListener {

	private final String TAG = "SubmitNewsFragment";

    /**
     * Request codes told apart in onActivityResult. For 100 the result Intent carries the picked
     * image Uri; for 101 the Uri must already have been stored through setImageUri.
     */
    public static final int IMAGE_LOAD_REQUEST_CODE = 100;
    public static final int IMAGE_CAPTURE_REQUEST_CODE = 101;

    private EditText subjectET;
	private EditText commentsET;
	private CheckBox acceptCB;

    /**
     * Slot index 0 to 3 of the most recently tapped image view; onActivityResult puts its result
     * at this index.
     */
    private int currentImageView = 0;

    // relative layout where image view is placed
    private RelativeLayout[] imageLayoutArray = new RelativeLayout[3];

    // image view for display image
    private ImageView[] imageViewArray = new ImageView[4];

    // remove button for delete image
    private ImageView[] removeViewArray = new ImageView[4];

    /**
     * Last selected image. For a capture, imageUri has to be set before the result arrives, or the
     * result is ignored.
     */
    private String imagePath = null;
    private Uri imageUri = null;

    public static final int MEDIA_TYPE_IMAGE = 10;
    public static final int MEDIA_TYPE_VIDEO = 20;

    /**
     * Parallel lists kept in slot order: entry i is the image shown in slot i. imageUriArray is
     * what gets attached to the email.
     */
    private ArrayList<String> imagePathArray = new ArrayList<>();
    private ArrayList<Uri> imageUriArray = new ArrayList<>();

    /**
     * Stores the Uri that an IMAGE_CAPTURE_REQUEST_CODE result will read, since that result path
     * does not take the Uri from the returned Intent.
     */
    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
        @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_submit_news,
                null);

        subjectET = (EditText) view.findViewById(R.id.subject_edit_txt);
        commentsET = (EditText) view.findViewById(R.id.comments_edit_txt);
        acceptCB = (CheckBox) view.findViewById(R.id.accept_check_box);

        String termsTxt = getActivity().getResources().getString(R.string.terms_and_conditions);
        // Html.fromHtml turns the font tag into a blue span, so the terms text is coloured even
        // before the explicit spans below.
        String termsFullTxt = "I hereby accept <font color=blue>" + termsTxt + "</font>" + ".";
        SpannableString spannableString = new SpannableString(Html.fromHtml(termsFullTxt));
        // The click handler dispatches on the host activity's simple class name. In MoreActivity
        // it delegates to showSubmitNewsTC. In SubmitNewsActivity it swaps in a WebFragment for
        // the terms URL and updates the title and current-fragment marker. Any other host does
        // nothing.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                if (getActivity().getClass().getSimpleName().equals(MoreActivity.class.getSimpleName())) {
                    ((MoreActivity)getActivity()).showSubmitNewsTC();
                } else if (getActivity().getClass().getSimpleName().equals(SubmitNewsActivity.class.getSimpleName())) {
                    String tcUrl = getActivity().getResources().getString(R.string.submit_news_terms_and_conditions_url);
                    ((SubmitNewsActivity)getActivity()).setFragmentWithAnimation(WebFragment.create(tcUrl), R.id.content_layout);
                    ((SubmitNewsActivity)getActivity()).setTitle("Terms and Conditions");
                    ((SubmitNewsActivity)getActivity()).setCurrentFragment(SubmitNewsActivity.CurrentFragment.SUBMIT_NEWS_TC);
                }
            }
        };

        spannableString.setSpan(clickableSpan, 16, 32, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), 16, 32, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView termsAndConditionsTv = (TextView) view.findViewById(R.id.terms_and_conditions_txt);
        termsAndConditionsTv.setText(spannableString);
        // Without LinkMovementMethod the TextView would not forward taps to the ClickableSpan.
        termsAndConditionsTv.setMovementMethod(LinkMovementMethod.getInstance());

        Button submitBtn = (Button) view.findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(this);

        Button clearBtn = (Button) view.findViewById(R.id.clear_btn);
        clearBtn.setOnClickListener(this);

        ImageView image1 = (ImageView)view.findViewById(R.id.image1);
        image1.setOnClickListener(this);

        ImageView image2 = (ImageView)view.findViewById(R.id.image2);
        image2.setOnClickListener(this);

        ImageView image3 = (ImageView)view.findViewById(R.id.image3);
        image3.setOnClickListener(this);

        ImageView image4 = (ImageView)view.findViewById(R.id.image4);
        image4.setOnClickListener(this);

        ImageView remove1 = (ImageView)view.findViewById(R.id.remove1);
        remove1.setOnClickListener(this);

        ImageView remove2 = (ImageView)view.findViewById(R.id.remove2);
        remove2.setOnClickListener(this);

        ImageView remove3 = (ImageView)view.findViewById(R.id.remove3);
        remove3.setOnClickListener(this);

        ImageView remove4 = (ImageView)view.findViewById(R.id.remove4);
        remove4.setOnClickListener(this);

        // These assignments replace the arrays created at field initialisation. Image and remove
        // views are indexed by slot 0 to 3. imageLayoutArray holds only the containers of slots 2
        // to 4, so imageLayoutArray[i] is the container of slot i+1, and the first slot's
        // container is never hidden.
        imageViewArray = new ImageView[] {
                image1, image2, image3, image4
        };

        removeViewArray = new ImageView[] {
                remove1, remove2, remove3, remove4
        };

        imageLayoutArray = new RelativeLayout[] {
                (RelativeLayout)view.findViewById(R.id.image_layout_2),
                (RelativeLayout)view.findViewById(R.id.image_layout_3),
                (RelativeLayout)view.findViewById(R.id.image_layout_4)
        };

		return view;
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
            case R.id.image1:
                // currentImageView is set right after the dialog is shown, still on the same call,
                // so it is in place before any activity result can be delivered.
                DialogHelper.showImageSelectionDialog(getActivity(), SubmitNewsFragment.this);
                currentImageView = 0;
                break;
            case R.id.remove1:
                removeSelectedImage(0);
                break;
            case R.id.image2:
                DialogHelper.showImageSelectionDialog(getActivity(), SubmitNewsFragment.this);
                currentImageView = 1;
                break;
            case R.id.remove2:
                removeSelectedImage(1);
                break;
            case R.id.image3:
                DialogHelper.showImageSelectionDialog(getActivity(), SubmitNewsFragment.this);
                currentImageView = 2;
                break;
            case R.id.remove3:
                removeSelectedImage(2);
                break;
            case R.id.image4:
                DialogHelper.showImageSelectionDialog(getActivity(), SubmitNewsFragment.this);
                currentImageView = 3;
                break;
            case R.id.remove4:
                removeSelectedImage(3);
                break;
            case R.id.terms_and_conditions_txt:
                acceptCB.setChecked(! acceptCB.isChecked() ? true : false);
                break;
            case R.id.submit_btn:
                // Submission only proceeds when InternetHelper reports a connection; otherwise a
                // no-connection dialog is shown.
                if (InternetHelper.checkInternetConnection(getActivity())) {
                    submitNews();
                } else {
                    DialogHelper.showNoInternetConnectionDialog(getActivity());
                }
                break;
            case R.id.clear_btn:
                // The form is cleared only from the dialog's positive button; the negative button
                // just dismisses it.
                DialogHelper.showDialog(getActivity(), "Clear Form",
                        "Are you want to clear the form?", "Clear",
                        "Cancel", new DialogHelper.OnButtonClickListener() {
                    @Override
                    public void onPositiveButtonClick(DialogInterface dialog) {
                        clearForm();
                    }

                    @Override
                    public void onNegativeButtonClick(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
                break;
        }
	}

    /**
     * Removes slot `position` and shifts the later images left. All slots are first reset, the
     * entry is dropped from both lists, and each remaining entry i is reloaded into slot i with
     * its remove button and the next slot's container shown. For example, with three images and
     * position 0, the lists shrink to two, slots 0 and 1 reload the former images 1 and 2, and
     * slot 2 becomes the visible empty camera slot.
     */
    private void removeSelectedImage(int position) {

        // Resetting every slot first means a slot left over after the lists shrink does not stay
        // visible.
        clearImageViews();

        imagePathArray.remove(position);
        imageUriArray.remove(position);

        for (int i=0; i<imagePathArray.size(); i++) {
            loadBitmap(imageViewArray[i], imagePathArray.get(i));
            imageLayoutArray[i].setVisibility(View.VISIBLE);
            removeViewArray[i].setVisibility(View.VISIBLE);
        }
        // The revealed empty slot shows the camera icon, not the image it showed before.
        imageViewArray[imagePathArray.size()].setImageDrawable(getResources().getDrawable(R.drawable.ic_camera));
    }

    private void clearForm() {

        subjectET.setText("");
        commentsET.setText("");
        imagePathArray.clear();
        imageUriArray.clear();

        clearImageViews();
    }

    /**
     * Resets only the views, hiding slot containers 2 to 4 and every remove button and giving slot
     * 1 the camera icon; callers adjust the lists themselves.
     */
    private void clearImageViews() {
        // hide other image view except image view at position 0
        for (RelativeLayout layout : imageLayoutArray) {
            layout.setVisibility(View.GONE);
        }

        // hide all remove buttons
        for (ImageView removeView : removeViewArray) {
            removeView.setVisibility(View.GONE);
        }

        imageViewArray[0].setImageDrawable(getResources().getDrawable(R.drawable.ic_camera));
    }

	private void submitNews() {
		
		if (! acceptCB.isChecked()) {
			DialogHelper.showInfoDialog(getActivity(), "Terms and Conditions", "To submit news, you must accept the Terms and Conditions");
		}
		else {
            // validateForEmpty marks the subject field, and the email is built only when
            // checkForError then returns true.
            EditTextHelper.validateForEmpty(subjectET, getActivity(), R.string.please_enter_subject);

            if (EditTextHelper.checkForError(subjectET)) {

                Log.d(TAG, "submitNews(): checkForError: true");

                SharedPreferences appPreference = SharedPreferencesHelper.getApplicationPreference(getActivity());
                // If no address was ever saved under APP_PREF_EMAIL_ADDRESS, nothing is sent and
                // no message is shown.
                String email = appPreference.getString(SharedPreferencesHelper.APP_PREF_EMAIL_ADDRESS, null);

                Log.d(TAG, "submitNews(): email: " + email);

                if (email != null) {
                    // The stored address becomes the recipient via EXTRA_EMAIL. The image Uris go
                    // in EXTRA_STREAM only when at least one was chosen.
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                    emailIntent.setType("Plain/text");
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subjectET.getText().toString().trim());
                    emailIntent.putExtra(Intent.EXTRA_TEXT, commentsET.getText().toString().trim());
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ email });

                    if (imageUriArray.size() > 0) {
                        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUriArray);
                    }

                    // The intent is started directly rather than through a chooser.
                    startActivity(emailIntent);
                }
            } else {
                Log.d(TAG, "submitNews():checkForError: false");
            }
        }
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case IMAGE_LOAD_REQUEST_CODE:
                    if (data != null) {
                        // For a picked image, the Uri comes from the result Intent and FileHelper
                        // resolves it to a file path.
                        imageUri = data.getData();
                        imagePath = FileHelper.getPath(getActivity(), data.getData());
                    } else {
                        return;
                    }
                    break;
                case IMAGE_CAPTURE_REQUEST_CODE:
                    // A capture returns no Uri of its own here, so it relies on the one stored
                    // earlier through setImageUri.
                    if (imageUri != null) {
                        imagePath = FileHelper.getPath(getActivity(), imageUri);
                    } else {
                        return;
                    }
                    break;
            }

            Log.d(TAG, "onActivityResult: imagePath: " + imagePath);

            // The size is read from the resolved path before the extension check below.
            long imageSize = (new File(imagePath)).length();

            /* check for extension
             * sometimes android create file without extension
             */
            if (! TextUtils.isEmpty(imagePath) && TextUtils.isEmpty(FileHelper.getFileExtension(imagePath))) {
                ToastHelper.showErrorToast(getActivity(), "File has no extension");
                imagePath = null;
                imageUri = null;
            } else if (isImageSizeLessThen5Mb(imageSize)) {

                // Only an accepted photo goes into the lists that the email attaches.
                // check if view previously contains image then remove its path and uri first
                if (imagePathArray.size() >= currentImageView + 1) {
                    imagePathArray.remove(currentImageView);
                    imageUriArray.remove(currentImageView);
                }

                // Inserting at currentImageView keeps both lists in the same order as the slots on
                // screen.
                imagePathArray.add(currentImageView, imagePath);
                imageUriArray.add(currentImageView, imageUri);

                loadBitmap(imageViewArray[currentImageView], imagePath);
                removeViewArray[currentImageView].setVisibility(View.VISIBLE);

                // if the image size is smaller than 5Mb and its not the 4th imageView then show next imageView
                if (currentImageView < 3) {
                    if (imagePathArray.size() <= currentImageView+1) {
                        imageLayoutArray[currentImageView].setVisibility(View.VISIBLE);
                        imageViewArray[currentImageView+1].setImageDrawable(getResources().getDrawable(R.drawable.ic_camera));
                    }
                }

            } else {
                // The toast message is built from the two resource strings around the size
                // formatted by getSizeFormatted.
                ToastHelper.showErrorToast(getActivity(), getResources().getString(R.string.size_of_selecting_photo) +
                        getSizeFormatted(getActivity(), imageSize) + getResources().getString(R.string.please_select_another_photo));
            }

        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled picker or camera leaves the form unchanged and shows no message.
            return;
        } else {
            ToastHelper.showErrorToast(getActivity(), "Failed of image selection");
        }
    }

    /**
     * Uses binary units with two decimals. For example, 512000 bytes is below 1048576, giving
     * "500.00 Kb", and 3145728 bytes gives "3.00 Mb".
     */
    public static String getSizeFormatted(Context context, float size) {

        DecimalFormat df = new DecimalFormat("0.00");

        String sizeFormatted;

        float sizeKb = 1024.0f;
        float sizeMb = sizeKb * sizeKb;
        float sizeGb = sizeMb * sizeKb;

        if (size < sizeMb) {
            sizeFormatted = df.format(size / sizeKb) + " Kb";
        } else if (size < sizeGb) {

            sizeFormatted = df.format(size / sizeMb) + " Mb";
        } else {

            sizeFormatted = df.format(size / sizeGb) + " Gb";
        }

        return sizeFormatted;
    }

    /**
     * The limit is 5242880 bytes and the comparison is strict, so a file of exactly 5 MB is
     * rejected.
     */
    public static boolean isImageSizeLessThen5Mb(long imageSize) {
        if (imageSize < (1024 * 1024 * 5)) {
            return true;
        }

        return false;
    }

    /**
     * Load bitmap to appropriate imageView
     *
     * @param imageView - reference to image view, that need to place the bitmap
     */
    public void loadBitmap(ImageView imageView, String imagePath) {

        // A null path shows the camera icon. Otherwise the view's current pixel size goes to
        // ImageLoaderTask as strings, and decoding happens off the main thread.
        if (imagePath != null) {

            try {

                Integer reqWidth = imageView.getWidth();
                Integer reqHeight = imageView.getHeight();

                // run asynctask for display bitmap in their imageViews
                ImageLoaderTask imageLoaderTask = new ImageLoaderTask(imageView);
                imageLoaderTask.execute(imagePath, reqWidth.toString(), reqHeight.toString());

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // load blank image
            imageView.setImageDrawable(getActivity().getResources().getDrawable(
                    R.drawable.ic_camera));
        }
    }

    // decode bitmap to the given reqWidth and reqHeight
    public static Bitmap decodeSampledBitmapFromPath(String imagePath,
        int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(imagePath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        Bitmap bitmap = null;

        try {

            bitmap = BitmapFactory.decodeFile(imagePath, options);
        } catch (OutOfMemoryError e) {
        }

        return bitmap;
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions above the request. For a
     * 4000×3000 image and a 500×500 request, the halves are 2000 and 1500. The loop moves 1 to 2
     * (1000 and 750 are still above 500), then 2 to 4, and stops because 375 is not above 500. The
     * result is 4, giving a 1000×750 bitmap.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
        int reqWidth, int reqHeight) {

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height/2;
            final int halfWidth = width/2;

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both height and width larger than the requested height and
            // width.
            while ((halfHeight/inSampleSize) > reqHeight &&
                    (halfWidth/inSampleSize) > reqWidth) {

                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Decodes a thumbnail in the background. The target view is held only through a WeakReference,
     * so a pending task does not keep the view alive. The parameters are path, width and height,
     * all as strings.
     */
    class ImageLoaderTask extends AsyncTask<String, Void, Bitmap> {

        private String imagePath;
        private int reqWidth = 0;
        private int reqHeight = 0;

        private final WeakReference<ImageView> imageViewReference;

        public ImageLoaderTask(ImageView imageView) {

            imageViewReference = new WeakReference<>(imageView);
        }

        @Override
        protected Bitmap doInBackground(String... params) {

            imagePath = params[0];
            reqWidth = Integer.parseInt(params[1]);
            reqHeight = Integer.parseInt(params[2]);

            // The requested size is halved before decoding, so the bitmap targets half the view's
            // current width and height.
            return SubmitNewsFragment.decodeSampledBitmapFromPath(imagePath, reqWidth / 2, reqHeight / 2);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            // A cancelled task discards its bitmap so the view is not updated.
            if (isCancelled()) bitmap = null;

            if (imageViewReference != null && bitmap != null) {

                final ImageView imageView = imageViewReference.get();

                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

}

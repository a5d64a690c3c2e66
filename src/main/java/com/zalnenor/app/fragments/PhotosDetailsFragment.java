/*
 * Shows the images of one RSS item in a swipeable pager, together with a "photo N of M" counter,
 * the current image's description and credit, previous and next arrows, and a share button.
 * onCreateView finds the views and reads the item from the arguments. onActivityCreated builds the
 * list of image sources from the item's media, or else from its enclosure. It gives that list to
 * PhotosAdapter through the child fragment manager and keeps medias in page order, so the scroll
 * listener can look up each page's text by position. initializeClickListeners then wires the host
 * activity's overflow layout, which toggles the top buttons bar, along with the share button and
 * the arrows. onBackPressed and onDestroy detach the pager, the listeners and the references.
 */
package com.zalnenor.app.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnenor.app.R;
import com.zalnenor.app.activities.BaseActivity;
import com.zalnenor.app.activities.PhotoDetailsActivity;
import com.zalnenor.app.adapters.PhotosAdapter;
import com.zalnenor.app.helpers.DialogHelper;
import com.zalnenor.app.helpers.ShareHelper;
import com.zalnenor.app.models.Media;
import com.zalnenor.app.models.RssItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PhotosDetailsFragment extends Fragment {
    /**
     * The host must be a BaseActivity (cast in onActivityCreated) and, for onBackPressed, a
     * PhotoDetailsActivity.
     */
    private WeakReference<BaseActivity> activityWeakReference;

    private ViewPager photosVp;
    private RssItem rssItem;
    private PhotosAdapter photosAdapter;
    private TextView photoNumberTv;
    private View overflowLayout;

    private View topButtonsLayout;
    private ImageView prevIv;
    private ImageView nextIv;
    private View shareBt;
    private TextView descriptionTv;
    /**
     * The media shown, one per page in page order; it stays null when the item has no media.
     */
    private ArrayList<Media> medias;
    private WeakReference<FragmentManager> fragmentManagerWeakReference;
    private TextView authorTv;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.photos_details_layout, null);
        photosVp = (ViewPager) view.findViewById(R.id.photos_vp);
        photoNumberTv = (TextView) view.findViewById(R.id.photo_number_tv);
        // The item whose images are shown; it must be in the arguments, because onActivityCreated
        // reads it without a null check.
        rssItem = (RssItem) getArguments().getSerializable("RSS_ITEMS_ARG");
        prevIv =  (ImageView) view.findViewById(R.id.prev_photo_iv);
        topButtonsLayout = view.findViewById(R.id.top_buttons_layout);
        shareBt = view.findViewById(R.id.share_bt);
        descriptionTv =(TextView) view.findViewById(R.id.description_tv);
        authorTv =(TextView) view.findViewById(R.id.author_tv);

        //The image must face left.
        RotateAnimation rotateAnim = new RotateAnimation(0,180, Animation.RELATIVE_TO_SELF,.5f,Animation.RELATIVE_TO_SELF,.5f);
        rotateAnim.setDuration(0);//Make animation instant
        rotateAnim.setFillAfter(true);//Tell it to persist after the animation ends
        prevIv.startAnimation(rotateAnim);

        nextIv = (ImageView) view.findViewById(R.id.next_photo_iv);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityWeakReference = new WeakReference<BaseActivity>((BaseActivity) getActivity());
        // The child fragment manager makes the page fragments belong to this fragment instead of
        // the activity.
        fragmentManagerWeakReference = new WeakReference<FragmentManager>(getChildFragmentManager());
        ArrayList<String> photoUrls = new ArrayList<>();
        // Media takes precedence over an enclosure; with neither, photoUrls stays empty and the
        // pager has no pages.
        if (rssItem.hasMedia()) {
            medias = new ArrayList<>();
            // Each media gives at most one source, in this order: local full image, local
            // thumbnail, remote full image, remote thumbnail. A media with none is skipped, and
            // medias keeps only those shown, so that page i shows medias' i.
            for (Media media : rssItem.getMediaList()) {
                if (media.hasFullImagePath()) {
                    photoUrls.add(media.getFullImagePath());
                } else if (media.hasThumbnailPath()) {
                    photoUrls.add(media.getThumbnailPath());
                } else if (media.hasFullImageUrl()) {
                    photoUrls.add(media.getFullImageUrl());
                } else if (media.hasThumbnailUrl()) {
                    photoUrls.add(media.getThumbnailUrl());
                }
                // A media is kept only if it just added a source. For example, A with only a
                // remote URL gives 1 URL and 1 media; B with no source leaves both sizes at 1, so
                // B is not kept.
                if (photoUrls.size() > medias.size()) {
                    medias.add(media);
                }
            }
        } else if (rssItem.hasEncloser()) {
            if (rssItem.getEncloser().hasEncloserPath()) {
                photoUrls.add(rssItem.getEncloser().getEncloserPath());
            } else if (rssItem.getEncloser().hasEncloserUrl()) {
                photoUrls.add(rssItem.getEncloser().getEncloserUrl());
            }
        }
        Log.d("PhotosDetails", "onActivityCreated: photoUrls size: " + photoUrls.size());

        photosAdapter = new PhotosAdapter(fragmentManagerWeakReference.get(), photoUrls);
        photosVp.setAdapter(photosAdapter);
        photosVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The counter is 1-based: position 0 with 5 pages shows the photo string, 1, the
                // of string and 5. Only this callback updates the counter and the text, because
                // onPageSelected is left empty.
                photoNumberTv.setText(getString(R.string.photo) + " " + (position + 1) + " " + getString(R.string.of) + " " + photosAdapter.getCount());
                if (rssItem.hasMedia()) {
                    // Page position is used as an index into medias, which holds the media of
                    // each page.
                    String description = medias.get(position).getMediaDescription();
                    if (!TextUtils.isEmpty(description)) {
                        // Decodes twice: the first pass turns escaped entities into markup text,
                        // and the second renders it. For example, "&lt;b&gt;x&lt;/b&gt;" becomes
                        // "<b>x</b>", then a bold x.
                        String fromHtml = Html.fromHtml(description).toString();
                        descriptionTv.setText(Html.fromHtml(fromHtml));
                        descriptionTv.setVisibility(View.VISIBLE);
                    } else {
                        descriptionTv.setVisibility(View.GONE);
                    }

                    String author = medias.get(position).getMediaCredit();
                    if (!TextUtils.isEmpty(author)) {
                        authorTv.setVisibility(View.VISIBLE);
                        // The "Credit: " prefix is fixed text, not a string resource.
                        authorTv.setText("Credit: "+author);
                    }else {
                        authorTv.setVisibility(View.GONE);
                    }
                }else if(rssItem.hasEncloser()){
                    descriptionTv.setVisibility(View.GONE);
                    authorTv.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The pager starts on the first page. The click handlers are wired last because they need
        // the activity reference set above.
        photosVp.setCurrentItem(0);
        initializeClickListeners();

    }

    private void initializeClickListeners() {
        // Makes the host's overflow layout visible and reuses it as the tap target for toggling
        // the top bar; getOverflowlayout must return a view.
        activityWeakReference.get().showOverflowLayout();
        overflowLayout = activityWeakReference.get().getOverflowlayout();
        shareBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Activity activity = activityWeakReference.get();
                // The same share dialog as the article's: 0 Facebook, 1 Twitter, 2 SMS, 3 Email.
                DialogHelper.showShareDialog(activity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: ShareHelper.shareOnFacebook(rssItem, activity); break;
                            case 1: ShareHelper.shareOnTwitter(rssItem, activity); break;
                            case 2: ShareHelper.shareOnSms(rssItem, activity); break;
                            case 3: ShareHelper.shareOnEmail(rssItem, activity); break;
                            default: break;
                        }
                    }
                });
                // The top bar hides as soon as the dialog opens, whichever option is picked later.
                hideTopButtonsLayout();
            }
        });
        overflowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap toggles the bar. A visible bar hides and the overlay turns transparent;
                // a hidden bar shows and the overlay turns light grey.
                if (topButtonsLayout.getVisibility() == View.VISIBLE) {
                    hideTopButtonsLayout();
                } else {
                    showTopButtonsLayout();
                }
            }
        });
        prevIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On page 0 the target is -1, so the tap does nothing; there is no wrap-around.
                int position = photosVp.getCurrentItem() - 1;
                if (position >= 0) {
                    photosVp.setCurrentItem(position);
                }
            }
        });
        nextIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = photosVp.getCurrentItem() + 1;
                // On the last page the target equals the page count, so the tap does nothing.
                if (position < photosAdapter.getCount()) {
                    photosVp.setCurrentItem(position);
                }
            }
        });
    }

    private void hideTopButtonsLayout() {
        overflowLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        topButtonsLayout.setVisibility(View.GONE);
    }

    private void showTopButtonsLayout() {
        overflowLayout.setBackgroundColor(getResources().getColor(R.color.light_grey));
        topButtonsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Runs the activity's own back handling first, then after 350 ms removes the adapter from the
     * pager. The null check covers onDestroy having cleared photosVp in the meantime.
     */
    public void onBackPressed() {
        ((PhotoDetailsActivity) activityWeakReference.get()).onSuperBackPressed();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (photosVp != null) {
                    photosVp.setAdapter(null);
                    photosVp.invalidate();
                }
            }
        }, 350);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listeners are removed while the views are still referenced, and then the adapter, pager,
        // item and media list are dropped.
        photosVp.setOnPageChangeListener(null);
        overflowLayout.setOnClickListener(null);
        prevIv.setOnClickListener(null);
        nextIv.setOnClickListener(null);
        activityWeakReference.clear();
        fragmentManagerWeakReference.clear();

        photosAdapter = null;
        photosVp = null;
        rssItem = null;
        medias = null;
    }
}

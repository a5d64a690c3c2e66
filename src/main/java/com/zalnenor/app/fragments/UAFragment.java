/*
 * Shows one step of a push-tag setup screen: either a description page with a next button, or a
 * checkable list of tags fetched from a server. On each resume the list type requests the tags,
 * marks which are checked from a JSON set saved in app preferences (all checked when none is
 * saved), and enables the button. Pressing it gathers the checked tags, saves them back as JSON,
 * hands them to UAirship's push manager and tells the hosting activity through UAFragmentListener.
 */
package com.zalnenor.app.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.zalnenor.app.R;
import com.zalnenor.app.adapters.UAListAdapter;
import com.zalnenor.app.helpers.SharedPreferencesHelper;
import com.zalnenor.app.retrofit.Retrofit;
import com.zalnenor.app.retrofit.UAPush;
import com.zalnenor.app.retrofit.UAPushData;
import com.zalnenor.app.retrofit.UATags;
import com.urbanairship.UAirship;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UAFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the screen type that onCreate reads back.
     */
    private static final String TYPE_ARG = "TYPE_ARG";


    /**
     * Screen types passed to newInstance; any value other than UA_DESCRIPTION_TYPE gets the tag
     * list, and only UA_FIRST_SETTING_TYPE also changes the toolbar and button look.
     */
    public static final int UA_DESCRIPTION_TYPE = 101;
    public static final int UA_FIRST_SETTING_TYPE = 102;
    public static final int UA_SETTING_TYPE = 103;

    private UAFragmentListener fragmentListener;

    private ListView listView;
    private LinearLayout button;

    /**
     * Stays 0 when no type argument was given, which onCreateView and onResume treat like a list
     * type.
     */
    private int type = 0;
    /**
     * Tag values in server order; index i matches row i of the adapter and checkList[i]. Null
     * until the first successful fetch.
     */
    private List<String> tagNames;

    /**
     * The type travels in the arguments bundle, so onCreate can read it back when the system
     * recreates the fragment.
     */
    public static UAFragment newInstance(int type) {
        UAFragment fragment = new UAFragment();

        Bundle args = new Bundle();
        args.putInt(TYPE_ARG, type);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The hosting activity must implement UAFragmentListener, or this cast throws; the
        // reference is cleared again in onDetach.
        fragmentListener = (UAFragmentListener) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        fragmentListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null && getArguments().containsKey(TYPE_ARG))
            type = getArguments().getInt(TYPE_ARG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;

        if (type == UA_DESCRIPTION_TYPE) {

            view = inflater.inflate(R.layout.fragment_ua, container, false);

        } else {

            view = inflater.inflate(R.layout.fragment_ua_list, container, false);

            listView = (ListView) view.findViewById(R.id.list_view);

            // First-time setup shows the toolbar and swaps the button's text for its icon.
            if (type == UA_FIRST_SETTING_TYPE) {

                view.findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
                view.findViewById(R.id.button_tv).setVisibility(View.GONE);
                view.findViewById(R.id.button_iv).setVisibility(View.VISIBLE);
            }
        }

        button = (LinearLayout) view.findViewById(R.id.button_layout);

        // List screens start with the button disabled; only a successful fetch in onResume enables
        // it, so by the time it can be clicked tagNames and the adapter are set.
        if (type != UA_DESCRIPTION_TYPE)
            button.setEnabled(false);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (type == UA_DESCRIPTION_TYPE) {
                    fragmentListener.onUAFragmentNextPressed();
                } else {

                    // Existing tags are read only for logging; the set built below replaces them
                    // outright.
                    Set<String> existingTags = UAirship.shared().getPushManager().getTags();

                    Log.d("AppTest", "...existing ua tags...");

                    for (String existingTag : existingTags) {

                        Log.d("AppTest", "existing ua tag: "+existingTag);
                    }

                    Set<String> tags = new HashSet<>();

                    UAListAdapter adapter = (UAListAdapter) listView.getAdapter();

                    Boolean[] checkList = adapter.getCheckList();

                    // Collects the tag value of each checked row, e.g. tagNames [a, b, c] with
                    // checks [true, false, true] gives {a, c}; an empty set is saved when nothing
                    // is checked.
                    for (int i=0; i<tagNames.size(); i++) {

                        if (checkList[i]) {

                            tags.add(tagNames.get(i));
                        }
                    }

                    UATags uaTags = new UATags(tags);

                    Gson gson = new Gson();

                    String uaTagsGson = gson.toJson(uaTags);

                    Log.d("AppTest", "uaTagsGson: "+uaTagsGson);

                    // The JSON saved here is what onResume reads to restore the checks next time.
                    SharedPreferences appPref = SharedPreferencesHelper.getApplicationPreference(getContext());

                    appPref.edit().putString(SharedPreferencesHelper.APP_PREF_UA_TAGS, uaTagsGson).apply();

                    UAirship.shared().getPushManager().setTags(tags);

                    fragmentListener.onUAFragmentDonePressed();
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the list is rebuilt and the checks reloaded from preferences
        // each time the screen returns, replacing checks not yet saved with the button.
        if (type != UA_DESCRIPTION_TYPE) {

            Log.d("AppTest", "getPushTags...");

            Retrofit.getPushTags(getActivity(), getContext().getResources().getString(R.string.cps_api_key), new Callback<UAPush>() {
                @Override
                public void success(UAPush uaPush, Response response) {

                    Log.d("AppTest", "getPushTags -> success");

                    // The screen was left before the list arrived: there is nothing to show it in.
                    if (getActivity() == null) {
                        return;
                    }

                    List<UAPushData> pushDataList = uaPush.getData();

                    // tagNames keeps the URL names as tag values while clientNames are what the
                    // rows display; both are filled in the same order so their indices line up.
                    tagNames = new ArrayList<>();
                    List<String> clientNames = new ArrayList<>();

                    Log.d("AppTest", "getPushTags -> pushDataList.size: "+pushDataList.size());

                    for (UAPushData data : pushDataList) {

                        tagNames.add(data.getUrlName());

                        clientNames.add(data.getClientName());

                        Log.d("AppTest", "getPushTags -> clientName: "+data.getClientName());
                    }

                    Boolean[] checkList = new Boolean[tagNames.size()];

                    SharedPreferences appPref = SharedPreferencesHelper.getApplicationPreference(getContext());

                    String uaTagsGson = appPref.getString(SharedPreferencesHelper.APP_PREF_UA_TAGS, "");

                    // With saved tags, a row is checked only if its tag value is in the saved set:
                    // tagNames [a, b, c] and saved {b, z} give [false, true, false]; saved tags no
                    // longer sent by the server are ignored.
                    if (!TextUtils.isEmpty(uaTagsGson)) {

                        Log.d("AppTest", "from pref uaTagsGson:"+uaTagsGson);

                        Gson gson = new Gson();

                        UATags uaTags = gson.fromJson(uaTagsGson, UATags.class);

                        Set<String> savedTags = uaTags.getTags();

                        for (int i=0; i<tagNames.size(); i++) {

                            boolean isChecked = false;

                            for (String savedTag : savedTags) {

                                if (tagNames.get(i).equals(savedTag)) {
                                    isChecked = true;
                                    break;
                                }
                            }

                            checkList[i] = isChecked;
                        }
                    } else {

                        Log.d("AppTest", "from pref uaTagsGson: \"\"");

                        // With nothing saved yet, every tag starts checked.
                        for (int i=0; i<tagNames.size(); i++) {

                            checkList[i] = true;
                        }
                    }

                    UAListAdapter adapter = new UAListAdapter(getActivity(), clientNames, checkList);

                    listView.setAdapter(adapter);

                    button.setEnabled(true);
                }

                @Override
                public void failure(RetrofitError error) {

                    // On failure the list stays empty and the button stays disabled until a later
                    // resume fetches the list.
                    Log.d("AppTest", "error: "+error.getMessage());
                }
            });
        }
    }

    /**
     * Implemented by the hosting activity: next is called from the description screen, done after
     * the list screen has saved the tags.
     */
    public interface UAFragmentListener {

        void onUAFragmentNextPressed();

        void onUAFragmentDonePressed();
    }
}

package com.zalnenor.app.retrofit;

import android.content.Context;

import com.zalnenor.app.R;
import com.squareup.okhttp.OkHttpClient;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.http.GET;
import retrofit.http.Path;

/**
 * The Retrofit.
 */
public class Retrofit {

    /**
     * Paths are relative to the endpoint read from R.string.push_tags_url.
     */
    private interface IRetrofitService {
        // V1 UA Push Tags List
        @GET("/api/v1/apps/{cps_api_key}/push_tags")
        void pushTags(@Path("cps_api_key") String cps_api_key, Callback<UAPush> response);
    }

    /**
     * Builds a new adapter and OkHttpClient on every call; nothing is cached.
     */
    public static IRetrofitService getIRetrofitService(Context context) {

        String API_URL = context.getString(R.string.push_tags_url);

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(API_URL)
                .setClient(new OkClient(new OkHttpClient()))
                .build();

        return restAdapter.create(IRetrofitService.class);
    }


    /**
     * Get UAPush tags.
     *
     * @param context     the context
     * @param cps_api_key the app api key
     * @param callback    the callback
     */
    public static void getPushTags(final Context context, final String cps_api_key, final Callback<UAPush> callback) {
        // Returns at once; Retrofit delivers the parsed UAPush or the failure to the callback on
        // the main thread.
        getIRetrofitService(context).pushTags(cps_api_key, callback);
    }
}

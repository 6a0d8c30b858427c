/*
 * Displays a paged, searchable ringtone list fetched from a remote service. setupViews binds the
 * adapter to activity.ringtones and adds a scroll listener. onCreateView calls loadPage in reset
 * mode, and the scroll listener or a tap on the error view calls it again. Each successful
 * response updates AppConfig and Prefs, replaces or extends items, and copies items into
 * activity.ringtones before notifying the adapter. isLoading allows one request at a time, and
 * filter rebuilds activity.ringtones from items without any network call.
 */
package com.tools.ringtones.tamilringfeee.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.tools.ringtones.tamilringfeee.R;
import com.tools.ringtones.tamilringfeee.a.AesDecryptor;
import com.tools.ringtones.tamilringfeee.a.Prefs;
import com.tools.ringtones.tamilringfeee.a.RingtoneHelper;
import com.tools.ringtones.tamilringfeee.adapter.RingtoneAdapter;
import com.tools.ringtones.tamilringfeee.component.LoadingLayout;
import com.tools.ringtones.tamilringfeee.config.AppConfig;
import com.tools.ringtones.tamilringfeee.listener.OnPositionClickListener;
import com.tools.ringtones.tamilringfeee.model.Ringtone;
import com.tools.ringtones.tamilringfeee.network.JsonParser;
import com.tools.ringtones.tamilringfeee.network.RemoteServices;
import com.tools.ringtones.tamilringfeee.network.ServiceFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Shows the paged ringtone list, loading pages as the user scrolls. Items holds every loaded page,
 * and activity.ringtones holds what the adapter shows, which may be a filtered subset.
 */
public class RingtoneListFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private LoadingLayout loadingLayout;

    private LinearLayout rootLayout;
    /**
     * Reset restarts from page 1 behind the full-screen loading view and replaces items; append
     * fetches nextPage and adds its rows to items.
     */
    private final int MODE_RESET = 0;
    private final int MODE_APPEND = 1;
    /**
     * Set before each request and cleared in both callbacks, so scroll events that arrive while a
     * page is in flight do not start a second request.
     */
    private boolean isLoading = false;
    /**
     * Page number sent with the next request; reset sets it to 1 and each success sets it to the
     * server's current_page plus one.
     */
    private int nextPage = 1;
    /**
     * Server's total_page; the scroll check stops paging once the shown count equals totalPages
     * full pages.
     */
    private int totalPages = 1;
    /**
     * Last service_status read from a response; zero clears the search and play settings in
     * AppConfig.
     */
    private int serviceStatus = 0;

    int visibleCount;
    int totalItemCount;
    int firstVisiblePosition;
    /**
     * How many rows short of the end the list may be before the next page is requested.
     */
    int prefetchDistance = 1;

    Handler handler= new Handler();
    /**
     * Posted once in onCreateView and removed in onDestroyView, so it cannot run against a
     * destroyed view.
     */
    Runnable hideEditAndDeleteRunnable = new Runnable() {

        @Override
        public void run() {
            activity.hideEditAndDelete();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_recycle, container, false);

        // setup views
        setupViews(view);

        // load first page
        loadPage(MODE_RESET);

        // Calls activity.hideEditAndDelete 1500 ms after the view is created, whether or not the
        // first page has arrived.
        handler.postDelayed(hideEditAndDeleteRunnable, 1500);
        return view;
    }

    protected void setupViews(View view) {

        // New lists for each view. The adapter is given this activity.ringtones instance, so later
        // code refills it in place and calls notifyDataSetChanged rather than assigning a new
        // list.
        items = new ArrayList<>();
        activity.ringtones = new ArrayList<>();
        activity.adapter = new RingtoneAdapter(activity, activity.ringtones, new OnPositionClickListener() {
            @Override
            public void onPositionClick(int position) {
                activity.playRingtone(position);
            }
        }); // set click audio item

        rootLayout = (LinearLayout) view.findViewById(R.id.myLayoutRootView);
        recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(activity.adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                    visibleCount = recyclerView.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                    // Loads more only when four things hold: the list is near its end, no request
                    // is running, and the adapter count is a whole number of pages that is not yet
                    // totalPages. Example with pageSize 20 and totalPages 5: 40 rows, 8 on screen
                    // and first visible row 31 give 32 <= 32, and 40 / 20 = 2, so page 3 is
                    // requested. A count of 45 or 100 stops further loads.
                    if(totalItemCount - visibleCount <= firstVisiblePosition + prefetchDistance &&
                            !isLoading && activity.adapter.getTracks().size() >= AppConfig.pageSize &&
                            activity.adapter.getTracks().size() % AppConfig.pageSize == 0 &&
                            activity.adapter.getTracks().size() / AppConfig.pageSize !=totalPages) {
                        loadPage(MODE_APPEND);
                    }
            }
        });

        loadingLayout = (LoadingLayout) view.findViewById(R.id.myLoadingLayout);
        loadingLayout.setOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadPage(MODE_RESET);
            }
        });
        // Starts hidden; the loadPage call in onCreateView shows it again.
        hideLoading();
    }

    private void loadPage(final int mode) {

        // A call made while a request is in flight is dropped, not queued, so a reset asked for
        // during an append is ignored.
        if(isLoading) {
            return;
        }
        isLoading = true;

        // Reset shows the full loading view and hides rootLayout; append keeps the list and shows
        // rootLayout as the in-progress view instead.
        if(mode == MODE_RESET) {
            showLoading();
            nextPage = 1;
            rootLayout.setVisibility(View.GONE);

        } else {
            rootLayout.setVisibility(View.VISIBLE);
            hideLoading();
        }

        // Shared service instance; the timeout argument only matters on the first call anywhere in
        // the app.
        RemoteServices services = ServiceFactory.getRemoteServices(true);
        services.getData("", AppConfig.mexicoCategory, nextPage+"", AppConfig.pageSize+"",
                AppConfig.tamilCategory, activity.getPackageName(), new Callback<Object>() {

            @Override
            public void success(Object o, Response response) {
                // Cleared before parsing, so a parse failure still lets the next scroll or retry
                // load.
                isLoading = false;
                hideLoading();
                rootLayout.setVisibility(View.GONE);
                if (o != null) {
                    // Retrofit delivered a generic Object, so Gson serialises it back to a JSON
                    // string, which then goes through RingtoneHelper.parseData and
                    // AesDecryptor.decrypt.
                    String json = new Gson().toJson(o);

                    try {

                        // decrypt json
                        String decrypted = AesDecryptor.decrypt(RingtoneHelper.parseData(json));

                        JSONObject object = new JSONObject(decrypted);
                        // optInt and optString give 0 and an empty string for missing keys, so an
                        // absent service_status behaves like status 0.
                        serviceStatus = object.optInt("service_status");
                        AppConfig.searchUrl = object.optString("url_search");
                        AppConfig.nextPath = object.optString("search_next");
                        AppConfig.playUrl = object.optString("url_search_play");
                        AppConfig.downloadImportant = object.optInt("download_important");
                        AppConfig.lastUpdateTime = object.optLong("current_date");

                        // The status is stored whether or not the page has items; the failure
                        // callback stores 0.
                        Prefs.setServiceStatus(activity, serviceStatus);

                        if(serviceStatus==0){
                            AppConfig.searchUrl = "";
                            AppConfig.nextPath = "";
                            AppConfig.playUrl = "";
                            AppConfig.downloadImportant = 0;
                        }

                        // Only hides the button; nothing in this class makes it visible again.
                        if(AppConfig.downloadImportant==0){
                            activity.downloadButton.setVisibility(View.GONE);
                        }

                        // A missing current_page reads as 0, so nextPage becomes 1 and the next
                        // append asks for the first page again.
                        nextPage = object.optInt("current_page") + 1;
                        totalPages = object.optInt("total_page");

                        String s = object.toString();
                        if(s != null || !s.equals("")) {

                            // if is init page, clear old items
                            if (mode == MODE_RESET) {

                                items.clear();
                            }
                            // Given the raw json rather than the decrypted text, because
                            // parseItems runs parseData and decrypt itself; it returns an empty
                            // list rather than throwing on bad input.
                            List<Ringtone> pageItems = JsonParser.parseItems(json);

                            if (pageItems != null) {

                                items.addAll(pageItems);
                            }

                            // Copies all of items into the shown list, which drops any filter
                            // applied earlier.
                            activity.ringtones.clear();
                            activity.ringtones.addAll(items);
                        }
                        //notify data change
                        activity.adapter.notifyDataSetChanged();

                        // The error view appears only when nothing at all is shown, so a failed
                        // append keeps the existing rows.
                        if(activity.adapter.getTracks() == null || activity.adapter.getTracks().size() == 0){

                            showError();
                        }

                    } catch (JSONException e) {

                        if(activity.adapter.getTracks().size()==0){
                            showError();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        if(activity.adapter.getTracks().size()==0){
                            showError();
                        }
                    }

                } else {
                    showError(); // empty response
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                isLoading = false;
                hideLoading();
                // Keeps the current rows when an append fails; the retry view shows only if the
                // list is empty.
                if(activity.adapter.getTracks() == null || activity.adapter.getTracks().size() == 0){

                    showError();
                }

                // Records service status 0 in Prefs but leaves the AppConfig values set by earlier
                // successes.
                Prefs.setServiceStatus(activity, 0);
            }
        });
    }

    protected void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.setLoading(true);
    }

    /**
     * Shows the loading layout in its non-loading state; the click listener set in setupViews then
     * retries with a reset.
     */
    protected void showError() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.setLoading(false);
    }

    protected void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the pending hideEditAndDelete call so it cannot fire after the view is gone.
        handler.removeCallbacks(hideEditAndDeleteRunnable);
    }

    public void filter(String query) {

        if(items == null) {
            return;
        }
        activity.ringtones.clear();
        // A null or empty query restores every loaded item. Otherwise only names containing the
        // query, ignoring case, are kept, so "mel" matches "Melody".
        if(query == null || query.equals("")) {
            activity.ringtones.addAll(items);
        } else {
            for (Ringtone ringtone : items) {
                if (ringtone.name.toLowerCase().contains(query.toLowerCase())) {

                    activity.ringtones.add(ringtone);
                }
            }
        }

        activity.adapter.notifyDataSetChanged();
    }
}

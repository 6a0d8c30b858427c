/*
 * Searches a remote service and shows the results in the activity's shared ringtones list, loading
 * further pages as the user scrolls. loadPage builds the URL, either the search template with the
 * encoded query or the previous response's next_href plus a fixed path, and starts a SearchTask.
 * The task downloads the body with OkHttp off the main thread. Then, on the main thread, it parses
 * the body, stores next_href and total_results, and either replaces the list (mode 0) or appends
 * to it. The loading flag is set before a request starts and cleared when its result arrives, so
 * one request runs at a time.
 */
package com.tools.ringtones.tamilringfeee.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.tools.ringtones.tamilringfeee.R;
import com.tools.ringtones.tamilringfeee.a.Prefs;
import com.tools.ringtones.tamilringfeee.adapter.RingtoneAdapter;
import com.tools.ringtones.tamilringfeee.component.LoadingLayout;
import com.tools.ringtones.tamilringfeee.config.AppConfig;
import com.tools.ringtones.tamilringfeee.listener.OnPositionClickListener;
import com.tools.ringtones.tamilringfeee.model.Ringtone;
import com.tools.ringtones.tamilringfeee.network.JsonParser;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private LoadingLayout loadingLayout;
    /**
     * True from the start of a request until its result is handled; it blocks both manual and
     * scroll-triggered loads.
     */
    private boolean loading = false;
    private LinearLayout rootView;

    SearchTask searchTask;
    int totalItemCount;
    int firstVisiblePosition;
    int visibleItemCount;
    /**
     * Not changed in this class; it only adds slack to the scroll trigger.
     */
    int page = 1;
    String query = "Ringtone";
    private int totalResults = 100;
    /**
     * Base of the next-page URL, taken from the previous response's next_href.
     */
    private String nextHref = "";


    Handler handler = new Handler();
    Runnable hideEditAndDeleteRunnable = new Runnable() {
        public void run() {
            activity.hideEditAndDelete();
        }
    };

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        super.onCreateView(layoutInflater, viewGroup, savedInstanceState);
        View layout = layoutInflater.inflate(R.layout.fragment_recycle, viewGroup, false);
        setupViews(layout);
        // This overrides the field's default and any setQuery call made before the view was
        // created.
        query = activity.getString(R.string.app_name);
        loadPage(0);
        // Hides the activity's edit and delete controls 1.5 s later; onDestroyView removes the
        // pending callback.
        handler.postDelayed(hideEditAndDeleteRunnable, 1500);
        return layout;
    }


    protected void setupViews(View layout) {
        // Unlike the local fragments, this reuses the activity's existing ringtones list, so
        // earlier contents stay until a mode 0 response clears them.
        activity.adapter = new RingtoneAdapter(this.activity, activity.ringtones, new OnPositionClickListener() {
            public void onPositionClick(int position) {
                activity.playRingtone(position);
            }
        });

        rootView = (LinearLayout) layout.findViewById(R.id.myLayoutRootView);
        recyclerView = (RecyclerView) layout.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(activity.adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                // Example: with 20 items, 6 visible and page 1, the condition 20 − 6 ≤ first + 1
                // holds once the first visible position reaches 13. A load also needs no request
                // in flight and at least 5 tracks.
                if (((totalItemCount - visibleItemCount) <= (firstVisiblePosition + page)) && (!loading) && (activity.adapter.getTracks().size() >= 5)) {
                    loadPage(1);
                }

            }
        });

        loadingLayout = (LoadingLayout) layout.findViewById(R.id.myLoadingLayout);
        loadingLayout.setOnclick(new View.OnClickListener() {
            public void onClick(View view) {
                loadPage(0);
            }
        });
        hideLoading();
    }

    public void setQuery(String query) {
        this.query = query;
    }

    // mode 0 starts a new search, any other mode loads the next page
    public void loadPage(int mode) {
        if (!loading) {
            // If the search URL is missing or empty, or the service status is anything but 1, no
            // request is made and the can't-connect message is shown.
            if (AppConfig.searchUrl != null && !AppConfig.searchUrl.equals("")
                    && Prefs.getServiceStatus(activity) == 1) {
                searchTask = new SearchTask(activity, mode);
                // The flag is set before execute so that a scroll event arriving in between cannot
                // start a second request.
                loading = true;
                String url = "";
                if (mode == 0) {
                    // The query is percent-encoded into the URL.
                    url = AppConfig.searchUrl.replace("KEY_SEARCH", Uri.encode(query));
                } else {
                    // Next-page URLs ignore the query; they follow only the server's next_href.
                    url = nextHref + AppConfig.nextPath;
                }
                searchTask.execute(url);
            } else {
                hideLoading();
                rootView.setVisibility(View.GONE);
                showMessage(activity.getString(R.string.can_not_connect));
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(hideEditAndDeleteRunnable);
    }


    protected void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.setLoading(true);
    }

    protected void showMessage(String message) {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.showError(message, false);
    }

    protected void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    private class SearchTask extends AsyncTask<String, Void, String> {

        int mode;
        Context context;

        public SearchTask(Context context, int mode) {
            this.mode = mode;
            this.context = context;
        }

        /**
         * Returns the response body, or null when there is no URL, the URL is empty or malformed,
         * or the request throws; each exception is printed and swallowed.
         */
        protected String fetchPage(String... urls) {
            String body = null;
            if ((urls != null) && (urls.length > 0)) {
                String url = urls[0];
                if ((url != null) && (!url.equals("")))
                    try {
                        OkHttpClient client = new OkHttpClient();
                        client.setConnectTimeout(10, TimeUnit.SECONDS);
                        client.setReadTimeout(10, TimeUnit.SECONDS);
                        // Each call uses a new client with 10 s connect and read timeouts. The
                        // status code is not checked, so any body the server sends is returned.
                        body = client.newCall(new Request.Builder().url(new URL(url)).header("User-Agent", "Mozilla/5.0 (Windows NT 6.1; rv:14.0) Gecko/20100101 Firefox/14.0.1").build()).execute().body().string();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        return body;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return body;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return body;
                    }
            }
            return body;
        }

        protected void onPostExecute(String body) {
            super.onPostExecute(body);
            // A tab left before the answer came no longer owns the activity's list.
            if (!isAdded())
                return;
            hideLoading();
            rootView.setVisibility(View.GONE);
            loading = false;
            // With a null or empty body the list is left untouched, and the no-result message
            // appears only if the list is empty.
            if (body != null && !body.equals("")) {
                try {
                    // The body is parsed twice, once into ringtones and once to read the paging
                    // fields.
                    List<Ringtone> results = JsonParser.parseCollection(body);
                    JSONObject object = new JSONObject(body);
                    // total_results is optional and becomes 0 when absent; next_href becomes empty
                    // on the last page, which leaves it out.
                    totalResults = object.optInt("total_results");
                    nextHref = object.optString("next_href");
                    // Clearing comes after a successful parse, so a new search that fails to parse
                    // keeps the old results on screen.
                    if (mode == 0)
                        activity.ringtones.clear();
                    if (results != null && results.size() > 0) {
                        activity.ringtones.addAll(results);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                activity.adapter.notifyDataSetChanged();
                if (activity.adapter.getTracks().size() == 0)
                    showMessage(getString(R.string.no_result));
            } else if (activity.adapter.getTracks().size() == 0)
                showMessage(getString(R.string.no_result));
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // A new search hides rootView and covers the list with the loading layout; a next-page
            // load keeps results visible and shows rootView, which onPostExecute hides again.
            if (mode == 0) {
                rootView.setVisibility(View.GONE);
                showLoading();
            } else {
                rootView.setVisibility(View.VISIBLE);
                hideLoading();
            }
        }


        @Override
        protected String doInBackground(String... urls) {
            return fetchPage(urls);
        }
    }
}

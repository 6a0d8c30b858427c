/*
 * Lists ringtones found by two media store scans that run one after the other. The first scan
 * (scanMediaStore with true) replaces items and, when it finishes, starts the second scan (with
 * false). The second scan appends its results to items and then copies items into the activity's
 * shared ringtones list, which backs the adapter. A loading layout covers the list while a scan
 * runs and shows storage or empty-list messages. filter narrows the shown list from items without
 * scanning again.
 */
package com.tools.ringtones.tamilringfeee.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tools.ringtones.tamilringfeee.R;
import com.tools.ringtones.tamilringfeee.a.SongScanner;
import com.tools.ringtones.tamilringfeee.adapter.RingtoneAdapter;
import com.tools.ringtones.tamilringfeee.component.LoadingLayout;
import com.tools.ringtones.tamilringfeee.listener.OnPositionClickListener;
import com.tools.ringtones.tamilringfeee.model.Ringtone;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExtendedRingtoneFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private LoadingLayout loadingLayout;
    /**
     * Holds only the most recent task; starting a new load replaces the reference and does not
     * cancel the earlier task.
     */
    private AsyncTask<Void, Void, List<Ringtone>> loadTask;
    private boolean loaded = false;


    Handler handler = new Handler();
    Runnable hideDownloadRunnable = new Runnable() {
        public void run() {
            activity.hideDownloadButton();
        }
    };

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        super.onCreateView(layoutInflater, viewGroup, savedInstanceState);
        View layout = layoutInflater.inflate(R.layout.fragment_recycle_local, viewGroup, false);
        setupViews(layout);
        // Any message shown here is replaced at once, because execute() calls onPreExecute, and so
        // showLoading, on this thread before returning.
        checkStorage();
        loadAllRingtones();
        // Hides the activity's download button 1.5 s after the view is created; onDestroyView
        // removes the callback if it is still pending.
        handler.postDelayed(hideDownloadRunnable, 1500);
        return layout;
    }


    private void checkStorage() {
        String state = Environment.getExternalStorageState();
        // These literals are the values of Environment's MEDIA_MOUNTED_READ_ONLY, MEDIA_SHARED and
        // MEDIA_MOUNTED; any other state, such as removed, gets the no-card message.
        if (state.equals("mounted_ro")) {
            showMessage(activity.getString(R.string.sdcard_readonly));
        } else if (state.equals("shared")) {
            showMessage(activity.getString(R.string.sdcard_shared));
        } else if (!state.equals("mounted")) {
            showMessage(activity.getString(R.string.no_sdcard));
        }
    }

    protected void setupViews(View layout) {
        // Replaces the activity's ringtones list and adapter with new instances, so the adapter
        // shows the list this fragment fills; items stays separate as the unfiltered set.
        items = new ArrayList<>();
        activity.ringtones = new ArrayList<>();
        activity.adapter = new RingtoneAdapter(this.activity, activity.ringtones, new OnPositionClickListener() {
            public void onPositionClick(int position) {
                activity.playRingtone(position);
            }
        });

        recyclerView = (RecyclerView) layout.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(activity.adapter);

        loadingLayout = (LoadingLayout) layout.findViewById(R.id.myLoadingLayout);
        // Tapping the loading layout restarts the whole chain of two scans.
        loadingLayout.setOnclick(new View.OnClickListener() {
            public void onClick(View view) {
                loadAllRingtones();
            }
        });
        // The layout starts hidden; the first load shows it.
        hideLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(hideDownloadRunnable);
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

    public void loadAllRingtones() {
        this.loadTask = new AsyncTask<Void, Void, List<Ringtone>>() {
            protected List<Ringtone> doInBackground(Void... params) {
                return SongScanner.scanMediaStore(activity, true);
            }

            protected void onPostExecute(List<Ringtone> result) {
                showResult(result);
            }

            protected void onPreExecute() {
                showLoading();
                super.onPreExecute();
            }

            protected void showResult(List<Ringtone> result) {
                hideLoading();
                // A null or empty first scan leaves items as it was instead of clearing it.
                if ((result != null) && (result.size() > 0)) {
                    items.clear();
                    items.addAll(result);
                }
                // activity.ringtones is not refilled until the second scan finishes, so on a first
                // load the count here is 0 and "Empty List!" appears, then is replaced right away
                // by the loading state when loadRingtones starts.
                activity.adapter.notifyDataSetChanged();


                if (activity.adapter.getItemCount() == 0)
                    showMessage("Empty List!");

                // the second scan appends its results to the first one
                loadRingtones();
                super.onPostExecute(result);
            }
        };
        this.loadTask.execute();
    }

    public void loadRingtones() {
        this.loadTask = new AsyncTask<Void, Void, List<Ringtone>>() {
            protected List<Ringtone> doInBackground(Void... params) {
                return SongScanner.scanMediaStore(activity, false);
            }

            protected void onPostExecute(List<Ringtone> result) {
                showResult(result);
            }

            protected void onPreExecute() {
                showLoading();
                super.onPreExecute();
            }

            protected void showResult(List<Ringtone> result) {
                hideLoading();
                // The shown list is rebuilt from all of items, so any filter in effect is dropped.
                activity.ringtones.clear();
                if ((result != null) && (result.size() > 0)) {
                    // The appended results add to the first scan's, e.g. 3 from the first scan and
                    // 2 here give 5 items.
                    items.addAll(result);
                }
                activity.ringtones.addAll(items);
                activity.adapter.notifyDataSetChanged();
                // An empty list on unusable storage shows the storage message instead.
                if (activity.adapter.getItemCount() == 0) {
                    showMessage("Empty List!");
                    checkStorage();
                }
                super.onPostExecute(result);
            }
        };
        this.loadTask.execute();
    }

    /**
     * Rebuilds the shown list from items: a null or empty query restores every item; otherwise it
     * keeps each ringtone whose name contains the query, ignoring case, e.g. "Bell" matches "old
     * bell tone". It does nothing while items is null.
     */
    public void filter(String query) {
        if (this.items != null) {
            this.activity.ringtones.clear();
            if ((query == null) || (query.equals("")))
                this.activity.ringtones.addAll(this.items);
            else {
                Iterator<Ringtone> iterator = this.items.iterator();
                while (iterator.hasNext()) {
                    Ringtone ringtone = iterator.next();
                    if (ringtone.name.toLowerCase().contains(query.toLowerCase()))
                        this.activity.ringtones.add(ringtone);
                }
            }
            this.activity.adapter.notifyDataSetChanged();
        }
    }
}

/*
 * Shows ringtones from one scan of the music folder in the activity's shared ringtones list. Each
 * scan runs on a background thread, and on completion a non-empty result replaces items, which is
 * then copied into the shown list and the adapter is refreshed. A loading layout covers the list
 * during a scan and shows an empty-list or storage message when nothing is found. filter narrows
 * the shown list from items without scanning again.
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

public class LocalRingtoneFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private LoadingLayout loadingLayout;
    /**
     * Holds only the latest task; a new load replaces it and does not cancel the earlier one.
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
        // Any storage message shown here is replaced at once, because execute() runs onPreExecute,
        // which calls showLoading, before it returns.
        checkStorage();
        loadRingtones();
        // Hides the activity's download button 1.5 s later; onDestroyView removes the pending
        // callback.
        handler.postDelayed(hideDownloadRunnable, 1500);
        return layout;
    }


    private void checkStorage() {
        String state = Environment.getExternalStorageState();
        // These literals match Environment's read-only, shared and mounted states; any other state
        // gets the no-card message.
        if (state.equals("mounted_ro")) {
            showMessage(activity.getString(R.string.sdcard_readonly));
        } else if (state.equals("shared")) {
            showMessage(activity.getString(R.string.sdcard_shared));
        } else if (!state.equals("mounted")) {
            showMessage(activity.getString(R.string.no_sdcard));
        }
    }

    protected void setupViews(View layout) {
        // Gives the activity a new ringtones list and a new adapter over it, so this fragment owns
        // what the list shows; items keeps the unfiltered scan result.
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
        loadingLayout.setOnclick(new View.OnClickListener() {
            public void onClick(View view) {
                // Tapping the loading layout scans the music folder again.
                loadRingtones();
            }
        });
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

    public void loadRingtones() {
        this.loadTask = new AsyncTask<Void, Void, List<Ringtone>>() {
            protected List<Ringtone> doInBackground(Void... params) {
                return SongScanner.scanMusicFolder(activity);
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
                // The shown list is cleared on every result, which also drops any active filter.
                activity.ringtones.clear();
                // Only a non-empty result replaces items; otherwise items keeps the previous scan
                // while the shown list stays empty.
                if ((result != null) && (result.size() > 0)) {
                    items.clear();
                    items.addAll(result);
                    activity.ringtones.addAll(items);
                }
                activity.adapter.notifyDataSetChanged();
                // Checked after the adapter update, so "Empty List!" appears only when nothing is
                // shown; unusable storage shows its own message instead.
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
     * Rebuilds the shown list from items: a null or empty query restores all items; otherwise it
     * keeps each name that contains the query, ignoring case. It does nothing before setupViews
     * has created items.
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

/*
 * Lets the user pick a contact and assigns a ringtone to it, either from a file already on the
 * device or from one that is first downloaded from a URL. Contacts load on a background task into
 * a full list and a filtered copy that backs the adapter, and the search box rebuilds the filtered
 * copy in place. Tapping an entry starts SetContactRingtoneTask directly for a local file. For a
 * remote one it starts DownloadRingtoneTask, which saves the file under the music folder, chains
 * into SetContactRingtoneTask and logs a download count. Both tasks share one progress dialog.
 */
package com.tools.ringtones.tamilringfeee;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import changeworld.ads.manager.AdsManager;

import com.lifecycle.tracker.ActivityTracker;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.tools.ringtones.tamilringfeee.adapter.ContactAdapter;
import com.tools.ringtones.tamilringfeee.component.LoadingLayout;
import com.tools.ringtones.tamilringfeee.config.AppConfig;
import com.tools.ringtones.tamilringfeee.listener.OnItemCheckedListener;
import com.tools.ringtones.tamilringfeee.model.Track;
import com.tools.ringtones.tamilringfeee.network.ServiceFactory;
import com.tools.ringtones.tamilringfeee.a.RingtoneHelper;
import com.tools.ringtones.tamilringfeee.a.Toaster;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ListContactActivity extends AppCompatActivity {

    /**
     * Holds the local file path, or the download URL when the ringtone is remote.
     */
    private String filePath;
    /**
     * File name used inside the download folder; it is read from the intent only for remote
     * ringtones.
     */
    private String saveName;
    private String fileName;
    /**
     * Server id used for the download count; the count is skipped when it is null or empty.
     */
    private String itemId;
    private boolean isLocal = false;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private LoadingLayout loadingLayout;
    private SearchView searchView;
    private MenuItem searchItem;
    /**
     * Shown by each task's onPreExecute and dismissed when that task finishes.
     */
    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTracker.onCreate(this);
        setContentView(R.layout.activity_contact);
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setMessage("Please wait...");
        progressDialog.setTitle(null);
        // The intent must carry extras, since they are read without a null check; IS_LOCAL reads
        // as false when it is absent.
        Bundle extras = getIntent().getExtras();
        isLocal = extras.getBoolean("IS_LOCAL");
        filePath = extras.getString("PATH");
        itemId = extras.getString("item_id");
        fileName = extras.getString("FILE_NAME");
        if (!isLocal) {
            saveName = extras.getString("FILE_SAVE");
        }
        setupViews();
        loadContacts();
    }

    Toolbar toolbar;
    private void setupViews() {
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title = (TextView) toolbar.findViewById(R.id.myTextViewTitle);
        title.setText("Assign " + fileName + " to Contact");
        title.setSelected(true);

        // The adapter holds filteredContacts itself, so filtering and reloading must change this
        // list in place rather than replace it.
        contacts = new ArrayList<>();
        filteredContacts = new ArrayList<>();
        adapter = new ContactAdapter(this, filteredContacts, new OnItemCheckedListener() {
            @Override
            public void onItemChecked(int position, boolean checked) {
                // position indexes the filtered list, so the tapped contact is the one used even
                // while a search is active.
                assignRingtone(position);
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        loadingLayout = (LoadingLayout) findViewById(R.id.myLoadingLayout);
        // Tapping the loading layout retries the contact load.
        loadingLayout.setOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadContacts();
            }
        });
        // The layout starts hidden; loadContacts shows it again before querying.
        hideLoading();
    }

    ContactAdapter adapter;
    List<Track> contacts;
    ArrayList<Track> filteredContacts;

    /**
     * A remote ringtone is downloaded before it is assigned, while a local one goes straight to
     * the assign task with filePath.
     */
    private void assignRingtone(int position) {
        if (!isLocal) {
            new DownloadRingtoneTask(filteredContacts.get(position).id).execute();
        } else {
            new SetContactRingtoneTask(filteredContacts.get(position).id, filePath).execute();
        }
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

    private AsyncTask<Void, Void, List<Track>> loadTask;

    /**
     * Each call builds and runs a new task without cancelling an earlier one; whichever finishes
     * last with a non-empty result sets the list.
     */
    public void loadContacts() {
        loadTask = new AsyncTask<Void, Void, List<Track>>() {

            @Override
            protected void onPreExecute() {
                showLoading();
                super.onPreExecute();
            }

            @Override
            protected List<Track> doInBackground(Void... params) {
                // Runs off the main thread; the contact query itself is done by the helper.
                return fetchContacts(params);
            }

            @Override
            protected void onPostExecute(List<Track> tracks) {
                populateContacts(tracks);
            }

            protected List<Track> fetchContacts(Void[] params) {
                return RingtoneHelper.getContacts(ListContactActivity.this);
            }

            // A null or empty result leaves the previous lists untouched, and the message appears
            // only if the adapter then holds nothing. For example, a first load that finds no
            // contacts shows "Empty List!", while an empty reload keeps the contacts already on
            // screen.
            protected void populateContacts(List<Track> tracks) {
                hideLoading();
                if (tracks != null && tracks.size() > 0) {
                    contacts.clear();
                    filteredContacts.clear();
                    contacts.addAll(tracks);
                    filteredContacts.addAll(contacts);
                    adapter.notifyDataSetChanged();
                }
                if (adapter.getItemCount() == 0) {
                    showMessage("Empty List!");
                }
                super.onPostExecute(tracks);
            }
        };
        loadTask.execute();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ActivityTracker.onPostCreate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityTracker.onDestroy(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting closes and collapses the search view; returning false leaves the
                // default submit handling in place.
                if (!searchView.isIconified()) {
                    searchView.setIconified(true);
                }
                searchItem.collapseActionView();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Matching is a case-insensitive substring test on the name field; an empty
                // query matches every contact. The filter is rebuilt from contacts each time, so
                // deleting characters can bring entries back.
                if (contacts != null) {
                    filteredContacts.clear();
                    for (Track contact : contacts) {
                        if (contact.name.toLowerCase().contains(newText.toLowerCase())) {
                            filteredContacts.add(contact);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                return false;
            }
        });
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The ads manager is notified after the default back handling has run.
        AdsManager.onBackPressed(this);
    }

    /**
     * Assigns the file at path to one contact on a background thread through the helper, then
     * reports the boolean result in a toast.
     */
    class SetContactRingtoneTask extends AsyncTask<Void, Void, Boolean> {

        int contactId;
        String path;

        public SetContactRingtoneTask(int contactId, String path) {
            this.contactId = contactId;
            this.path = path;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return setRingtone(params);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            onRingtoneSet(aBoolean);
        }

        protected Boolean setRingtone(Void... params) {
            return RingtoneHelper.assignContactRingtone(ListContactActivity.this, path, contactId);
        }

        protected void onRingtoneSet(Boolean aBoolean) {
            progressDialog.dismiss();
            if (aBoolean) {
                Toaster.getInstance(ListContactActivity.this).show(getString(R.string.success_set_ring_to_contact));
            } else {
                Toaster.getInstance(ListContactActivity.this).show(getString(R.string.fail_set_ring_to_contact));
            }
        }
    }

    /**
     * Downloads the remote ringtone into a fixed folder on external storage, then hands the saved
     * file to SetContactRingtoneTask for the chosen contact.
     */
    class DownloadRingtoneTask extends AsyncTask<Void, Void, Boolean> {
        int contactId;

        public DownloadRingtoneTask(int contactId) {
            this.contactId = contactId;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return downloadFile(params);
        }

        protected Boolean downloadFile(Void[] params) {
            InputStream is = null;
            OutputStream os = null;
            File file;
            final com.squareup.okhttp.Response response;
            int count;

            // The target is <external storage>/Music/<ringMePath>/<saveName>; onDownloaded
            // rebuilds the same path, so the two must stay in step.
            String extStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/" + Environment.DIRECTORY_MUSIC + "/" + AppConfig.ringMePath;
            File folder = new File(extStorageDirectory);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            file = new File(folder.getPath(), saveName);

            // An existing file counts as already downloaded and is reused without any network
            // request.
            if (file.exists()) {
                return true;
            }

            try {
                URL url = new URL(filePath);
                // Rebuilding the URL through the multi-argument URI constructor quotes characters
                // that are illegal in a URL; for example, a path of /a b.mp3 becomes /a%20b.mp3.
                URL newURL = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(),
                        url.getPort(), url.getPath(), url.getQuery(), url.getRef()).toURL();

                OkHttpClient client = new OkHttpClient();
                // Connecting and reading each time out after 10 seconds; a timeout throws and is
                // handled by the catch below.
                client.setConnectTimeout(10, TimeUnit.SECONDS);

                client.setReadTimeout(10, TimeUnit.SECONDS);

                response = client.newCall(new Request.Builder().url(newURL)
                        .build()).execute();
                is = response.body().byteStream();
                // An error status fails the download, so no error body is saved as the ringtone.
                if (!response.isSuccessful()) {
                    return false;
                }
                os = new FileOutputStream(file);
                // Copies in 4096-byte chunks until read returns -1 at the end of the stream,
                // checking for cancellation after each read.
                byte buffer[] = new byte[4096];
                while (true) {
                    count = is.read(buffer);
                    if (count == -1)
                        break;
                    if (isCancelled()) {
                        is.close();
                        // A cancelled download yields no result
                        return null;
                    }
                    os.write(buffer, 0, count);
                }
                return true;
            } catch (Exception e) {
                // The partial file is removed so that the exists check above does not take it for
                // a finished download on the next try.
                if (file != null) {
                    file.delete();
                }
                return false;
            } finally {
                // Closes both streams on every exit path, including the early returns; errors from
                // close are ignored.
                try {
                    if (os != null)
                        os.close();
                    if (is != null)
                        is.close();
                } catch (IOException ignored) {
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onDownloaded(result);
        }

        protected void onDownloaded(Boolean result) {
            progressDialog.dismiss();
            // result is true either after a fresh download or when the file was already on disk.
            if (result) {
                String extStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/" + Environment.DIRECTORY_MUSIC + "/" + AppConfig.ringMePath;
                File file = new File(extStorageDirectory, saveName);
                // This task shows the shared dialog again right after it was dismissed above.
                new SetContactRingtoneTask(contactId, file.getAbsolutePath()).execute();
                if (itemId != null && !itemId.equals("")) {
                    // The count is logged for every successful result, including when the file was
                    // reused from disk; the call's outcome is ignored.
                    ServiceFactory.getRemoteServices(false).logCount("", AppConfig.mexicoCategory, "dl_count", itemId, getPackageName(), new Callback<Object>() {
                        @Override
                        public void success(Object o, Response response) {
                        }

                        @Override
                        public void failure(RetrofitError error) {
                        }
                    });
                }
            } else {
                Toaster.getInstance(ListContactActivity.this).show(getString(R.string.fail_set_ring_to_contact));
            }
        }
    }
}

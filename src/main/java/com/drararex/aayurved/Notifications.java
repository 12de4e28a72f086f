/*
 * Lists notifications fetched from a web service, then asks the service to mark this device's
 * pending notifications as read. onCreate sets Action to allnotifications and starts
 * FetchNotificationsTask. Its onPostExecute parses the reply into notificationItems and binds
 * them. It then rewrites params to the clearpending action with the device's Firebase token and
 * starts a second task of the same class. Both tasks share the params, response and responseText
 * fields, and onPostExecute chooses its parsing by the Action currently in params, not by which
 * request produced the reply.
 */
package com.drararex.aayurved;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import base.BaseActivity;

import com.google.firebase.iid.FirebaseInstanceId;

import preferences.PrefsHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class Notifications extends BaseActivity {

    private ListView notificationList;
    /**
     * Rows for the list adapter; each map holds the date, title, description and link of one
     * notification.
     */
    ArrayList<HashMap<String, String>> notificationItems;

    ProgressDialog progressDialog;

    private AsyncTask task;
    /**
     * JSON request body for postRequest, rewritten during the run. It starts as allnotifications,
     * and onPostExecute switches it to clearpending with the device token before the second
     * request.
     */
    public Map<String, String> params = new HashMap<>();
    public JSONObject response = new JSONObject(params);
    /**
     * Shared by both tasks: each background step overwrites it, and the following onPostExecute
     * parses whatever it holds at that moment.
     */
    public String responseText = "";
    private boolean busy = false;

    public String apiUrl = "https://university.example/application/commonapi.php";

    /**
     * Reads the whole stream into one string, dropping line breaks, and closes it
     */
    private static String readStream(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String out = "";
        // readLine drops line terminators, so lines "a" and "b" come back as "ab".
        for (String line; (line = reader.readLine()) != null; ) {
            out += line;
        }
        in.close();

        return out;
    }

    /**
     * Stops the progress loader
     */
    private void hideProgress() {
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.dismiss();
    }

    /**
     * Starts the progress loader
     */
    private void showProgress(String text) {
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(text);
        progressDialog.show();
    }

    /**
     * Blocks on the network and is called from the background step. Failures are logged and yield
     * the empty string. A reply without a content stream yields a fixed non-JSON text. Both make
     * the later JSON parse throw.
     */
    public String postRequest(String address) {

        String response = "";

        try {

            HttpClient client = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(address);

            String json = new JSONObject(params).toString();
            httpPost.setEntity(new StringEntity(json));
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            HttpResponse httpResponse = client.execute(httpPost);
            HttpEntity entity = httpResponse.getEntity();
            InputStream inputStream = entity.getContent();

            if (inputStream != null) {
                response = readStream(inputStream);
            } else {
                response = "Did not work!";
            }

        } catch (Exception e) {
            Log.d("InputStream", e.toString());
        }

        return response;
    }

    /**
     * Starts a menu screen before the default back handling runs, so the chosen menu opens as this
     * screen goes back.
     */
    @Override
    public void onBackPressed() {

        // Exactly four characters in the stored enrollment number select the admin menu, guest
        // selects the guest menu, and any other value selects the regular menu.
        if (PrefsHelper.get(getApplicationContext(), "enrollmentno").length() == 4) {
            Intent i = new Intent(this, AdminMenu.class);
            startActivity(i);
        } else if (PrefsHelper.get(Notifications.this, "enrollmentno").equals("guest")) {
            Intent i = new Intent(this, GuestMenu.class);
            startActivity(i);
        } else {
            Intent i = new Intent(this, menu.class);
            startActivity(i);
        }

        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notifications);

        notificationItems = new ArrayList<>();

        notificationList = (ListView) findViewById(R.id.list);

        progressDialog = new ProgressDialog(this);

        // The dialog cannot be cancelled by the user and stays up until an onPostExecute pass
        // hides it.
        showProgress("Please Wait....");

        // Must precede execute: the first onPostExecute builds the list only while Action equals
        // allnotifications.
        params.put("Action", "allnotifications");

        task = new FetchNotificationsTask().execute(apiUrl);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_nav, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.home) {
            if (PrefsHelper.get(getApplicationContext(), "enrollmentno").length() == 4) {
                Intent i = new Intent(this, AdminMenu.class);
                startActivity(i);
            } else if (PrefsHelper.get(Notifications.this, "enrollmentno").equals("guest")) {
                Intent i = new Intent(this, GuestMenu.class);
                startActivity(i);
            } else {
                Intent i = new Intent(this, menu.class);
                startActivity(i);
            }
            // Returning true marks the click handled, so the base handling below is skipped for
            // home.
            return true;
        } else if (id == R.id.navBack) {
            // navBack opens the same menu as home but does not return true, so the base class also
            // receives the item.
            if (PrefsHelper.get(getApplicationContext(), "enrollmentno").length() == 4) {
                Intent i = new Intent(this, AdminMenu.class);
                startActivity(i);
            } else if (PrefsHelper.get(Notifications.this, "enrollmentno").equals("guest")) {
                Intent i = new Intent(this, GuestMenu.class);
                startActivity(i);
            } else {
                Intent i = new Intent(this, menu.class);
                startActivity(i);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    public class FetchNotificationsTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on a worker thread. Its parameter params hides the outer map, so params[0] is the
         * URL passed to execute.
         */
        @Override
        protected Integer doInBackground(String... params) {

            try {

                // Stored in the shared field for the matching onPostExecute; with two tasks, each
                // reply replaces the previous one.
                responseText = postRequest(params[0]);

                Log.e("Action", response.toString());

            } catch (Exception e) {
                Log.d("InputStream", e.getLocalizedMessage());
            }
            return 0;
        }

        /**
         * Runs on the UI thread after each of the two requests. The first pass changes Action in
         * params, so that pass takes the list branch and the second pass takes only the
         * clearpending branch.
         */
        @Override
        protected void onPostExecute(Integer result1) {
            super.onPostExecute(result1);

            try {
                response = new JSONObject(responseText);

                if (("allnotifications").equals(params.get("Action").toString())) {

                    JSONArray jresult = response.getJSONArray("result");

                    // An empty result array still binds an empty adapter and starts the clearing
                    // request.
                    for (int i = 0; i < jresult.length(); i++) {

                        JSONObject c = jresult.getJSONObject(i);

                        c.optString("NotificationID");
                        // Each text is decoded from HTML after parsing, so its entities and tags
                        // can't break the JSON. optString yields "" for a missing key, so every
                        // map value is non-null.
                        String notification_date = Html.fromHtml(c.optString("NotificationDate")).toString();
                        String notification_title = Html.fromHtml(c.optString("NotificationTitle")).toString();
                        String notification_desc = Html.fromHtml(c.optString("NotificationDesc")).toString();
                        String notification_link = Html.fromHtml(c.optString("NotificationLink")).toString();

                        // map for a single notification
                        HashMap<String, String> item = new HashMap<>();

                        item.put("NotificationDate", notification_date);
                        item.put("NotificationTitle", notification_title);
                        item.put("NotificationDesc", notification_desc);
                        item.put("NotificationLink", notification_link);

                        // adding the item to the notification list
                        notificationItems.add(item);
                    }

                    // From keys and view ids pair by position: date, title, description and link
                    // fill the four views of each circularitem row.
                    SimpleAdapter adapter = new SimpleAdapter(Notifications.this,
                            notificationItems,
                            R.layout.circularitem,
                            new String[]{"NotificationDate", "NotificationTitle", "NotificationDesc", "NotificationLink"},
                            new int[]{R.id.NotificationDate, R.id.NotificationTitle, R.id.NotificationDesc, R.id.NotificationLink});
                    notificationList.setAdapter(adapter);

                    // mark the pending notifications of this device as read
                    params.put("Action", "clearpending");
                    // requireNonNull throws when the token is null, so the catch runs before the
                    // second request is sent.
                    params.put("firebaseid", Objects.requireNonNull(FirebaseInstanceId.getInstance().getToken()));

                    // A second task of this class. It reuses the shared fields, so its reply
                    // replaces responseText and response when it completes.
                    task = new FetchNotificationsTask().execute(apiUrl);

                    notificationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            HashMap<String, String> obj = (HashMap<String, String>) notificationList.getItemAtPosition(position);

                            String notiurl = obj.get("NotificationLink");

                            if (!notiurl.equals("")) {
                                // A link without a scheme is a web address.
                                if (Uri.parse(notiurl).getScheme() == null) {
                                    notiurl = "http://" + notiurl;
                                }
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(notiurl));
                                startActivity(i);
                            }
                        }
                    });

                }

                // Action was changed to clearpending above, so this branch also runs in the first
                // pass and logs the rows of the notification reply. In the second pass it logs the
                // rows of the clearing reply, which must also hold a result array or the catch
                // runs.
                if (("clearpending").equals(params.get("Action").toString())) {

                    JSONArray jresult = response.getJSONArray("result");

                    for (int i = 0; i < jresult.length(); i++) {

                        JSONObject c = jresult.getJSONObject(i);

                        Log.d("check123", c.toString());

                    }

                }

                // Runs at the end of each pass; when the second pass reaches it, the first pass
                // has already dismissed the dialog.
                hideProgress();

            } catch (Exception e) {
                hideProgress();
                Log.d("error", e.toString());
            }
        }
    }

}

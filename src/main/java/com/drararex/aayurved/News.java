/*
 * Fetches news items from a web service, lists them, and opens an item's link when it is tapped.
 * onCreate fills the shared params map, shows a progress dialog the user cannot cancel, and starts
 * FetchNewsTask. The task's background step posts params as a JSON body through postRequest and
 * leaves the raw reply in responseText. Its UI-thread step parses that text into newsItems and
 * binds them to the ListView. The activity and the inner task share params, response and
 * responseText, so params must be filled before the task starts.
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

import preferences.PrefsHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class News extends BaseActivity {

    private ListView newsList;
    /**
     * Backing rows for the list adapter; FetchNewsTask appends one map per news entry, keyed by
     * the names the adapter binds.
     */
    ArrayList<HashMap<String, String>> newsItems;

    ProgressDialog progressDialog;

    private AsyncTask task;
    /**
     * Sent as the JSON request body by postRequest; onPostExecute also reads its Action entry to
     * decide how to parse the reply.
     */
    public Map<String, String> params = new HashMap<>();
    public JSONObject response = new JSONObject(params);
    /**
     * Written by the background step and read by onPostExecute; it stays empty until a request
     * completes.
     */
    public String responseText = "";
    private boolean busy = false;

    public String apiUrl = "https://university.example/application/commonapifornews.php";

    /**
     * Reads the whole stream into one string, dropping line breaks, and closes it
     */
    private static String readStream(InputStream in) throws IOException {
        // readLine drops line terminators, so a reply on two lines "a" and "b" is returned as
        // "ab".
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String out = "";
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
     * Blocks on the network, so it is called from the task's background step. Any exception is
     * logged and the empty string is returned. A reply without a content stream returns a fixed
     * non-JSON text instead. Either result makes the JSON parse in onPostExecute throw.
     */
    public String postRequest(String address) {

        String response = "";

        try {

            HttpClient client = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(address);

            // Each map entry becomes a string member, e.g. {Action=shownews} is sent as
            // {"Action":"shownews"}.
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

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news);

        newsItems = new ArrayList<>();

        newsList = (ListView) findViewById(R.id.list);

        progressDialog = new ProgressDialog(this);

        // The user cannot dismiss the dialog; it stays up until onPostExecute hides it on either
        // its success or its failure path.
        showProgress("Please Wait....");

        // Must precede execute: postRequest sends this entry, and onPostExecute builds the list
        // only while Action equals shownews.
        params.put("Action", "shownews");

        // The URL is the task's single argument and is read back as params[0] in doInBackground.
        task = new FetchNewsTask().execute(apiUrl);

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
            // Home opens a menu chosen by the stored enrollment number. A value of exactly four
            // characters opens the admin menu, the value guest opens the guest menu, and anything
            // else opens the regular menu.
            if (PrefsHelper.get(getApplicationContext(), "enrollmentno").length() == 4) {
                Intent i = new Intent(this, AdminMenu.class);
                startActivity(i);
            } else if (PrefsHelper.get(News.this, "enrollmentno").equals("guest")) {
                Intent i = new Intent(this, GuestMenu.class);
                startActivity(i);
            } else {
                Intent i = new Intent(this, menu.class);
                startActivity(i);
            }
            return true;
        } else if (id == R.id.navBack) {
            // After going back, navBack falls through, so the base class also receives this item.
            super.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    public class FetchNewsTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on a worker thread. Its parameter params hides the outer params map, so params[0]
         * is the URL, not a request field.
         */
        @Override
        protected Integer doInBackground(String... params) {

            try {

                // The reply goes into the shared field rather than the return value; onPostExecute
                // runs after this step and reads it.
                responseText = postRequest(params[0]);

                Log.e("Action", response.toString());

            } catch (Exception e) {
                Log.d("InputStream", e.getLocalizedMessage());
            }
            return 0;
        }

        /**
         * Runs on the UI thread after the request. A reply that is not a JSON object, or has no
         * result array, throws into the catch, which leaves the list empty.
         */
        @Override
        protected void onPostExecute(Integer result1) {
            super.onPostExecute(result1);

            try {
                response = new JSONObject(responseText);

                if (("shownews").equals(params.get("Action").toString())) {

                    JSONArray jresult = response.getJSONArray("result");

                    // An empty result array still binds an empty adapter and the click listener.
                    for (int i = 0; i < jresult.length(); i++) {

                        JSONObject c = jresult.getJSONObject(i);

                        Log.d("error", c.toString());

                        // Each text is decoded from HTML after parsing, so its entities and tags
                        // can't break the JSON. optString yields "" for a missing key, so every
                        // map value is non-null.
                        String news = Html.fromHtml(c.optString("News")).toString();
                        String news_desc = Html.fromHtml(c.optString("NewsDesc")).toString();
                        String newsLink = Html.fromHtml(c.optString("NewsLink")).toString();

                        // map for a single news item
                        HashMap<String, String> item = new HashMap<>();

                        item.put("NotificationTitle", news);
                        item.put("NotificationDesc", news_desc);
                        item.put("NotificationLink", newsLink);

                        // adding the item to the news list
                        newsItems.add(item);
                    }

                    // From keys and view ids pair by position: title, description and link fill
                    // the three views of each newsitem row.
                    SimpleAdapter adapter = new SimpleAdapter(News.this,
                            newsItems,
                            R.layout.newsitem,
                            new String[]{"NotificationTitle", "NotificationDesc", "NotificationLink"},
                            new int[]{R.id.NotificationTitle, R.id.NotificationDesc, R.id.NotificationLink});
                    newsList.setAdapter(adapter);

                    newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            HashMap<String, String> obj = (HashMap<String, String>) newsList.getItemAtPosition(position);

                            String newsurl = obj.get("NotificationLink");

                            if (!newsurl.equals("")) {
                                // A link without a scheme is a web address.
                                if (Uri.parse(newsurl).getScheme() == null) {
                                    newsurl = "http://" + newsurl;
                                }
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(newsurl));
                                startActivity(i);
                            }

                        }
                    });

                }

                // Reached only when parsing succeeds. The catch below dismisses the dialog too.
                hideProgress();

            } catch (Exception e) {
                hideProgress();
                Log.d("error", e.toString());
            }
        }
    }

}

/*
 * Requests result rows for one exam and lists each row's exam name, college, appeared, passed and
 * per values. onCreate reads the examid extra from the launching intent. It puts that extra, the
 * overallresult action and the stored EnrollmentID (sent as collegeid) into params, shows a
 * progress dialog the user cannot cancel, and starts FetchOverallResultTask. The task posts params
 * as JSON through postRequest, keeps the raw reply in responseText, and parses it on the UI thread
 * into resultItems for the ListView.
 */
package com.drararex.aayurved;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import base.BaseActivity;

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

import preferences.PrefsHelper;

public class OverallResult extends BaseActivity {

    private AsyncTask<String, Void, Integer> task;
    private ListView resultList;
    /**
     * Backing rows for the adapter; each map holds the five keys the adapter binds to the row
     * views.
     */
    ArrayList<HashMap<String, String>> resultItems;

    ProgressDialog progressDialog;

    public String apiUrl = "https://university.example/application/commonapi.php";
    /**
     * Sent as the JSON request body by postRequest; it must be filled before the task executes.
     */
    public Map<String, String> params = new HashMap<>();
    public JSONObject response = new JSONObject(params);
    /**
     * Written by the background step and parsed by onPostExecute; it stays empty until the request
     * completes.
     */
    public String responseText = "";

    /**
     * Reads the whole stream into one string, dropping line breaks, and closes it
     */
    private static String readStream(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String out = "";
        // readLine drops line terminators, so lines "a" and "b" are returned as "ab".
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
     * the empty string. A reply without a content stream yields a fixed non-JSON text. Either one
     * makes the parse in onPostExecute throw.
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

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        finish();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    String examId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_overall_result);

        Bundle bundle = getIntent().getExtras();

        // getExtras returns null when the intent carries no extras; examId then stays null.
        if (bundle != null) {
            // The extra is cast to String, so a value of another type stored under examid throws
            // ClassCastException here.
            examId = (String) bundle.get("examid");
        }

        resultItems = new ArrayList<>();

        resultList = (ListView) findViewById(R.id.list);

        progressDialog = new ProgressDialog(this);

        showProgress("Please Wait....");

        params.put("Action", "overallresult");

        params.put("examid", examId);
        // The stored EnrollmentID is sent under the request name collegeid.
        params.put("collegeid", PrefsHelper.get(this, "EnrollmentID"));

        // The URL is the task's single argument, read back as params[0] in doInBackground.
        task = new FetchOverallResultTask().execute(apiUrl);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_nav, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.home) {
            // Home always opens the admin menu, whatever the stored enrollment number.
            Intent i = new Intent(this, AdminMenu.class);
            startActivity(i);
            return true;
        } else if (id == R.id.navBack) {
            // After going back, navBack falls through, so the base class also receives this item.
            super.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    public class FetchOverallResultTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on a worker thread; params[0] is the URL, because the parameter hides the outer
         * map. postRequest catches its own exceptions and returns a string for responseText.
         */
        @Override
        protected Integer doInBackground(String... params) {

            try {

                responseText = postRequest(params[0]);

            } catch (Exception e) {
            }
            return 0;
        }

        /**
         * Runs on the UI thread. Every reply is parsed as a result list, since this activity sends
         * only the overallresult action. A non-JSON reply, or one without a result array, goes to
         * the catch and leaves the list empty.
         */
        @Override
        protected void onPostExecute(Integer aVoid) {
            super.onPostExecute(aVoid);

            Log.d("final", responseText);

            try {
                response = new JSONObject(responseText);

                JSONArray jresult = response.getJSONArray("result");

                for (int i = 0; i < jresult.length(); i++) {

                    JSONObject jObj = jresult.getJSONObject(i);

                    Log.d("jresult", jObj.toString());

                    // Unlike optString, getString throws on a missing or null key. One incomplete
                    // row abandons the whole list: no adapter is set, and the catch hides the progress.
                    // Each text is decoded from HTML after parsing, so its entities and tags can't
                    // break the JSON.
                    String examname = Html.fromHtml(jObj.getString("ExamName")).toString();
                    String college = Html.fromHtml(jObj.getString("College")).toString();
                    String appeared = Html.fromHtml(jObj.getString("Appeared")).toString();
                    String passed = Html.fromHtml(jObj.getString("Passed")).toString();
                    String per = Html.fromHtml(jObj.getString("Per")).toString();

                    // map for a single result row
                    HashMap<String, String> item = new HashMap<>();

                    item.put("ExamName", examname);
                    item.put("College", college);
                    item.put("Appeared", appeared);
                    item.put("Passed", passed);
                    item.put("Per", per);

                    // adding the row to the result list
                    resultItems.add(item);
                }

                // From keys and view ids pair by position: exam name, college, appeared, passed
                // and per fill the five views of each overall_result_item row.
                SimpleAdapter adapter = new SimpleAdapter(OverallResult.this, resultItems,
                        R.layout.overall_result_item, new String[]{"ExamName", "College", "Appeared", "Passed", "Per"},
                        new int[]{R.id.ExamName, R.id.College, R.id.Appeared, R.id.Passed, R.id.Per});
                resultList.setAdapter(adapter);

                // Reached only when every row parsed. The catch below dismisses the dialog too.
                hideProgress();

            } catch (Exception e) {
                hideProgress();
                Log.d("error", e.toString());
            }
        }
    }

}

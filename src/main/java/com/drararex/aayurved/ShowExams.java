/*
 * Fetches the signed-in user's exam list from a JSON web endpoint, shows it in a list, and opens a
 * result screen when a row is tapped. onCreate fills requestParams with the action and the stored
 * enrollment number, shows a blocking spinner and starts ExamsLoadTask. The task's background step
 * calls postRequest, which sends requestParams as a JSON body and stores the reply in
 * responseBody. onPostExecute then runs on the main thread, parses the "result" array into
 * examRows, binds the rows through a SimpleAdapter and dismisses the spinner. The task and the
 * activity share these fields, so requestParams must be filled before the task starts.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

import preferences.PrefsHelper;

public class ShowExams extends AppCompatActivity {
    /**
     * Created in onCreate before showProgress runs, because showProgress and hideProgress both use
     * it.
     */
    ProgressDialog progressDialog;

    ListView examList;

    /**
     * Holds one map per exam, keyed "id", "name" and "rate"; these keys must match the adapter's
     * from-array and the lookups in the click listener.
     */
    ArrayList<HashMap<String, String>> examRows;
    private AsyncTask<String, Void, Integer> loadTask;
    public String endpointUrl = "https://portal.example/application/commonapi.php";
    public Map<String, String> requestParams = new HashMap<>();
    /**
     * Built from the still-empty requestParams map; onPostExecute replaces it with the parsed
     * reply.
     */
    public JSONObject responseJson = new JSONObject(requestParams);
    /**
     * Written on the background thread in doInBackground and read in onPostExecute; it starts as
     * "" so that a failed request leaves a string rather than null.
     */
    public String responseBody = "";
    /**
     * Overwritten on every loop iteration, so after loading they hold only the last exam's values.
     */
    String examId, seatNo, examName;

    /**
     * Joins every line of the stream with the line breaks dropped, so a reply split as "{\"a\":"
     * and "1}" becomes "{\"a\":1}". The stream is closed once the end is reached.
     */
    private static String readStream(InputStream is) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
        String data = "";
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            data += line;
        }
        is.close();
        return data;
    }

    /**
     * Called both after a successful bind and from the catch in onPostExecute, so the spinner goes
     * away whether or not parsing succeeds.
     */
    private void hideProgress() {
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.dismiss();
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

    /**
     * The dialog is not cancelable, so back or an outside tap cannot dismiss it while the request
     * runs; in this class only hideProgress closes it.
     */
    private void showProgress(String message) {
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_exams);
        examRows = new ArrayList<>();
        examList = (ListView) findViewById(R.id.list);
        progressDialog = new ProgressDialog(this);
        // The spinner is shown before the task starts, so the screen stays covered until
        // onPostExecute.
        showProgress("Please Wait....");
        requestParams.put("Action", "showexams");
        // postRequest sends whatever requestParams holds when the background thread serializes it,
        // so both keys must be in place before execute.
        requestParams.put("enrollmentno", PrefsHelper.get(this, "enrollmentno"));
        // The endpoint reaches doInBackground as urls[0].
        loadTask = new ExamsLoadTask().execute(this.endpointUrl);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_nav, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case R.id.home:
                // Up/Home starts the menu activity as a new screen instead of returning through
                // the back stack.
                Intent upIntent = new Intent(ShowExams.this, menu.class);
                startActivity(upIntent);
                return true;
            // navBack runs the default back handling and then falls through to the superclass
            // handler.
            case R.id.navBack:
                super.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs postRequest off the main thread; all parsing and view work happens in onPostExecute,
     * which runs on the main thread.
     */
    public class ExamsLoadTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... urls) {
            try {
                // If this throws, the exception is logged and responseBody keeps its earlier
                // value, which is "" on the first run.
                responseBody = postRequest(urls[0]);
            } catch (Exception exception) {
                Log.d("InputStream", exception.getLocalizedMessage());
            }

            // The returned Integer is a constant, and onPostExecute does not use it.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Html.fromHtml decodes entities and drops tags so the body can be parsed as JSON; for
            // example, "&quot;" becomes a double quote.
            responseBody = Html.fromHtml(responseBody.toString()).toString();
            Log.d("final", responseBody);
            try {
                // An empty body or one that is not a JSON object throws here and lands in the
                // catch, which still dismisses the spinner.
                responseJson = new JSONObject(responseBody);
                if ("showexams".equals(requestParams.get("Action").toString())) {
                    // getJSONArray throws if "result" is missing or is not an array; an empty
                    // array leaves the list empty.
                    JSONArray jData = responseJson.getJSONArray("result");
                    for (int i = 0; i < jData.length(); i++) {
                        JSONObject jresult = jData.getJSONObject(i);
                        Log.d("jresult", jresult.toString());
                        examId = jresult.getString("ExamID");
                        final String examSeatNoId = jresult.getString("ExamSeatNoID");
                        seatNo = jresult.getString("SeatNO");
                        examName = jresult.getString("ExamName");


                        HashMap<String, String> mMap = new HashMap<>();
                        // The seat number goes under "name" and the exam name under "rate"; the
                        // click listener reads them back under the same keys.
                        mMap.put("id", examId);
                        mMap.put("name", seatNo);
                        mMap.put("rate", examName);
                        examRows.add(mMap);

                    }


                    // Each from-key binds to the view id at the same index: "id" to examid, "name"
                    // to SeatNo, "rate" to ExamName in the item layout.
                    SimpleAdapter adapter = new SimpleAdapter(ShowExams.this, examRows, R.layout.item, new String[]{"id", "name", "rate"}, new int[]{R.id.examid, R.id.SeatNo, R.id.ExamName});
                    examList.setAdapter(adapter);
                    hideProgress();
                    // The listener is attached only after a successful parse, so rows cannot be
                    // tapped before data arrives.
                    examList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            // getting values from selected ListItem
                            HashMap<String, String> map = (HashMap<String, String>) examList.getItemAtPosition(position);
                            // The item at the tapped position is the same HashMap built above, so
                            // the same three keys apply.
                            String id1 = map.get("id");
                            String name1 = map.get("name");
                            String rate1 = map.get("rate");
                            // An enrollment number of exactly four characters opens ResultAdmin
                            // and also passes the exam name; any other length opens ResultActivity
                            // with only the exam id and seat number.
                            if (PrefsHelper.get(getApplicationContext(), "enrollmentno").length() == 4) {
                                Intent in = new Intent(ShowExams.this, ResultAdmin.class);
                                in.putExtra("examid", id1);
                                in.putExtra("seatno", name1);
                                in.putExtra("examname", rate1);
                                startActivity(in);
                            } else {
                                Intent in = new Intent(ShowExams.this, ResultActivity.class);
                                in.putExtra("examid", id1);
                                in.putExtra("seatno", name1);
                                startActivity(in);
                            }

                        }
                    });
                }
            } catch (Exception exception) {
                // Dismisses the spinner on a parse failure so the screen is not left blocked.
                hideProgress();
                Log.d("InputStream", exception.toString());
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

    /**
     * Sends requestParams as a JSON object body with JSON Accept and Content-type headers, and
     * returns the whole reply as one string. Any exception is logged and "" is returned; a null
     * content stream yields the literal "Did not work!", which later fails JSON parsing.
     */
    public String postRequest(String url) {
        InputStream inputStream = null;
        String result = "";
        try {

            HttpClient httpclient = new DefaultHttpClient();

            HttpPost httpPost = new HttpPost(url);

            // The map is serialized at call time on the background thread, so every entry added
            // before execute is included.
            String json = (new JSONObject(this.requestParams)).toString();

            StringEntity se = new StringEntity(json);

            httpPost.setEntity(se);

            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");


            // This call blocks until the reply arrives; in this class only doInBackground calls
            // postRequest, which keeps it off the main thread.
            HttpResponse httpResponse = httpclient.execute(httpPost);


            inputStream = httpResponse.getEntity().getContent();

            if (inputStream != null)
                result = readStream(inputStream);
            else
                result = "Did not work!";

        } catch (Exception e) {
            Log.d("InputStream", e.toString());
        }

        return result;
    }
}

/*
 * Loads the courses for the stored college ID from a JSON API and lists them, and tapping a row
 * opens CollageStudentYear for that course. onCreate shows a spinner, puts the request fields into
 * the shared params map and starts CourseLoadTask. The task's background step posts params as JSON
 * through postRequest and stores the raw reply in the response field. onPostExecute then parses
 * that field on the UI thread, fills courseRows, binds the adapter and hides the spinner. params
 * must be filled before execute, because postRequest reads it on the background thread.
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class CollageStudents extends AppCompatActivity {

    /**
     * Created in onCreate before showProgress is first called, and both showProgress and
     * hideProgress assume it is non-null.
     */
    ProgressDialog progressDialog;

    public String apiUrl = "https://university.example/application/commonapi.php";
    /**
     * Request fields that postRequest turns into the JSON body each time it runs; onCreate adds
     * Action and collegeid.
     */
    public Map<String, String> params = new HashMap<>();
    /**
     * Built while params is still empty, so it starts as {}. onPostExecute replaces it with the
     * parsed reply.
     */
    public JSONObject json = new JSONObject(params);

    /**
     * Written by doInBackground on the worker thread and read by onPostExecute, which AsyncTask
     * runs on the UI thread after the background step returns.
     */
    public String response = "";
    private ListView courseList;
    /**
     * Each map is keyed Course, Total and CourseID, matching the adapter's from-keys. It is
     * created in onCreate and appended to by onPostExecute.
     */
    ArrayList<HashMap<String,String>> courseRows;

    private AsyncTask<String, Void, Integer> coursesTask;


    public class CourseLoadTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params2) {

            try {

                // params2[0] is the URL given to execute. postRequest catches its own network
                // errors and returns "", and that empty reply then fails to parse in
                // onPostExecute.
                response = postRequest(params2[0]);

                Log.e("Action", json.toString());
            } catch (Exception e) {
            }
            // The result is always 0, and onPostExecute does not branch on it.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {

            super.onPostExecute(result);

            // Html.fromHtml turns HTML entities and tags in the reply into plain text before
            // parsing, so "&quot;" becomes a quote character.
            response = Html.fromHtml(response.toString()).toString();
            Log.d("final", response);

            try {

                json = new JSONObject(response);
                // The expected shape is {"result":[{"Course":…,"Total":…,"CourseID":…}, …]}. If
                // "result" is missing, getJSONArray throws and the catch below runs.
                JSONArray courses = json.getJSONArray("result");

                for (int i = 0; i < courses.length(); i++) {
                    JSONObject jresult = courses.getJSONObject(i);
                    Log.d("jresult", jresult.toString());

                    // getString throws on a missing key, so one incomplete entry ends the loop
                    // before the adapter is bound.
                    String Course = jresult.getString("Course");
                    String Total = jresult.getString("Total");
                    String CourseID = jresult.getString("CourseID");

                    HashMap<String, String> map = new HashMap<String, String>();
                    // adding each child node to HashMap key => value
                    map.put("Course", Course);
                    map.put("Total", Total);
                    map.put("CourseID", CourseID);

                    // adding HashList to ArrayList
                    courseRows.add(map);
                }

                // Keys and view IDs pair by position: Course goes to Subject, Total goes to Marks
                // and CourseID goes to courseid in the item2 layout.
                SimpleAdapter adapter = new SimpleAdapter(CollageStudents.this, courseRows,
                        R.layout.item2,
                        new String[] {"Course", "Total", "CourseID"},
                        new int[] {R.id.Subject, R.id.Marks, R.id.courseid});

                courseList.setAdapter(adapter);

                hideProgress();
                // open the years of the selected course
                courseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapter, View view, int position, long idx) {
                        // The item is the map stored in courseRows. Its values are all Strings, so
                        // the casts below hold.
                        HashMap<String, Object> row = (HashMap<String, Object>) courseList.getItemAtPosition(position);

                        String Course = (String)row.get("Course");
                        String Total = (String)row.get("Total");
                        String CourseID = (String)row.get("CourseID");

                        Intent intent = new Intent(getApplicationContext(), CollageStudentYear.class);

                        // CollageStudentYear receives the course's ID under the extra key
                        // "courseid".
                        intent.putExtra("courseid",CourseID);
                        startActivity(intent);

                    }});




            }catch (Exception e){
                // Every parse failure ends here, including an empty or non-JSON reply: the spinner
                // closes and the list stays empty.
                hideProgress();
                Log.d("error", e.toString());
            }
        }
    }

    private void showProgress(String message) {

        // Because the dialog is not cancelable, the back key cannot dismiss it, and it stays until
        // hideProgress.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.show();

    }


    private void hideProgress() {

        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.dismiss();

    }

    /**
     * Joins lines with no separator, so line breaks are dropped: "{\"a\":" then "1}" becomes
     * "{\"a\":1}". It decodes with the platform default charset and closes the stream once all
     * lines are read.
     */
    private static String readStream(InputStream in) throws IOException {
        BufferedReader reader = null;
        reader = new BufferedReader(new InputStreamReader(in));
        String line = "";
        String response = "";
        while ((line = reader.readLine()) != null) {
            response += line;
        }
        in.close();

        return response;
    }



    /**
     * Sends the current params as a JSON POST and returns the body text. It returns "" if anything
     * throws and "Did not work!" if there is no content stream. This does blocking I/O, so it must
     * run off the UI thread, as CourseLoadTask does.
     */
    public String postRequest(String apiURL) {

        String response = "";

        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(apiURL);
            // Takes params as they are at call time, for example
            // {"Action":"collegestudents","collegeid":…}.
            JSONObject holder = new JSONObject(params);
            String passing = holder.toString();

            //passes the results to a string builder/entity
            StringEntity se = new StringEntity(passing);

            //sets the post request as the resulting string
            httpPost.setEntity(se);
            //sets a request header so the page receving the request
            //will know what to do with it
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            // Blocks until the reply arrives, and the body is read whatever the HTTP status is.
            HttpResponse httpResponse = httpclient.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();

            InputStream is = httpEntity.getContent();
            if (is != null) {
                response = readStream(is);
            } else {
                // This text is not JSON, so onPostExecute takes its error path.
                response = "Did not work!";
            }
        } catch (Exception e) {
            Log.d("InputStream", e.toString());
        }
        return response;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage_students);

        // Must exist before the task's onPostExecute appends rows, and the same goes for
        // courseList below.
        courseRows = new ArrayList<HashMap<String,String>>();
        //get the listView
        courseList = (ListView) findViewById(R.id.list);

        progressDialog = new ProgressDialog(this);

        showProgress("Please Wait....");

        params.put("Action", "collegestudents");
        // collegeid comes from the EnrollmentID preference, which Login stores from its login
        // reply.
        params.put("collegeid",preferences.PrefsHelper.get(this,"EnrollmentID"));

        // apiUrl becomes params2[0] in doInBackground.
        coursesTask = new CourseLoadTask().execute(apiUrl);

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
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
        // navBack acts like the back key and then falls through to the superclass result. home
        // opens AdminMenu on top of this screen and consumes the event.
        switch (item.getItemId()) {
            case R.id.navBack:
                super.onBackPressed();
                break;
            case R.id.home:
                startActivity(new Intent(this, AdminMenu.class));
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}

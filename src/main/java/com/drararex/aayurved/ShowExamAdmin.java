/*
 * Lists the exams for the enrollment number stored in preferences and opens the overall result of
 * the exam the user taps. onCreate shows a blocking dialog, fills params with Action "showexams"
 * and the enrollment number, and starts FetchExamListTask. The task posts params as JSON on a
 * worker thread and leaves the reply in the shared response field. onPostExecute parses the
 * "result" array into rows of exam id, seat number and exam name, binds them to the list,
 * dismisses the dialog, and attaches a click listener that starts OverallResult with the tapped
 * exam id.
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

import preferences.PrefsHelper;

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

public class ShowExamAdmin extends AppCompatActivity {
    private ListView examList;
    /**
     * examId, seatNo and examName are overwritten for each parsed element, so after loading they
     * hold the last element's values; the click handler reads the row's values instead.
     */
    String examId;
    String seatNo;
    String examName;
    /**
     * Each map holds an exam id under "id", a seat number under "name" and an exam name under
     * "rate"; onItemClick reads them back by those keys.
     */
    ArrayList<HashMap<String, String>> rows;
    ProgressDialog progressDialog;
    public String url = "https://university.example/portal/application/commonapi.php";
    /**
     * Request fields serialised into the POST body; onCreate sets both entries before the task
     * starts.
     */
    public Map<String, String> params = new HashMap<String, String>();
    public JSONObject requestJson = new JSONObject(params);
    public String response = "";
    private AsyncTask<String,Void,Integer> fetchTask;
    /**
     * Reads every line and appends it with no separator, since readLine strips line endings; {"x":
     * and 3} become {"x":3}. The stream is closed once the last line is read.
     */
    private static String readStream(InputStream is) throws IOException {
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(is));
        String json = "";

        for(String line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine()) {
            json+=line;
        }
        is.close();
        return json;
    }

    private void hideProgress() {
        // Stops spinning progress indicator
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.dismiss();
    }
    /**
     * The dialog cannot be cancelled by the user, so it stays up until hideProgress runs in
     * onPostExecute.
     */
    private void showProgress(String message) {
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.show();

    }
    /**
     * Posts params as a JSON object with JSON Accept and Content-type headers and returns the
     * reply body. It blocks on the network, so the background task calls it. Exceptions are logged
     * and swallowed, so the initial result is returned instead; a null content stream returns the
     * fallback text.
     */
    public String postRequest(String url) {
        InputStream inputStream;
        String result = "";
        try {

            // create HttpClient
            HttpClient httpclient = new DefaultHttpClient();

            // make POST request to the given URL
            HttpPost httpPost = new HttpPost(url);

            String json = "";

            // 2. convert JSONObject to JSON to String
            json= new JSONObject(this.params).toString();

            // 5. set json to StringEntity
            StringEntity se = new StringEntity(json);

            // 6. set httpPost Entity
            httpPost.setEntity(se);

            // 7. Set some headers to inform server about the type of the content
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            // 8. Execute POST request to the given URL
            HttpResponse httpResponse = httpclient.execute(httpPost);

            // 9. receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();

            // 10. convert inputstream to string
            if(inputStream != null)
                result = readStream(inputStream);
            else
                result = "Did not work!";

        } catch (Exception e) {
            Log.d("InputStream", e.toString());
        }

        return result;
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_exam_admin);
        rows = new ArrayList<>();
        examList = (ListView) findViewById(R.id.list);
        progressDialog = new ProgressDialog(this);
        showProgress("Please Wait....");
        // "Action" selects the server operation and is checked again in onPostExecute before
        // parsing.
        params.put("Action","showexams");
        // The enrollment number comes from stored preferences, not from the intent.
        params.put("enrollmentno", PrefsHelper.get(this, "enrollmentno"));
        // Started only after both params are set, because postRequest reads params from the worker
        // thread.
        fetchTask=new FetchExamListTask();
        fetchTask.execute(url);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_nav, menu);
        return true;
    }
    @Override
    protected void onDestroy()
    {

        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item starts AdminMenu and consumes the event. navBack calls the superclass back
        // handling directly, skipping this class's onBackPressed, and then returns the default
        // result.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.home) {
            Intent intent = new Intent(this,AdminMenu.class);
            startActivity(intent);
            return true;
        }
        else if(id == R.id.navBack)
            super.onBackPressed();

        return super.onOptionsItemSelected(item);
    }
    /**
     * An inner task, so both the worker step and the UI step use the activity's params, response
     * and rows.
     */
    public class FetchExamListTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... urls) {

            int status=0;
            try {
                // The reply is kept in the shared field; the returned status is not where the data
                // travels.
                response = postRequest(urls[0]);
            } catch(Exception e) {
                Log.d("InputStream", e.getLocalizedMessage());
            }

            return status;
        }

        @Override
        protected void onPostExecute(Integer status) {
            super.onPostExecute(status);
            // Decodes HTML entities and strips tags so the body parses as JSON; "&quot;" becomes a
            // double quote.
            response = Html.fromHtml(response.toString()).toString();
            Log.d("final",response);
            try {

                // A reply that does not parse as a JSON object throws, and the catch dismisses the
                // dialog.
                requestJson=new JSONObject(response);
                // onCreate always stores "showexams" under "Action" and nothing changes it, so
                // this branch runs whenever the reply parses.
                if("showexams".equals(params.get("Action").toString())){

                    JSONArray jsonArray = requestJson.getJSONArray("result");

                    // Each element must carry ExamID, ExamSeatNoID, SeatNO and ExamName; getString
                    // throws on any missing one, so the catch dismisses the dialog and no list is
                    // shown.
                    for(int i=0; i<jsonArray.length(); i++) {
                        JSONObject jresult = jsonArray.getJSONObject(i);
                        Log.d("jresult",jresult.toString());
                        examId=jresult.getString("ExamID");
                        String examSeatId=jresult.getString("ExamSeatNoID");
                        seatNo=jresult.getString("SeatNO");
                        examName=jresult.getString("ExamName");
                        HashMap<String,String> map = new HashMap<String, String>();

                        // adding each child node to HashMap key => value
                        map.put("id",examId);
                        map.put("name",seatNo);
                        map.put("rate",examName);
                        rows.add(map);

                    }
                    // Keys and ids pair by position: "id" goes to R.id.examid, "name" to
                    // R.id.SeatNo and "rate" to R.id.ExamName in each item row.
                    SimpleAdapter listAdapter = new SimpleAdapter(
                            ShowExamAdmin.this, rows,
                            R.layout.item, new String[]{"id", "name", "rate"}, new int[]{R.id.examid, R.id.SeatNo, R.id.ExamName});

                    examList.setAdapter(listAdapter);
                    // Dismissed here when parsing succeeds, and in the catch when it fails.
                    hideProgress();
                    // Taps are handled only after a successful parse, because the listener is
                    // attached here.
                    examList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Getting values from selected ListItem
                            HashMap<String, String> row = (HashMap<String, String>) examList.getItemAtPosition(position);
                            String strExamId = row.get("id");
                            String seatNo= row.get("name");
                            String examName= row.get("rate");
                            // Only the tapped exam id is sent to OverallResult, under the "examid"
                            // key.
                            Intent intent = new Intent(ShowExamAdmin.this, OverallResult.class);
                            intent.putExtra("examid",strExamId);
                            startActivity(intent);
                        }
                    });
                }
            } catch(Exception e){
                hideProgress();
                Log.d("InputStream", e.toString());

            }}}
}

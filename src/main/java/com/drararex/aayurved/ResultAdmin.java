/*
 * Shows an administrator an exam's result summary and a per-student result list. onCreate shows a
 * blocking dialog, reads the exam id, seat number and exam name from the intent, titles the action
 * bar with the name, and starts FetchAdminResultTask with Action "result". The task posts params
 * as JSON on a worker thread into the shared response field. onPostExecute copies the counts from
 * the "resultsum" array into the summary views and lists each "result" element's student name,
 * seat number and result. Tapping a row opens ResultActivity for that seat number in the same
 * exam.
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
import android.widget.TextView;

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

public class ResultAdmin extends AppCompatActivity {
    private ListView resultList;
    TextView appearedView;
    TextView passedView;
    TextView failedView;
    TextView atktView;
    TextView absentView;
    TextView percentageView;
    TextView pendingView;
    String examId;
    String seatNo;
    String examName;
    String subject;
    String marks;
    String mdms;
    /**
     * Kept separate from examName, which holds the intent value used for the action bar title.
     */
    String examNameRow;
    /**
     * Each map holds a student's name under "StudentName", the seat number under "name" and the
     * result under "rate"; the click handler reads the seat number back from "name".
     */
    ArrayList<HashMap<String, String>> rows;
    ProgressDialog progressDialog;
    public String url = "https://university.example/portal/application/commonapi.php";
    /**
     * Sent as the JSON body. onCreate must fill it before the task starts, and onPostExecute
     * compares its "Action" entry before parsing.
     */
    public Map<String, String> params = new HashMap<String, String>();
    public JSONObject requestJson = new JSONObject(params);
    /**
     * Written by the worker thread in doInBackground and read on the UI thread in onPostExecute,
     * which runs only after the background step returns.
     */
    public String response = "";
    private AsyncTask<String,Void,Integer> fetchTask;
    /**
     * Concatenates the lines without separators, since readLine strips line endings; the lines
     * {"n": and 2} become {"n":2}. The stream is closed after the last line is read.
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
     * A non-cancelable spinner keeps the screen blocked until hideProgress dismisses it in
     * onPostExecute.
     */
    private void showProgress(String message) {
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.show();

    }
    /**
     * Serialises params to JSON, logs both the map and its JSON form, posts the JSON with JSON
     * content headers, and returns the reply body. It runs on the worker thread because it blocks
     * on the network. Every Exception is caught and logged, so the caller receives the initial
     * result instead of an exception; a null content stream gives the fallback text.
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
            JSONObject jsn=new JSONObject(params);
            Log.d("param",params.toString());
            json= jsn.toString();
            Log.d("param",json);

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
        setContentView(R.layout.activity_result_admin);
        appearedView = (TextView)findViewById(R.id.appeared);
        passedView = (TextView)findViewById(R.id.passed);
        failedView = (TextView)findViewById(R.id.failed);
        atktView = (TextView)findViewById(R.id.atkt);
        absentView = (TextView)findViewById(R.id.absent);
        pendingView=(TextView)findViewById(R.id.pending);
        percentageView = (TextView)findViewById(R.id.percentage);
        rows = new ArrayList<>();
        resultList = (ListView) findViewById(R.id.list);
        progressDialog = new ProgressDialog(this);
        showProgress("Please Wait....");
        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
            // The three extras must be Strings, or the casts throw ClassCastException.
            examId= (String) extras.get("examid");
            seatNo= (String) extras.get("seatno");
            examName= (String) extras.get("examname");
            // The title comes from the intent's exam name, not from the server reply.
            getSupportActionBar().setTitle(examName);
            params.put("Action","result");
            params.put("examid",examId);
            params.put("seatno",seatNo);
            // Started after params is filled, because postRequest reads it from the worker thread.
            fetchTask =new FetchAdminResultTask();
            fetchTask.execute(url);

        }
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
        // handling, bypassing this class's onBackPressed, and then falls through to the default
        // return.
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
     * An inner class, so it shares params, response, rows and the views with the activity.
     */
    public class FetchAdminResultTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... urls) {

            int status=0;
            try {
                // The body goes into the shared response field for onPostExecute to read.
                response = postRequest(urls[0]);
            } catch(Exception e) {
            }

            return status;
        }

        @Override
        protected void onPostExecute(Integer status) {
            super.onPostExecute(status);
            // Decodes HTML entities and strips tags before parsing; "&lt;" becomes "<".
            response = Html.fromHtml(response.toString()).toString();
            Log.d("final",response);
            try {

                // Text that is not a JSON object throws here, which sends control to the catch
                // that dismisses the dialog.
                requestJson=new JSONObject(response);
                if("result".equals(params.get("Action"))){
                    Log.d("resultobj",requestJson.toString());
                    // "resultsum" must be present: getJSONArray throws otherwise, and the student
                    // list is then skipped too, because it is read afterwards.
                    JSONArray jsonresult1 = requestJson.getJSONArray("resultsum");
                    // Each count updates its view only when its key is present, so a missing key
                    // leaves the view's current text. With several elements, later ones overwrite
                    // earlier ones key by key: for {appeared:10} followed by {passed:8}, appeared
                    // shows 10 and passed shows 8.
                    for(int i=0; i<jsonresult1.length(); i++) {
                        JSONObject jresult1 = jsonresult1.getJSONObject(i);
                        Log.d("jresult",jresult1.toString());
                        if (jresult1.has("appeared")){
                            appearedView.setText(jresult1.getString("appeared"));}
                        if (jresult1.has("passed")){
                            passedView.setText(jresult1.getString("passed"));}
                        if (jresult1.has("failed")){
                            failedView.setText(jresult1.getString("failed"));}
                        if (jresult1.has("atkt")){
                            atktView.setText(jresult1.getString("atkt"));}
                        if (jresult1.has("absent")){
                            absentView.setText(jresult1.getString("absent"));}
                        if(jresult1.has("pending")){
                            pendingView.setText(jresult1.getString("pending"));}
                        if(jresult1.has("per")){
                            percentageView.setText(jresult1.getString("per"));}

                    }
                    JSONArray jsonArray = requestJson.getJSONArray("result");

                    // Each element must carry all seven fields read below; a missing one makes
                    // getString throw before the adapter is set.
                    for(int i=0; i<jsonArray.length(); i++) {
                        JSONObject jresult = jsonArray.getJSONObject(i);
                        String name =jresult.getString("Name");
                        // This local shadows the seatNo field, so the field keeps the seat number
                        // from the intent.
                        String seatNo=jresult.getString("SeatNo");
                        examNameRow=jresult.getString("ExamName");
                        subject=jresult.getString("Subject");
                        marks=jresult.getString("Marks");
                        mdms=jresult.getString("MDMS");
                        String result=jresult.getString("Result");
                        HashMap<String,String> map = new HashMap<String, String>();

                        // adding each child node to HashMap key => value
                        map.put("StudentName",name);
                        map.put("name",seatNo);
                        map.put("rate",result);
                        rows.add(map);

                    }
                    // The row reuses the "name" and "rate" keys, so the seat number lands in
                    // R.id.Subject and the result in R.id.Marks of item1, beside the name in
                    // R.id.StudentName.
                    SimpleAdapter listAdapter = new SimpleAdapter(
                            ResultAdmin.this, rows,
                            R.layout.item1, new String[]{"StudentName", "name", "rate"}, new int[]{R.id.StudentName,R.id.Subject, R.id.Marks});

                    resultList.setAdapter(listAdapter);
                    // Dismissed here on a successful parse, and in the catch on a failed one.
                    hideProgress();
                    // The listener is attached only after a successful parse; before that, taps on
                    // the list have no handler.
                    resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Getting values from selected ListItem
                            HashMap<String, String> row = (HashMap<String, String>) resultList.getItemAtPosition(position);
                            String strStudentName = row.get("StudentName");
                            String strSeatNo = row.get("name");
                            String strResult = row.get("rate");
                            // Sends this screen's exam id together with the tapped seat number,
                            // under the keys ResultActivity's onCreate reads.
                            Intent i = new Intent(ResultAdmin.this, ResultActivity.class);
                            i.putExtra("examid", examId);
                            i.putExtra("seatno", strSeatNo);
                            startActivity(i);
                        }
                    });

                }
            } catch(Exception e){
                hideProgress();
                Log.d("error",e.toString());
            }}}
}

/*
 * Shows one student's exam result. onCreate takes the exam id and seat number from the launching
 * intent, puts them into params with Action "result", shows a blocking progress dialog and starts
 * FetchResultTask. The task posts params as a JSON body through postRequest on a worker thread and
 * leaves the raw reply in the shared response field. onPostExecute, back on the UI thread, parses
 * that reply, fills the name, seat number, total and result views, and binds each subject and its
 * marks to the list. params must be complete before the task starts, because the worker thread
 * reads it.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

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

public class ResultActivity extends AppCompatActivity {
    private ListView resultList;
    TextView resultView;
    TextView totalView;
    ImageView photoView;
    TextView nameView;
    TextView seatNoView;
    String examId;
    String seatNo;
    String examName;
    String subject;
    String marks;
    String mdms;
    /**
     * Backing data for the list adapter; each map holds a subject under "name" and its marks under
     * "rate", the keys SimpleAdapter reads in onPostExecute.
     */
    ArrayList<HashMap<String, String>> rows;
    ProgressDialog progressDialog;
    public String url = "https://university.example/portal/application/commonapi.php";
    /**
     * Request fields sent as the JSON body; onCreate fills it before starting the task, and
     * onPostExecute checks its "Action" entry to choose how to parse the reply.
     */
    public Map<String, String> params = new HashMap<String, String>();
    /**
     * Built while params is still empty, since field initialisers run in order; onPostExecute
     * replaces it with the parsed reply.
     */
    public JSONObject requestJson = new JSONObject(params);
    /**
     * Shared between threads: written by doInBackground and read by onPostExecute, which AsyncTask
     * runs only after the background step returns.
     */
    public String response = "";
    private AsyncTask<String,Void,Integer> fetchTask;
    /**
     * Joins the lines with no separator, because readLine drops line endings; lines {"a": and 1}
     * give {"a":1}. The stream is closed after the last line, and an IOException while reading
     * goes to the caller.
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
     * The dialog is not cancelable, so the user can't dismiss it while the request runs; only
     * hideProgress closes it.
     */
    private void showProgress(String message) {
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.show();

    }
    /**
     * Posts params, serialised as a JSON object, to url with JSON content headers and returns the
     * reply body as one string. It blocks on the network, so it is called only from the task's
     * worker thread. Any Exception is logged and swallowed, so the caller gets the initial result;
     * a null content stream gives the fallback text instead.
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
            json = new JSONObject(this.params).toString();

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
        setContentView(R.layout.activity_result);
        photoView = (ImageView)findViewById(R.id.photo);
        nameView = (TextView)findViewById(R.id.Name);
        seatNoView = (TextView)findViewById(R.id.SeatNo);
        resultView = (TextView)findViewById(R.id.Result);
        totalView = (TextView)findViewById(R.id.Total);


        // The image loader is initialised with a default configuration built from this context
        // before displayImage uses it.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // Loads the image found under the stored "PhotoPath" preference into the photo view; the
        // loader fetches it in the background.
        ImageLoader.getInstance().displayImage(PrefsHelper.get(this,"PhotoPath"),photoView);
        photoView.setVisibility(View.VISIBLE);

        rows = new ArrayList<>();
        resultList = (ListView) findViewById(R.id.list);
        progressDialog = new ProgressDialog(this);
        // Without extras no request is made and no dialog is shown, so the views keep the text
        // their layout defines.
        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
            // Both extras must be Strings, or the casts throw ClassCastException; ResultAdmin
            // sends them under these same keys.
            examId= (String) extras.get("examid");
            seatNo= (String) extras.get("seatno");
            showProgress("Please Wait....");
            // onPostExecute reads "Action" again to pick its parsing branch.
            params.put("Action","result");
            params.put("examid",examId);
            params.put("seatno",seatNo);
            // Started only after params is complete, because postRequest reads params on the
            // worker thread.
            fetchTask = new FetchResultTask();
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
        // The home item opens the menu activity and consumes the event. navBack calls the
        // superclass back handling directly, which skips this class's onBackPressed override, and
        // then falls through to the default return.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.home) {
            Intent intent = new Intent(this,menu.class);
            startActivity(intent);
            return true;
        }
        else if(id == R.id.navBack)
            super.onBackPressed();

        return super.onOptionsItemSelected(item);
    }
    /**
     * An inner class, so it can reach the activity's params, response and views. doInBackground
     * runs off the UI thread; onPostExecute runs on it.
     */
    public class FetchResultTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... urls) {

            int status=0;
            try {
                // The reply is stored in the shared field instead of being returned, so
                // onPostExecute reads the body from response.
                response = postRequest(urls[0]);
                // requestJson still holds its initial value here; it is replaced only later, in
                // onPostExecute.
                Log.e("Action", requestJson.toString());
            } catch(Exception e) {
            }

            return status;
        }

        @Override
        protected void onPostExecute(Integer status) {
            super.onPostExecute(status);
            // Passes the body through Html.fromHtml so HTML entities are decoded and tags removed
            // before JSON parsing; "&amp;" becomes "&".
            response = Html.fromHtml(response.toString()).toString();
            Log.d("final",response);
            try {

                // A reply that is not a JSON object throws here, so the catch dismisses the dialog
                // and the views keep their layout text.
                requestJson=new JSONObject(response);
                if("result".equals(params.get("Action"))){

                    // getJSONArray throws if the reply has no "result" key, which leads to the
                    // same catch as a parse error.
                    JSONArray jsonArray = requestJson.getJSONArray("result");

                    // The header views are rewritten for every element, so with several elements
                    // they end up showing the last one's name, seat number, total and result,
                    // while each element adds one subject row. A missing field makes getString
                    // throw before the adapter is set, so no row is listed.
                    for(int i=0; i<jsonArray.length(); i++) {
                        JSONObject jresult = jsonArray.getJSONObject(i);
                        Log.d("jresult",jresult.toString());
                        nameView.setText(jresult.getString("Name"));
                        seatNoView.setText(jresult.getString("SeatNo"));
                        examName=jresult.getString("ExamName");
                        subject=jresult.getString("Subject");
                        marks=jresult.getString("Marks");
                        mdms=jresult.getString("MDMS");
                        totalView.setText(jresult.getString("Total"));
                        resultView.setText(jresult.getString("Result"));
                        HashMap<String,String> map = new HashMap<String, String>();

                        // adding each child node to HashMap key => value
                        map.put("name",subject);
                        map.put("rate",marks);
                        rows.add(map);

                    }
                    // Keys and view ids pair by position: "name" goes to R.id.Subject and "rate"
                    // goes to R.id.Marks in each item1 row.
                    SimpleAdapter listAdapter = new SimpleAdapter(
                            ResultActivity.this, rows,
                            R.layout.item1, new String[]{"name", "rate"}, new int[]{R.id.Subject, R.id.Marks});

                    resultList.setAdapter(listAdapter);
                    // Reached only when the whole response parses; the catch below dismisses the
                    // dialog too.
                    hideProgress();

                }
            } catch(Exception e){
                hideProgress();
                Log.d("error",e.toString());
            }}}
}

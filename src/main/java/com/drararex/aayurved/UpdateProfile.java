/*
 * Loads the user's contact details into four edit fields and posts edited values back to the same
 * JSON endpoint. onCreate sets requestParams to the "profiledata" action with the stored
 * enrollment number and password, then starts ProfileLoadTask. saveProfile, a View click handler,
 * overwrites the same map with the "updateprofile" action and the field text and starts a new
 * task. Both requests share postRequest, responseBody and requestParams. onPostExecute picks its
 * branch from the "Action" value in the map at the moment the reply arrives.
 */
package com.drararex.aayurved;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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

public class UpdateProfile extends AppCompatActivity
{

    /**
     * Filled from the "profiledata" reply and read back by saveProfile.
     */
    EditText permanentAddressField,correspondenceAddressField,mobileField,emailField;
    /**
     * Holds the most recently started task; a save replaces the reference to the load task.
     */
    private AsyncTask loadTask;
    public String endpointUrl = "https://portal.example/application/commonapi.php";
    /**
     * Shared by both actions; saveProfile overwrites "Action" in place, and onPostExecute reads it
     * back to decide how to handle the reply.
     */
    public Map<String, String> requestParams = new HashMap<>();
    public JSONObject responseJson = new JSONObject(requestParams);
    public String responseBody = "";

    /**
     * Concatenates every line with the line breaks removed and closes the stream after the last
     * line.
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
     * Serializes the whole requestParams map as the JSON body at call time and returns the reply
     * body. Any exception returns "", and a null content stream returns "Did not work!".
     */
    public String postRequest(String url) {
        InputStream inputStream = null;
        String result = "";
        try {

            HttpClient httpclient = new DefaultHttpClient();

            HttpPost httpPost = new HttpPost(url);

            JSONObject json=new JSONObject(this.requestParams);

            String str =json.toString();
            StringEntity se = new StringEntity(str);

            httpPost.setEntity(se);

            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");


            // This call blocks and is reached only from ProfileLoadTask.doInBackground.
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
        setContentView(R.layout.activity_update_profile);
        permanentAddressField = (EditText) findViewById(R.id.PAddress);
        correspondenceAddressField = (EditText) findViewById(R.id.CAddress);
        mobileField = (EditText) findViewById(R.id.Mobile);
        emailField = (EditText) findViewById(R.id.email);
        requestParams.put("Action", "profiledata");
        requestParams.put("enrollmentno", PrefsHelper.get(this, "enrollmentno"));
        // The stored password is included in the body of each profile request.
        requestParams.put("password", PrefsHelper.get(this, "password"));
        this.loadTask =  new ProfileLoadTask().execute(this.endpointUrl);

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
        switch (item.getItemId())
        {
            // Respond to the action bar's Up/Home button
            case R.id.home:
                Intent upIntent = new Intent(UpdateProfile.this, menu.class);
                startActivity(upIntent);
                return true;
            case R.id.navBack:
                super.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Sends the four fields exactly as typed, along with the stored credentials; the reply is
     * handled by onPostExecute.
     */
    public void saveProfile(View v)
    {
        requestParams.put("Action", "updateprofile");
        requestParams.put("enrollmentno", PrefsHelper.get(this, "enrollmentno"));
        requestParams.put("password", PrefsHelper.get(this, "password"));
        requestParams.put("paddress", permanentAddressField.getText().toString());
        requestParams.put("caddress", correspondenceAddressField.getText().toString());
        requestParams.put("mobile", mobileField.getText().toString());
        requestParams.put("email", emailField.getText().toString());
        // A new task instance is needed because an AsyncTask can be executed only once.
        this.loadTask =  new ProfileLoadTask().execute(this.endpointUrl);

    }
    /**
     * Handles both actions: the background step only posts, and all parsing and screen updates
     * happen in onPostExecute on the main thread.
     */
    public class ProfileLoadTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... urls) {
            try {
                // Any exception is ignored, and responseBody keeps its previous value.
                responseBody = postRequest(urls[0]);
            } catch(Exception exception) {

            }

            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Decodes HTML entities and strips tags before the body is parsed as JSON.
            responseBody = Html.fromHtml(responseBody.toString()).toString();
            Log.d("final",responseBody);
            try {
                responseJson = new JSONObject(responseBody);
                // The branch follows the Action still stored in requestParams, not anything in the
                // reply.
                if ("profiledata".equals(requestParams.get("Action").toString())) {
                    JSONArray jData = responseJson.getJSONArray("result");
                    // Each element overwrites the four fields, so with several elements the last
                    // one wins; with an empty array the fields keep their current text.
                    for (int i = 0; i < jData.length(); i++) {
                        JSONObject jresult = jData.getJSONObject(i);
                        Log.d("jresult", jresult.toString());
                        permanentAddressField.setText(jresult.getString("PAddress"));
                        correspondenceAddressField.setText(jresult.getString("CAddress"));
                        mobileField.setText(jresult.getString("Mobile"));
                        emailField.setText(jresult.getString("email"));

                    }

                }
                // For the update action, any reply that parses as a JSON object shows "Success"
                // and opens the menu; the reply's content is not read.
                if("updateprofile".equals(requestParams.get("Action").toString()))
                {
                    Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_LONG).show();
                    Intent myIntent=new Intent(UpdateProfile.this,menu.class);
                    startActivity(myIntent);
                }
            } catch (Exception exception) {
                // Parse failures are only logged, and the user sees no message.
                Log.d("error",  exception.toString());
            }

        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

    }
}

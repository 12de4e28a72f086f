/*
 * Sign-in screen that also routes users who are already signed in. onCreate checks the stored
 * Login_Status and, if it is "true", forwards by enrollment number without showing the form.
 * Otherwise it builds the form, creates the notification channel and requests the Firebase
 * instance token. doLogin and fgtpwd set Action and related fields in the shared params map and
 * run LoginTask, whose onPostExecute picks a branch by the Action value. A successful login stores
 * profile values, then reuses params with Action "addappuser" and the token in a second LoginTask
 * before opening the next screen.
 */
package com.drararex.aayurved;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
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

public class Login extends AppCompatActivity  {

    private View rootView;


    TextInputEditText enrollmentInput;
    TextInputEditText passwordInput;

    ProgressDialog progressDialog;

    /**
     * Set later by the instance-ID callback in onCreate. It stays unset if that callback has not
     * run yet or failed.
     */
    String firebaseToken;
    String logTag = "Crash";
    public String apiUrl = "https://university.example/application/commonapi.php";
    /**
     * Shared by every request. Keys are added or overwritten but never removed, so an addappuser
     * body still carries the login password, and Action decides how the reply is read.
     */
    public Map<String, String> params = new HashMap<>();
    public JSONObject json = new JSONObject(params);

    /**
     * Written by doInBackground and read in onPostExecute after the background step ends.
     */
    public String response = "";
    private boolean isConnected = false;

    /**
     * Holds the most recently started task, and each execute replaces it.
     */
    private AsyncTask task;

    public class LoginTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params2) {

            try {

                // postRequest returns "" on network failure, and that empty reply then fails to
                // parse in onPostExecute.
                response = postRequest(params2[0]);

                Log.e("Action", json.toString());
            } catch (Exception e) {
                Log.d("InputStream", e.getLocalizedMessage());
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {

            super.onPostExecute(result);

            // Decodes HTML entities and tags in the reply to plain text before JSON parsing.
            response = Html.fromHtml(response.toString()).toString();
            Log.d("final", response);

            try {

                json = new JSONObject(response);

                // Branches on the Action in params when the reply arrives, which relies on params
                // not changing between request and reply.
                if ("login".equals(params.get("Action").toString())) {

                    // The reply is {"result":[…]}, where an entry with "status":"false" means the
                    // credentials were rejected.
                    JSONArray loginresult = json.getJSONArray("result");

                    // Every success entry repeats the steps below, including starting another
                    // addappuser task and another screen.
                    for (int i = 0; i < loginresult.length(); i++) {
                        JSONObject jresult = loginresult.getJSONObject(i);

                        // An entry without "status", or with any value other than "false", counts
                        // as success and must carry PhotoPath, FullName and CurrentYear, or
                        // getString throws into the catch.
                        if(jresult.has("status")) {

                            if ( jresult.getString("status").equals("false")) {
                                hideProgress();
                                AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
                                builder.setTitle("Error");
                                builder.setMessage("Incorrect username or password");
                                builder.setPositiveButton("OK", null);
                                builder.show();
                                // Leaves the loop, so no preferences are written and no screen
                                // opens after a rejected login.
                                break;
                            }
                        }
                        PrefsHelper.put(Login.this, "PhotoPath", jresult.getString("PhotoPath"));
                        PrefsHelper.put(Login.this, "FullName", jresult.getString("FullName"));
                        PrefsHelper.put(Login.this, "CurrentYear", jresult.getString("CurrentYear"));

                        if (jresult.has("EnrollmentID")) {
                            // EnrollmentID is optional in the reply, and CollageStudents sends it
                            // as collegeid.
                            PrefsHelper.put(Login.this, "EnrollmentID", jresult.getString("EnrollmentID"));
                        }

                        // onCreate reads this on later launches to skip the form.
                        PrefsHelper.put(Login.this, "Login_Status", "true");

                        Date date = new Date();
                        // With the two patterns joined by a space, the result is yyyy-MM-dd HH:mm
                        // on a 24-hour clock, so quarter past two in the afternoon gives a time
                        // part of 14:15.
                        SimpleDateFormat dl = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        SimpleDateFormat dt = new SimpleDateFormat("HH:mm", Locale.getDefault());

                        String cdate = dl.format(date);
                        String ctime = dt.format(date);
                        String cfdt = cdate + " " + ctime;

                        // Switching Action sends the second reply to the addappuser branch.
                        // firebaseid may still be unset if the token callback has not run yet.
                        params.put("Action", "addappuser");
                        params.put("firebaseid", firebaseToken);
                        params.put("registrationdate", cfdt);
                        params.put("enrollmentno", enrollmentInput.getText().toString());

                        hideProgress();
                        // The second request runs while the next screen opens, and its reply is
                        // handled by this finishing activity's onPostExecute.
                        task = new LoginTask().execute(apiUrl);
                        // The same rule as in onCreate: "1234" has 4 characters and opens
                        // AdminMenu, while "12345" opens menu.
                        if (enrollmentInput.getText().toString().length() == 4) {
                            Intent intent = new Intent(Login.this, AdminMenu.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(Login.this, menu.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }

                // Any reply that parses as JSON shows this toast, and its content is not checked.
                if ("forgotpassword".equals(params.get("Action").toString())) {

                    hideProgress();
                    Toast.makeText(getApplicationContext(), "Password is sent to your mail id", Toast.LENGTH_LONG).show();
                }

                if ("addappuser".equals(params.get("Action").toString())) {
                    // Shows the raw reply, then logs each result entry. If "result" is missing,
                    // getJSONArray throws and the success toast is skipped.
                    Toast.makeText(getApplicationContext(), json.toString(), Toast.LENGTH_LONG).show();
                    JSONArray loginresult = json.getJSONArray("result");
                    for (int i = 0; i < loginresult.length(); i++) {
                        JSONObject jresult = loginresult.getJSONObject(i);
                        Log.d("jresult", jresult.toString());
                    }

                    hideProgress();
                    Toast.makeText(getApplicationContext(), "Login Successful !", Toast.LENGTH_LONG).show();
                }

            }catch (Exception e){
                // Any parse or key error ends here: the spinner closes and the user sees no
                // message.
                hideProgress();
                Log.d("error", e.toString());
            }
        }
    }


    /**
     * Joins lines with no separator in the platform default charset, then closes the stream.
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

    private void showProgress(String message) {

        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Because it is not cancelable, only hideProgress can close the spinner.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.show();

    }


    private void hideProgress() {

        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.dismiss();

    }

    /**
     * Sends the current params as a JSON POST and returns the body text, "" if anything throws, or
     * "Did not work!" if there is no content stream. It blocks, so it is only called from
     * doInBackground.
     */
    public String postRequest(String apiURL) {

        String response = "";

        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(apiURL);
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
            HttpResponse httpResponse = httpclient.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();

            InputStream is = httpEntity.getContent();
            if (is != null) {
                response = readStream(is);
            } else {
                response = "Did not work!";
            }
        } catch (Exception e) {
            Log.d("InputStream", e.toString());
        }
        return response;
    }


    /**
     * Returns true only if the mobile or Wi-Fi network info exists and is CONNECTED. Since &&
     * binds tighter than ||, the test reads (mobile present and connected) or (Wi-Fi present and
     * connected), and other transports count as offline.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED ||
                cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The length test comes first, which cannot catch "guest" because it has 5 characters.
        // attemptLogin or doGuestLogin writes enrollmentno.
        if (PrefsHelper.get(this, "Login_Status").equals("true")) {
            if (PrefsHelper.get(this, "enrollmentno").length() == 4) {
                Intent i = new Intent(this, AdminMenu.class);
                startActivity(i);
                finish();
            } else {
                if (PrefsHelper.get(this, "enrollmentno").equals("guest")) {
                    Intent i = new Intent(this, GuestMenu.class);
                    startActivity(i);
                    finish();
                }
                else {
                    Intent i = new Intent(this, menu.class);
                    startActivity(i);
                    finish();
                }
            }
        } else {
            // The form, its fields and progressDialog are set up only here, so the routed path
            // above never uses them.
            setContentView(R.layout.activity_login);

            rootView = findViewById(android.R.id.content);

            enrollmentInput = findViewById(R.id.eno);
            passwordInput = findViewById(R.id.pwd);

            progressDialog = new ProgressDialog(this);

            // Lets Firebase Messaging create its token automatically.
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);


            // Notification channels exist only on Android 8.0 (API 26) and later, so older
            // versions skip this.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId  = getString(R.string.default_notification_channel_id);
                String channelName = getString(R.string.default_notification_channel_name);
                NotificationManager notificationManager =  getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(new NotificationChannel(channelId,channelName, NotificationManager.IMPORTANCE_LOW));
            }

            // Runs asynchronously, and the callback fills firebaseToken on success. On failure it
            // logs and leaves the field unchanged.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete( Task<InstanceIdResult> task) {
                            if (!task.isSuccessful()) {
                                Log.w("TAG", "getInstanceId failed", task.getException());
                                return;
                            }

                            // Get new Instance ID token
                            firebaseToken = task.getResult().getToken();

                            // Log the token
                            String msg = getString(R.string.msg_token_fmt, firebaseToken);
                            Log.d("TAG", firebaseToken);
                        }
                    });
        }

    }


    /**
     * Expects doLogin to have shown the spinner already. Every path that starts no task hides it,
     * so an empty password shows a field error and then calls hideProgress.
     */
    public void attemptLogin() {

        isConnected = isOnline();
        // Comparing the boolean's text with "false" is the same as testing !isConnected.
        if ("false".equals(String.valueOf(isConnected).toString())) {
            hideProgress();
            Toast.makeText(getApplicationContext(), "Unable Connect with Internet...", Toast.LENGTH_SHORT).show();
        } else {
            boolean cancel = false;

            // Both fields are required.
            if (enrollmentInput.getText().toString().matches("")) {
                enrollmentInput.setError(getString(R.string.Enter_Enrollment));
                cancel = true;
            }

            if (passwordInput.getText().toString().matches("")) {
                passwordInput.setError(getString(R.string.Enter_Password));
                cancel = true;
            }

            if (!cancel) {

                // The credentials are stored before the server answers, but Login_Status is set
                // only on a successful reply.
                PrefsHelper.put(this, "enrollmentno", enrollmentInput.getText().toString());
                PrefsHelper.put(this, "password", passwordInput.getText().toString());

                params.put("Action", "login");
                params.put("enrollmentno", enrollmentInput.getText().toString());
                params.put("password", passwordInput.getText().toString());

                task = new LoginTask().execute(apiUrl);
            } else {
                hideProgress();
            }
        }
    }


    /**
     * Writes a guest profile and Login_Status with no network request. On later launches onCreate
     * sees enrollmentno "guest" and opens GuestMenu.
     */
    public void doGuestLogin(View view) {

        PrefsHelper.put(this, "enrollmentno", "guest");
        PrefsHelper.put(this, "password", "guest");
        PrefsHelper.put(this, "PhotoPath", "");
        PrefsHelper.put(this, "FullName", "Guest");
        PrefsHelper.put(this, "Login_Status", "true");

        Intent guestIntnet = new Intent(this, GuestMenu.class);
        startActivity(guestIntnet);
        finish();
    }

    public void doLogin(View view) {
        // attemptLogin hides this spinner on early exits, and LoginTask hides it when the reply
        // arrives.
        showProgress("Please Wait....");
        attemptLogin();
    }

    public void fgtpwd(View view) {
        // An empty field shows an error without a spinner. Otherwise the request reuses params, so
        // keys left from an earlier attempt are sent too.
        if (enrollmentInput.getText().toString().matches("")) {
            enrollmentInput.setError(getString(R.string.Enter_Enrollment));
        } else {
            showProgress("Please Wait....");
            params.put("Action", "forgotpassword");
            params.put("enrollmentno", enrollmentInput.getText().toString());
            task = new LoginTask().execute(apiUrl);
        }

    }
}

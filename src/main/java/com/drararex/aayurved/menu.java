/*
 * Main navigation screen with a drawer of buttons that each launch another activity, a header
 * showing the stored name and photo, and a toolbar notification badge. onCreate posts the device's
 * Firebase token with the "pendingnotifications" action through NotificationCountTask and shows a
 * spinner. When the reply arrives, the length of its "result" array becomes notificationCount, and
 * updateNotificationBadge shows the count and dismisses the spinner. onCreateOptionsMenu locates
 * the badge view and may run before or after the reply, so both paths call
 * updateNotificationBadge.
 */
package com.drararex.aayurved;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.firebase.iid.FirebaseInstanceId;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import preferences.PrefsHelper;

public class menu extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created in onCreate; showProgress and hideProgress assume it already exists.
     */
    ProgressDialog progressDialog;
    private AsyncTask loadTask;
    /**
     * notificationCountView stays null until onCreateOptionsMenu sets it, and
     * updateNotificationBadge checks for that.
     */
    TextView fullNameView,notificationCountView;
    ImageView profileImage;
    LinearLayout profileButton;

    public String endpointUrl = "https://portal.example/application/commonapi.php";
    public Map<String, String> requestParams = new HashMap<>();
    public JSONObject responseJson = new JSONObject(requestParams);
    public String responseBody = "";

    private boolean loaded = false;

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
     * Reached through updateNotificationBadge, so it runs both after the count arrives and when
     * the options menu is built.
     */
    private void hideProgress() {
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.dismiss();
    }

    /**
     * Each button id opens one target screen; after any click, the drawer is closed if it is open.
     */
    @Override
    public void onClick(View v) {
        Intent in;
        switch (v.getId()) {
            case R.id.button1:
                // A four-character enrollment number gets a "Not Avaliable" toast instead of the
                // profile screen.
                if (PrefsHelper.get(this, "enrollmentno").length() == 4) {
                    Toast.makeText(getApplicationContext(), "Not Avaliable", Toast.LENGTH_LONG).show();
                    break;
                } else {
                    in = new Intent(this, UpdateProfile.class);
                    startActivity(in);
                    break;
                }
            case R.id.button10:
                in = new Intent(this, AffiliatedCollage.class);
                startActivity(in);
                break;
            case R.id.button11:
                in = new Intent(this, ImportantLinks.class);
                startActivity(in);
                break;
            case R.id.button12:
                in = new Intent(this, Notifications.class);
                startActivity(in);
                break;
            case R.id.button13:
                in = new Intent(this, News.class);
                startActivity(in);
                break;
            case R.id.button2:
                in = new Intent(this, ShowExams.class);
                startActivity(in);
                break;
            case R.id.button3:
                in = new Intent(this, Syllabus.class);
                startActivity(in);
                break;
            case R.id.button4:
                in = new Intent(this, QuestionPapers.class);
                startActivity(in);
                break;
            case R.id.button5:
                in = new Intent(this, QuestionBank.class);
                startActivity(in);
                break;
            case R.id.button6:
                in = new Intent(this, DownloadMenu.class);
                startActivity(in);
                break;
            case R.id.button7:
                in = new Intent(this, Complaint.class);
                startActivity(in);
                break;
            case R.id.button8:
                in = new Intent(this, ContactUs.class);
                startActivity(in);
                break;
            // Clears stored preferences through PrefsHelper before opening Login.
            case R.id.button9:
                Toast.makeText(this, "Success !", Toast.LENGTH_SHORT).show();
                PrefsHelper.clear(getApplicationContext());
                in = new Intent(this, Login.class);
                startActivity(in);
                break;
            case R.id.button14:
                in = new Intent(this, MissionPage.class);
                startActivity(in);
                break;
            case R.id.button15:
                in = new Intent(this, VisionPage.class);
                startActivity(in);
                break;
        }
        // Runs after the switch for every id, including ids not listed in it.
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request map is filled before the task starts, because postRequest serializes it on
        // the background thread.
        this.requestParams.put("Action", "pendingnotifications");
        // requireNonNull throws at once if no token is available, so onCreate stops instead of
        // sending a null id.
        this.requestParams.put("firebaseid", Objects.requireNonNull(FirebaseInstanceId.getInstance().getToken()));
        // The task starts before setContentView. Its onPostExecute is posted to the main thread
        // and therefore runs only after onCreate returns, when the views already exist.
        this.loadTask = new NotificationCountTask().execute(this.endpointUrl);
        setContentView(R.layout.activity_menu);
        this.progressDialog = new ProgressDialog(this);
        // The spinner stays up until updateNotificationBadge calls hideProgress.
        showProgress("Please Wait....");
        this.profileButton = (LinearLayout) findViewById(R.id.button1);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        this.profileImage = (ImageView) findViewById(R.id.imageView);
        this.fullNameView = (TextView) findViewById(R.id.fullname);
        this.fullNameView.setText(PrefsHelper.get(this, "FullName"));
        // The image loader is initialised with default settings before displayImage loads the
        // stored photo path into profileImage.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        ImageLoader.getInstance().displayImage(PrefsHelper.get(this, "PhotoPath"), this.profileImage);
    }


    /**
     * Leaves the view alone while it is null but still dismisses the spinner. A count of 0 hides
     * the badge; otherwise the text is capped at 99, so 150 pending items shows "99".
     */
    private void updateNotificationBadge() {
        if (this.notificationCountView != null) {
            int i = this.notificationCount;
            if (i == 0) {
                if (this.notificationCountView.getVisibility() != View.GONE) {
                    this.notificationCountView.setVisibility(View.GONE);
                }
            } else {
                this.notificationCountView.setText(String.valueOf(Math.min(i, 99)));
                if (this.notificationCountView.getVisibility() != View.VISIBLE) {
                    this.notificationCountView.setVisibility(View.VISIBLE);
                }
            }
        }
        hideProgress();
    }

    /**
     * Posts the request off the main thread and turns the reply into notificationCount on the main
     * thread.
     */
    public class NotificationCountTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... urls) {
            try {
                menu.this.responseBody = menu.this.postRequest(urls[0]);
                Log.e("Action", menu.this.responseJson.toString());
            } catch (Exception exception) {
                Log.d("InputStream", exception.getLocalizedMessage());
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Decodes HTML entities and strips tags before the body is parsed as JSON.
            menu.this.responseBody = Html.fromHtml(menu.this.responseBody.toString()).toString();
            Log.d("final", menu.this.responseBody);
            try {
                menu.this.responseJson = new JSONObject(menu.this.responseBody);
                if ("pendingnotifications".equals(menu.this.requestParams.get("Action").toString())) {
                    // The count is the number of array elements, not a field value; an empty array
                    // gives 0 and hides the badge.
                    menu.this.notificationCount = menu.this.responseJson.getJSONArray("result").length();
                    menu.this.updateNotificationBadge();
                }
            } catch (Exception exception) {
                Log.d("error", exception.toString());
            }
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The notifications item uses a custom action view, so taps on it do not reach
        // onOptionsItemSelected by themselves; the listener below forwards them.
        final MenuItem alertMenuItem = menu.findItem(R.id.myNotifications);
        View rootView = alertMenuItem.getActionView();
        this.notificationCountView = (TextView) rootView.findViewById(R.id.noti_count);
        updateNotificationBadge();
        Log.d("count", String.valueOf(this.notificationCount));
        this.notificationCountView.setText(String.valueOf(this.notificationCount));
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the tap as if the menu item itself had been selected.
                menu.this.onOptionsItemSelected(alertMenuItem);
            }
        });
        return true;
    }


    private void showProgress(String message) {
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setMessage(message);
        this.progressDialog.show();
    }


    /**
     * Sends requestParams as a JSON object body with JSON headers and returns the reply text. Any
     * exception returns "", and a null content stream returns "Did not work!".
     */
    public String postRequest(String s) {
        String resultResponse_string = "";
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(s);
            String json = new JSONObject(requestParams).toString();
            StringEntity stringEntity = new StringEntity(json);
            httpPost.setEntity(stringEntity);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            InputStream inputStream = httpClient.execute(httpPost).getEntity().getContent();
            if (inputStream != null) {
                resultResponse_string = readStream(inputStream);
            } else {
                resultResponse_string = "Did not work!";
            }
        } catch (Exception e) {
            Log.d("InputStream", e.toString());
        }
        return resultResponse_string;
    }

    /**
     * Set only in onPostExecute and read when the badge is drawn; it stays 0 until a reply is
     * parsed.
     */
    int notificationCount = 0;

    /**
     * Only the notifications item is handled here, opening Notifications; every other item goes to
     * the default handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.myNotifications) {
            return super.onOptionsItemSelected(item);
        }
        startActivity(new Intent(this, Notifications.class));
        return true;
    }

}

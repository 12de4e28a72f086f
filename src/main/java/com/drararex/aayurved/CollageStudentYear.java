/*
 * Shows the course years for one course as a list and opens a year's student list when a row is
 * tapped. onCreate reads the "courseid" extra, fills requestParams and starts CourseListTask. The
 * task's doInBackground calls postRequest, which posts the map as a JSON body and stores the reply
 * text in responseText. onPostExecute then runs on the main thread. It parses the "result" array
 * into rows in items, binds them with a SimpleAdapter and hides the spinner shown in onCreate. A
 * tap on a row starts CollageStudentYearDetails with that row's CourseYearID.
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

import base.BaseActivity;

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

@SuppressWarnings("DeprecatedIsStillUsed")
public class CollageStudentYear extends BaseActivity {
	/**
	 * Holds the task started in onCreate, the only place it is assigned.
	 */
	private AsyncTask<String, Void, Integer> courseTask;
	public String apiUrl =
		"https://university.example/application/commonapi.php";
	/**
	 * Request body fields: onCreate puts Action, courseid and collegeid, and postRequest turns the
	 * whole map into one JSON object, e.g.
	 * {"Action":"collegestudentsyear","courseid":"12","collegeid":"..."}, with key order left to
	 * the HashMap.
	 */
	public Map<String, String> requestParams = new HashMap<String, String>();
	/**
	 * Starts as an empty JSON object and is replaced by the parsed reply in onPostExecute.
	 */
	public JSONObject responseJson = new JSONObject(requestParams);
	/**
	 * Written by doInBackground and read by onPostExecute, which AsyncTask runs on the main thread
	 * only after doInBackground returns.
	 */
	public String responseText = "";
	private ListView listView;
	/**
	 * Rows for the list, each keyed Course, Total and CourseYearID; rows are only appended, so
	 * each finished request adds after any rows already present.
	 */
	ArrayList<HashMap<String, String>> items;
	String courseId;
	ProgressDialog progressDialog;

	//open a stream and get results out
	private static String readStream(InputStream inputStream) throws IOException {
		// Lines are joined with no separator, so a body of "{" and "\"result\":[]}" on two lines
		// becomes one string that JSON parsing still accepts.
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
				inputStream));
		String line;
		String result = "";
		while ((line = bufferedReader.readLine()) != null) {
			result += line;
		}
		inputStream.close();
		return result;
	}

	private void hideProgress() {
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.dismiss();
	}

	private void showProgress(String message) {
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Blocks on the network, so it is called only from doInBackground; any exception yields "",
	 * and a null content stream yields "Did not work!", and either text makes the JSONObject
	 * constructor in onPostExecute throw into its catch.
	 */
	@SuppressWarnings("deprecation")
	public String postRequest(String url) {
		InputStream inputStream;
		String result = "";
		try {

			// 1. create HttpClient
			HttpClient httpclient = new DefaultHttpClient();

			// 2. make POST request to the given URL
			HttpPost httpPost = new HttpPost(url);

			// The body is built from requestParams at call time, so later changes to the map
			// affect only later requests.
			String json = new JSONObject(requestParams).toString();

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
			if (inputStream != null) {
				result = readStream(inputStream);
			} else {
				result = "Did not work!";
			}
		} catch (Exception e) {
			Log.d("InputStream", e.toString());
			result = "";
		}

		// 11. return result
		return result;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		return;
	}

	public class CourseListTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... apiUrls) {
			try {
				// postRequest already catches its own failures; the returned 0 reaches
				// onPostExecute, which does not read it.
				responseText = postRequest(apiUrls[0]);
			} catch (Exception e) {
			}
			return 0;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Integer param) {
			super.onPostExecute(param);
			// Decodes HTML entities before JSON parsing, so &quot; becomes a plain quote.
			responseText = Html.fromHtml(responseText.toString()).toString();
			Log.d("final",responseText);
			try {
				responseJson = new JSONObject(responseText);

				// Expects {"result":[{"CourseYear":...,"Total":...,"CourseYearID":...}]}; a
				// missing key or non-JSON text throws into the catch, which hides the spinner and
				// leaves any rows parsed so far in items with no adapter set.
				JSONArray resultJson = responseJson.getJSONArray("result");
				for (int i = 0; i < resultJson.length(); i++) {
					JSONObject jresult = resultJson.getJSONObject(i);
					Log.d("jresult",jresult.toString());
					String name = jresult.getString("CourseYear");
					String total = jresult.getString("Total");
					String CourseYearID = jresult.getString("CourseYearID");

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("Course", name);
					map.put("Total", total);
					map.put("CourseYearID", CourseYearID);
					items.add(map);
				}
				SimpleAdapter sAdap;
				sAdap =
						new SimpleAdapter(CollageStudentYear.this, items, R.layout.item2,
								new String[]{"Course", "Total","CourseYearID"},
								new int[]{R.id.Subject, R.id.Marks,R.id.courseid});
				listView.setAdapter(sAdap);
				hideProgress();
				listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
					                        int position, long id) {
						// SimpleAdapter returns the map from items at that position, so the cast
						// matches the rows built above; only CourseYearID is forwarded, under the
						// extra name CollageStudentYearDetails reads.
						HashMap<String, String> row =
								(HashMap<String, String>) listView.getItemAtPosition(position);

						String course = row.get("Course");
						String total = row.get("Total");
						String CourseYearID = row.get("CourseYearID");

						Intent i2 = new Intent(CollageStudentYear.this, CollageStudentYearDetails.class);
						i2.putExtra("CourseYearID", CourseYearID);
						startActivity(i2);
					}
				});
			} catch (Exception e) {
				hideProgress();
				Log.d("error", e.toString());
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_nav, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Opens AdminMenu on top without finishing this activity.
		if (id == R.id.home) {
			Intent i;
			i = new Intent(this, AdminMenu.class);
			startActivity(i);
			return true;
		}
		if (id == R.id.navBack) {
			// Calls the base back handling directly, skipping this class's onBackPressed, and then
			// still falls through to the superclass menu handling.
			super.onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collage_student_year);

		items = new ArrayList<HashMap<String, String>>();
		listView = (ListView) findViewById(R.id.list);

		// The dialog must exist before showProgress below and before onPostExecute calls
		// hideProgress.
		progressDialog = new ProgressDialog(this);

		showProgress("Please Wait....");

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The cast throws if the extra is not a String; a missing extra leaves courseId null,
			// which String.valueOf sends as the text "null".
			courseId = (String) extras.get("courseid");

			requestParams.put("Action", "collegestudentsyear");

			requestParams.put("courseid", String.valueOf(courseId));

			requestParams.put("collegeid", PrefsHelper.get(getApplicationContext(), "EnrollmentID"));

			// Without extras no request is sent and the list stays empty.
			courseTask = new CourseListTask().execute(apiUrl);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}

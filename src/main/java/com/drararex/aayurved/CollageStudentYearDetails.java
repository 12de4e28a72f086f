/*
 * Lists the students of one course year and lets the user edit a student's email and mobile or
 * reset their password. One inner task class, MemberDetailsTask, serves all three server actions.
 * onPostExecute picks its branch from the "Action" value in the shared requestParams map. onCreate
 * sends the list request, and MemberAdapter shows the results, giving each row's button a listener
 * that holds that row's values. The button opens an edit dialog. Its Save and Reset buttons each
 * ask for confirmation and then overwrite Action and other keys in the same map before starting a
 * new task. Success is reported with a toast.
 */
package com.drararex.aayurved;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import base.BaseActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

import preferences.PrefsHelper;

@SuppressWarnings({"DeprecatedIsStillUsed", "ConstantConditions"})
public class CollageStudentYearDetails extends BaseActivity {
	// Holds the most recently started task; each action creates a new one because an AsyncTask
	// instance can execute only once.
	AsyncTask<String, Void, Integer> detailsTask;
	public String apiUrl =
			"https://university.example/application/commonapi.php";
	// Shared by all three actions: each puts its own keys and none are removed, so a password
	// reset after a save still sends email and mobile, and every request keeps courseyearid and
	// collegeid from onCreate.
	public Map<String, String> requestParams = new HashMap<String, String>();
	public JSONObject responseJson = new JSONObject(requestParams);
	public String responseText = "";
	ListView listView;
	ArrayList<HashMap<String, String>> items;
	String courseYearId;
	// The edit dialog most recently opened; each row-button click replaces it, and
	// CloseDialogListener dismisses whichever dialog is stored here.
	Dialog dialog;
	ProgressDialog progressDialog;

	//open a stream and get results out
	private static String readStream(InputStream inputStream) throws IOException {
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

	// Serializes requestParams as it stands when called; returns "" on any exception and "Did not
	// work!" for a null content stream, both of which fail JSON parsing later.
	@SuppressWarnings("deprecation")
	public String postRequest(String url) {
		InputStream inputStream;
		String result = "";
		try {

			// 1. create HttpClient
			HttpClient httpclient = new DefaultHttpClient();

			// 2. make POST request to the given URL
			HttpPost httpPost = new HttpPost(url);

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

	public class MemberDetailsTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... apiUrls) {
			try {
				// postRequest catches its own failures, so this catch only wraps the call.
				responseText = postRequest(apiUrls[0]);
			} catch (Exception e) {
			}
			return 0;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Integer param) {
			super.onPostExecute(param);
			// Entities are decoded first, e.g. &amp; becomes &, before JSON parsing.
			responseText = Html.fromHtml(responseText.toString()).toString();
			Log.d("final",responseText);
			try {
				responseJson = new JSONObject(responseText);

				// The branch follows the Action in the map when the reply arrives, not when the
				// request was sent; Action is put before every execute in this class, so get() is
				// not null here, and only one of the three blocks can match.
				if (
						"collegestudentsyeardetail".equals(requestParams.get("Action").toString())
						) {
					// Each entry needs EnrollmentNo, Name, Mobile and email; a missing key throws
					// to the catch, leaving rows parsed so far in items with no adapter set.
					JSONArray resultJson = responseJson.getJSONArray("result");
					for (int i = 0; i < resultJson.length(); i++) {
						JSONObject jresult = resultJson.getJSONObject(i);
								Log.d("jresult",jresult.toString());
						String EnrollmentNo = jresult.getString("EnrollmentNo");
						String name = jresult.getString("Name");
						String Mobile = jresult.getString("Mobile");
						String email = jresult.getString("email");
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("EnrollmentNo", EnrollmentNo);
						map.put("Name", name);
						map.put("Mobile", Mobile);
						map.put("email", email);
						items.add(map);
					}
					// The spinner from onCreate is hidden only here and in the catch; the two
					// reset actions show no progress.
					hideProgress();
					SimpleAdapter sAdap;
					// MemberAdapter binds the four values to the row views and also wires each
					// row's reset button.
					sAdap =
							new MemberAdapter(
									CollageStudentYearDetails.this, items, R.layout.collagestudentyear_item,
									new String[]{"EnrollmentNo", "Name", "Mobile", "email",},
									new int[]{	R.id.EnrollmentNo, R.id.Name, R.id.Mobile, R.id.email,});
					listView.setAdapter(sAdap);
				}

				if (
						"resetpassword".equals(requestParams.get("Action").toString())
						) {
					// The entries are only logged: the toast shows whenever "result" is an array,
					// even an empty one, and a reply without it goes to the catch with no toast.
					JSONArray resultJson = responseJson.getJSONArray("result");
					for (int i = 0; i < resultJson.length(); i++) {
						JSONObject jresult = resultJson.getJSONObject(i);
								Log.d("jresult",jresult.toString());
					}
					Toast.makeText(CollageStudentYearDetails.this, "Password Reset Successfully !",
						Toast.LENGTH_LONG).show();
				}

				if (
						"resetmailmobile".equals(requestParams.get("Action").toString())
						) {
					// Same rule as the password branch: any "result" array, even empty, counts as
					// success.
					JSONArray resultJson = responseJson.getJSONArray("result");
					for (int i = 0; i < resultJson.length(); i++) {
						JSONObject jresult = resultJson.getJSONObject(i);
								Log.d("jresult",jresult.toString());
					}
					Toast.makeText(CollageStudentYearDetails.this, "Saved Successfully !",
						Toast.LENGTH_LONG).show();
				}

			} catch (Exception e) {
				hideProgress();
				Log.d("error", e.toString());
			}
		}

		class MemberAdapter extends SimpleAdapter {
			MemberAdapter(Context context,
			              List<HashMap<String, String>> data, int resource, String[] from,
			              int[] to) {
				super(context, data, resource, from, to);

			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The base adapter reuses convertView when given and fills the text views from the
				// map at this position.
				View rowView = super.getView(position, convertView, parent);

				// getItemAtPosition returns the same map from items that the base adapter just
				// bound.
				HashMap<String, String> row =
						(HashMap<String, String>) listView.getItemAtPosition(position);

				String EnrollmentNo = row.get("EnrollmentNo");
				String Name = row.get("Name");
				String Mobile = row.get("Mobile");
				String email = row.get("email");

				Button resetpassword = (Button)
						rowView.findViewById(R.id.resetpassword);
	
				// A new listener is set on every bind, so a recycled row view always carries the
				// values of the row it now shows.
				resetpassword.setOnClickListener(
						new OpenEditDialogListener(Mobile, email, EnrollmentNo, Name));
	
	
				return rowView;
					}
	
			class OpenEditDialogListener implements View.OnClickListener {
				/**
				 * Values copied at bind time: EnrollmentNo identifies the student in both
				 * requests, and Name is used only in the reset confirmation text.
				 */
				private final String Mobile, email, EnrollmentNo, Name;
		
				public OpenEditDialogListener(String Mobile, String email, String EnrollmentNo, String Name) {
					this.Mobile = Mobile;
					this.email = email;
					this.EnrollmentNo = EnrollmentNo;
					this.Name = Name;
				}

				@Override
				public void onClick(View view) {
					dialog = new Dialog(CollageStudentYearDetails.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.resetmail);
					// Not cancelable, so Back and outside taps leave it open; the Close button is
					// the only control here that dismisses it.
					dialog.setCancelable(false);
					Button close = (Button) dialog.findViewById(R.id.button_close);
					Button save = (Button) dialog.findViewById(R.id.save);
					Button resetpassword = (Button) dialog.findViewById(R.id.resetpassword);
					// These local EditTexts shadow the fields of the same name, so this.Mobile and
					// this.email below are needed to reach the row's stored strings.
					final EditText Mobile = (EditText) dialog.findViewById(R.id.Mobile);

					final EditText email = (EditText) dialog.findViewById(R.id.email);

					Mobile.setText(this.Mobile);

					email.setText(this.email);

					dialog.show();
					close.setOnClickListener(new CloseDialogListener());
					// The EditTexts themselves are passed, not their text, so the values sent are
					// whatever the user has typed by the time they confirm.
					save.setOnClickListener(new SaveConfirmListener(email, Mobile));
					resetpassword.setOnClickListener(new ResetPasswordConfirmListener());

				}

				class CloseDialogListener implements View.OnClickListener {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				}

				class SaveConfirmListener implements View.OnClickListener {
					final EditText email;
					final EditText Mobile;

					SaveConfirmListener(EditText email, EditText Mobile) {
						this.email = email;
						this.Mobile = Mobile;
					}

					@Override
					public void onClick(View v) {
						AlertDialog.Builder alertDialogBuilder =
								new AlertDialog.Builder(CollageStudentYearDetails.this);
						// set dialog message
						alertDialogBuilder
								.setMessage("Are you sure, you want to Save ?")
								.setCancelable(false)
								.setPositiveButton("Yes", new SaveConfirmedListener())
								.setNegativeButton("No", new SaveCancelListener());
						// create alert dialog
						AlertDialog alertDialog = alertDialogBuilder.create();
						// show it
						alertDialog.show();
					}

					class SaveCancelListener implements DialogInterface.OnClickListener {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// Closes only the confirmation alert; the edit dialog stays open.
							dialogInterface.cancel();
						}
					}

					class SaveConfirmedListener implements DialogInterface.OnClickListener {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// Setting Action to resetmailmobile makes onPostExecute take the save
							// branch; e.g. editing the email and pressing Yes sends enrollmentno,
							// email and mobile along with any keys left from earlier requests.
							requestParams.put("Action", "resetmailmobile");
							requestParams.put("enrollmentno", EnrollmentNo);
							requestParams.put("email", email.getText().toString());
							requestParams.put("mobile", Mobile.getText().toString());
							detailsTask = new MemberDetailsTask().execute(apiUrl);
						}
					}
				}

				class ResetPasswordConfirmListener implements View.OnClickListener {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder alertDialogBuilder =
								new AlertDialog.Builder(CollageStudentYearDetails.this);
						// set dialog message
						alertDialogBuilder
								.setMessage("Are you sure, you want to reset password of " + Name + " ?")
								.setCancelable(false)
								.setPositiveButton("Yes", new ResetConfirmedListener())
								.setNegativeButton("No", new ResetCancelListener());
						// create alert dialog
						AlertDialog alertDialog = alertDialogBuilder.create();
						// show it
						alertDialog.show();
					}

					class ResetCancelListener implements DialogInterface.OnClickListener {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.cancel();
						}
					}

					class ResetConfirmedListener implements DialogInterface.OnClickListener {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// Sends enrollmentno with Action resetpassword; email and mobile from
							// any earlier save in this activity remain in the map and are sent
							// too.
							requestParams.put("Action", "resetpassword");
							requestParams.put("enrollmentno", EnrollmentNo);
							detailsTask = new MemberDetailsTask().execute(apiUrl);
						}
					}
				}
			}
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_collage_student_year_details);

		items = new ArrayList<HashMap<String, String>>();
		listView = (ListView) findViewById(R.id.list);

		// Must be created before showProgress and before any onPostExecute calls hideProgress.
		progressDialog = new ProgressDialog(this);

		showProgress("Please Wait....");

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The cast throws if the extra is not a String; a missing extra leaves courseYearId
			// null, which String.valueOf sends as the text "null".
			courseYearId = (String) extras.get("CourseYearID");

			requestParams.put("Action", "collegestudentsyeardetail");

			requestParams.put("courseyearid", String.valueOf(courseYearId));

			requestParams.put("collegeid", PrefsHelper.get(getApplicationContext(), "EnrollmentID"));

			// Only runs when extras exist; otherwise no request is sent and the list stays empty.
			detailsTask = new MemberDetailsTask().execute(apiUrl);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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

		if (id == R.id.home) {
			Intent i;
			// Opens AdminMenu on top without finishing this activity.
			i = new Intent(this, AdminMenu.class);
			startActivity(i);
			return true;
		}
		if (id == R.id.navBack) {
			// Calls the base back handling directly, skipping this class's onBackPressed, then
			// falls through to the superclass menu handling.
			super.onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}

}

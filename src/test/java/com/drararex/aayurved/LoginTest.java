/*
 * Tests the login form against the inherited server: successful student and admin logins, a wrong
 * password, a forgotten password, a failed reply, and a device with Wi-Fi but no mobile network.
 * typeAndLogin opens Login, fills both fields and presses login, after which each test waits for
 * the asynchronous reply.
 */
package com.drararex.aayurved;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.google.firebase.iid.FirebaseInstanceId;

import preferences.PrefsHelper;

public class LoginTest extends ServerTestBase {

    private Login typeAndLogin(String enrollmentNo, String password) {
        Login login = open(Login.class);
        ((EditText) login.findViewById(R.id.eno)).setText(enrollmentNo);
        ((EditText) login.findViewById(R.id.pwd)).setText(password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    @Test
    public void studentLoginStoresTheLoginRegistersTheDeviceAndOpensTheMenu() throws Exception {
        Login login = typeAndLogin("AU21001", "asha01");
        // The menu starts only once the reply has arrived, so the test waits for that launch
        // before checking stored values.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        next(login, menu.class);
        assertEquals("Asha Patil", PrefsHelper.get(login, "FullName"));
        assertEquals("https://university.example/photos/AU21001.png", PrefsHelper.get(login, "PhotoPath"));
        assertEquals("3001", PrefsHelper.get(login, "EnrollmentID"));
        // The status is stored as the string true, alongside the profile values taken from the
        // reply.
        assertEquals("true", PrefsHelper.get(login, "Login_Status"));
        // Device registration is a separate request that can finish later, so it is awaited on its
        // own; it must record the instance token and the enrollment number.
        waitFor(() -> server.data.optJSONArray("appusers").length() == 1);
        JSONObject device = server.data.getJSONArray("appusers").getJSONObject(0);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), device.getString("firebaseid"));
        assertEquals("AU21001", device.getString("enrollmentno"));
    }

    @Test
    public void adminLoginOpensAdminMenu() throws Exception {
        Login login = typeAndLogin("GACN", "admin11");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        next(login, AdminMenu.class);
        // The admin login stores 11 under EnrollmentID, the value the admin tests store before
        // opening admin screens.
        assertEquals("11", PrefsHelper.get(login, "EnrollmentID"));
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStoresNoLogin() throws Exception {
        Login login = typeAndLogin("AU21001", "wrong");
        // The error comes back as an alert dialog message; no status is stored and no screen
        // starts.
        waitFor(() -> "Incorrect username or password".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals("", PrefsHelper.get(login, "Login_Status"));
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void forgotPasswordSendsTheMailOrAsksForTheNumber() throws Exception {
        Login login = open(Login.class);
        login.findViewById(R.id.forgot).performClick();
        // With no enrollment number, forgot only sets the field error and adds no request
        // parameters.
        assertEquals(login.getString(R.string.Enter_Enrollment),
                ((EditText) login.findViewById(R.id.eno)).getError().toString());
        assertTrue(login.params.isEmpty());

        ((EditText) login.findViewById(R.id.eno)).setText("AU21002");
        login.findViewById(R.id.forgot).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Password is sent to your mail id", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedReplyClosesTheProgressAndStoresNoLogin() throws Exception {
        failServer();
        Login login = typeAndLogin("AU21001", "asha01");
        // With failServer the reply fails, and the test passes only once the progress dialog has
        // been dismissed.
        waitFor(() -> !login.progressDialog.isShowing());
        assertEquals("", PrefsHelper.get(login, "Login_Status"));
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void aDeviceWithWifiAndNoMobileRadioLogsIn() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the mobile network info while Wi-Fi is connected checks that login goes ahead
        // on Wi-Fi alone.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Login login = typeAndLogin("AU21001", "asha01");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        next(login, menu.class);
    }
}

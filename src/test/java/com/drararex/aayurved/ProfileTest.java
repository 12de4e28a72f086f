/*
 * Tests the student profile screen: its fields load from the server, a save sends the edited
 * values, and a later visit shows them.
 */
package com.drararex.aayurved;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends ServerTestBase {

    private static String field(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void profileLoadsSavesAndReloads() throws Exception {
        // The stored password is supplied alongside the student number before the menu opens.
        storeLogin("AU21001", "password", "asha01");
        menu studentMenu = open(menu.class);
        studentMenu.findViewById(R.id.button1).performClick();
        UpdateProfile profile = next(studentMenu, UpdateProfile.class);
        // Fields fill when the reply arrives, so the test waits until the permanent address is
        // non-empty.
        waitFor(() -> !field(profile, R.id.PAddress).isEmpty());
        assertEquals("12 Temple Road, Wardha", field(profile, R.id.PAddress));
        assertEquals("Girls Hostel, Nagpur", field(profile, R.id.CAddress));
        assertEquals("9800000001", field(profile, R.id.Mobile));
        assertEquals("asha.patil@mail.example", field(profile, R.id.email));

        ((EditText) profile.findViewById(R.id.CAddress)).setText("21 College Road, Nagpur");
        ((EditText) profile.findViewById(R.id.Mobile)).setText("9822222222");
        // Save is pressed with only the current address and mobile changed.
        profile.findViewById(R.id.save).performClick();
        // success and the menu come with the reply, once
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(profile).getNextStartedActivity());
        waitFor(() -> "Success".equals(ShadowToast.getTextOfLatestToast()));
        next(profile, menu.class);
        assertNull(shadowOf(profile).getNextStartedActivity());
        // The server data keeps the new mobile number.
        assertEquals("9822222222", server.data.getJSONArray("students").getJSONObject(0).getString("Mobile"));

        UpdateProfile reloaded = open(UpdateProfile.class);
        waitFor(() -> !field(reloaded, R.id.CAddress).isEmpty());
        assertEquals("21 College Road, Nagpur", field(reloaded, R.id.CAddress));
        assertEquals("9822222222", field(reloaded, R.id.Mobile));
        // The permanent address, not edited, keeps its earlier value after the save.
        assertEquals("12 Temple Road, Wardha", field(reloaded, R.id.PAddress));
    }
}

/*
 * Shows a static page from its layout and adds a navigation menu. The menu's Up/Home item opens
 * one of three menu screens, chosen from the stored enrollment number.
 */
package com.drararex.aayurved;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import preferences.PrefsHelper;

public class VisionPage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vision_page);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_nav, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            // Respond to the action bar's Up/Home button
            case R.id.home:
                Intent upIntent;
                // A four-character value opens AdminMenu, the exact value "guest" opens GuestMenu,
                // and anything else opens the standard menu; the length test runs first.
                if (PrefsHelper.get(getApplicationContext(), "enrollmentno").length() == 4) {
                    upIntent = new Intent(VisionPage.this, AdminMenu.class);

                } else if (PrefsHelper.get(VisionPage.this, "enrollmentno").equals("guest")) {
                    upIntent = new Intent(VisionPage.this, GuestMenu.class);
                } else {
                    upIntent = new Intent(VisionPage.this, menu.class);
                }
                startActivity(upIntent);
                return true;
            // navBack runs the default back handling and then falls through to the superclass
            // handler.
            case R.id.navBack:
                super.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}

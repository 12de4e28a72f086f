/*
 * Shows the static mission page with a menu whose back item acts like the back key and whose home
 * item opens the menu screen for the stored enrollment number.
 */
package com.drararex.aayurved;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import preferences.PrefsHelper;

public class MissionPage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission_page);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_nav, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.navBack:
                super.onBackPressed();
                break;
            case R.id.home:
                // Follows Login's routing: a 4-character enrollmentno opens AdminMenu, "guest"
                // opens GuestMenu and anything else opens menu. The length test cannot catch
                // "guest" because it has 5 characters. The new screen opens on top, and this one
                // is not finished.
                if (PrefsHelper.get(getApplicationContext(), "enrollmentno").length() == 4) {
                    Intent i = new Intent(this, AdminMenu.class);
                    startActivity(i);
                } else {
                    if(PrefsHelper.get(this, "enrollmentno").equals("guest"))
                        startActivity(new Intent(this, GuestMenu.class));
                    else
                        startActivity(new Intent(this, menu.class));
                }
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

}

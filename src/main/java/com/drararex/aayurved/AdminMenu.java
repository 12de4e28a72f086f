/*
 * Admin home screen: on creation it sets up the navigation drawer and shows the stored full name
 * and photo, and a button click starts the matching screen. Both values come from PrefsHelper, so
 * a missing key shows as an empty string. The logout button wipes every stored preference before
 * opening Login. Any click also closes the drawer if it is open.
 */
package com.drararex.aayurved;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import preferences.PrefsHelper;

/**
 * The activity is its own click listener; onClick dispatches on the clicked view's id, and ids
 * outside the switch start nothing.
 */
public class AdminMenu extends AppCompatActivity implements View.OnClickListener {

    TextView fullNameView;
    ImageView profileImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_menu);

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);

        // Matches the toggle's indicator to the drawer's current open or closed state, after the
        // toggle has been attached as a drawer listener.
        toggle.syncState();

        profileImage = findViewById(R.id.imageView);

        fullNameView = findViewById(R.id.fullname);

        fullNameView.setText(PrefsHelper.get(this, "FullName"));

        // The shared loader is initialised before displayImage uses it, and this runs on every
        // creation of the screen.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(AdminMenu.this));
        ImageLoader.getInstance().displayImage(PrefsHelper.get(this, "PhotoPath"), profileImage);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.button16:
                startActivity(new Intent(this, CollageStudents.class));
                break;
            case R.id.button2:
                startActivity(new Intent(this, ShowExams.class));
                break;
            case R.id.button17:
                startActivity(new Intent(this, ShowExamAdmin.class));
                break;
            case R.id.button12:
                startActivity(new Intent(this, Notifications.class));
                break;
            case R.id.button13:
                startActivity(new Intent(this, News.class));
                break;
            case R.id.button14:
                startActivity(new Intent(this, MissionPage.class));
                break;
            case R.id.button15:
                startActivity(new Intent(this, VisionPage.class));
                break;
            case R.id.button8:
                startActivity(new Intent(this, ContactUs.class));
                break;
            case R.id.button9:
                Toast.makeText(AdminMenu.this, "Success !", Toast.LENGTH_SHORT).show();
                // Clears all keys, not only the login ones, so name, photo path and status all
                // read back as empty afterwards.
                PrefsHelper.clear(getApplicationContext());
                startActivity(new Intent(this, Login.class));
                break;
        }

        // Runs after every click, matched or not, so choosing a drawer item leaves the drawer
        // closed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
    }
}

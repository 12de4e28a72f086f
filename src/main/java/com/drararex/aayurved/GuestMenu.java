/*
 * Home screen for guest users. It shows the stored full name, attaches a toggle to the navigation
 * drawer and prepares the shared image loader. onClick maps the tapped view's ID to the screen it
 * opens, and the logout entry clears stored preferences before returning to Login. After any tap
 * it closes the drawer if the drawer is open.
 */
package com.drararex.aayurved;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import preferences.PrefsHelper;

public class GuestMenu extends AppCompatActivity implements View.OnClickListener {

    LinearLayout menuButton;
    TextView fullNameView;
    ImageView profileImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_menu);

        menuButton = findViewById(R.id.button1);

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The two strings describe the open and close actions for accessibility. syncState makes
        // the indicator match the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);

        toggle.syncState();

        profileImage = findViewById(R.id.imageView);

        fullNameView = findViewById(R.id.fullname);

        // Login stores FullName, either "Guest" for a guest sign-in or the name from the login
        // reply.
        fullNameView.setText(PrefsHelper.get(this,"FullName"));

        // Configures the shared ImageLoader singleton with defaults for this context, so later
        // loads through getInstance have a configuration.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(GuestMenu.this));


    }

    @Override
    public void onClick(View v) {

        // An ID that matches no case opens nothing, but the drawer check below still runs.
        switch (v.getId()){
            case R.id.button10:
                startActivity(new Intent(this, AffiliatedCollage.class));
                break;
            case R.id.button11:
                startActivity(new Intent(this, ImportantLinks.class));
                break;
            case R.id.button12:
                startActivity(new Intent(this, News.class));
                break;

            case R.id.button3:
                startActivity(new Intent(this, Syllabus.class));
                break;

            case R.id.button4:
                startActivity(new Intent(this, QuestionPapers.class));
                break;

            case R.id.button5:
                startActivity(new Intent(this, QuestionBank.class));
                break;


            case R.id.button6:
                startActivity(new Intent(this, DownloadMenu.class));
                break;

            case R.id.button7:
                startActivity(new Intent(this, Complaint.class));
                break;

            case R.id.button8:
                startActivity(new Intent(this, ContactUs.class));
                break;
            case R.id.button9:

                // Logs the user out: clears the stored preferences, so Login_Status is no longer
                // "true" when Login starts and the form is shown. This activity is not finished,
                // so it stays under Login in the back stack.
                Toast.makeText(GuestMenu.this, "Success !", Toast.LENGTH_SHORT).show();
                PrefsHelper.clear(getApplicationContext());
                startActivity(new Intent(this, Login.class));
                break;
            case R.id.button14:
                startActivity(new Intent(this, MissionPage.class));
                break;
            case R.id.button15:
                startActivity(new Intent(this, VisionPage.class));
                break;

        }

        // Closes the start-side drawer only when it is open, whichever item was tapped.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
    }
}

package com.drararex.aayurved;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import c.c_2;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import preferences.PrefsHelper;

public class GuestMenu extends c_2 implements View.OnClickListener {

    LinearLayout menuButton;
    TextView fullNameView;
    ImageView profileImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_menu);

        menuButton = findViewById(R.id.button1);

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        c.b_2 toggle = new c.b_2(this, drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.a(toggle);

        toggle.i();

        profileImage = findViewById(R.id.imageView);

        fullNameView = findViewById(R.id.fullname);

        fullNameView.setText(PrefsHelper.get(this,"FullName"));

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(GuestMenu.this));


    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.button10:
                Intent button5 = new Intent(this, AffiliatedCollage.class);
                startActivity(button5);
                break;
            case R.id.button11:
                Intent button6 = new Intent(this, ImportantLinks.class);
                startActivity(button6);
                break;
            case R.id.button12:
                Intent button7 = new Intent(this, News.class);
                startActivity(button7);
                break;

            case R.id.button3:
                Intent button1 = new Intent(this, Syllabus.class);
                startActivity(button1);
                break;

            case R.id.button4:
                Intent button2 = new Intent(this, QuestionPapers.class);
                startActivity(button2);
                break;

            case R.id.button5:
                Intent button3 = new Intent(this, QuestionBank.class);
                startActivity(button3);
                break;


            case R.id.button6:
                Intent downloadIntent = new Intent(this, DownloadMenu.class);
                startActivity(downloadIntent);
                break;

            case R.id.button7:
                Intent button8 = new Intent(this, Complaint.class);
                startActivity(button8);
                break;

            case R.id.button8:
                Intent button9 = new Intent(this, ContactUs.class);
                startActivity(button9);
                break;
            case R.id.button9:

                Toast.makeText(GuestMenu.this, "Success !", Toast.LENGTH_SHORT).show();
                PrefsHelper.clear(getApplicationContext());
                Intent button4 = new Intent(this, Login.class);
                startActivity(button4);
                break;
            case R.id.button14:
                startActivity(new Intent(this, MissionPage.class));
                break;
            case R.id.button15:
                startActivity(new Intent(this, VisionPage.class));
                break;

        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (drawer.C(GravityCompat.START)) {
            drawer.d(GravityCompat.START);
        }
    }
}

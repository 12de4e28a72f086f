/*
 * Splash screen that shows its layout for three seconds, then opens Login and finishes itself.
 */
package com.drararex.aayurved;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Runs for 3000 ms with 1000 ms ticks. onTick does nothing, so only onFinish acts.
        timer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                Intent intent = new Intent(getBaseContext(),Login.class);
                startActivity(intent);
                finish();
            }
        }.start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the timer from opening Login after this screen is gone.
        timer.cancel();
    }
}

package base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common base of the list screens.
 */
public class BaseActivity extends AppCompatActivity {
}

package unnamed;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's screens extend this.
 */
public class BaseActivity extends AppCompatActivity {
}

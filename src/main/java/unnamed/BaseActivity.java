package unnamed;

import android.content.Context;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

/**
 * The app's screens extend this.
 */
public class BaseActivity extends AppCompatActivity {

    /** The language chosen in the profile ("user_locale_code") applies to every screen. */
    @Override
    protected void attachBaseContext(Context base) {
        String code = base.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("user_locale_code", null);
        if (code != null) {
            Configuration configuration = new Configuration(base.getResources().getConfiguration());
            configuration.setLocale(new Locale(code));
            base = base.createConfigurationContext(configuration);
        }
        super.attachBaseContext(base);
    }

    /** The screen's toolbar as its action bar, with the up button. */
    public void setupToolbar(androidx.appcompat.widget.Toolbar toolbar) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void setToolbar(androidx.appcompat.widget.Toolbar toolbar) {
        setupToolbar(toolbar);
    }
}

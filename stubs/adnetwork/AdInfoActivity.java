// The information screen of the ad network stand-ins (see AdScreen.showInfo), not an SDK class.
package adnetwork;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdInfoActivity extends Activity {
    static final String LINES = "lines";
    static Runnable onClosed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (String text : getIntent().getStringArrayExtra(LINES)) {
            TextView line = new TextView(this);
            line.setText(text);
            layout.addView(line);
        }
        setContentView(layout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Runnable closed = onClosed;
        onClosed = null;
        if (isFinishing() && closed != null) closed.run();
    }
}

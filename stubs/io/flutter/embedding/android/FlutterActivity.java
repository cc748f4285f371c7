// Stand-in for Flutter's FlutterActivity (the Flutter host engine, not part of this build): a plain
// Activity showing that the Flutter UI cannot run here.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class FlutterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText("The Flutter engine is not part of this build.");
        setContentView(text);
    }
}

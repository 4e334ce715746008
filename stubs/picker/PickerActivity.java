// Stand-in for an album image picker library's screen: it hands off to the system image chooser
// (ACTION_GET_CONTENT) and returns the chosen Uri in an ArrayList<Uri> extra "intent_path".
package picker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Opens the system image chooser on first creation only, then finishes with one chosen Uri under
 * EXTRA_PATHS, or RESULT_CANCELED when no chooser exists or nothing is chosen.
 */
public class PickerActivity extends Activity {

    public static final String EXTRA_PATHS = "intent_path";
    private static final int REQUEST_GET_CONTENT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            try {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GET_CONTENT);
            } catch (ActivityNotFoundException e) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            ArrayList<Uri> paths = new ArrayList<>();
            paths.add(data.getData());
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_PATHS, paths));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}

package com.dalvenor.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvenor.app.R;
import com.dalvenor.app.utilities.Api;
import com.dalvenor.app.utilities.Utilities;

/**
 * Use this activity to show a "What's New" message. Whether this activity should be launched
 * is decided when {@link #showWhatsNewIfNeeded} is called.
 */
public class WhatsNewActivity extends Activity {

  // Use preferences to detect if the "What's New" dialog has already been shown. The key is the
  // app version code of which the last dialog was shown
  private static final String PREFS_VERSION_CODE = "appVersionCode";
  /**
   * Separate preference file from the one the ads code uses, so the stored version code lives only
   * here.
   */
  private static final String PREFS_NAME = "dalvenor";

  /**
   * If the user has updated his app since the last time to see if it's
   * time to show the "What's New" activity, start the activity.
   *
   * It is recommended to call this method in onCreate of your main activity, for example.
   *
   * @param activity The current activity of this application, or the main activity as mentioned
   * above.
   * @param forceShow Currently not used.
   * @param app_icon the app icon.
   * @param stringsId the resource id of the array of String.
   * @return True if the "What's New" activity has been shown, and false otherwise
   */
  public static boolean showWhatsNewIfNeeded(
          Activity activity,
          boolean forceShow,
          int app_icon,
          int stringsId) {
    //Get app current version code
    String packageName = activity.getPackageName();
    // Stays 0 if the package lookup fails; a stored 0 then matches and the screen is skipped.
    int versionCode = 0;
    try {
      PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(packageName, 0);
      if (packageInfo != null) {
        versionCode = packageInfo.versionCode;
      }
    } catch (PackageManager.NameNotFoundException e) {
      Log.e("WhatsNew", "", e);
    }

    SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    // -1 on a fresh install never equals a real version code, so the first launch always shows the
    // screen.
    int oldVersionCode = settings.getInt(PREFS_VERSION_CODE, -1);

    // Save the current version code
    SharedPreferences.Editor editor = settings.edit();
    // The new code is saved before the comparison, so the screen shows at most once per version
    // change, even if launching it fails.
    editor.putInt(PREFS_VERSION_CODE, versionCode);
    // Commit the edits!
    editor.commit();

    if (oldVersionCode == versionCode) {
        return false;
    }

      // Registration is repeated only for users whose stored isFirstRun is false, i.e. updates
      // rather than first installs.
      if (!settings.getBoolean("isFirstRun", true)) {
          new Api(activity).register(true);
      }
      // It is time to show the "What's New" activity
      Intent i = new Intent(activity, WhatsNewActivity.class);

    // The extras carry resource ids; onCreate reads them back with the same keys.
    i.putExtra(EXTRA_NOTE_STRINGS, stringsId);
    i.putExtra(EXTRA_ICON_DRAWABLE, app_icon);
    activity.startActivity(i);
    return true;
  }

  public static final String EXTRA_NOTE_STRINGS = "note_strings";
  public static final String EXTRA_ICON_DRAWABLE = "icon_drawable";



  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    // A missing string-array id gives 0, which getStringArray cannot resolve.
    int noteStringsId = intent.getIntExtra(EXTRA_NOTE_STRINGS, 0);
    int iconDrawable = intent.getIntExtra(EXTRA_ICON_DRAWABLE, -1);

    String[] noteStrings = getResources().getStringArray(noteStringsId);

    setContentView(R.layout.whats_new);

    ImageView iv = (ImageView) findViewById(R.id.bazaarutils_whats_new_icon);
    // -1 marks that no icon was supplied, so the image view is hidden.
    if (iconDrawable == -1) {
      iv.setVisibility(View.GONE);
    } else {
      iv.setImageResource(iconDrawable);
    }

    LinearLayout ll = (LinearLayout) findViewById(R.id.bazaarutils_whats_new_notes);

    LayoutInflater inflater = LayoutInflater.from(this);

    for (int i = 0; i < noteStrings.length; i++) {
      // Each note gets its own inflated row; a null parent means the row's root layout params are
      // not applied.
      View v = inflater.inflate(R.layout.whats_new_row, null);
      TextView tv = ((TextView) v.findViewById(R.id.bazaarutils_whats_new_row_note));
      tv.setTypeface(Utilities.getFont(this, "yekan"));
      // reshape is applied to every note and the button label before display.
      tv.setText(Utilities.reshape(noteStrings[i]));
      ll.addView(v);
    }

    Button ok = ((Button) findViewById(R.id.bazaarutils_whats_new_ok_button));
    ok.setTypeface(Utilities.getFont(this, "yekan"));
    ok.setText(Utilities.reshape(getString(R.string.ok)));
    ok.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }
}

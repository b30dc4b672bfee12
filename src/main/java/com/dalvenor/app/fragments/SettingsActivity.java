/*
 * Preference screen whose values live in the "dalvenor" shared-preferences file. Its clear-cache
 * row deletes the cache folder on external storage, empties the "images" preferences, shows a
 * toast and closes the screen.
 */
package com.dalvenor.app.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.dalvenor.app.R;
import com.dalvenor.app.utilities.Utilities;

import java.io.File;

public class SettingsActivity extends SherlockPreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before content is set, so this comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature((long) Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings_list);

		// Naming the file before addPreferencesFromResource makes the loaded preferences read and
		// write "dalvenor" instead of the default file.
		getPreferenceManager().setSharedPreferencesName("dalvenor");
		addPreferencesFromResource(R.xml.preferences);

		LinearLayout clearCache = (LinearLayout) findViewById(R.id.clear_cache);
		clearCache.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				File dir = new File(
						Environment.getExternalStorageDirectory()
								+ "/dalvenor/cache");
				Utilities.DeleteRecursive(dir);

				{
					// Emptying this file together with the folder keeps anything stored in
					// "images" from outliving the deleted cache files.
					SharedPreferences pref = getSharedPreferences("images",
							Context.MODE_PRIVATE);
					pref.edit().clear().commit();
				}

				Toast.makeText(SettingsActivity.this, R.string.cache_cleared,
					Toast.LENGTH_LONG).show();
				SettingsActivity.this.finish();
			}
		});
	}

}

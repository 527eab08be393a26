/*
 * Shows an about screen with the app name, a space and the installed version name from the package
 * manager. If the app's own package cannot be looked up, the stack trace is printed and only the
 * name is shown.
 */
package ch.rendato.mobile.moneytab.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.superactivities.SuperActivity;

public class PreferencesAboutActivity extends SuperActivity {
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preferences_about);
		final TextView tv = (TextView) findViewById(R.id.activity_preferences_about_info);
		String text = getResources().getString(R.string.app_name);
		try {
			text += " "+getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		tv.setText(text);
	}
}

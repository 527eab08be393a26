/*
 * Screen with an export button that starts PreferencesExporterActivity for a result. When it
 * returns, the screen shows a success or failure notification based on the result code.
 */
package ch.rendato.mobile.moneytab.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.superactivities.SuperActivity;

public class PreferencesExportActivity extends SuperActivity {
	
	private static int REQUEST_CODE_EXPORT = 100;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preferences_export);
	}
	
	public void onExportButtonClicked(View view) {
		Intent intent = new Intent(this, PreferencesExporterActivity.class);
		startActivityForResult(intent, REQUEST_CODE_EXPORT);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results carrying other request codes are ignored here after the superclass has seen
		// them.
		if (requestCode == REQUEST_CODE_EXPORT) {
			// Any result other than RESULT_OK is reported as a failure. That includes the
			// exporter's default RESULT_CANCELED, which it keeps when the user cancels or the
			// export fails.
			if (resultCode == RESULT_OK) {
				notification(
						getResources().getString(R.string.activity_preferences_export_result_success_title), 
						getResources().getString(R.string.activity_preferences_export_result_success_text));
			} else {
				notification(
						getResources().getString(R.string.activity_preferences_export_result_fail_title), 
						getResources().getString(R.string.activity_preferences_export_result_fail_text));
			}
		}
	}
	
}

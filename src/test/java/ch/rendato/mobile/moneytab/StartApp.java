/*
 * Starts MainActivity under Robolectric with a launcher intent and native graphics. It prints the
 * visible, non-empty texts of the window and draws the decor view into a PNG under target. If
 * MainActivity started another activity, that activity is built from the recorded intent and its
 * texts are printed too. Both activities are printed by walking the decor view tree depth first.
 */
package ch.rendato.mobile.moneytab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import ch.rendato.mobile.moneytab.activities.MainActivity;

/**
 * The start command of the README (not part of the test run): starts MainActivity as the launcher
 * does, prints the texts on its screen and on the message it opens, and writes a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		Fixtures.idle();
		print(main);

		View screen = main.getWindow().getDecorView();
		// The size comes from the layout done by setup(); a width or height of 0 would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start-screen.png");

		// Only the first started intent is taken; it is null when MainActivity started none.
		Intent next = shadowOf(main).getNextStartedActivity();
		if (next != null) {
			System.out.println("Opened over it: " + next.getComponent().getShortClassName());
			print(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
		}
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// An invisible or gone view hides its whole subtree, so its children are not visited.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}

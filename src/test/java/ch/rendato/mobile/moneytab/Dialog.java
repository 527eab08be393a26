package ch.rendato.mobile.moneytab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The screen an activity has just started for a result, opened as Android would open it; its
 * result goes back to the activity that asked, as a user's answer does.
 */
public class Dialog<T extends Activity> {

	private final Activity mParent;
	private final IntentForResult mRequest;
	public final T screen;

	private Dialog(Activity parent, IntentForResult request, T screen) {
		mParent = parent;
		mRequest = request;
		this.screen = screen;
	}

	public static <T extends Activity> Dialog<T> of(Activity parent, Class<T> type) {
		IntentForResult request = shadowOf(parent).getNextStartedActivityForResult();
		assertNotNull("nothing was started for a result", request);
		assertEquals(type.getName(), request.intent.getComponent().getClassName());
		return new Dialog<T>(parent, request, Robolectric.buildActivity(type, request.intent).setup().get());
	}

	public Dialog<T> click(int id) {
		screen.findViewById(id).performClick();
		Fixtures.idle();
		return this;
	}

	/** Types into a text field, as a user does. */
	public Dialog<T> type(int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
		return this;
	}

	/** Clicks a row of the screen's list. */
	public Dialog<T> pick(int position) {
		ListView list = (ListView) find(screen.findViewById(android.R.id.content), ListView.class);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Fixtures.idle();
		return this;
	}

	/** Clicks the keys whose tags are the given symbols, in turn. */
	public static void keys(Activity activity, String... symbols) {
		for (String symbol : symbols)
			activity.getWindow().getDecorView().findViewWithTag(symbol).performClick();
	}

	/** The first view of the type in the tree, depth first. */
	public static View find(View view, Class<?> type) {
		if (type.isInstance(view))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Hands the screen's result to the activity that started it. */
	public void answer() {
		shadowOf(mParent).receiveResult(mRequest.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		Fixtures.idle();
	}
}

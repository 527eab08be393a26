package ch.rendato.mobile.moneytab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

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

	/** Hands the screen's result to the activity that started it. */
	public void answer() {
		shadowOf(mParent).receiveResult(mRequest.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		Fixtures.idle();
	}
}

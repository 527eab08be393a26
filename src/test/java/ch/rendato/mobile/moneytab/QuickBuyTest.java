/*
 * Drives the main screen through Robolectric to check the welcome notification, which appears on
 * the first start only, and the no-account message, which appears after the transaction editor
 * closes itself. It also checks the quick-buy slots: their templates are created from the editor,
 * booked by a tap, and edited, renamed or deleted through a long-press menu. Each test builds the
 * activity with start(), which replaces mMain, so slot and label always read the most recently
 * built screen. The static chooseCategory helper is shared with SettingsTest.
 */
package ch.rendato.mobile.moneytab;

import static ch.rendato.mobile.moneytab.Fixtures.DB;
import static ch.rendato.mobile.moneytab.Fixtures.resolver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import ch.rendato.mobile.moneytab.activities.EditTextActivity;
import ch.rendato.mobile.moneytab.activities.ListDialogActivity;
import ch.rendato.mobile.moneytab.activities.MainActivity;
import ch.rendato.mobile.moneytab.activities.NewTransactionActivity;
import ch.rendato.mobile.moneytab.activities.NotificationActivity;
import ch.rendato.mobile.moneytab.activities.SetupNotificationActivity;
import ch.rendato.mobile.moneytab.database.dto.Transaction;
import ch.rendato.mobile.moneytab.database.dto.TransactionTemplate;
import ch.rendato.mobile.moneytab.enums.CategoryType;
import ch.rendato.mobile.moneytab.prefereces.Preferences;
import ch.rendato.mobile.moneytab.sound.SoundController;
import ch.rendato.mobile.moneytab.views.CategoryListItemView;
import ch.rendato.mobile.moneytab.views.QuickBuyView;

/**
 * The main screen's jobs: the welcome message, the quick-buy slots and the no-account message.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickBuyTest {

	/**
	 * Main screen from the latest start(); every call to start() replaces it.
	 */
	private MainActivity mMain;
	/**
	 * Id of the Food expense category, compared later against the category of the prefilled
	 * transaction.
	 */
	private int mFood;

	@Before
	public void setUp() throws Exception {
		Fixtures.inlineTasks();
	}

	private void start() {
		// setup() takes the activity through create, start and resume, so its views exist when the
		// test reads them.
		mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		Fixtures.idle();
	}

	@Test
	public void aFirstStartShowsTheWelcomeMessageOnce() {
		start();
		// The first launch starts the setup notification, recognised by its class and by the
		// welcome title extra.
		Intent welcome = shadowOf(mMain).getNextStartedActivity();
		assertEquals(SetupNotificationActivity.class.getName(), welcome.getComponent().getClassName());
		assertEquals(mMain.getString(R.string.setup_welcome_title), welcome.getStringExtra(NotificationActivity.EXTRA_FIELD_TITLE));

		// A second build in the same test must start nothing, so a null next intent shows the
		// welcome comes only once.
		start();
		assertNull(shadowOf(mMain).getNextStartedActivity());
	}

	@Test
	public void withoutAnAccountTheEditorClosesAndTheMainScreenSaysWhy() {
		start();
		// Row 1 opens the transaction editor, which finishes at once because this test creates no
		// account.
		mMain.findViewById(R.id.activity_main_row_1).performClick();
		Dialog<NewTransactionActivity> editor = Dialog.of(mMain, NewTransactionActivity.class);
		assertTrue(editor.screen.isFinishing());
		// The no-account notification is started by the main screen only after the editor's answer
		// comes back to it.
		editor.answer();

		Intent message = shadowOf(mMain).getNextStartedActivity();
		assertEquals(mMain.getString(R.string.activity_new_transaction_error_noaccount_title), message.getStringExtra(NotificationActivity.EXTRA_FIELD_TITLE));
	}

	@Test
	public void anEmptySlotMakesATemplateThatATapThenBooksWithAClick() throws Exception {
		// One account with a single expense category gives the editor's category pager exactly one
		// cell, at index 0.
		mFood = Fixtures.category(Fixtures.account("Cash"), CategoryType.EXPENSE, "Food");
		// Sound is switched on so the later slot click plays through the slot's SoundPool.
		new Preferences(RuntimeEnvironment.getApplication()).setSoundOnState(true);
		start();

		// An empty slot opens the editor for a new template, and the keys 3, . and 2 enter the
		// amount 3.20.
		slot(0).performClick();
		Dialog<NewTransactionActivity> editor = Dialog.of(mMain, NewTransactionActivity.class);
		Dialog.keys(editor.screen, "3", ".", "2");
		chooseCategory(editor.screen, 0);
		// Saving asks for the template's name in a text dialog, which must answer the editor
		// before the editor answers the main screen.
		editor.click(R.id.activity_new_transaction_button_save);
		Dialog.of(editor.screen, EditTextActivity.class).type(R.id.activity_edit_text_edit, "Coffee")
				.click(R.id.activity_edit_text_button_save).answer();
		editor.answer();

		// The slot label shows the name, and the stored template keeps the amount with two
		// decimals.
		assertEquals("Coffee", label(slot(0)));
		assertEquals("3.20", DB.getTransactionTemplateBySlot(resolver(), 0).getAmount());

		// A filled slot no longer edits its template: it starts the editor for a result with a
		// Transaction prefilled from the template's amount and category, and plays the click
		// sound.
		slot(0).performClick();
		Intent quickBuy = shadowOf(mMain).getNextStartedActivityForResult().intent;
		Transaction prefilled = (Transaction) quickBuy.getSerializableExtra(NewTransactionActivity.SERIALIZED_NEW_TRANSACTION);
		assertEquals("3.20", prefilled.getAmount());
		assertEquals(mFood, prefilled.getExpenseCategoryId());
		assertTrue(shadowOf(soundPool(slot(0))).wasResourcePlayed(R.raw.click));
	}

	@Test
	public void aLongPressEditsRenamesAndDeletesATemplate() {
		mFood = Fixtures.category(Fixtures.account("Cash"), CategoryType.EXPENSE, "Food");
		// The template is stored in slot 1 before start(), so the main screen shows it as soon as
		// it is built.
		TransactionTemplate template = new TransactionTemplate();
		template.setSlot(1);
		template.setName("Bread");
		template.setExpenseCategoryId(mFood);
		template.setAmount("2.00");
		DB.createOrModifyTransactionTemplate(resolver(), template);
		start();

		// performLongClick returns true only when the long press was handled; the menu entries 0,
		// 1 and 2 act here as edit, rename and delete.
		assertTrue(slot(1).performLongClick());
		// Edit starts the editor for a result, carrying the template itself under the template
		// extra.
		Dialog.of(mMain, ListDialogActivity.class).pick(0).answer();
		Intent edit = shadowOf(mMain).getNextStartedActivityForResult().intent;
		assertEquals("Bread", ((TransactionTemplate) edit.getSerializableExtra(NewTransactionActivity.SERIALIZED_NEW_TEMPLATE)).getName());

		slot(1).performLongClick();
		Dialog.of(mMain, ListDialogActivity.class).pick(1).answer();
		Dialog.of(mMain, EditTextActivity.class).type(R.id.activity_edit_text_edit, "Rolls")
				.click(R.id.activity_edit_text_button_save).answer();
		assertEquals("Rolls", label(slot(1)));

		slot(1).performLongClick();
		Dialog.of(mMain, ListDialogActivity.class).pick(2).answer();
		// After delete, no template is stored for the slot and its label falls back to the
		// empty-slot subtitle.
		assertFalse(DB.existsTransactionTemplateBySlot(resolver(), 1));
		assertEquals(mMain.getString(R.string.activity_main_row_5_subtitle), label(slot(1)));
	}

	@Test
	public void aTileLaidOutLowerInItsParentKeepsItsIconAboveItsLabel() {
		start();
		// The same check runs on a quick-buy slot and on a freshly made category list item.
		for (ViewGroup tile : new ViewGroup[] {slot(0), new CategoryListItemView(mMain)}) {
			tile.measure(MeasureSpec.makeMeasureSpec(120, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
			// The tile is laid out at top 300 in a 200-pixel-tall frame, and the icon's bottom is
			// relative to the tile, so it must stay under 160 whatever the tile's offset is.
			tile.layout(0, 300, 120, 500);
			View icon = Dialog.find(tile, ImageView.class);
			assertTrue(icon.getBottom() < 200 - 40);
		}
	}

	/** The slot on the first page of the pager, 0 to 2. */
	private QuickBuyView slot(int slot) {
		// Every page of the pager holds views with these three ids, so the view is chosen by
		// matching the slot number of its template rather than by page order.
		ViewPager pager = mMain.findViewById(R.id.activity_main_qbviewpager);
		int[] ids = {R.id.activity_main_qbviewpage_1, R.id.activity_main_qbviewpage_2, R.id.activity_main_qbviewpage_3};
		for (int i = 0; i < pager.getChildCount(); i++) {
			QuickBuyView view = pager.getChildAt(i).findViewById(ids[slot]);
			if (((QuickBuyView) view).getTransactionTemplate().getSlot() == slot)
				return view;
		}
		// Reached when no page holds a view whose template has this slot number.
		throw new AssertionError("slot " + slot);
	}

	private static String label(QuickBuyView slot) {
		// The first TextView found inside the slot is taken as its label.
		return ((TextView) Dialog.find(slot, TextView.class)).getText().toString();
	}

	/** Taps a cell of the editor's first category page. */
	static void chooseCategory(NewTransactionActivity editor, int index) {
		ViewPager pager = editor.findViewById(R.id.activity_new_transaction_category_flipper);
		// The page's children are rows of four cells, so index 5 is row 1, cell 1.
		ViewGroup row = (ViewGroup) ((ViewGroup) pager.getChildAt(0)).getChildAt(index / 4);
		row.getChildAt(index % 4).performClick();
	}

	private static SoundPool soundPool(QuickBuyView slot) throws Exception {
		// Reaches the private sound controller and its SoundPool by reflection, so Robolectric's
		// shadow can report which sound resources were played; the field names must match those
		// classes.
		Field controller = QuickBuyView.class.getDeclaredField("mSoundController");
		controller.setAccessible(true);
		Field pool = SoundController.class.getDeclaredField("mSoundPool");
		pool.setAccessible(true);
		return (SoundPool) pool.get(controller.get(slot));
	}
}

/*
 * Drives MainRingtone and Top_dami through their real views: a test clicks a row's buttons or a
 * dialog's type buttons, then checks the outcome through shadows. Those checks read the drawable
 * each background was created from, the player's state, toasts, Settings.System values, and rows
 * read back from the media provider. The four arrays run in step by type index, 0 ringtone, 1
 * notification, 2 alarm. The player field is read by reflection, so its name in MainRingtone must
 * stay "player".
 */
package jp.jallarix.ringtone3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.AdView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import net.zucks.zucksAdnet.sdk.ZucksAdnetView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** What the app does, through its real activities, with the phone's part that Phone gives. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {

	private static final String[] SETTINGS = { Settings.System.RINGTONE,
			Settings.System.NOTIFICATION_SOUND, Settings.System.ALARM_ALERT };
	private static final int[] TYPE_BUTTONS = { R.id.ringtone, R.id.notification, R.id.alarm };
	/**
	 * The drawable each dialog button shows when its type is set for the ring.
	 */
	private static final int[] LIT = { R.drawable.ringtone_on, R.drawable.notification_on,
			R.drawable.alarm_on };
	private static final String[] TOASTS = { " is set as ringtone", " is set as notification",
			" is set as alarm" };

	/**
	 * The controller is kept so recreate() can rotate the screen; after that, app must point at
	 * the new instance, since row() reads from app.
	 */
	private ActivityController<MainRingtone> screen;
	private MainRingtone app;

	@Before
	public void setUp() {
		Phone.setUp();
		screen = Robolectric.buildActivity(MainRingtone.class).setup();
		app = screen.get();
	}

	@Test
	public void splashAnimatesThenOpensTheListAfterThreeSeconds() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(Top_dami.class.getName(), launch.getComponent().getClassName());
		// Drawing the animation moves the clock on, so the wait counts from before the start.
		long start = SystemClock.uptimeMillis();
		Top_dami splash = Robolectric.buildActivity(Top_dami.class, launch).setup().get();
		assertEquals(1, shadowOf((ImageView) splash.findViewById(R.id.opning)).getAnimations().size());

		// The wait is measured from start: if building the splash moved the clock 400 ms, this
		// idles 2500 ms more, landing at 2900 ms, just before the three seconds.
		idle(start + 2900 - SystemClock.uptimeMillis());
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		// Now at 3200 ms, past three seconds, so the list must have started.
		idle(300);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainRingtone.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertEquals(R.anim.slide_in_right,
				shadowOf(splash).getPendingTransitionEnterAnimationResourceId());

		// Back during the wait leaves the app, and the list must not open after it.
		ActivityController<Top_dami> left = Robolectric.buildActivity(Top_dami.class, launch).setup();
		// A second splash is backed out and torn down fully, then given more than the full three
		// seconds; anything it still had queued would start the list.
		left.get().onBackPressed();
		left.pause().stop().destroy();
		idle(3000);
		assertEquals(null, shadowOf(left.get()).getNextStartedActivity());
	}

	@Test
	public void listShowsEachShippedRingByDisplayNameUnmarked() {
		// The three rings come shipped with the app; none is a default yet, so each select button
		// shows the add art.
		assertEquals(3, list().getChildCount());
		String[] names = { "Bell", "Chime", "Pulse" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((TextView) row(i).findViewById(R.id.name)).getText());
			assertEquals(R.drawable.add, art(row(i).findViewById(R.id.select)));
		}
	}

	@Test
	public void oneBannerOfEitherNetwork() {
		ViewGroup ads = app.findViewById(R.id.adLayout);
		assertEquals(1, ads.getChildCount());
		View banner = ads.getChildAt(0);
		assertTrue(banner instanceof AdView || banner instanceof ZucksAdnetView);
	}

	@Test
	public void previewLoopsPausesSwitchesAndStops() throws Exception {
		View bell = row(0).findViewById(R.id.play_stop);
		View chime = row(1).findViewById(R.id.play_stop);

		// The first click starts a looping preview and shows pause; the second stops it, and the
		// END state means the player was released, not just paused.
		bell.performClick();
		assertEquals(R.drawable.pause, art(bell));
		MediaPlayer player = player();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		assertTrue(player.isLooping());

		bell.performClick();
		assertEquals(R.drawable.play, art(bell));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

		// Starting Chime while Bell plays must stop Bell and switch Bell's art back to play.
		bell.performClick();
		chime.performClick();
		assertEquals(R.drawable.play, art(bell));
		assertEquals(R.drawable.pause, art(chime));

		// Opening the dialog stops the sound, and so does finishing.
		player = player();
		// Tapping select opens the type dialog, which must end the preview before it shows.
		row(1).findViewById(R.id.select).performClick();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertEquals(R.drawable.play, art(chime));
		ShadowDialog.getLatestDialog().dismiss();
		chime.performClick();
		player = player();
		app.finish();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

		// A rotation destroys the screen without finish, and its sound must stop as well.
		app = screen.recreate().get();
		row(0).findViewById(R.id.play_stop).performClick();
		player = player();
		// The old player is kept, and the new instance is not needed, because only the destroyed
		// screen's sound is checked.
		screen.recreate();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void eachTypeSetsTheDefaultCopiesAndMarks() {
		File copy = new File(Environment.getExternalStorageDirectory(),
				"media/audio/ringtones/bell.mp3");
		// Bell is given each type in turn, and after type t the dialog lights buttons 0 to t; at t
		// = 1, ringtone and notification are lit and alarm is not.
		for (int type = 0; type < 3; type++) {
			choose(0, TYPE_BUTTONS[type]);
			assertEquals("Bell" + TOASTS[type], ShadowToast.getTextOfLatestToast());
			assertEquals("Bell", titleOf(SETTINGS[type]));
			assertEquals(R.drawable.checked, art(row(0).findViewById(R.id.select)));

			row(0).findViewById(R.id.select).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			for (int lit = 0; lit < 3; lit++) {
				assertEquals(lit <= type, art(dialog.findViewById(TYPE_BUTTONS[lit])) == LIT[lit]);
			}
			dialog.dismiss();
		}
		// Setting a type copies the shipped sound to this file under external storage.
		assertTrue(copy.length() > 0);
		// The first type inserted the ring's row; the others updated it.
		assertEquals(1, rowsTitled("Bell"));
		// Chime was never chosen, so it keeps the add art.
		assertEquals(R.drawable.add, art(row(1).findViewById(R.id.select)));
	}

	@Test
	public void aTypeTheRingAlreadyHasChangesNothing() {
		for (int type = 0; type < 3; type++) {
			choose(0, TYPE_BUTTONS[type]);
			String before = Settings.System.getString(app.getContentResolver(), SETTINGS[type]);
			int toasts = ShadowToast.shownToastCount();
			// Choosing the same type again must show no new toast and leave the setting's uri as
			// it was.
			choose(0, TYPE_BUTTONS[type]);
			assertEquals(toasts, ShadowToast.shownToastCount());
			assertEquals(before, Settings.System.getString(app.getContentResolver(), SETTINGS[type]));
		}
		assertEquals(1, rowsTitled("Bell"));
	}

	@Test
	public void deleteRemovesTheRowMovesItsDefaultsAndTheFile() {
		// Bell takes ringtone and notification and Chime takes alarm; deleting Bell must move both
		// of Bell's types to Chime, the remaining ring, so all three settings then name Chime.
		choose(0, R.id.ringtone);
		choose(0, R.id.notification);
		choose(1, R.id.alarm);
		choose(0, R.id.deleteRingtone);

		assertEquals("Bell is deleted", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rowsTitled("Bell"));
		assertEquals("Chime", titleOf(SETTINGS[0]));
		assertEquals("Chime", titleOf(SETTINGS[1]));
		assertEquals("Chime", titleOf(SETTINGS[2]));
		assertFalse(new File(Environment.getExternalStorageDirectory(),
				"media/audio/ringtones/bell.mp3").exists());
		// Bell still fills row 0 but is unmarked, and Chime in row 1 is marked.
		assertEquals(R.drawable.add, art(row(0).findViewById(R.id.select)));
		assertEquals(R.drawable.checked, art(row(1).findViewById(R.id.select)));
	}

	private void choose(int position, int button) {
		row(position).findViewById(R.id.select).performClick();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		// Idling for zero ms runs the tasks the click posted to the main looper, so their results
		// are in place before the assertions.
		idle(0);
	}

	private String titleOf(String setting) {
		// Each default holds a content uri of a media row; assertTrue fails when that row is gone,
		// for example after a delete that did not move the default.
		Uri uri = Uri.parse(Settings.System.getString(app.getContentResolver(), setting));
		try (Cursor c = app.getContentResolver().query(uri, new String[] { "title" }, null, null,
				null)) {
			assertTrue(c.moveToFirst());
			return c.getString(0);
		}
	}

	private int rowsTitled(String title) {
		// Queries the external audio collection; the provider keeps both volumes in one table, so
		// this counts every row with that title.
		try (Cursor c = app.getContentResolver().query(
				Uri.parse("content://media/external/audio/media"), null, "title = ?",
				new String[] { title }, null)) {
			return c.getCount();
		}
	}

	private MediaPlayer player() throws Exception {
		Field field = MainRingtone.class.getDeclaredField("player");
		field.setAccessible(true);
		return (MediaPlayer) field.get(app);
	}

	private ViewGroup list() {
		return app.findViewById(R.id.list_ringtones);
	}

	private View row(int position) {
		return list().getChildAt(position);
	}

	private static int art(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private static void idle(long millis) {
		// Advances the fake main-looper clock by millis and runs whatever falls due on the way.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}

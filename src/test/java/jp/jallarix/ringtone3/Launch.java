/*
 * Runs the app from its launch intent: it opens the splash activity, advances the main looper, and
 * then opens whatever activity the splash started. For that list it prints each row's name, marked
 * set when the row's select button shows the checked drawable, and it prints the banner's text.
 * Each screen's decor view is drawn into a PNG. Phone.setUp must come first, so that the media
 * provider and the player answer before any activity is built.
 */
package jp.jallarix.ringtone3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the app under Robolectric as the phone would, by README's start command
 * (mvn -q test -Dtest=Launch); the plain test run leaves it out. It prints the list and the
 * banner and saves screenshots of both screens under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void launch() throws Exception {
		Phone.setUp();
		Context context = RuntimeEnvironment.getApplication();
		Intent start = context.getPackageManager()
				.getLaunchIntentForPackage(context.getPackageName());
		Activity splash = open(start);
		// Robolectric's looper clock moves only when told; RingtoneTest finds the splash starts
		// nothing at 2900 ms and the list by 3200 ms, so 2000 ms shoots the splash mid-wait and
		// the further 1000 ms passes the mark.
		idle(2000);
		screenshot(splash, "target/splash.png");
		idle(1000);

		// getNextStartedActivity gives null if the splash has not started anything yet, and open
		// then fails on the missing component.
		Activity list = open(shadowOf(splash).getNextStartedActivity());
		ViewGroup rows = list.findViewById(R.id.list_ringtones);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			// "Set" is read from the drawable resource the background was created from, the same
			// art check RingtoneTest uses.
			boolean marked = shadowOf(row.findViewById(R.id.select).getBackground())
					.getCreatedFromResId() == R.drawable.checked;
			System.out.println(((TextView) row.findViewById(R.id.name)).getText()
					+ (marked ? "  [set]" : "  [not set]"));
		}
		// The cast holds because both banner classes extend TextView.
		TextView banner = (TextView) ((ViewGroup) list.findViewById(R.id.adLayout)).getChildAt(0);
		System.out.println("Banner: " + banner.getText());
		screenshot(list, "target/list.png");
		System.out.println("Screenshots: target/splash.png, target/list.png");
	}

	private static Activity open(Intent intent) throws ClassNotFoundException {
		// setup() takes the activity through create, start, resume and visible, so its views exist
		// and have a size when this returns.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static void screenshot(Activity activity, String file) throws IOException {
		View decor = activity.getWindow().getDecorView();
		// This needs NATIVE graphics mode and a laid-out decor view; a zero width or height makes
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}

/*
 * Registers the provider class under authority "media" and gives every MediaPlayer data source a
 * 1500 ms duration with no preparation delay, so previews start without real audio files; call it
 * before building any activity.
 */
package jp.jallarix.ringtone3;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The phone's part that Robolectric leaves out, shared by Launch and the tests: the media
 * provider stand-in over authority "media", and a media player that knows every file it is given.
 */
final class Phone {

	private Phone() {
	}

	static void setUp() {
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		ShadowMediaPlayer.setMediaInfoProvider(
				(DataSource source) -> new ShadowMediaPlayer.MediaInfo(1500, 0));
	}
}

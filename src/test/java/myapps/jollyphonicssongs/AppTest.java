package myapps.jollyphonicssongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// the device's stand-in: Robolectric decodes no audio, so every song is given a duration
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
	}

	/** Starts the app as the launcher does and returns the activity it opens. */
	Activity launch() throws Exception {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(intent);
	}

	Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	Button title(Activity list, int n) {
		return list.findViewById(app.getResources().getIdentifier("btn" + n, "id", app.getPackageName()));
	}

	String name(int resId) {
		return app.getResources().getResourceEntryName(resId);
	}

	@Test
	public void listShowsTheSongsAndAPickedSongPlays() throws Exception {
		Activity list = launch();
		for (int n = 1; n <= 39; n++)
			assertEquals(MainActivity.rhymeTitle[n - 1], title(list, n).getText().toString());

		title(list, 5).performClick();
		assertTrue(list.isFinishing());
		MainActivity player = (MainActivity) start(shadowOf(list).getNextStartedActivity());

		ImageView image = player.findViewById(R.id.image1);
		assertEquals("p", name(shadowOf(image.getDrawable()).getCreatedFromResId()));
		assertEquals("p", name(shadowOf(player.mediaPlayer).getSourceResId()));
		assertTrue(player.mediaPlayer.isPlaying());
		AudioManager audio = (AudioManager) app.getSystemService(Application.AUDIO_SERVICE);
		assertNotNull(shadowOf(audio).getLastAudioFocusRequest());
	}
}

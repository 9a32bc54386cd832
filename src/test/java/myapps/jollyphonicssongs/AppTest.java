/*
 * Robolectric tests that drive the app the way a user would: it is opened from its launch intent,
 * a title is tapped in the list, and the player activity that the list starts is checked.
 * Robolectric does not start activities on its own, so the helpers take each intent the app
 * records and start it by hand. The audio shadow records focus requests and abandoned listeners.
 * Static flags and lists on MainActivity outlive each activity, so the tests also check when they
 * are reset. Every song reports a length of SONG ms, so idling the main looper for that long ends
 * it.
 */
package myapps.jollyphonicssongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * Length in milliseconds given to every song. songEnds advances the clock by exactly this much
	 * so that the current song finishes.
	 */
	static final int SONG = 1000;
	Application app;
	ShadowAudioManager audio;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The shadow's request and abandon records let a test check which focus listener the
		// player registered and later released.
		audio = shadowOf((AudioManager) app.getSystemService(Application.AUDIO_SERVICE));
		// the device's stand-in: Robolectric decodes no audio, so every song is given a duration
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(SONG, 0));
	}

	/** Starts the app as the launcher does and returns the list it opens. */
	Activity launch() throws Exception {
		// The package manager resolves the app's launcher activity, and start builds and runs that
		// activity.
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
	}

	ActivityController<? extends Activity> start(Intent intent) throws Exception {
		// The class named in the intent is loaded, so any activity the app chooses can be started.
		// setup() takes it through create, start and resume.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup();
	}

	Button title(Activity list, int n) {
		// The list buttons are looked up by resource name, btn1 to btn39, instead of by generated
		// ids.
		return list.findViewById(app.getResources().getIdentifier("btn" + n, "id", app.getPackageName()));
	}

	/** Taps the n-th title in the list; returns the player it opens. */
	ActivityController<? extends Activity> tap(Activity list, int n) throws Exception {
		title(list, n).performClick();
		// Picking a title must finish the list, so the list does not stay under the player.
		assertTrue(list.isFinishing());
		// getNextStartedActivity returns the intent the list recorded, and that intent is started
		// here by hand.
		return start(shadowOf(list).getNextStartedActivity());
	}

	ActivityController<? extends Activity> pick(int n) throws Exception {
		return tap(launch(), n);
	}

	String name(int resId) {
		return app.getResources().getResourceEntryName(resId);
	}

	void assertSong(MainActivity player, String song, boolean playing) {
		ImageView image = player.findViewById(R.id.image1);
		// The picture and the sound must both come from the resource named after the song, so they
		// stay in step.
		assertEquals(song, name(shadowOf(image.getDrawable()).getCreatedFromResId()));
		assertEquals(song, name(shadowOf(player.mediaPlayer).getSourceResId()));
		assertEquals(playing, player.mediaPlayer.isPlaying());
	}

	void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	void back(Activity activity) {
		// A full key press is sent, down and then up.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	void songEnds() {
		// Running the main looper's tasks for one song's length lets the shadow player reach its
		// end and fire its completion handling.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SONG));
	}

	@Test
	public void listShowsTheSongsAndAPickedSongPlays() throws Exception {
		Activity list = launch();
		// Button n shows rhymeTitle[n - 1], so the list keeps the array's order.
		for (int n = 1; n <= 39; n++)
			assertEquals(MainActivity.rhymeTitle[n - 1], title(list, n).getText().toString());

		// Title 5 is index 4, whose song resource is "p".
		MainActivity player = (MainActivity) tap(list, 5).get();
		assertSong(player, "p", true);
		assertEquals(AudioManager.AUDIOFOCUS_GAIN, audio.getLastAudioFocusRequest().durationHint);
	}

	@Test
	public void nextAndPreviousWrapAroundTheList() throws Exception {
		// Song 39 is the last one. Next wraps to the first song "s", and previous goes from "ar"
		// back to "er", the 38th.
		ActivityController<? extends Activity> controller = pick(39);
		MainActivity player = (MainActivity) controller.get();
		assertSong(player, "ar", true);
		click(player, R.id.btnNext);
		assertSong(player, "s", true);
		click(player, R.id.btnPrevious);
		assertSong(player, "ar", true);
		click(player, R.id.btnPrevious);
		assertSong(player, "er", true);
		click(player, R.id.btnNext);
		// The activity is destroyed and rebuilt, and the new instance must still be playing.
		controller.recreate();
		assertTrue(((MainActivity) controller.get()).mediaPlayer.isPlaying());
	}

	@Test
	public void aFinishedSongStartsTheNextOrLoops() throws Exception {
		MainActivity player = (MainActivity) pick(5).get();
		// With loop off, the end of "p" (title 5) starts "n" (title 6).
		songEnds();
		assertSong(player, "n", true);

		// btnLoop toggles. While it is on, a finished song replays, even after next moves the
		// player to "ck".
		click(player, R.id.btnLoop);
		songEnds();
		assertSong(player, "n", true);
		click(player, R.id.btnNext);
		songEnds();
		assertSong(player, "ck", true);

		click(player, R.id.btnLoop);
		songEnds();
		assertSong(player, "e", true);
	}

	@Test
	public void pauseStopsPlaybackUntilToggledOff() throws Exception {
		MainActivity player = (MainActivity) pick(5).get();
		click(player, R.id.toggle);
		assertSong(player, "p", false);
		MediaPlayer song = player.mediaPlayer;
		// Moving while paused releases the old player and loads "n" without starting it.
		click(player, R.id.btnNext);
		assertSong(player, "n", false);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(song).getState());
		click(player, R.id.toggle);
		assertSong(player, "n", true);
	}

	/**
	 * Titles are read from the current MainActivity.rhymes, which shuffle reorders in place.
	 */
	List<String> order() {
		List<String> titles = new ArrayList<String>();
		for (Rhyme rhyme : MainActivity.rhymes)
			titles.add(rhyme.rhymeTitle);
		return titles;
	}

	@Test
	public void shuffleReordersTheSongsUntilToggledOff() throws Exception {
		MainActivity player = (MainActivity) pick(5).get();
		// Going home resets loop, shuffle and the song order, as the home test below checks, so
		// the shuffle starts from the list's order.
		click(player, R.id.btnHome);
		player = (MainActivity) pick(5).get();
		List<String> titles = Arrays.asList(MainActivity.rhymeTitle);
		click(player, R.id.btnShuffle);
		List<String> shuffled = order();
		// A random shuffle matches the original order only about once in 39! tries.
		assertNotEquals(titles, shuffled);
		assertEquals(39, shuffled.size());
		// With size 39, containsAll shows that no title was lost.
		assertTrue(shuffled.containsAll(titles));
		click(player, R.id.btnShuffle);
		assertEquals(titles, order());
	}

	@Test
	public void homeAndBackStopThePlayerAndOpenTheList() throws Exception {
		MainActivity player = (MainActivity) pick(5).get();
		MediaPlayer song = player.mediaPlayer;
		// The listener is captured first so that the one abandoned later can be checked to be the
		// same object.
		AudioManager.OnAudioFocusChangeListener focus = audio.getLastAudioFocusRequest().listener;
		click(player, R.id.btnLoop);
		click(player, R.id.btnShuffle);
		click(player, R.id.btnHome);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(song).getState());
		assertSame(focus, audio.getLastAbandonedAudioFocusListener());
		// Home must clear the static loop and shuffle flags so they do not carry over to the next
		// pick.
		assertFalse(MainActivity.loop || MainActivity.shuffle);
		assertEquals(Arrays.asList(MainActivity.rhymeTitle), order());
		assertTrue(player.isFinishing());
		assertEquals(PlayListActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());

		player = (MainActivity) pick(5).get();
		click(player, R.id.toggle);
		back(player);
		assertFalse(MainActivity.pause);
		assertTrue(player.isFinishing());
		assertEquals(PlayListActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backInTheListLeavesTheApp() throws Exception {
		Activity list = launch();
		back(list);
		assertTrue(list.isFinishing());
		// Back in the list sets the static exit value to 1.
		assertEquals(1, MainActivity.exit);
	}

	@Test
	public void homeKeyInThePlayerReleasesIt() throws Exception {
		ActivityController<? extends Activity> controller = pick(5);
		MainActivity player = (MainActivity) controller.get();
		AudioManager.OnAudioFocusChangeListener focus = audio.getLastAudioFocusRequest().listener;
		// userLeaving is the call for a home-key press. The player must drop its MediaPlayer,
		// abandon focus and finish.
		controller.userLeaving();
		assertNull(player.mediaPlayer);
		assertSame(focus, audio.getLastAbandonedAudioFocusListener());
		assertTrue(player.isFinishing());
	}

	@Test
	public void audioFocusPausesResumesAndReleases() throws Exception {
		MainActivity player = (MainActivity) pick(5).get();
		MediaPlayer song = player.mediaPlayer;
		AudioManager.OnAudioFocusChangeListener focus = audio.getLastAudioFocusRequest().listener;
		// A transient loss pauses, a gain resumes, and a full loss releases the player and
		// abandons focus.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertFalse(song.isPlaying());
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertTrue(song.isPlaying());
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(song).getState());
		assertSame(focus, audio.getLastAbandonedAudioFocusListener());

		player = (MainActivity) pick(5).get();
		song = player.mediaPlayer;
		focus = audio.getLastAudioFocusRequest().listener;
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		back(launch());
		// After back has been pressed in the list, a later focus gain must not restart the paused
		// song.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertFalse(song.isPlaying());
	}
}

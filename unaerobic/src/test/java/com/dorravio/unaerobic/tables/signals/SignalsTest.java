/*
 * Checks the signal settings, the sound cues of a run and a user-chosen voice file, all under
 * Robolectric. Every media source that the app opens is recorded in order through the shadow media
 * player, so tests compare the sounds played against expected resource or file sources. Screens
 * are started through a helper that keeps them for teardown, and the clock service is built by
 * hand from the intent that a table row starts. Time advances in one-second steps on the main
 * looper, so cues, vibration and speech are checked at exact seconds into a run. Settings are
 * checked twice: on the shared Alarm instance and again after a fresh menu screen reloads them.
 */
package com.dorravio.unaerobic.tables.signals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorravio.unaerobic.App;
import com.dorravio.unaerobic.MenuActivity;
import com.dorravio.unaerobic.R;
import com.dorravio.unaerobic.Table;
import com.dorravio.unaerobic.events.BusProvider;
import com.dorravio.unaerobic.events.physic.HeartBeatEvent;
import com.dorravio.unaerobic.tables.TableStorage;
import com.dorravio.unaerobic.tables.clocks.ClockService;
import com.dorravio.unaerobic.tables.cycles.Cycle;
import com.dorravio.unaerobic.tables.cycles.CyclesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The signals: their dialog and settings, the cues of a run, and own voice files. */
@RunWith(RobolectricTestRunner.class)
public class SignalsTest implements Soundable {
	private final App app = (App) RuntimeEnvironment.getApplication();
	/**
	 * Each data source that a media player is given, in the order given, so tests can assert the
	 * exact sequence of sounds.
	 */
	private final List<DataSource> played = new ArrayList<>();
	private final List<ActivityController<?>> screens = new ArrayList<>();
	/**
	 * Only the run test creates the service, so teardown destroys it only when set.
	 */
	private ServiceController<ClockService> timer;

	@Before
	public void sounds() {
		// Every source reports a duration of 100 ms and no preparation delay, so sounds prepare at
		// once and each one is recorded.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(100, 0);
		});
	}

	@After
	public void close() {
		// lets ButterKnife's debounced clicks through again
		shadowOf(Looper.getMainLooper()).idle();
		if (timer != null) timer.destroy();
		for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
	}

	/**
	 * Registers each screen so that teardown destroys every one, in start order.
	 */
	private <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen);
		return screen.get();
	}

	private CyclesActivity table(String name) {
		return start(CyclesActivity.class, new Intent().putExtra("table_name", name));
	}

	/**
	 * Builds the resource URI of a raw sound, which compares equal to what the app hands the
	 * player for its built-in cues.
	 */
	private DataSource raw(int id) {
		return DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + id);
	}

	/**
	 * The first idle runs whatever is already due; each step after that advances one second, so
	 * per-second tics fire separately, and seconds(0) only flushes pending work.
	 */
	private static void seconds(int count) {
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < count; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void theDialogKeepsItsChoicesForTheTableAndAcrossRestarts() {
		// The menu screen is built both before and after the changes, so the second one shows what
		// it reloads from storage.
		ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
		table("O2 Table").findViewById(R.id.melody).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.voice2to).performClick();
		dialog.findViewById(R.id.voice1after).performClick();
		// Clicking vibro turns vibration off, as the later assertion on vibrationEnabled expects.
		dialog.findViewById(R.id.vibro).performClick();
		((SeekBar) dialog.findViewById(R.id.volume_seekbar)).setProgress(20);
		((SeekBar) dialog.findViewById(R.id.heart_seekbar)).setProgress(2);
		// Heart seekbar progress 2 maps to a 30-second speech interval, matching ttsInterval
		// below.
		assertEquals("Heart rate sounds every 30 second", ((TextView) dialog.findViewById(R.id.heart_seekbar_text)).getText().toString());
		dialog.cancel();
		seconds(0);
		// The chosen voices keep their click order.
		assertEquals(Arrays.asList(TO_START_2_MIN, AFTER_START_1), Alarm.INST.voices);

		// Teardown is run by hand mid-test; clearing the list afterwards stops the @After teardown
		// from destroying the same screens a second time.
		close();
		screens.clear();
		menu.pause().stop().destroy();
		// A new TableStorage reads what was saved rather than the app's in-memory copy.
		assertEquals(Arrays.asList(TO_START_2_MIN, AFTER_START_1), new TableStorage(app).getTable("O2 Table").getVoices());
		Robolectric.buildActivity(MenuActivity.class).setup();
		assertEquals(20, Alarm.INST.volume);
		assertFalse(Alarm.INST.vibrationEnabled);
		assertEquals(30, Alarm.INST.ttsInterval);
	}

	@Test
	public void aRunPlaysItsCuesVibratesSpeaksThePulseAndPlaysTheFinish() {
		// commit() writes synchronously, so the menu screen started next reads heart off, seek 0
		// and full volume.
		app.getSharedPreferences("sharedSettings", Context.MODE_PRIVATE).edit()
				.putBoolean(Alarm.HEART_CHECKED, false).putInt(Alarm.HEART_SEEK, 0).putInt(Alarm.VOLUME, Alarm.MAX_VOLUME).commit();
		start(MenuActivity.class, null);
		// Text-to-speech never finishes starting on its own here, so a successful init is
		// delivered by hand.
		shadowOf(Alarm.INST.mTts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// One cycle with 10 and 5 seconds, so the whole run lasts 15 seconds.
		Table cues = new Table(new ArrayList<>(Arrays.asList(new Cycle(10, 5))));
		cues.getVoices().addAll(Arrays.asList(TO_START_5_SEC, START, BREATHE));
		app.tableStorage.setTable("Cues", cues);
		CyclesActivity table = table("Cues");
		((ListView) table.findViewById(R.id.cycles_list)).performItemClick(null, 0, 0);
		// The service is built from the very intent that the row tap started, then given a start
		// command with flags 0 and start id 1.
		timer = Robolectric.buildService(ClockService.class, shadowOf(table).getNextStartedService()).create().startCommand(0, 1);
		// The pulse is posted before time moves, so it is already known when speech turns on.
		BusProvider.INST.getBus().post(new HeartBeatEvent(72));

		seconds(0);
		assertEquals(Arrays.asList(raw(R.raw.breathe)), played);
		MediaPlayer breathe = Alarm.INST.mediaPlayer;
		// Volume set to MAX_VOLUME reaches the player as gain 1.
		assertEquals("full volume", 1f, shadowOf(breathe).getLeftVolume(), 0);
		assertEquals(200, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		seconds(10);
		assertEquals(Arrays.asList(raw(R.raw.breathe), raw(R.raw.to5sec), raw(R.raw.start)), played);
		// Once a later cue plays, the earlier player has been released.
		assertEquals("an earlier cue's player is let go", ShadowMediaPlayer.State.END, shadowOf(breathe).getState());
		// speech turned on after its interval has passed: the pulse is spoken on the next tic
		Alarm.INST.ttsTurnedOn = true;
		seconds(1);
		assertEquals("heart rate 72", shadowOf(Alarm.INST.mTts).getLastSpokenText());
		seconds(4);
		// 10 + 1 + 4 tics reach the 15-second end, and the finish sound is the fourth one played.
		assertEquals(raw(R.raw.finish_training), played.get(3));
	}

	@Test
	public void anOwnVoiceFileIsChosenForACueAndPlayedInItsPlace() throws Exception {
		// A three-byte file is enough for it to exist and be listed as an own voice.
		File own = new File(app.getExternalCacheDir(), "my_breathe.ogg");
		try (FileOutputStream out = new FileOutputStream(own)) {
			out.write(new byte[] {1, 2, 3});
		}
		start(MenuActivity.class, null);
		CyclesActivity table = table("O2 Table");
		table.findViewById(R.id.melody).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.edit_sounds).performClick();
		// The voice editor is started with the intent that the table screen sent.
		EditVoiceActivity voices = start(EditVoiceActivity.class, shadowOf(table).getNextStartedActivity());
		// The editor's list is the first child of its content view.
		ListView list = (ListView) ((ViewGroup) voices.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Breathe", ((Sound) list.getItemAtPosition(11)).label);
		shadowOf(list).performItemClick(11);
		// The second item of the choice dialog assigns the own file to the Breathe entry at
		// position 11.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("my_breathe.ogg", ((Sound) list.getItemAtPosition(11)).fileName);
		// The choice is saved under the sound's number as a string key.
		assertEquals("my_breathe.ogg", app.getSharedPreferences("voice_files", Context.MODE_PRIVATE).getString(String.valueOf(BREATHE), null));

		Alarm.INST.playSound(BREATHE);
		// The own file's path replaces the built-in sound, and it is the only source played.
		assertEquals(Arrays.asList(DataSource.toDataSource(own.getPath())), played);
	}
}

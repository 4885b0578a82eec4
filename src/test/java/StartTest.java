/*
 * Checks the first screens: music prompt 11, the title and the main menu. trackState reads the
 * state of a MidiPlayer track through reflection. The tests compare it with the emulator's Player
 * states, the open screen for an unactivated record, and a touch acting as a key.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class StartTest {
    static int trackState(int track) throws Exception {
        // players is a private static field of MidiPlayer, so it is opened with setAccessible.
        Field players = MidiPlayer.class.getDeclaredField("players");
        players.setAccessible(true);
        return ((Player[]) players.get(null))[track].getState();
    }

    @Test
    public void musicChosenPlaysTheTitleTrackAndAKeyLeadsToTheMainMenu() throws Exception {
        Phone.start();
        Phone.waitForScreen(11);
        Phone.key(GameView.KEY_SOFT_LEFT);
        // Accepting music passes screens -3 and -2 before title screen 0.
        Phone.waitForScreen(-3);
        Phone.waitForScreen(-2);
        Phone.waitForScreen(0);
        assertEquals(Player.STARTED, trackState(3));
        Phone.waitFor("the start prompt", 10, () -> GameView.subIndex >= 20);
        Phone.key(GameView.KEY_FIRE);
        Phone.waitForScreen(30);
        Phone.waitForScreen(2);
        // Leaving the title returns track 3 from STARTED to PREFETCHED.
        assertEquals(Player.PREFETCHED, trackState(3));
        Phone.key(GameView.KEY_UP);
        Phone.waitFor("the wheel to turn to position 1", 5, () -> !GameView.moving && GameView.subIndex == 1);
    }

    @Test
    public void musicRefusedStartsNoTrack() throws Exception {
        Phone.startToTitle(false);
        for (int track = 0; track < 4; track++) {
            // Refusing music leaves all four tracks prefetched, with none started.
            assertEquals(Player.PREFETCHED, trackState(track));
        }
    }

    @Test
    public void aRecordThatSaysNotActivatedStopsAtTheOpenScreen() throws Exception {
        Phone.savedRecord = Phone.savedRecord(0, 1, 0);
        Phone.start();
        Phone.waitForScreen(11);
        Phone.key(GameView.KEY_SOFT_RIGHT);
        Phone.waitForScreen(50);
        // After a second the game must still be on open screen 50, since the record says not
        // activated.
        Thread.sleep(1000);
        assertEquals(50, GameView.gameStatus);
    }

    @Test
    public void aTouchOnAKeyAreaActsAsThatKey() throws Exception {
        Phone.start();
        Phone.waitForScreen(11);
        // Point (20, 240) falls in the left soft key's touch area, so it accepts music like that
        // key.
        Phone.touch(20, 240);
        Phone.waitForScreen(-3);
        assertEquals(true, MidiPlayer.enabled);
    }
}

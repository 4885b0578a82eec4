/*
 * Walks the main menu's help, about and exit entries with Phone.pick, checking that each one
 * returns to main menu screen 2 or ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

@RunWith(Phone.class)
public class MenuTest {
    @Test
    public void helpHasTwoPagesAndGoesBack() throws Exception {
        Phone.startToMainMenu();
        Phone.pick(2);
        Phone.waitForScreen(5);
        Thread.sleep(300);
        // Two right presses on two pages still end on page 1, so menuIndex stops at the last page.
        Phone.key(GameView.KEY_RIGHT);
        Phone.key(GameView.KEY_RIGHT);
        Thread.sleep(300);
        assertEquals(1, GameView.menuIndex);
        Phone.key(GameView.KEY_LEFT);
        Thread.sleep(300);
        assertEquals(0, GameView.menuIndex);
        Phone.key(GameView.KEY_SOFT_RIGHT);
        Phone.waitForScreen(2);
    }

    @Test
    public void aboutGoesBack() throws Exception {
        Phone.startToMainMenu();
        Phone.pick(3);
        Phone.waitForScreen(6);
        Phone.key(GameView.KEY_SOFT_RIGHT);
        Phone.waitForScreen(2);
    }

    @Test
    public void exitAsksFirstThenOffersMoreGamesThenQuits() throws Exception {
        final List<String> requests = new Vector<String>();
        // Collects the texts the emulator host reports, which is where the request to open a link
        // shows up.
        Message.addListener((level, title, text, error) -> requests.add(text));
        Phone.startToMainMenu();
        Phone.pick(4);
        Phone.waitForScreen(70);
        // On exit confirm screen 70 the left soft key cancels back to the menu, and the right soft
        // key goes on to screen 71.
        Phone.key(GameView.KEY_SOFT_LEFT);
        Phone.waitForScreen(2);
        Phone.pick(4);
        Phone.waitForScreen(70);
        Phone.key(GameView.KEY_SOFT_RIGHT);
        Phone.waitForScreen(71);
        Phone.key(GameView.KEY_SOFT_LEFT);
        // urls[1] is the link the left soft key on screen 71 asks the host to open.
        final String link = GameMIDlet.instance.urls[1];
        Phone.waitFor("the host to be asked to open the link", 5, () -> requests.toString().contains(link));
        // Opening the link leaves the game on screen 71, and only the right soft key ends it.
        assertEquals(71, GameView.gameStatus);
        Phone.key(GameView.KEY_SOFT_RIGHT);
        Phone.waitFor("the MIDlet to end", 5, () -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet));
    }
}

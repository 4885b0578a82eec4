/*
 * Plays matches on the emulator. startRace goes from the main menu through a new game with team 0
 * and the given mode to fight screen 7, with the frame clock at 10 ms a frame. The tests then
 * press keys while watching CombatCanvas.state, the match timer and the saved record.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class MatchTest {
    static void startRace(int mode) throws Exception {
        Phone.startToMainMenu();
        Phone.fast();
        Phone.newGame(0, mode);
        // Fire on challenge menu 13 starts the match, and screen 1 shows before fight screen 7.
        Phone.key(GameView.KEY_FIRE);
        Phone.waitForScreen(1);
        Phone.waitForScreen(7);
    }

    @Test
    public void aWonMatchSavesAndMovesToTheNextOpponent() throws Exception {
        startRace(1);
        final CombatCanvas game = GameView.gameState;
        // The player's fighter takes the tile of team 0's second unit.
        assertEquals(game.unitTable[0][1], game.leftFighter.tile);
        int opponent = game.rightFighter.phase;
        final StringBuilder states = new StringBuilder();
        final boolean[] clinch = { false };
        Phone.waitFor("a won match", 120, () -> {
            // Appends one digit per change of CombatCanvas.state and drops repeats, so the string
            // gives the order of states, such as 4, 5, 0, 1.
            if (states.length() == 0 || states.charAt(states.length() - 1) != (char) ('0' + CombatCanvas.state)) {
                states.append((char) ('0' + CombatCanvas.state));
            }
            // A leftFighter state of 22 is answered with fire, and the flag records that it
            // happened.
            if (game.leftFighter.state == 22) {
                clinch[0] = true;
                Phone.key(GameView.KEY_FIRE);
            }
            return GameView.gameStatus == 1;
        });
        // The state sequence must open with 4, 5, 0, 1 and later hold 1, 2, 3 in a row.
        assertTrue(states.toString(), states.toString().startsWith("4501"));
        assertTrue(states.toString(), states.toString().contains("123"));
        assertTrue(clinch[0]);
        assertEquals(1, CombatCanvas.level);
        // After the win a new opponent is chosen and marked with 1 in selectedUnits.
        assertTrue(game.rightFighter.phase != opponent && game.selectedUnits[game.rightFighter.phase] == 1);
        DataInputStream record = new DataInputStream(new ByteArrayInputStream(Phone.record()));
        // Skips the activation int and the 36 score ints to read the level int that follows them.
        record.skipBytes(4 + 36 * 4);
        assertEquals(0, record.readInt());
    }

    @Test
    public void pauseStopsTheMatchAndResumesIt() throws Exception {
        startRace(0);
        Phone.waitFor("the fight", 60, () -> CombatCanvas.state == 1);
        Phone.key(GameView.KEY_SOFT_LEFT);
        Phone.waitForScreen(9);
        // Paused on screen 9, the timer must not change in half a second.
        int timer = GameView.gameState.timer;
        Thread.sleep(500);
        assertEquals(timer, GameView.gameState.timer);
        Phone.key(GameView.KEY_SOFT_LEFT);
        Phone.waitForScreen(7);
        // After resuming the timer counts down again, so it drops below the paused value.
        Phone.waitFor("the clock to run again", 5, () -> GameView.gameState.timer < timer);
    }

    @Test
    public void theInGameMenuResumesTheMatchOrLeavesForTheMainMenu() throws Exception {
        startRace(0);
        Phone.key(GameView.KEY_SOFT_RIGHT);
        Phone.waitForScreen(3);
        // In-game menu entry 0 resumes the match, and entry 1 leaves for main menu screen 2.
        Phone.pick(0);
        Phone.waitForScreen(7);
        Phone.key(GameView.KEY_SOFT_RIGHT);
        Phone.waitForScreen(3);
        Phone.pick(1);
        Phone.waitForScreen(2);
    }
}

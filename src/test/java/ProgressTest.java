/*
 * Checks saved progress and the team screens. One test boots from a record at level 2 and
 * continues into a match. The other reads SpriteRenderer's draw queue to count the stat bars and
 * find the swimmer images queued for drawing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class ProgressTest {
    @Test
    public void continueAfterARestartResumesAtTheSavedStage() throws Exception {
        // Record with activation 1, every one of the 36 scores 1, and level 2.
        Phone.savedRecord = Phone.savedRecord(1, 1, 2);
        Phone.startToMainMenu();
        assertEquals(2, CombatCanvas.level);
        // Main menu entry 1 continues from the saved level.
        Phone.pick(1);
        Phone.chooseSwimmer(0, 0);
        Phone.key(GameView.KEY_FIRE);
        Phone.waitForScreen(7);
        assertEquals(2, CombatCanvas.level);
        // The opponent's bar width grows 20 per level: 100 + 2 * 20 = 140 at level 2.
        assertEquals(100 + 2 * 20, GameView.gameState.rightFighter.barWidth);
    }

    /** Counts the distinct bars queued in the row of stat bars at y (drawStatBars' yellow bars). */
    static int bars(int y) {
        // A set of x positions makes a bar queued twice count once.
        java.util.Set<Short> xs = new java.util.HashSet<Short>();
        for (int i = 0; i < SpriteRenderer.QUEUE_SIZE; i++) {
            // Only rectangles of this colour in row y count, and each distinct x is one bar.
            if (SpriteRenderer.drawType[i] == SpriteRenderer.DRAW_RECT && SpriteRenderer.color[i] == 16776195
                    && SpriteRenderer.posY[i] == y) {
                xs.add(SpriteRenderer.posX[i]);
            }
        }
        return xs.size();
    }

    /** True when a swimmer image (role01..role12) id is queued at depth. */
    static boolean swimmerQueued(int imageId, int depth) {
        for (int i = 0; i < SpriteRenderer.QUEUE_SIZE; i++) {
            if (SpriteRenderer.drawType[i] == SpriteRenderer.DRAW_SPRITE && SpriteRenderer.imageId[i] == imageId
                    && SpriteRenderer.depth[i] == depth) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void thePlayerCardShowsTheChosenSwimmer() throws Exception {
        Phone.startToMainMenu();
        Phone.pick(0);
        Phone.waitForScreen(12);
        Phone.key(GameView.KEY_LEFT);
        Thread.sleep(500);
        CombatCanvas game = GameView.gameState;
        // Left on team screen 12 selects team 5, and both of its swimmers' images, 61 plus the
        // unit id, must be queued at depth 10.
        assertTrue(swimmerQueued(61 + game.unitTable[5][0], 10) && swimmerQueued(61 + game.unitTable[5][1], 10));
        Phone.chooseSwimmer(0, 0);
        Phone.key(GameView.KEY_LEFT);
        Phone.key(GameView.KEY_FIRE);
        Phone.waitForScreen(18);
        Thread.sleep(500);
        // Scores are read from row 5 * 2 = 10 for the chosen team.
        int[] scores = CombatCanvas.scores[5 * 2];
        // The rows lie 21 apart from y 102, and the counts come from stat plus score: one bar per
        // speed point, one per 40 health, one per 20 width; health 200 plus score 40, for example,
        // gives 6 bars.
        assertEquals(game.leftFighter.baseStep + scores[0], bars(85 + 17));
        assertEquals((game.leftFighter.health + scores[1]) / 40, bars(85 + 17 + 21));
        assertEquals((game.leftFighter.baseWidth + scores[2]) / 20, bars(85 + 17 + 42));
        assertTrue(swimmerQueued(61 + game.unitTable[5][0], 22));
        Phone.key(GameView.KEY_SOFT_RIGHT);
        Phone.waitForScreen(13);
    }
}

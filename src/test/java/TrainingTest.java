/*
 * Plays the three trainings from the challenge menu. startTraining pays for a training and waits
 * for its play state. The tests steer with held keys and check positions, and finish presses
 * through the closing text back to training menu 15. They then check that the training's score in
 * CombatCanvas.scores rose.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class TrainingTest {
    /**
     * Set by startTraining and read by the tests and driveSpeedTraining on the same phone.
     */
    static CombatCanvas game;

    /** Starts training (0 diving, 1 rafting, 2 speed) and waits until it plays. */
    static void startTraining(int training, int playScreen, final int playState) throws Exception {
        Phone.startToMainMenu();
        Phone.fast();
        Phone.newGame(0, 0);
        game = GameView.gameState;
        // Every training costs 1000 money, checked once the play screen shows.
        int money = game.leftFighter.money;
        Phone.train(training);
        Phone.waitForScreen(playScreen);
        assertEquals(money - 1000, game.leftFighter.money);
        Phone.waitFor("play", 30, () -> CombatCanvas.state == playState);
    }

    /** Presses fire through the closing text and checks that the training returns to its menu. */
    static void finish(int playScreen) throws Exception {
        Phone.confirmClosingText(playScreen);
        Phone.waitForScreen(15);
    }

    @Test
    public void divingStopsAtTheWallsAndRaisesLung() throws Exception {
        startTraining(0, 23, 8);
        // scores[0][1] is the first swimmer's lung score that diving must raise.
        int lung = CombatCanvas.scores[0][1];
        GameLevel diver = game.duelScene;
        Phone.hold(GameView.KEY_LEFT, 400);
        // The left wall stops the diver at x 12, and the top stops it once the body's top, y minus
        // bodyHeight, reaches 16.
        assertTrue("x " + diver.x, diver.x >= 12);
        Phone.hold(GameView.KEY_UP, 400);
        assertTrue("y " + diver.y, diver.y - diver.bodyHeight >= 16);
        int x = diver.x;
        Phone.hold(GameView.KEY_RIGHT, 200);
        assertTrue(diver.x > x);
        finish(23);
        assertTrue(CombatCanvas.scores[0][1] > lung);
    }

    @Test
    public void raftingSteersSpeedsUpOnTheFlowAndRaisesStamina() throws Exception {
        startTraining(1, 21, 7);
        int stamina = CombatCanvas.scores[0][2];
        GameScene raft = game.bonusScene;
        // Holding fire alone must leave stamina unchanged.
        Phone.hold(GameView.KEY_FIRE, 300);
        assertEquals(stamina, CombatCanvas.scores[0][2]);
        int y = raft.y;
        Phone.hold(GameView.KEY_UP, 100);
        assertTrue(raft.y < y);
        // The key stays pressed through the wait instead of using hold, since the time until
        // jumpHeight reaches 20 is not known.
        Phone.display().keyPressed(GameView.KEY_RIGHT);
        Phone.waitFor("the flow to speed the raft up", 30, () -> raft.jumpHeight == 20);
        Phone.display().keyReleased(GameView.KEY_RIGHT);
        finish(21);
        assertTrue(CombatCanvas.scores[0][2] > stamina);
    }

    /**
     * In the start wait, holds fire until the gear wraps to 0 past the top gear, then drives to the
     * far end and back with 4 held, and finishes. Runs the frame clock at its own pace until the
     * run starts, so the wait leaves time for the gears.
     */
    static void driveSpeedTraining() throws Exception {
        // At 100 ms a frame the start wait lasts long enough for every gear to come round.
        GameMIDlet.repaintInterval = 100;
        final int speed = CombatCanvas.scores[0][0];
        Phone.waitFor("the start wait", 30, () -> CombatCanvas.state == 1);
        // Fewer than 10 waitTicks means the start wait has just begun.
        assertTrue("waited " + game.waitTicks, game.waitTicks < 10);
        final GameCanvas car = game.stage;
        final int[] top = { 0 };
        Phone.display().keyPressed(GameView.KEY_FIRE);
        // top keeps the highest speedIndex seen, and a later value below it means the gear wrapped
        // to 0; with a table of 4, for example, 0, 1, 2, 3, 0 leaves top at 3.
        Phone.waitFor("the gear to wrap", 10, () -> {
            top[0] = Math.max(top[0], car.speedIndex);
            return car.speedIndex < top[0];
        });
        Phone.display().keyReleased(GameView.KEY_FIRE);
        assertEquals(car.speedTable.length - 1, top[0]);
        Phone.waitFor("the run", 10, () -> CombatCanvas.state == 6);
        // From the start of the run the clock goes back to 10 ms a frame.
        Phone.fast();
        final boolean[] turned = { false };
        Phone.display().keyPressed(GameView.KEY_4);
        Phone.waitFor("the car to turn and finish", 120, () -> {
            // facingRight being false at any sample records the turn.
            turned[0] |= car.facingRight == false;
            return CombatCanvas.state != 6;
        });
        Phone.display().keyReleased(GameView.KEY_4);
        assertTrue(turned[0]);
        finish(19);
        // A speed score of 5 is accepted without a rise.
        assertTrue(CombatCanvas.scores[0][0] > speed || speed == 5);
    }

    @Test
    public void speedTakesAGearRunsTurnsAndFinishesAndASecondRunWaitsAgain() throws Exception {
        startTraining(2, 19, 0);
        driveSpeedTraining();
        // Two right presses and fire on the training menu choose speed again.
        Phone.key(GameView.KEY_RIGHT);
        Phone.key(GameView.KEY_RIGHT);
        Phone.key(GameView.KEY_FIRE);
        Phone.waitForScreen(19);
        Phone.waitFor("the intro", 30, () -> CombatCanvas.state == 0);
        driveSpeedTraining();
    }

    @Test
    public void lowMoneyRefusesTheTrainingAndGoesBack() throws Exception {
        Phone.startToMainMenu();
        Phone.newGame(0, 0);
        // 999 is one below the 1000 price.
        GameView.gameState.leftFighter.money = 999;
        Phone.train(0);
        Phone.waitForScreen(10);
        // Refusal text 2 shows on screen 10, and no money is taken.
        assertEquals(2, GameView.textIndex);
        assertEquals(999, GameView.gameState.leftFighter.money);
        // Fire is pressed repeatedly until the text closes back to challenge menu 13.
        Phone.waitFor("the text to close", 30, () -> {
            Phone.key(GameView.KEY_FIRE);
            Thread.sleep(100);
            return GameView.gameStatus == 13;
        });
    }
}

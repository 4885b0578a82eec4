import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.rms.RecordStore;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs every test on a phone of its own: the test class, the game and MicroEmulator are loaded
 * afresh for each test, so the game's static state starts as it does when a phone starts it.
 * Inside a test, start() boots GameMIDlet in MicroEmulator's headless host, and key() and
 * waitFor() drive and watch it through the emulator, as a player would.
 */
public class Phone extends BlockJUnit4ClassRunner {
    /** The game's record store a test hands on to the next start, as the phone would keep it. */
    public static byte[] savedRecord;

    public Phone(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Statement methodInvoker(final FrameworkMethod method, Object test) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                restart(method.getDeclaringClass(), method.getName(), null);
            }
        };
    }

    /** Runs testClass.method on a new phone whose record store holds record (none when null). */
    public static void restart(Class<?> testClass, String method, byte[] record) throws Throwable {
        List<URL> urls = new ArrayList<URL>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(new File(entry).toURI().toURL());
        }
        ClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
        loader.loadClass(Phone.class.getName()).getField("savedRecord").set(null, record);
        Class<?> c = loader.loadClass(testClass.getName());
        try {
            c.getMethod(method).invoke(c.getDeclaredConstructor().newInstance());
        } catch (InvocationTargetException e) {
            throw e.getCause();
        } finally {
            // The phone is left on, so its frame clock is slowed to a frame in half a minute to
            // keep it from taking the machine from the next test.
            loader.loadClass("GameMIDlet").getField("repaintInterval").setShort(null, Short.MAX_VALUE);
        }
    }

    /**
     * Starts GameMIDlet as the phone does, with savedRecord as its record store, and waits until
     * the splash has handed over to GameView. The test touches no game class before that, since
     * their static setup needs the splash to have ended.
     */
    public static void start() throws Exception {
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "GameMIDlet" });
        if (savedRecord != null) {
            RecordStore store = RecordStore.openRecordStore("COMBAT", true);
            store.addRecord(savedRecord, 0, savedRecord.length);
            store.closeRecordStore();
        }
        waitFor("the splash to end", 30, () -> display().getCurrent() != null
                && display().getCurrent().getClass().getName().equals("GameView"));
    }

    /** A saved record as CombatCanvas.saveProgress writes it: activation, 36 scores, level. */
    public static byte[] savedRecord(int activated, int score, int level) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream record = new DataOutputStream(bytes);
        record.writeInt(activated);
        for (int i = 0; i < 36; i++) {
            record.writeInt(score);
        }
        record.writeInt(level);
        return bytes.toByteArray();
    }

    /** The game's record store as it is now, or null when it holds nothing. */
    public static byte[] record() throws Exception {
        RecordStore store = RecordStore.openRecordStore("COMBAT", true);
        try {
            return store.getNumRecords() == 0 ? null : store.getRecord(1);
        } finally {
            store.closeRecordStore();
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Waits until the display has handled the events sent to it so far (none once the MIDlet ended). */
    static void sync() throws Exception {
        CountDownLatch handled = new CountDownLatch(1);
        display().getDisplay().callSerially(handled::countDown);
        handled.await(5, TimeUnit.SECONDS);
    }

    /** Presses and releases a key on the phone's keypad. */
    public static void key(int code) throws Exception {
        DisplayAccess display = display();
        display.keyPressed(code);
        display.keyReleased(code);
        if (display() != null) {
            sync();
        }
    }

    /** Touches the screen at x, y and lifts the finger. */
    public static void touch(int x, int y) throws Exception {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        sync();
    }

    /** Starts the game and answers the music prompt (left soft key yes, right no) up to the title. */
    public static void startToTitle(boolean music) throws Exception {
        start();
        waitFor("the music prompt", 30, () -> GameView.gameStatus == 11);
        key(music ? GameView.KEY_SOFT_LEFT : GameView.KEY_SOFT_RIGHT);
        waitFor("the title", 30, () -> GameView.gameStatus == 0 && GameView.subIndex >= 20);
    }

    /** Starts the game as a player does, with music off, and goes on to the main menu. */
    public static void startToMainMenu() throws Exception {
        startToTitle(false);
        key(GameView.KEY_FIRE);
        waitForScreen(2);
    }

    /** Turns the menu wheel (main menu 2 or in-game menu 3) to position and confirms it. */
    public static void pick(int position) throws Exception {
        while (GameView.subIndex != position) {
            key(GameView.KEY_UP);
            waitFor("the wheel to turn", 5, () -> !GameView.moving);
        }
        waitFor("the wheel to take keys", 5, () -> GameView.menuIndex > 4);
        key(GameView.KEY_FIRE);
    }

    /** Holds a key down for the given time, then lets it go. */
    public static void hold(int code, int millis) throws Exception {
        display().keyPressed(code);
        Thread.sleep(millis);
        display().keyReleased(code);
        sync();
    }

    /** Runs the game's frame clock at 10 ms a frame (GameMIDlet.repaintInterval), for long plays. */
    public static void fast() {
        GameMIDlet.repaintInterval = 10;
    }

    /** From the main menu: a new game with the team at position team and the swimmer mode, up to the challenge menu (13). */
    public static void newGame(int team, int mode) throws Exception {
        pick(0);
        chooseSwimmer(team, mode);
    }

    /** On the team screen (12): the team team places to the right, then the swimmer mode (screen 25), up to the challenge menu (13). */
    public static void chooseSwimmer(int team, int mode) throws Exception {
        waitForScreen(12);
        for (int i = 0; i < team; i++) {
            key(GameView.KEY_RIGHT);
        }
        key(GameView.KEY_FIRE);
        waitForScreen(25);
        for (int i = 0; i < mode; i++) {
            key(GameView.KEY_DOWN);
        }
        key(GameView.KEY_FIRE);
        waitForScreen(13);
    }

    /** From the challenge menu: entry 1 leads to the training menu, whose entry training (0 diving, 1 rafting, 2 speed) is confirmed. */
    public static void train(int training) throws Exception {
        key(GameView.KEY_RIGHT);
        key(GameView.KEY_FIRE);
        waitForScreen(15);
        for (int i = 0; i < training; i++) {
            key(GameView.KEY_RIGHT);
        }
        key(GameView.KEY_FIRE);
    }

    /** Holds fire through the closing text of a training until it ends, then waits until the game leaves screen status. */
    public static void confirmClosingText(int status) throws Exception {
        waitFor("the closing text", 60, () -> CombatCanvas.state == 9);
        waitFor("the closing text to end", 60, () -> {
            hold(GameView.KEY_FIRE, 2 * GameMIDlet.repaintInterval);
            return CombatCanvas.state != 9;
        });
        waitFor("the game to leave screen " + status, 10, () -> GameView.gameStatus != status);
    }

    /** Waits until the game shows the given screen (GameView.gameStatus). */
    public static void waitForScreen(int status) throws Exception {
        try {
            waitFor("screen " + status, 30, () -> GameView.gameStatus == status);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " on screen " + GameView.gameStatus + ", match state " + CombatCanvas.state);
        }
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits until the condition holds; fails with what after timeoutSeconds. */
    public static void waitFor(String what, int timeoutSeconds, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutSeconds * 1000L;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}

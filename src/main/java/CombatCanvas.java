/*
 * Runs the combat game screen of a J2ME MIDlet, first as a splash and then as the host for four
 * scenes. The splash constructor decrypts the embedded payload with an RC4 key derived by SHA-1.
 * It takes twenty guard values and a logo image from the result. The splash thread paints frames
 * until the elapsed total is reached, then hands control to GameMIDlet. In play, numbered loading
 * steps set up a fight, stage, bonus or duel scene, and the static state byte then chooses what
 * each per-frame update and paint call does, with a shared countdown and grid wipe between phases.
 * Gameplay methods check a guard value first, and results are saved to a record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Top-level combat game screen.
 * <p>
 * Owns the fighter pair and routes input and rendering based on the
 * surrounding {@link GameView} state.  Subordinate scenes
 * ({@link GameLevel}, {@link GameScene}) are hosted as fields and
 * driven from the state machine below.
 */
public final class CombatCanvas extends Canvas implements Runnable {

    // ------------------------------------------------------------------
    //  Scene roles
    // ------------------------------------------------------------------

    /**
     * Associated main-menu canvas used for text prompts and overlays.
     */
    GameView menu;

    /**
     * Camera/scroller view used to frame the fight.
     */
    MapView view;

    /**
     * Left fighter.
     */
    Fighter leftFighter;

    /**
     * Right fighter.
     */
    Fighter rightFighter;

    // ------------------------------------------------------------------
    //  Round control
    // ------------------------------------------------------------------

    /**
     * Shared random source.
     */
    static Random random;

    /**
     * Current stage index; selects the difficulty.
     */
    public static byte level;

    /**
     * Round timer in ticks; shown as seconds after dividing by ten.
     */
    int timer;

    /**
     * Stage-mode scene.
     */
    GameCanvas stage;

    /**
     * Unused scene slots.
     */
    GameCanvas mapScene;
    GameCanvas hudScene;
    GameCanvas optionsScene;

    /**
     * Bonus scene.
     */
    GameScene bonusScene;

    /**
     * Scene driven by paintState and handleKeyTap.
     */
    GameLevel duelScene;

    int[][] grid;

    /**
     * Ticks a fighter can stay in the held state (9) before it breaks free.
     */
    byte turnLimit;

    public static boolean enabled;

    // ------------------------------------------------------------------
    //  Combat state machine
    // ------------------------------------------------------------------
    public static final byte STATE_INTRO = 0;
    /**
     * By how this class uses them: state 0 plays the round intro or the stage intro, 1 is active
     * fighting or the stage wait, 2 shows the round result or stage finish, 3 is the grid wipe, 4
     * the circular countdown, 5 the round-number banner, 6 the running stage, 7 the bonus scene, 8
     * the duel scene and 9 the result text screen. The code compares with these literal numbers,
     * not with the constant names.
     */
    public static final byte STATE_EFFECTS = 1;
    public static final byte STATE_SELECT = 2;
    public static final byte STATE_SCROLL = 3;
    public static final byte STATE_COUNTDOWN = 4;
    public static final byte STATE_ACTIONS = 5;
    public static final byte STATE_BATTLE = 6;
    public static final byte STATE_BONUS = 7;
    public static final byte STATE_DUEL = 8;
    public static final byte STATE_FINISH = 9;

    /**
     * Current combat sub-state (one of the STATE_* values above).
     */
    public static byte state;

    /**
     * drawCountdown and updateIntroAnim branch on these numbers: modes 0 to 2 run the fighter
     * rounds (only 2 has a round clock), 3 enters state 0 of the stage scene, 4 enters the bonus
     * state 7 and 5 enters the duel state 8. Modes 3 to 5 go back to the training menu when their
     * wipe ends.
     */
    public static final byte MODE_EASY = 0;
    public static final byte MODE_MEDIUM = 1;
    public static final byte MODE_HARD = 2;
    public static final byte MODE_BOSS = 3;
    public static final byte MODE_TEAM = 4;
    public static final byte MODE_ELITE = 5;

    /**
     * Game mode; 2 ends a round on the timer, 3-5 return to the menu
     * after the transition.
     */
    public static byte mode;

    /**
     * Handicap added to the right fighter's combo count when a clinch
     * is resolved; set by the difficulty.
     */
    int stageOffset;

    /**
     * Set by the difficulty; not read here.
     */
    int stageSpeed;
    int stageDelay;

    /**
     * True if the most recently resolved round was won by the left fighter.
     */
    public boolean leftWon;

    public int seed;

    /**
     * Rounds won this match by each side.
     */
    public byte leftWins;
    public byte rightWins;

    /**
     * Roster slots already used as opponents in the current run.
     */
    public byte[] selectedUnits;

    /**
     * Twelve rows of three counters, indexed by leftFighter.phase * 2, so phases 0 to 5 use the
     * even rows. Column 0 rises by 1 and stops at 5 after a stage result, column 1 rises by 10 and
     * stops at 200 after a duel, and column 2 rises by 10 and stops at 100 after a bonus run.
     * Every value is written to and read back from the record store.
     */
    public static int[][] scores;

    public byte[][] unitTable;
    /**
     * Team names indexed by roster slot.
     */
    public String[] countryNames;

    /**
     * Two fighter names per team.
     */
    public String[][] fighterNames;

    public static Vector queue;

    public boolean flagged;
    /**
     * One counter serves three animations: drawActionBar runs it to 10 for the round banner,
     * drawIntroMessage runs it to 40 for the stage intro, and updateBlink cycles it 0 to 39. Each
     * of them resets it to 0 when it wraps, so the next user starts from 0.
     */
    byte blinkCount;

    /**
     * Animation frame counter for the intro, result and finish screens;
     * negative values delay the intro.
     */
    public byte introTicks;

    public static final byte SIDE_LEFT = 0;
    public static final byte SIDE_RIGHT = 1;
    public static final byte SIDE_NONE = 2;
    public static final byte SIDE_BOTH = 3;
    public static final byte SIDE_CPU = 4;

    /**
     * Set by loading step 15 of handleAction. While it is true, drawEffects drops effects of types
     * 1 and 2, the two types that loop, on their next drawn frame, so they cannot outlive the
     * phase that started them.
     */
    public static boolean effectsStopped;
    /**
     * Active effect animations, drawn by drawEffects.
     */
    public static Vector effects;
    public static Vector messages;

    /**
     * Ticks spent in the clinch state (22).
     */
    public int pauseTicks;
    /**
     * Fire count at the start of a clinch; also counts hold ticks.
     */
    public int roundTicks;
    public int comboTicks;
    /**
     * Frames of the countdown wipe before the next state.
     */
    public int countdown;

    static boolean flag;
    byte phase;
    /**
     * Transition wipe grid geometry.
     */
    byte gridCols;
    /**
     * Threshold for the wipe lag: a row starts to grow once the row above it is taller than this.
     * cellLimit also multiplies by it.
     */
    byte gridRows;
    byte gridPad;
    /**
     * Side of one wipe square in pixels. With gridCols 8 on a 240-pixel-wide screen this is 30,
     * and cellCount is 11 rows for 320 pixels of height.
     */
    int cellSize;
    int cellCount;
    int[] cellHeights;
    int cellLimit;
    /**
     * Ticks spent in the stage wait state 1. The three lights of drawWaitIndicator switch at 10,
     * 20 and 30, and advanceStageTimer leaves the state once the count passes 30. Loading step 5
     * of handleTransitionKey resets it.
     */
    byte waitTicks;
    /**
     * Ticks in the stage finish state 2. handleStageKey moves on to the result screen at 10 and
     * resets it to 0.
     */
    int actionTicks;
    /**
     * J2ME record store handle used for save/load.
     */
    RecordStore recordStore;

    /**
     * Guard values read from the payload; each is decoded once during the splash.
     */
    private static String[] strings = new String[20];
    /**
     * Number of guard strings decoded so far by paint. It advances one per splash frame and stops
     * at 20, the length of strings.
     */
    private int paintCount = 0;
    /**
     * Encrypted blob that decryptPayload reads. Byte 0 must equal drawPhase, bytes 1 to 7 go into
     * the key, and the rest is ciphertext that ends in a 20-byte SHA-1 digest. loadStrings
     * replaces the array with the plaintext and then clears it.
     */
    private static byte[] payload = new byte[]{
            2, 45, 24, -28, -9, 84, -7, 127,
            108, 124, -59, 22, 80, -38, 51, -44,
            -31, -71, -110, 115, -35, 88, 122, -116,
            49, -7, -105, -98, -21, 120, -29, 97,
            -113, -46, -61, -103, -124, 115, -10, -93,
            68, 88, 104, -31, 81, 23, 103, -76,
            -116, 17, 8, -36, 120, 112, 44, 113,
            -45, -27, -91, -126, 91, -115, -37, -102,
            96, -127, -44, 67, 97, 126, 103, -82,
            97, 39, -72, 77, 94, 7, -119, 49,
            95, 66, -113, 48, -64, -28, 13, 120,
            -75, 97, 94, -82, -71, 46, 68, 55,
            7, -68, 116, 96, 52, -113, 77, -82,
            28, 18, 8, 61, 95, -104, -46, 64,
            56, -41, -93, 6, -9, 83, -66, -96,
            83, -31, -92, 20, -98, -90, 85, -40,
            54, 103, -66, 87, 18, 101, 119, 21,
            -65, -36, 93, 113, -14, -50, -105, -43,
            80, 93, -14, 25, 93, -64, -82, 9,
            54, -53, -39, -86, 69, 35, -126, 59,
            -128, -94, -12, -1, 61, -109, 27, -86,
            20, -58, 112, -9, -17, -79, 89, 107,
            -42, -74, -119, -70, -62, 110, -18, 68,
            -37, 85, 88, -77, -40, 2, 50, -87,
            -80, 12, 15, -54, -97, -87, 27, -68,
            -60, 38, -22, 118, 95, -76, -79, -89,
            74, 75, -115, 15, 100, -94, -15, -16,
            -13, 57, -120, 22, 84, -119, -98, -88,
            124, 5, 45, 124, -63, -19, 38, -89,
            117, -120, -48, -75, -1, 1, 99, -78,
            -106, -101, 6, 58, -37, 26, -54, -68,
            -80, 23, 29, -32, 2, 25, -44, -35,
            -119, 26, 93, -47, 63, -74, -72, -83,
            55, 58, -58, 57, 3, 17, -119, -112,
            102, 86, -109, -106, -31, -9, 52, 115,
            -99, 37, 116, 100, -4, 58, 114, 111,
            56, -35, -122, 60, -108, -75, -31, -52,
            113, -122, -101, -110, -45, -6, -92, -13,
            113, 118, 100, 56, 85, 119, -123, 88,
            -74, -28, 42, 123, -126, 55, -100, -43,
            -21, -122, 43, 112, -1, -113, -47, -123,
            99, 95, 96, -76, 50, -60, -108, -99,
            83, -50, -123, -43, 100, 3, -108, -82,
            45, -127, 108, -117, -25, 106, 80, 57,
            -90, -58, -14, 4, -102, 119, -110, 72,
            -23, -21, -101, 100, 68, -10, 107, -26,
            -126, -39, -71, -101, -117, -12, -20, -33,
            68, 45, 120, 78, -37, 77, 97, -104,
            47, 35, 74, 28, 83, -76, 95, 52,
            -84, -111, -123, 8, 122, -53, 10, -46,
            -11, -120, 47, -47, -73, -8, -67, 46,
            -66, -117, 93, -100, -21, -65, 90, 86,
            -29, 119, 106, 43, 109, -117, -101, 38,
            57, -58, -41, -31, -99, 4, 94, -31,
            -41, -60, 7, 39, 87, -58, 48, 39,
            46, 110, 80, 28, -18, 58, 60, 63,
            -54, 38, -127, -55, 114, -13, -42, -48,
            23, -46, -81, 72, -114, 71, -51, 42,
            95, -23, 95, -102, -89, -105, 25, -124,
            43, 74, 92, 70, -12, 102, -49, 101,
            122, 62, 47, 8, -3, 60, -23, 0,
            88, 24, -58, -90, -13, 86, -93, -6,
            21, 114, -35, -63, 57, -116, -57, -89,
            66, -64, 46, -118, -103, -9, 45, -29,
            -55, 67, -117, 80, -30, 32, -43, 112,
            29, -126, 109, 40, -127, 57, -19, -7,
            69, 91, 100, -110, 59, -55, -111, -34,
            85, 108, -119, 52, -32, -114, 12, -45,
            -11, -110, 95, -113, -87, -105, 101, -33,
            57, -114, -70, -80, -63, 26, 90, -29,
            -35, 51, -84, 51, -60, 105, -48, 55,
            87, 111, 60, -96, -41, -94, -53, -25,
            38, 30, -67, -90, 96, 15, 125, 41,
            -46, 97, -87, -48, 3, -2, 36, -19,
            0, 102, 7, -127, 45, 9, 6, -121,
            -31, 69, 69, -107, 34, -78, -29, -127,
            77, 97, 39, 75, -47, 77, 55, 41,
            -3, -42, 25, 33, 81, 60, -87, -88,
            -65, -113, -125, -85, 20, -31, -61, 69,
            82, -120, 48, -53, 13, 98, 93, -97,
            110, 99, 65, 74, -94, -114, 59, 52,
            -75, -79, -107, 33, -101, -81, 27, 2,
            -31, -13, 26, 33, -77, -89, 5, 19,
            72, 124, 123, 85, 61, 15, -118, 115,
            10, -80, 6, 28, -36, 106, -9, -106,
            123, 54, 37, -29, -2, -122, -38, 85,
            -126, -100, 120, -90, 21, -126, 114, -20,
            120, 22, -121, -24, 53, 85, 116, -61,
            -42, 121, 126, 113, -10, 56, 75, 22,
            -61, 90, 17, -110, 50, -76, -33, 30,
            61, -26, -38, -51, -91, 32, 67, -48,
            5, 22, 56, -7, -24, -62, -30, 65,
            22, -37, -28, -89, 12, -106, -112, 110,
            -56, 42, -51, 95, 70, 54, -25, 4,
            -2, 45, 106, 90, 29, -61, 65, 114,
            101, -28, -125, -85, -86, 61, -96, 106,
            83, -16, 10, 115, 24, 44, -67, -94,
            63, -24, 115, -4, -63, -4, 111, 101,
            -2, 16, -15, -105, -16, 60, -25, 22,
            -31, 7, -83, 67, -85, -100, -25, -12,
            50, -88, -84, 80, -110, -103, 69, -97,
            -98, 94, -22, -33, -93, 4, 89, -55,
            58, 99, 54, -112, -27, 1, 31, 61,
            -116, 4, -93, 2, -32, -10, 26, 101,
            -103, -86, 32, 53, -49, -79, 22, 88,
            -23, 25, 59, 82, -61, 0, 82, 6,
            -119, 58, 0, -4, -31, -25, -92, 120,
            -112, 3, 1, -34, 81, -18, -35, 118,
            36, -99, -21, 38, -99, 10, 52, 73,
            17, 116, -102, 100, -88, 61, 106, 126,
            50, 110, 41, 84, -75, -27, -81, -96,
            -17, 57, -95, -89, -48, -84, 53, -58,
            -108, -41, -34, -29, 120, -24, 72, 121,
            71, -26, 15, 96, 79, -6, -2, 55,
            -66, 15, 72, -80, -17, 6, -82, 102,
            -16, -56, -101, 74, -44, 111, 46, 6,
            -49, -39, -17, 108, 109, 85, 26, -99,
            -98, -20, 36, 84, 61, 75, 104, -38,
            57, 79, 77, -76, -90, 94, -105, -57,
            -113, -67, -95, -111, -31, -115, -125, 79,
            -21, 8, -26, 22, 91, -56, 8, 51,
            87, -87, -39, 49, 42, 74, -92, -97,
            -50, 23, -45, 29, -85, -18, 93, 96,
            106, 78, -36, -86, -105, -1, -6, -71,
            -106, -38, -15, 20, -17, 117, 6, -97,
            99, -120, 59, 112, 69, -128, 92, -13,
            -116, -6, -77, 93, -103, 25, 118, -10,
            -93, 75, -32, 66, 27, 27, -91, -55,
            -124, -73, -36, -21, 58, 97, -89, -91,
            108, 74, -110, 59, 56, 19, -84, 10,
            -102, -31, -122, -46, -46, 103, 35, -120,
            -46, -96, 25, -58, -31, 114, 60, 22,
            1, -39, -21, 118, -38, 21, -79, 37,
            35, 29, 26, 60, -49, 6, 62, 118,
            -54, -118, 23, 47, -74, -115, -35, -68,
            -3, 11, 38, 104, -46, 41, 12, -3,
            12, 33, 92, 5, -127, 100, 94, -6,
            91, -94, -70, -50, 6, -46, -81, 4,
            12, -17, 103, -42, -34, -35, -15, -22,
            -104, 93, 0, -89, 87, -100, -113, 90,
            -114, -54, -72, -5, -69, 78, 19, -24,
            29, -15, 98, -14, 111, 45, 75, -114,
            -93, -12, 83, 59, 53, 106, -116, -35,
            56, -9, -122, -37, 72, -122, 2, -59,
            -2, 99, 20, 37, -69, -27, 70, 101,
            7, -24, -126, -51, 61, -15, 109, 74,
            -74, 77, -106, -106, 98, 42, 59, 43,
            -79, 115, -119, -6, 56, 96, 120, -10,
            85, 106, -118, -104, 34, 42, -46, 73,
            -93, -123, -11, -40, -122, -14, 74, 64,
            -9, 15, -79, 3, -112, -49, -127, -101,
            -110, -2, 28, -12, -15, 29, 21, 26,
            91, 66, -110, -117, 45, -11, 39, 30,
            -50, -127, 97, -75, -29, 113, -7, -53,
            22, 104, 86, -89, -58, -51, 52, -45,
            -127, 87, -3, 76, -51, 88, 26, 80,
            126, -26, 38, -59, -116, -72, -46, 102,
            62, 45, 42, 5, -84, 112, 31, 54,
            127, 113, -22, 54, 5, 125, 75, -49,
            -1, -9, 89, 122, -128, 113, -63, -13,
            60, 56, -124, 95, -92, -117, -68, -4,
            33, -109, 31, -12, -13, 60, -113, 40,
            -57, 1, -19, 33, 57, -12, 122, -27,
            119, -93, -79, -59, -17, -76, -6, 39,
            75, 80, 36, -116, 76, 92, 66, -72,
            -16, 117, 80, -102, 56, -117, 69, -100,
            -63, -45, 91, -2, -39, -2, 119, -107,
            104, -6, 99, -8, -39, -50, 110, -28,
            -22, -114, -79, 71, 122, -30, 6, 46,
            -18, 97, 14, -105, 12, -56, -32, 40,
            20, 17, -82, -16, -81, -34, 75, -63,
            92, -29, -21, -113, -75, -80, -7, -40,
            -105, 125, -126, 99, -106, -122, -85, 110,
            -96, -87, -37, -65, -28, -83, 80, 23,
            38, -112, -120, 92, -118, 52, -48, -50,
            18, -127, -1, 98, -3, 17, 18, -107,
            -82, -45, -50, 102, -26, 26, -104, -22,
            -125, 48, -35, -20, 8, -49, -56, -89,
            32, -20, 58, 40, -78, -7, 83, 123,
            123, -121, 114, 78, 82, 52, -33, -103,
            92, -48, -104, 87, 96, -23, 7, 34,
            -107, 105, 64, 17, 92, 65, -100, -90,
            -10, -30, 60, 36, 44, 19, 46, -7,
            -81, 89, -13, 90, -46, 122, -87, 19,
            10, -82, -86, 64, 25, 10, -23, 122,
            -103, 50, -90, -112, 66, -58, -103, 107,
            42, -23, -62, -11, 65, -71, 33, 97,
            78, 109, 64, -93, 50, -96, -55, 24,
            46, -41, 93, -82, 21, -122, 70, 65,
            -28, -123, 73, 125, -22, -125, -40, -94,
            104, 87, 76, -87, -19, -128, 105, -32,
            77, 104, 15, -95, -49, 81, -59, 100,
            -109, -65, 0, -76, -32, 122, 43, 92,
            11, -54, -90, 91, 101, -45, -82, 52,
            -63, -113, -78, -100, -114, -105, -80, -12,
            -29, 31, -70, -100, 53, -77, 84, -107,
            -87, -59, -6, -68, -36, 79, -4, 90,
            45, 102, -111, -14, 85, 106, 7, 100,
            -4, 39, 14, -114, -13, -116, -98, 109,
            -20, 122, 54, 15, -55, 23, 81, 2,
            50, 103, 62, 110, -118, -98, -24, -73,
            118, -94, 50, -17, 54, 115, -70, 5,
            98, -74, 105, 79, -106, -41, 58, -108,
            31, -93, 91, -25, -94, -86, -6, -22,
            0, 22, -43, -10, 104, 2, 26, -1,
            -95, -106, -41, -7, -48, 20, -52, 56,
            -81, -102, -15, -97, 55, 58, 92, 14,
            46, 65, 106, 7, 12, 17, -34, -65,
            81, 76, 24, -70, -66, -92, -100, -128,
            25, -49, 3, -94, 19, 79, 115, 55,
            -116, -54, 78, -70, -54, 72, -102, -90,
            -25, -79, 123, 7, -85, 106, -66, -83,
            -40, 78, -36, -80, -80, -23, 104, 11,
            -11, -68, -62, -114, -28, 52, -47, -63,
            120, -21, -7, 12, -55, -105, 48, -33,
            -65, -54, 50, -14, 47, -20, 0, 23,
            62, 117, -43, 99, 71, -1, -59, -13,
            116, -83, -53, -16, 8, -103, 87, 74,
            44, -87, 72, 0, 45, 2, -86, -36,
            112, 47, -31, 23, 104, 62, -110, 98,
            125, 2, -52, -99, 103, -55, -37, -86,
            70, -119, -8, -45, 33, 82, -39, 109,
            -47, 90, 40, -55, -93, 71, 105, -51,
            -96, 19, -81, 51, -33, -23, 43, 77,
            30, 73, -75, -51, 50, -8, 42, 126,
            53, -98, 10, 26, 126, 16, 63, 92,
            -62, 78, -90, 23, -100, 53, -45, -86,
            116, 102, -99, -9, -20, 77, 123, 89,
            125, -30, 123, -83, -32, -16, -121, 73,
            48, 78, 9, 36, -46, 19, -92, 27,
            -44, 29, 20, -117, 87, -43, -60, 32,
            -109, -19, 6, 15, -25, -46, -70, -117,
            67, 4, 126, -120, 108, -5, -82, 13,
            -10, -31, 48, 113, 27, 22, 47, -105,
            100, 108, 125, -13, 33, -82, -13, -72,
            -98, 39, 85, 17, 54, 10, -8, 17,
            49, -41, 102, -128, 31, 85, -28, 90,
            8, -44, 49, -29, -59, 65, 40, 73,
            100, -60, -93, -46, 27, 19, 125, 24,
            48, 44, 56, -72, -35, 122, -78, -24,
            -26, -97, -107, -96, -39, -92, -108, 17,
            6, 28, 19, -124, 119, -82, 55, 45,
            -56, 103, -88, 112, 30, 82, -12, -61,
            120, 54, 13, 1, 73, -78, 63, -113,
            -114, -72, 6, 80, -123, -55, 13, -35,
            -68, -69, 122, -33, -89, -37, 113, 86,
            101, -124, -47, 31, 112, -106, -73, 113,
            -119, 34, -63, -115, -118, 3, 36, -37,
            114, -53, -4, -97, -99, -104, -80, -70,
            -115, 42, -55, 27, 105, -8, -125, 0,
            24, -121, 28, 2, 53, -50, -93, -104,
            -81, 11, 67, 29, 65, 98, -89, 39,
            -2, -54, -119, -16, -47, 63, -74, 107,
            22, 73, 109, 55, 30, 115, -101, -49,
            -39, -13, 41, 100, 61, 14, 24, -128,
            -43, 16, 72, -89, 47, 18, -29, -46,
            39, 42, -87, -98, 56, 114, -46, 76,
            120, -121, 44, -68, -24, 7, -85, 63,
            -19, 52, 42, -47, -87, -84, -55, 108,
            91, -54, -48, -45, 90, 94, 77, -107,
            -9, -16, -82, -46, 63, 25, 18, 20,
            87, -48, 16, -14, -34, -98, 9, 123,
            -102, -34, -112, -99, -115, -120, 29, -29,
            -43, 34, -108, 31, 20, 103
    };

    static {
        // One Random shared by every instance, seeded by the platform, so randomPercent values
        // differ from run to run.
        random = new Random();
        enabled = true;
        // Initial counters before any save is loaded. Column 0 starts at 1 or 2 and the other two
        // columns below their caps. loadProgress overwrites all 36 values when a record exists.
        scores = new int[][]{{1, 10, 30}, {1, 0, 40}, {1, 10, 30}, {1, 40, 0}, {1, 30, 10}, {1, 20, 20},
                {2, 10, 20}, {2, 0, 30}, {2, 10, 20}, {2, 30, 0}, {2, 30, 0}, {2, 20, 10}};
        queue = new Vector();
        effectsStopped = false;
        effects = new Vector();
        messages = new Vector();
    }

    /** MIDlet that owns this canvas. */
    private static MIDlet midlet;

    /**
     * Splash image decoded from the payload.
     */
    private Image logo;

    /**
     * RC4 state.
     */
    private final byte[] rc4State = new byte[256];
    /**
     * RC4 indices.
     */
    private int rc4I, rc4J;
    /**
     * Leading format byte expected at the start of the encrypted payload.
     */
    private byte drawPhase = 2;
    /**
     * SHA-1 chaining values a to e, set by resetDigest and added into after each 64-byte block by
     * hashBlock.
     */
    private int hash0, hash1, hash2, hash3, hash4;
    /**
     * Message length in bits, not bytes: hashBlock adds 512 per block, and finishDigest adds
     * hashBufLen << 3 for the bytes still buffered.
     */
    private long hashBytes;
    /**
     * Bytes waiting in hashBuf for a full 64-byte block, from 0 to 63 between calls.
     */
    private int hashBufLen;
    private byte[] hashBuf;
    private int[] hashWords;

    /**
     * Splash stage counter; 0 until the splash thread has finished.
     */
    private static int started = 0;

    // ------------------------------------------------------------------
    //  Guard values
    //
    //  Each handler compares hashString of one entry of strings[],
    //  minus the elapsed splash time, with one of these values and
    //  returns early on mismatch.
    // ------------------------------------------------------------------
    private static int checkKey0 = -1028706450;
    /**
     * The guards compare these fields with hashString(strings[n]) - elapsed. Because elapsed is a
     * long, the int fields are widened to long too. The result therefore depends both on paint
     * having decoded the string and on the splash having brought elapsed to its final total.
     */
    private static long checkKey1 = 452455366;
    private static int checkKey2 = -128409560;
    private static long checkKey3 = 554865183;
    private static int checkKey4 = -1757983097;
    private static long checkKey5 = -1205560038;
    private static int checkKey6 = -1634563036;
    private static long checkKey7 = -2120593996;
    private static int checkKey8 = 1031564984;
    private static long checkKey9 = -1327926318;
    private static int checkKey10 = 1072686414;
    private static long checkKey11 = 1502213064;
    private static int checkKey12 = -1464659359;
    private static long checkKey13 = 456141970;
    private static int checkKey14 = 330786884;
    private static long checkKey15 = 19526;
    private static int checkKey16 = 1331176088;
    private static long checkKey17 = -72193853;
    private static int checkKey18 = 466154193;
    private static long checkKey19 = -118945665;

    /**
     * Game-time constructor: builds both fighters, sets the roster tables and the wipe geometry
     * for a 240 x 320 screen, and takes the menu from GameView.instance. It does not load the
     * payload; the guards read static strings and elapsed, which only the splash constructor and
     * thread fill in.
     */
    public CombatCanvas() {
        leftFighter = new Fighter(this, true);
        rightFighter = new Fighter(this, false);
        grid = new int[6][6];
        turnLimit = 20;
        stageOffset = 0;
        seed = 123456;
        selectedUnits = new byte[]{0, 0, 0, 0, 0, 0};
        unitTable = new byte[][]{
                {0, 9},
                {1, 11},
                {2, 6},
                {3, 8},
                {4, 7},
                {5, 10}
        };
        countryNames = new String[]{"美国", "意大利", "法国", "澳大利亚", "荷兰", "中国"};
        fighterNames = new String[][]{{"杰克", "约翰"}, {"乔志", "克尔"}, {"巴乔", "耶罗"}, {"范尼", "马特"},
                {"亨利", "维艾"}, {"秦岭", "齐峰"}};
        // drawIntro draws nothing while this is negative, which gives a 10-frame pause before the
        // banner. Any setState call sets it back to 0.
        introTicks = -10;
        pauseTicks = -1;
        roundTicks = -1;
        comboTicks = -1;
        gridCols = 8;
        gridRows = 1;
        gridPad = 3;
        // Worked through: cellSize = 240 / 8 = 30, cellCount = 320 / 30 + 1 = 11, cellLimit = 11 *
        // 1 + 15 + 2 = 28 frames of wipe.
        cellSize = 240 / gridCols;
        cellCount = 320 / cellSize + 1;
        cellHeights = new int[cellCount];
        // The last row starts growing 10 frames after the first, so when row 0 reaches 28 it has
        // 18, which is more than the 15 a square needs to cover its 30-pixel cell.
        cellLimit = cellCount * gridRows + cellSize / 2 + 2;
        menu = GameView.instance;
        // The view is sized to the 240 x 320 screen that the wipe and countdown geometry above
        // assume.
        view = new MapView(240, 320, this);
    }

    /**
     * Runs one step of the fight's loading sequence; returns true when loading is done.
     */
    public boolean handleAction(int key) {
        // A failed guard returns false, so a caller that waits for true never sees loading finish.
        if (checkKey15 != hashString(strings[15]) - elapsed) {
            return false;
        }
        // Each call performs one numbered step; steps without a case, such as 4 or 9, do nothing
        // and return false. The order matters: images are released and collected first, the
        // difficulty is set from the current level before the fighters reset, and step 8 enters
        // the countdown before the timer and win counts are reset.
        switch (key) {
            case 1:
                SpriteRenderer.releaseAllImages();
                break;
            case 2:
                System.gc();
                break;
            case 3:
                setDifficulty(level);
                break;
            case 5:
                leftFighter.reset(leftFighter.phase, leftFighter.mode, true);
                view.showBorder = true;
                break;
            case 6:
                // The right fighter is reset with the left fighter's mode, so both sides share one
                // mode value.
                rightFighter.reset(rightFighter.phase, leftFighter.mode, false);
                break;
            case 7:
                view.onEnter((int) level);
                break;
            case 8:
                setState((byte) 4);
                break;
            case 10:
                // 1800 ticks is 180 seconds in drawTimer, shown as 03:00.
                timer = 1800;
                break;
            case 11:
                leftWins = 0;
                rightWins = 0;
                break;
            case 12:
                view.menuOffsetY = 0;
                break;
            case 15:
                // Set last, so looping effects left from an earlier phase are removed on the next
                // drawEffects.
                effectsStopped = true;
                break;
            // Only step 20 reports that loading is complete.
            case 20:
                return true;
        }
        return false;
    }

    /**
     * Detects a clinch: when both fighters are in attacking states and their weapon boxes overlap,
     * it pushes them 26 pixels apart, levels their height and puts both in state 22. Fighters in
     * state 24 count only when the opponent is not in state 25.
     */
    public void resolveCollision() {
        if (checkKey6 != hashString(strings[6]) - elapsed) {
            return;
        }
        leftFighter.setWeaponBox();
        rightFighter.setWeaponBox();
        if ((leftFighter.state == 13 || leftFighter.state == 24 && rightFighter.state != 25 || leftFighter.state == 14 || leftFighter.state == 15 || leftFighter.state == 17 || leftFighter.state == 16 || leftFighter.state == 18 || leftFighter.state == 19 || leftFighter.state == 20 || leftFighter.state == 21) && (rightFighter.state == 13 || rightFighter.state == 14 || rightFighter.state == 15 || rightFighter.state == 17 || rightFighter.state == 16 || rightFighter.state == 18 || rightFighter.state == 19 || rightFighter.state == 20 || rightFighter.state == 21 || rightFighter.state == 24 && leftFighter.state != 25)) {
            if (SpriteRenderer.rectsOverlap(leftFighter.weaponBox[0], leftFighter.weaponBox[1], leftFighter.weaponBox[2], leftFighter.weaponBox[3], rightFighter.weaponBox[0], rightFighter.weaponBox[1], rightFighter.weaponBox[2], rightFighter.weaponBox[3])) {
                // The fighter with the larger x is set facing right. The pair is rebuilt around
                // their midpoint, 13 pixels each side. For example, left 100 and right 80: right
                // is at or below 88, so right becomes 90 - 13 = 77 and is clamped, and left
                // becomes 103.
                if (leftFighter.x > rightFighter.x) {
                    leftFighter.facingRight = true;
                    rightFighter.facingRight = false;
                    if (rightFighter.x > 88) {
                        leftFighter.x = (leftFighter.x + rightFighter.x) / 2 + 13;
                        leftFighter.clampPosition();
                        rightFighter.x = leftFighter.x - 26;
                    }
                    // This second test reads the x just written by the first branch, so a pair
                    // moved to 88 or below by the first branch is rebuilt again from the other
                    // side.
                    if (rightFighter.x <= 88) {
                        rightFighter.x = (leftFighter.x + rightFighter.x) / 2 - 13;
                        rightFighter.clampPosition();
                        leftFighter.x = rightFighter.x + 26;
                    }
                } else {
                    leftFighter.facingRight = false;
                    rightFighter.facingRight = true;
                    if (leftFighter.x > 88) {
                        rightFighter.x = (leftFighter.x + rightFighter.x) / 2 + 13;
                        rightFighter.clampPosition();
                        leftFighter.x = rightFighter.x - 26;
                    }
                    if (leftFighter.x <= 88) {
                        leftFighter.x = (leftFighter.x + rightFighter.x) / 2 - 13;
                        leftFighter.clampPosition();
                        rightFighter.x = leftFighter.x + 26;
                    }
                }
                // Both get the midpoint y, snapped to 138 plus a multiple of 5. A midpoint of 147
                // gives (147 - 138) % 5 = 4, so y = 143. A midpoint of 130 gives -8 % 5 = -3, so y
                // = 133, because Java's remainder keeps the sign.
                leftFighter.y = rightFighter.y = (leftFighter.y + rightFighter.y) / 2 - ((leftFighter.y + rightFighter.y) / 2 - 138) % 5;
                leftFighter.queueState(leftFighter.x, leftFighter.y, leftFighter.facingRight, (byte) 22);
                rightFighter.queueState(rightFighter.x, rightFighter.y, rightFighter.facingRight, (byte) 22);
                // Clearing blockSide here means applyActions, which runs later in the same
                // updateRound, does not treat the clinch as a block.
                leftFighter.blockSide = -1;
                rightFighter.blockSide = -1;
            }
        }
    }

    /**
     * Counts the round clock down and decides a round when it is lost on time or a fighter
     * finishes. Each decision increments one win count and moves to the result state 2, where
     * drawSelection reads leftWon.
     */
    public void updateTurn() {
        if (checkKey10 != hashString(strings[10]) - elapsed) {
            return;
        }
        // The clock does not run while the left fighter is in state 1.
        if (leftFighter.state != 1) {
            timer--;
        }
        // Every 10 ticks with the border hidden, menuOffsetY goes down by one row. The undo on the
        // next line caps it at 190, since 190 + 103 = 293.
        if (!view.showBorder && timer % 10 == 0) {
            view.menuOffsetY++;
            if (view.menuOffsetY + 103 > 293) {
                view.menuOffsetY--;
            }
        }
        // Only mode 2 ends on time. A shorter barWidth loses, so equal bars give the round to the
        // left fighter.
        if (timer == 0 && mode == 2) {
            if (leftFighter.barWidth < rightFighter.barWidth) {
                leftWon = false;
                rightWins += 1;
                setState((byte) 2);
            } else {
                leftWon = true;
                setState((byte) 2);
                leftWins += 1;
            }
        } else {
            // The two flags are tested independently. If both are set in the same tick, each side
            // gains a win and leftWon ends up true.
            if (leftFighter.actionFinished) {
                leftWon = false;
                rightWins += 1;
                setState((byte) 2);
            }
            if (rightFighter.actionFinished) {
                leftWon = true;
                setState((byte) 2);
                leftWins += 1;
            }
        }
    }

    /**
     * Paint dispatcher for the fight scene: the menu layer first, then the sprites each state
     * needs. States 6 to 9 add nothing here.
     */
    public void renderState(Graphics g) {
        if (checkKey8 != hashString(strings[8]) - elapsed) {
            return;
        }
        view.paintMenu();
        switch (state) {
            case 0:
                drawIntro();
                leftFighter.draw();
                rightFighter.draw();
                drawBattleFrame(16, 0);
                break;
            // In the fighting state the right fighter is queued before the left one, the reverse
            // of the other states.
            case 1:
                rightFighter.draw();
                leftFighter.draw();
                drawBattleFrame(16, 0);
                drawEffects(g);
                break;
            case 2:
                drawSelection();
                drawBattleFrame(16, 0);
                break;
            case 3:
                updateIntroAnim(-view.cameraX, -view.cameraY, g);
                break;
            case 4:
                leftFighter.draw();
                rightFighter.draw();
                drawBattleFrame(16, 0);
                drawCountdown(g);
                break;
            case 5:
                leftFighter.draw();
                rightFighter.draw();
                drawBattleFrame(16, 0);
                drawActionBar(32, 0);
                break;
        }
    }

    public void drawActionBar(int offsetX, int offsetY) {
        if (checkKey10 != hashString(strings[10]) - elapsed) {
            return;
        }
        // Three 26 x 26 title cells on the top row and three 26 x 24 number cells below, at
        // indices 3 to 5.
        byte[][] rects = {
                {0, 0, 26, 26},
                {26, 0, 26, 26},
                {52, 0, 26, 26},
                {0, 26, 26, 24}, {26, 26, 26, 24}, {52, 26, 26, 24}
        };
        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_ROUNDS, offsetX + 30, offsetY + 70, rects[0][0], rects[0][1], rects[0][2], rects[0][3], 20, (byte) 0, 50);
        // The number cell is picked by leftWins + rightWins + 3, so 0, 1 or 2 rounds played give
        // indices 3, 4 or 5.
        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_ROUNDS, offsetX + 60, offsetY + 70, rects[leftWins + rightWins + 3][0], rects[leftWins + rightWins + 3][1], rects[leftWins + rightWins + 3][2], rects[leftWins + rightWins + 3][3], 20, (byte) 0, 50);
        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_ROUNDS, offsetX + 90, offsetY + 70, rects[1][0], rects[1][1], rects[1][2], rects[1][3], 20, (byte) 0, 50);
        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_ROUNDS, offsetX + 120, offsetY + 70, rects[2][0], rects[2][1], rects[2][2], rects[2][3], 20, (byte) 0, 50);
        // The banner stays for 10 paint frames, after which the round intro state 0 starts.
        blinkCount++;
        if (blinkCount == 10) {
            blinkCount = 0;
            setState((byte) 0);
        }
    }

    /**
     * Plays the round intro banner, then starts the round.
     */
    public void drawIntro() {
        if (checkKey9 != hashString(strings[9]) - elapsed) {
            return;
        }
        short[][] regions = {{0, 0, 30, 33}, {30, 0, 31, 33}, {61, 0, 19, 33}, {0, 33, 70, 28}};
        // Forty entries, ten for each of the four regions, so each intro frame is shown for 10
        // ticks.
        byte[] frames = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
                3, 3, 3, 3, 3, 3, 3, 3, 3, 3};
        // Negative counts, from the -10 reset, draw nothing.
        if (introTicks >= 0) {
            SpriteRenderer.addImageRegion(SpriteRenderer.IMG_READY, 120, 130, regions[frames[introTicks]][0], regions[frames[introTicks]][1], regions[frames[introTicks]][2], regions[frames[introTicks]][3], 3, (byte) 0, 50);
        }
        introTicks++;
        // The count reaches 39 after the increment, so entry 39 itself is never drawn. setState
        // puts introTicks to 0, and the -10 written after it is what the next intro starts from,
        // unless a later setState resets it first.
        if (introTicks == frames.length - 1) {
            setState((byte) 1);
            leftFighter.queueState(leftFighter.x, leftFighter.y, leftFighter.facingRight, (byte) 1);
            rightFighter.queueState(rightFighter.x, rightFighter.y, rightFighter.facingRight, (byte) 1);
            introTicks = -10;
        }
    }

    /**
     * Shows the round result banner, then starts the transition.
     */
    public void drawSelection() {
        if (checkKey0 != hashString(strings[0]) - elapsed) {
            return;
        }
        short[][] regions = {{0, 0, 60, 28}, {0, 28, 60, 28}};
        byte[] frames;
        // Twelve identical entries keep the win or loss region on screen for twelve frames.
        if (leftWon) {
            frames = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        } else {
            frames = new byte[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        }
        // The count is raised before drawing, so after setState(2) the frames shown are 1 to 11
        // and then 0 on the wrap frame, when the wipe state 3 is entered.
        introTicks++;
        if (introTicks == frames.length) {
            introTicks = 0;
            setState((byte) 3);
        }
        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_END, 120, 130, regions[frames[introTicks]][0], regions[frames[introTicks]][1], regions[frames[introTicks]][2], regions[frames[introTicks]][3], 3, (byte) 0, 87);
    }

    /**
     * Every state change restarts introTicks at 0, which the intro, result and finish animations
     * use as their frame index.
     */
    public void setState(byte newState) {
        if (checkKey2 != hashString(strings[2]) - elapsed) {
            return;
        }
        introTicks = 0;
        state = newState;
    }

    public void drawBattleFrame(int offsetX, int offsetY) {
        if (checkKey8 != hashString(strings[8]) - elapsed) {
            return;
        }
        // Draws the bottom panel at y 162 and adds a further 16-pixel inset to the caller's x for
        // the clock, shadows and frames. renderState passes 16, so they sit 32 pixels in.
        SpriteRenderer.addImage(SpriteRenderer.IMG_UI, 0, 162 + offsetY, 20, (byte) 0, 37);
        int inset = 16;
        drawTimer(offsetX + inset, offsetY);
        leftFighter.drawShadow(offsetX + inset, offsetY);
        rightFighter.drawShadow(offsetX + inset, offsetY);
        leftFighter.drawFrame(leftFighter.phase, offsetX + inset, offsetY);
        rightFighter.drawFrame(rightFighter.phase, offsetX + inset, offsetY);
    }

    /**
     * Draws the round clock as m:ss, or a plain panel when the mode has no timer.
     */
    public void drawTimer(int offsetX, int offsetY) {
        if (checkKey6 != hashString(strings[6]) - elapsed) {
            return;
        }
        if (mode != 2) {
            SpriteRenderer.addImage(SpriteRenderer.IMG_INFINITY, 70 + offsetX, 167 + offsetY, 20, (byte) 0, 40);
            return;
        }
        // Ticks are tenths of a second. For example, timer 1234 gives 123 seconds, minutes 2, rest
        // 3, tens 0 and ones 3, drawn as 0 2 : 0 3.
        int seconds = timer / 10;
        int minutes = seconds / 60;
        int rest = seconds % 60;
        int tens = rest / 10;
        int ones = rest % 10;
        // The first cell is always glyph 0 at source x 0, so minutes show as two digits. Digit
        // glyphs are 8 pixels wide, at source x = digit * 8.
        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_NUM1, 66 + offsetX, 169 + offsetY, 0, 0, 8, 10, 20, (byte) 0, 40);
        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_NUM1, 73 + offsetX, 169 + offsetY, minutes * 8, 0, 8, 10, 20, (byte) 0, 40);
        // Source x 80 is the eleventh 8-pixel glyph, the separator between minutes and seconds.
        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_NUM1, 79 + offsetX, 168 + offsetY, 80, 0, 8, 10, 20, (byte) 0, 40);
        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_NUM1, 84 + offsetX, 169 + offsetY, tens * 8, 0, 8, 10, 20, (byte) 0, 40);
        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_NUM1, 91 + offsetX, 169 + offsetY, ones * 8, 0, 8, 10, 20, (byte) 0, 40);
    }

    /**
     * Draws and advances every queued effect.
     * Effect layout: x, y, frame, type, side, lowest y, variant.
     */
    public void drawEffects(Graphics g) {
        if (checkKey3 != hashString(strings[3]) - elapsed) {
            return;
        }
        // Walks from the end so that removeElementAt(i) does not shift entries that have not been
        // visited yet. Each effect is removed at most once per pass, because every removal test
        // covers a different set of types.
        for (int i = effects.size() - 1; i >= 0; i--) {
            int[] effect = (int[]) effects.elementAt(i);
            int imageId = -1;
            byte[] frames = null;
            short[][] regions = null;
            byte[] offsetsY = null;
            byte[] offsetsX = null;
            byte[] mirroredOffsetsX = null;
            // effect[3] picks the image, region list, frame order and per-frame offsets. effect[2]
            // is the current index into frames and the offset arrays.
            switch (effect[3]) {
                case 0:
                    regions = new short[][]{{0, 0, 31, 27}, {31, 0, 30, 27}, {32, 0, 27, 27}};
                    frames = new byte[]{0, 0, 1, 2};
                    offsetsY = new byte[]{4, 4, 4, 4};
                    offsetsX = new byte[]{-13, -13, -13, -13};
                    imageId = SpriteRenderer.IMG_SPRAY;
                    break;
                case 1:
                    regions = new short[][]{{0, 0, 45, 30}, {45, 0, 24, 20}};
                    frames = new byte[]{0, 1};
                    offsetsY = new byte[]{0, -6};
                    offsetsX = new byte[]{0, 11};
                    imageId = SpriteRenderer.IMG_CLICK_BUTTON;
                    break;
                case 2:
                    regions = new short[][]{{0, 0, 15, 16}};
                    frames = new byte[]{0, 0};
                    offsetsY = new byte[]{-20, -18};
                    offsetsX = new byte[]{16, 16};
                    imageId = SpriteRenderer.IMG_NUM5;
                    break;
                case 3:
                    regions = new short[][]{{0, 0, 7, 7}, {8, 0, 4, 4}};
                    // effect[6] picks the bubble frame order for type 3, and variant 2 also
                    // wobbles x by ±1. Types 3 read effect[5] and effect[6], so they must be added
                    // through the seven-element addEffect.
                    if (effect[6] == 0) {
                        frames = new byte[]{0, 0, 0, 1};
                    } else if (effect[6] == 1) {
                        frames = new byte[]{1, 0, 0, 0};
                    } else {
                        frames = new byte[]{1, 1, 1, 1};
                    }
                    offsetsY = new byte[]{0, 0, 0, 0};
                    if (effect[6] == 2) {
                        offsetsX = new byte[]{1, -1, 1, -1};
                    } else {
                        offsetsX = new byte[]{0, 0, 0, 0};
                    }
                    imageId = SpriteRenderer.IMG_BUBBLE;
                    break;
                case 4:
                    regions = new short[][]{{0, 0, 1, 1}, {0, 10, 15, 13}, {15, 0, 24, 22}};
                    frames = new byte[]{0, 1, 2};
                    offsetsY = new byte[]{4, 2, 4};
                    offsetsX = new byte[]{-13, -13, -13};
                    imageId = SpriteRenderer.IMG_HIT_EFF;
                    break;
            }
            // A mirrored effect flips its region about x: the region's left edge lands at
            // -offset - width.
            if (effect[4] != 0) {
                // For example, type 0 at frame 1 has offset -13 and region width 30, so the
                // mirrored offset is 13 - 30 = -17.
                mirroredOffsetsX = new byte[offsetsX.length];
                for (int k = 0; k < offsetsX.length; k++) {
                    mirroredOffsetsX[k] = (byte) (-offsetsX[k] - regions[frames[k]][2]);
                }
            }
            // Anchor 0x20 | 4 has the values of Graphics.BOTTOM | Graphics.LEFT. The transform
            // byte is 1 for mirrored effects, that is when effect[4] is non-zero.
            SpriteRenderer.addImageRegionShorts(imageId, effect[0] + (effect[4] == 0 ? offsetsX[effect[2]] : mirroredOffsetsX[effect[2]]), effect[1] + offsetsY[effect[2]], regions[frames[effect[2]]], 0x20 | 4,
                    effect[4] == 0 ? (byte) 0 : (byte) 1, 41);
            // After the last frame, types 1 to 3 loop back to frame 0 and types 0 and 4 are
            // removed.
            if (++effect[2] >= frames.length) {
                // Types 1-3 loop, types 0 and 4 play once
                if (effect[3] == 2 || effect[3] == 1 || effect[3] == 3) {
                    effect[2] = 0;
                }
                if (effect[3] == 0 || effect[3] == 4) {
                    effects.removeElementAt(i);
                }
            }
            // Bubbles rise 4 pixels per frame and are removed once they are above effect[5].
            if (effect[3] == 3) {
                effect[1] -= 4;
                if (effect[1] < effect[5]) {
                    effects.removeElementAt(i);
                }
            }
            // The looping types 1 and 2 have no end of their own; this flag is what removes them.
            if ((effect[3] == 2 || effect[3] == 1) && effectsStopped) {
                effects.removeElementAt(i);
            }
        }
    }

    /**
     * Builds a five-element effect {x, y, frame 0, type, side}. It is fit for types 0, 1, 2 and 4,
     * which never read beyond index 4.
     */
    public void addEffect(int x, int y, int type, int side) {
        if (checkKey11 != hashString(strings[11]) - elapsed) {
            return;
        }
        effects.addElement(new int[]{x, y, 0, type, side});
    }

    /**
     * Builds the seven-element form for bubbles: lowestY is where the rise stops and variant picks
     * the frame pattern.
     */
    public void addEffect(int x, int y, int type, int side, int lowestY, int variant) {
        if (checkKey9 != hashString(strings[9]) - elapsed) {
            return;
        }
        effects.addElement(new int[]{x, y, 0, type, side, lowestY, variant});
    }

    /**
     * Draws a number digit by digit from right to left.
     */
    public static void drawNumber(int value, int x, int y, int[][] digits, int imageId, int spacing, int layer) {
        if (checkKey4 != hashString(strings[4]) - elapsed) {
            return;
        }
        // Draws the last digit at x, then recurses with value / 10 one glyph width plus spacing to
        // the left. For example, 305 draws 5, then 0, then 3, and stops when 3 / 10 is 0. Value 0
        // draws one 0. The value must not be negative, because value % 10 would then give a
        // negative index.
        SpriteRenderer.addImageRegionInts(imageId, x, y, digits[value % 10], 24, (byte) 0, layer);
        if (value / 10 > 0) {
            drawNumber(value / 10, x - digits[value % 10][2] - spacing, y, digits, imageId, spacing, layer);
        }
    }

    /**
     * Draws a number placed by the given anchor bits.
     */
    public static void drawNumber(int value, int x, int y, int[][] digits, int imageId, int spacing, int anchor, int layer) {
        if (checkKey12 != hashString(strings[12]) - elapsed) {
            return;
        }
        // Counts digits by repeated division: 42 gives 2 and 0 gives 1.
        int rest = value;
        int digitCount = 1;
        while ((rest /= 10) > 0) {
            digitCount++;
        }
        // Width assumes every digit is as wide as glyph 0.
        int width = digitCount * (digits[0][2] + spacing);
        // The recursive form draws from a right edge, so a LEFT bit (4) moves x right by the whole
        // width and an HCENTER bit (1) moves it by half. BOTTOM (0x20) and VCENTER (2) move y up
        // by the glyph height or half of it. For example, 42 with 8-pixel glyphs and spacing 1 has
        // width 18, so LEFT puts the units digit's edge at x + 18.
        drawNumber(value, x + ((anchor & 4) > 0 ? width : 0) + ((anchor & 1) > 0 ? width >> 1 : 0),
                y - ((anchor & 0x20) > 0 ? digits[0][3] : 0) - ((anchor & 2) > 0 ? digits[0][3] >> 1 : 0), digits, imageId, spacing, layer);
    }

    public static byte randomPercent() {
        if (checkKey12 != hashString(strings[12]) - elapsed) {
            return 0;
        }
        // The unsigned shift drops the sign bit, so the result is always 0 to 99.
        return (byte) ((random.nextInt() >>> 1) % 100);
    }

    // ------------------------------------------------------------------
    //  Frame update
    // ------------------------------------------------------------------

    public void updateState(int ticks) {
        if (checkKey6 != hashString(strings[6]) - elapsed) {
            return;
        }
        // Only the fighting state 1 runs the full round logic. States 0 and 4 just advance the
        // fighters' animations.
        switch (state) {
            case 0:
                leftFighter.updateState();
                rightFighter.updateState();
                break;
            case 1:
                leftFighter.update(ticks);
                rightFighter.update(ticks);
                updateRound();
                updateTurn();
                break;
            case 4:
                leftFighter.updateState();
                rightFighter.updateState();
                break;
        }
    }

    /**
     * The order matters. Grabs are settled before hits, the clinch test clears blockSide before
     * applyActions reads it, and the clinch and hold timers run last on the states queued earlier
     * in the tick.
     */
    public void updateRound() {
        if (checkKey17 != hashString(strings[17]) - elapsed) {
            return;
        }
        resolveInteractions();
        updateMovement();
        resolveCollision();
        applyActions();
        updateComboTimer();
        updateCountdown();
    }

    public void updateMovement() {
        if (checkKey2 != hashString(strings[2]) - elapsed) {
            return;
        }
        // There are no hit tests while either fighter is stunned or is in the clinch state 22.
        if (leftFighter.stunTimer > 0 || rightFighter.stunTimer > 0) {
            return;
        }
        if (leftFighter.state == 22 || rightFighter.state == 22) {
            return;
        }
        // Each hit box comes from the fighter's facing and state, and each guard box from its
        // position. Both are rebuilt every tick before the overlap tests.
        leftFighter.setHitbox(leftFighter.facingRight, leftFighter.state);
        rightFighter.setHitbox(rightFighter.facingRight, rightFighter.state);
        leftFighter.setGuardBox(leftFighter.x, leftFighter.y);
        rightFighter.setGuardBox(rightFighter.x, rightFighter.y);
        // The two tests are independent, so both fighters can be put in state 25 in the same tick.
        if (SpriteRenderer.rectsOverlap(leftFighter.hitBox[0], leftFighter.hitBox[1], leftFighter.hitBox[2], leftFighter.hitBox[3], rightFighter.guardBox[0], rightFighter.guardBox[1], rightFighter.guardBox[2], rightFighter.guardBox[3])) {
            rightFighter.queueState(rightFighter.x, rightFighter.y, rightFighter.facingRight, (byte) 25);
        }
        if (SpriteRenderer.rectsOverlap(rightFighter.hitBox[0], rightFighter.hitBox[1], rightFighter.hitBox[2], rightFighter.hitBox[3], leftFighter.guardBox[0], leftFighter.guardBox[1], leftFighter.guardBox[2], leftFighter.guardBox[3])) {
            leftFighter.queueState(leftFighter.x, leftFighter.y, leftFighter.facingRight, (byte) 25);
        }
    }

    /**
     * Turns a pending block into an outcome. For the blocking side's blockSide and the attacker's
     * state and frame, either the block succeeds (blocker to 11, attacker to 12 at the blocker's
     * position) or it fails (blocker to 3). Both blockSides are cleared afterwards.
     */
    public void applyActions() {
        if (checkKey4 != hashString(strings[4]) - elapsed) {
            return;
        }
        // blockSide 0 is matched against attacker states 3, 5, 6 and 7, each with its own frames
        // that succeed. Any other state means a failed block in state 3 facing right.
        switch (leftFighter.blockSide) {
            case 0:
                switch (rightFighter.state) {
                    case 3:
                        if (rightFighter.facingRight) {
                            leftFighter.queueState(leftFighter.x, leftFighter.y, leftFighter.facingRight, (byte) 11);
                            // The attacker is queued at the blocker's x and y, so both end up at
                            // the same spot.
                            rightFighter.queueState(leftFighter.x, leftFighter.y, true, (byte) 12);
                        } else {
                            leftFighter.queueState(leftFighter.x, leftFighter.y, true, (byte) 3);
                        }
                        break;
                    case 5:
                        if (rightFighter.frameIndex == 0 || rightFighter.frameIndex == 1 || rightFighter.frameIndex == 7) {
                            leftFighter.queueState(leftFighter.x, leftFighter.y, leftFighter.facingRight, (byte) 11);
                            rightFighter.queueState(leftFighter.x, leftFighter.y, true, (byte) 12);
                        } else {
                            leftFighter.queueState(leftFighter.x, leftFighter.y, true, (byte) 3);
                        }
                        break;
                    case 6:
                        if (rightFighter.frameIndex == 7) {
                            leftFighter.queueState(leftFighter.x, leftFighter.y, leftFighter.facingRight, (byte) 11);
                            rightFighter.queueState(leftFighter.x, leftFighter.y, true, (byte) 12);
                        } else {
                            leftFighter.queueState(leftFighter.x, leftFighter.y, true, (byte) 3);
                        }
                        break;
                    case 7:
                        if (rightFighter.frameIndex == 0 || rightFighter.frameIndex == 1) {
                            leftFighter.queueState(leftFighter.x, leftFighter.y, leftFighter.facingRight, (byte) 11);
                            rightFighter.queueState(leftFighter.x, leftFighter.y, true, (byte) 12);
                        } else {
                            leftFighter.queueState(leftFighter.x, leftFighter.y, true, (byte) 3);
                        }
                        break;
                    default:
                        leftFighter.queueState(leftFighter.x, leftFighter.y, true, (byte) 3);
                        break;
                }
                break;
            // blockSide 1 is the mirror case: attacker states 3, 4, 6 and 7 with their own frame
            // windows, and a failed block faces left.
            case 1:
                switch (rightFighter.state) {
                    case 3:
                        if (!rightFighter.facingRight) {
                            leftFighter.queueState(leftFighter.x, leftFighter.y, false, (byte) 11);
                            rightFighter.queueState(leftFighter.x, leftFighter.y, false, (byte) 12);
                        } else {
                            leftFighter.queueState(leftFighter.x, leftFighter.y, false, (byte) 3);
                        }
                        break;
                    case 4:
                        if (rightFighter.frameIndex == 0 || rightFighter.frameIndex == 1 || rightFighter.frameIndex == 7) {
                            leftFighter.queueState(leftFighter.x, leftFighter.y, leftFighter.facingRight, (byte) 11);
                            rightFighter.queueState(leftFighter.x, leftFighter.y, false, (byte) 12);
                        } else {
                            leftFighter.queueState(leftFighter.x, leftFighter.y, false, (byte) 3);
                        }
                        break;
                    case 6:
                        if (rightFighter.frameIndex == 0 || rightFighter.frameIndex == 1) {
                            leftFighter.queueState(leftFighter.x, leftFighter.y, false, (byte) 11);
                            rightFighter.queueState(leftFighter.x, leftFighter.y, false, (byte) 12);
                        } else {
                            leftFighter.queueState(leftFighter.x, leftFighter.y, false, (byte) 3);
                        }
                        break;
                    case 7:
                        if (rightFighter.frameIndex == 7) {
                            leftFighter.queueState(leftFighter.x, leftFighter.y, false, (byte) 11);
                            rightFighter.queueState(leftFighter.x, leftFighter.y, false, (byte) 12);
                        } else {
                            leftFighter.queueState(leftFighter.x, leftFighter.y, false, (byte) 3);
                        }
                        break;
                    default:
                        leftFighter.queueState(leftFighter.x, leftFighter.y, false, (byte) 3);
                        break;
                }
                break;
        }
        // The same tables again with the roles swapped, for the right fighter blocking the left.
        switch (rightFighter.blockSide) {
            case 0:
                switch (leftFighter.state) {
                    case 3:
                        if (leftFighter.facingRight) {
                            rightFighter.queueState(rightFighter.x, rightFighter.y, rightFighter.facingRight, (byte) 11);
                            leftFighter.queueState(rightFighter.x, rightFighter.y, true, (byte) 12);
                        } else {
                            rightFighter.queueState(rightFighter.x, rightFighter.y, true, (byte) 3);
                        }
                        break;
                    case 5:
                        if (leftFighter.frameIndex == 0 || leftFighter.frameIndex == 1 || leftFighter.frameIndex == 7) {
                            rightFighter.queueState(rightFighter.x, rightFighter.y, rightFighter.facingRight, (byte) 11);
                            leftFighter.queueState(rightFighter.x, rightFighter.y, true, (byte) 12);
                        } else {
                            rightFighter.queueState(rightFighter.x, rightFighter.y, true, (byte) 3);
                        }
                        break;
                    case 6:
                        if (leftFighter.frameIndex == 7) {
                            rightFighter.queueState(rightFighter.x, rightFighter.y, rightFighter.facingRight, (byte) 11);
                            leftFighter.queueState(rightFighter.x, rightFighter.y, true, (byte) 12);
                        } else {
                            rightFighter.queueState(rightFighter.x, rightFighter.y, true, (byte) 3);
                        }
                        break;
                    case 7:
                        if (leftFighter.frameIndex == 0 || leftFighter.frameIndex == 1) {
                            rightFighter.queueState(rightFighter.x, rightFighter.y, rightFighter.facingRight, (byte) 11);
                            leftFighter.queueState(rightFighter.x, rightFighter.y, true, (byte) 12);
                        } else {
                            rightFighter.queueState(rightFighter.x, rightFighter.y, true, (byte) 3);
                        }
                        break;
                    default:
                        rightFighter.queueState(rightFighter.x, rightFighter.y, true, (byte) 3);
                        break;
                }
                break;
            case 1:
                switch (leftFighter.state) {
                    case 3:
                        if (!leftFighter.facingRight) {
                            rightFighter.queueState(rightFighter.x, rightFighter.y, false, (byte) 11);
                            leftFighter.queueState(rightFighter.x, rightFighter.y, false, (byte) 12);
                        } else {
                            rightFighter.queueState(rightFighter.x, rightFighter.y, false, (byte) 3);
                        }
                        break;
                    case 4:
                        if (leftFighter.frameIndex == 0 || leftFighter.frameIndex == 1 || leftFighter.frameIndex == 7) {
                            rightFighter.queueState(rightFighter.x, rightFighter.y, rightFighter.facingRight, (byte) 11);
                            leftFighter.queueState(rightFighter.x, rightFighter.y, false, (byte) 12);
                        } else {
                            rightFighter.queueState(rightFighter.x, rightFighter.y, false, (byte) 3);
                        }
                        break;
                    case 6:
                        if (leftFighter.frameIndex == 0 || leftFighter.frameIndex == 1) {
                            rightFighter.queueState(rightFighter.x, rightFighter.y, false, (byte) 11);
                            leftFighter.queueState(rightFighter.x, rightFighter.y, false, (byte) 12);
                        } else {
                            rightFighter.queueState(rightFighter.x, rightFighter.y, false, (byte) 3);
                        }
                        break;
                    case 7:
                        if (leftFighter.frameIndex == 7) {
                            rightFighter.queueState(rightFighter.x, rightFighter.y, false, (byte) 11);
                            leftFighter.queueState(rightFighter.x, rightFighter.y, false, (byte) 12);
                        } else {
                            rightFighter.queueState(rightFighter.x, rightFighter.y, false, (byte) 3);
                        }
                        break;
                    default:
                        rightFighter.queueState(rightFighter.x, rightFighter.y, false, (byte) 3);
                        break;
                }
                break;
        }
        // Clearing here makes a block count for one tick only.
        leftFighter.blockSide = -1;
        rightFighter.blockSide = -1;
    }

    /**
     * Settles a clinch by button mashing. Only the left fighter's state is checked, and on the
     * fourth tick the fire presses since the clinch began, plus the left combo count, must beat
     * stageOffset plus the right combo count.
     */
    public void updateComboTimer() {
        if (checkKey5 != hashString(strings[5]) - elapsed) {
            return;
        }
        if (leftFighter.state == 22) {
            // The first clinch tick stores GameView.fireCount as the baseline. -1 marks that no
            // clinch is in progress.
            if (roundTicks == -1) {
                roundTicks = GameView.fireCount;
            }
            pauseTicks++;
            if (pauseTicks == 3) {
                // At least one press is required. For example, with stageOffset 0 and both combos
                // 0, two presses give 2 > 0 and the left wins (23 against 26). With stageOffset 1,
                // one press gives 1 > 1, which is false, and the right wins.
                if (GameView.fireCount - roundTicks > 0 && GameView.fireCount - roundTicks + leftFighter.comboCount > stageOffset + rightFighter.comboCount) {
                    leftFighter.queueState(leftFighter.x, leftFighter.y, leftFighter.facingRight, (byte) 23);
                    rightFighter.queueState(rightFighter.x, rightFighter.y, rightFighter.facingRight, (byte) 26);
                } else {
                    leftFighter.queueState(leftFighter.x, leftFighter.y, leftFighter.facingRight, (byte) 26);
                    rightFighter.queueState(rightFighter.x, rightFighter.y, rightFighter.facingRight, (byte) 23);
                }
                // Both counters go back to -1, so the next clinch takes a new baseline and counts
                // from the start.
                roundTicks = -1;
                pauseTicks = -1;
            }
        }
    }

    /**
     * Drains a held fighter (state 9) by 3 health per tick. It breaks free into state 2 after
     * turnLimit ticks, or falls into state 29 at zero health, and the holder goes to state 3 in
     * both cases.
     */
    public void updateCountdown() {
        if (checkKey14 != hashString(strings[14]) - elapsed) {
            return;
        }
        if (leftFighter.state == 9) {
            // roundTicks starts at -1, so with turnLimit 20 the break-free comes on the 21st tick.
            // A fighter with 30 health reaches 0 after 10 ticks, before that.
            roundTicks++;
            leftFighter.health -= 3;
            if (roundTicks == turnLimit) {
                roundTicks = -1;
                leftFighter.queueState(leftFighter.x, leftFighter.y, leftFighter.facingRight, (byte) 2);
                rightFighter.queueState(rightFighter.x, rightFighter.y, rightFighter.facingRight, (byte) 3);
            }
            // Health is clamped to 0 and 20 is taken from barWidth, which updateTurn compares when
            // the clock runs out.
            if (leftFighter.health <= 0) {
                leftFighter.health = 0;
                leftFighter.barWidth -= 20;
                roundTicks = -1;
                leftFighter.queueState(leftFighter.x, leftFighter.y, leftFighter.facingRight, (byte) 29);
                rightFighter.queueState(rightFighter.x, rightFighter.y, rightFighter.facingRight, (byte) 3);
            }
        }
        if (rightFighter.state == 9) {
            rightFighter.health -= 3;
            roundTicks++;
            if (roundTicks == turnLimit) {
                roundTicks = -1;
                rightFighter.queueState(rightFighter.x, rightFighter.y, rightFighter.facingRight, (byte) 2);
                leftFighter.queueState(leftFighter.x, leftFighter.y, leftFighter.facingRight, (byte) 3);
            }
            if (rightFighter.health <= 0) {
                rightFighter.health = 0;
                rightFighter.barWidth -= 20;
                roundTicks = -1;
                rightFighter.queueState(rightFighter.x, rightFighter.y, rightFighter.facingRight, (byte) 29);
                leftFighter.queueState(leftFighter.x, leftFighter.y, leftFighter.facingRight, (byte) 3);
            }
        }
    }

    /**
     * Settles grabs. It first checks a fighter at y 108 in states 8 or 30 to 34, then looks up the
     * pair of states and animation frames in a table. It decides who is held (9) and who holds
     * (10), or who is pushed into states 8 or 30 to 34 at a shifted position.
     */
    public void resolveInteractions() {
        if (checkKey4 != hashString(strings[4]) - elapsed) {
            return;
        }
        // A fighter at exactly y 108 in one of these states puts the other in 10 and itself in 9,
        // facing right for 8, 30 and 31 and left for 32 to 34. The return skips the rest of the
        // tick's checks.
        if (leftFighter.y == 108) {
            switch (leftFighter.state) {
                case 8:
                case 30:
                case 31:
                    rightFighter.queueState(rightFighter.x, rightFighter.y, true, (byte) 10);
                    leftFighter.queueState(leftFighter.x, leftFighter.y, true, (byte) 9);
                    return;
                case 32:
                case 33:
                case 34:
                    rightFighter.queueState(rightFighter.x, rightFighter.y, false, (byte) 10);
                    leftFighter.queueState(leftFighter.x, leftFighter.y, false, (byte) 9);
                    return;
            }
        }
        if (rightFighter.y == 108) {
            switch (rightFighter.state) {
                case 8:
                case 30:
                case 31:
                    leftFighter.queueState(rightFighter.x, rightFighter.y, true, (byte) 10);
                    rightFighter.queueState(rightFighter.x, rightFighter.y, true, (byte) 9);
                    return;
                case 32:
                case 33:
                case 34:
                    leftFighter.queueState(rightFighter.x, rightFighter.y, false, (byte) 10);
                    rightFighter.queueState(rightFighter.x, rightFighter.y, false, (byte) 9);
                    return;
            }
        }
        // The rest is driven by the left fighter's state. Each case lists the right-fighter states
        // and frame windows that trigger an outcome; combinations not listed change nothing.
        switch (leftFighter.state) {
            case 2:
                // State 2 reacts only on frame 0, and only to the attacks on the side it faces: 6
                // or 5 when facing right, 7 or 4 when facing left.
                if (leftFighter.frameIndex == 0 && leftFighter.facingRight && (rightFighter.state == 6 && rightFighter.frameIndex >= 6 || rightFighter.state == 5 && rightFighter.frameIndex >= 2)) {
                    rightFighter.queueState(rightFighter.x, rightFighter.y, true, (byte) 10);
                    leftFighter.queueState(leftFighter.x, leftFighter.y, true, (byte) 9);
                    break;
                } else {
                    if (leftFighter.frameIndex == 0 && !leftFighter.facingRight && (rightFighter.state == 7 && rightFighter.frameIndex >= 6 || rightFighter.state == 4 && rightFighter.frameIndex >= 2)) {
                        rightFighter.queueState(rightFighter.x, rightFighter.y, false, (byte) 10);
                        leftFighter.queueState(leftFighter.x, leftFighter.y, false, (byte) 9);
                        break;
                    }
                    break;
                }
            case 3:
                if (leftFighter.facingRight && (rightFighter.state == 6 && rightFighter.frameIndex >= 6 || rightFighter.state == 5 && rightFighter.frameIndex >= 2)) {
                    rightFighter.queueState(rightFighter.x, rightFighter.y, leftFighter.facingRight, (byte) 10);
                    leftFighter.queueState(leftFighter.x, leftFighter.y, leftFighter.facingRight, (byte) 9);
                    break;
                } else if (!leftFighter.facingRight && (rightFighter.state == 7 && rightFighter.frameIndex >= 6 || rightFighter.state == 4 && rightFighter.frameIndex >= 2)) {
                    rightFighter.queueState(rightFighter.x, rightFighter.y, leftFighter.facingRight, (byte) 10);
                    leftFighter.queueState(leftFighter.x, leftFighter.y, leftFighter.facingRight, (byte) 9);
                    break;
                }
                break;
            case 4:
                switch (rightFighter.state) {
                    case 2:
                        if (!rightFighter.facingRight && leftFighter.frameIndex >= 2 && rightFighter.frameIndex == 0) {
                            leftFighter.queueState(leftFighter.x, leftFighter.y, false, (byte) 10);
                            rightFighter.queueState(rightFighter.x, rightFighter.y, false, (byte) 9);
                        }
                        break;
                    case 3:
                        if (!rightFighter.facingRight && leftFighter.frameIndex >= 2) {
                            leftFighter.queueState(leftFighter.x, leftFighter.y, false, (byte) 10);
                            rightFighter.queueState(rightFighter.x, rightFighter.y, false, (byte) 9);
                        }
                        break;
                    case 7:
                        // At the right fighter's frame 5, the left fighter's frame decides: frames
                        // 1 and 5 to 7 give a hold, 2 and 3 push the right fighter 10 pixels down
                        // into 34, and 4 puts the left fighter in 33.
                        if (rightFighter.frameIndex == 5) {
                            switch (leftFighter.frameIndex) {
                                case 1:
                                case 5:
                                case 6:
                                case 7:
                                    leftFighter.queueState(leftFighter.x, leftFighter.y, false, (byte) 9);
                                    rightFighter.queueState(leftFighter.x, leftFighter.y, false, (byte) 10);
                                    break;
                                case 2:
                                case 3:
                                    rightFighter.queueState(rightFighter.x, rightFighter.y + 10, false, (byte) 34);
                                    break;
                                case 4:
                                    leftFighter.queueState(leftFighter.x, leftFighter.y, false, (byte) 33);
                                    break;
                            }
                        } else if (rightFighter.frameIndex == 6 && leftFighter.frameIndex == 1) {
                            leftFighter.queueState(leftFighter.x, leftFighter.y, false, (byte) 9);
                            rightFighter.queueState(rightFighter.x, rightFighter.y, false, (byte) 10);
                            break;
                        }
                        break;
                }
                break;
            case 5:
                switch (rightFighter.state) {
                    case 2:
                        if (rightFighter.facingRight && leftFighter.frameIndex >= 2 && rightFighter.frameIndex == 0) {
                            leftFighter.queueState(leftFighter.x, leftFighter.y, true, (byte) 10);
                            rightFighter.queueState(rightFighter.x, rightFighter.y, true, (byte) 9);
                        }
                        break;
                    case 3:
                        if (rightFighter.facingRight && leftFighter.frameIndex >= 2) {
                            leftFighter.queueState(leftFighter.x, leftFighter.y, true, (byte) 10);
                            rightFighter.queueState(rightFighter.x, rightFighter.y, true, (byte) 9);
                        }
                        break;
                    case 6:
                        if (rightFighter.frameIndex != 5) {
                            if (rightFighter.frameIndex == 6 && leftFighter.frameIndex == 1) {
                                leftFighter.queueState(leftFighter.x, leftFighter.y, true, (byte) 9);
                                rightFighter.queueState(rightFighter.x, rightFighter.y, true, (byte) 10);
                            }
                        } else {
                            switch (leftFighter.frameIndex) {
                                case 1:
                                case 5:
                                case 6:
                                case 7:
                                    leftFighter.queueState(leftFighter.x, leftFighter.y, true, (byte) 9);
                                    rightFighter.queueState(leftFighter.x, leftFighter.y, true, (byte) 10);
                                    break;
                                case 2:
                                case 3:
                                    rightFighter.queueState(rightFighter.x, rightFighter.y, false, (byte) 31);
                                    break;
                                case 4:
                                    leftFighter.queueState(leftFighter.x, leftFighter.y + 10, false, (byte) 30);
                                    break;
                            }
                        }
                        break;
                }
                break;
            // States 6 and 7 against each other are settled by distance and frame order. The
            // fighter with the lower frame index is the one moved, and an exact distance of 10 or
            // 20 pixels is needed.
            case 6:
                switch (rightFighter.state) {
                    case 2:
                        if (leftFighter.frameIndex == 6 && rightFighter.frameIndex == 0) {
                            rightFighter.queueState(rightFighter.x, rightFighter.y, rightFighter.facingRight, (byte) 9);
                            leftFighter.queueState(leftFighter.x, leftFighter.y, rightFighter.facingRight, (byte) 10);
                        }
                        break;
                    case 3:
                        if (leftFighter.frameIndex == 6 && rightFighter.facingRight) {
                            rightFighter.queueState(rightFighter.x, rightFighter.y, rightFighter.facingRight, (byte) 9);
                            leftFighter.queueState(leftFighter.x, leftFighter.y, rightFighter.facingRight, (byte) 10);
                        }
                        break;
                    case 5:
                        if (leftFighter.frameIndex != 5) {
                            if (leftFighter.frameIndex == 6 && rightFighter.frameIndex == 1) {
                                rightFighter.queueState(rightFighter.x, rightFighter.y, true, (byte) 9);
                                leftFighter.queueState(leftFighter.x, leftFighter.y, true, (byte) 10);
                            }
                        } else {
                            switch (rightFighter.frameIndex) {
                                case 1:
                                case 5:
                                case 6:
                                case 7:
                                    rightFighter.queueState(rightFighter.x, rightFighter.y, true, (byte) 9);
                                    leftFighter.queueState(leftFighter.x, leftFighter.y, true, (byte) 10);
                                    break;
                                case 2:
                                case 3:
                                    leftFighter.queueState(leftFighter.x, leftFighter.y, true, (byte) 31);
                                    break;
                                case 4:
                                    rightFighter.queueState(rightFighter.x, rightFighter.y + 10, false, (byte) 30);
                                    break;
                            }
                        }
                        break;
                    case 7:
                        // At distance 10, a push that lands exactly on x 118 or 58 turns into a
                        // hold at once; the fighter is queued a second time in the same tick.
                        if (absValue(leftFighter.x - rightFighter.x) == 10) {
                            if (leftFighter.frameIndex < rightFighter.frameIndex) {
                                leftFighter.queueState(rightFighter.x + 10, rightFighter.y + 10, true, (byte) 32);
                                if (rightFighter.x + 10 == 118) {
                                    leftFighter.queueState(rightFighter.x, rightFighter.y, false, (byte) 9);
                                    rightFighter.queueState(leftFighter.x, leftFighter.y, false, (byte) 10);
                                }
                            } else if (leftFighter.frameIndex > rightFighter.frameIndex) {
                                rightFighter.queueState(leftFighter.x - 10, leftFighter.y + 10, false, (byte) 8);
                                if (leftFighter.x - 10 == 58) {
                                    rightFighter.queueState(rightFighter.x, rightFighter.y, true, (byte) 9);
                                    leftFighter.queueState(leftFighter.x, leftFighter.y, true, (byte) 10);
                                }
                            } else if (leftFighter.frameIndex == rightFighter.frameIndex) {
                                rightFighter.queueState(leftFighter.x + 10, leftFighter.y - 10, false, (byte) 8);
                            }
                        }
                        if (absValue(leftFighter.x - rightFighter.x) == 20) {
                            if (leftFighter.frameIndex < rightFighter.frameIndex) {
                                leftFighter.queueState(rightFighter.x + 10, rightFighter.y + 10, true, (byte) 32);
                            } else if (leftFighter.frameIndex > rightFighter.frameIndex) {
                                rightFighter.queueState(leftFighter.x - 10, leftFighter.y + 10, true, (byte) 8);
                            } else if (leftFighter.frameIndex == rightFighter.frameIndex) {
                                rightFighter.queueState(leftFighter.x - 10, leftFighter.y - 10, true, (byte) 8);
                            }
                        }
                        break;
                }
                break;
            case 7:
                switch (rightFighter.state) {
                    case 2:
                        if (leftFighter.frameIndex == 6 && rightFighter.frameIndex == 0) {
                            rightFighter.queueState(rightFighter.x, rightFighter.y, rightFighter.facingRight, (byte) 9);
                            leftFighter.queueState(leftFighter.x, leftFighter.y, rightFighter.facingRight, (byte) 10);
                        }
                        break;
                    case 3:
                        if (leftFighter.frameIndex == 6 && !rightFighter.facingRight) {
                            rightFighter.queueState(rightFighter.x, rightFighter.y, rightFighter.facingRight, (byte) 9);
                            leftFighter.queueState(leftFighter.x, leftFighter.y, rightFighter.facingRight, (byte) 10);
                        }
                        break;
                    case 4:
                        if (leftFighter.frameIndex != 5) {
                            if (leftFighter.frameIndex == 6 && rightFighter.frameIndex == 1) {
                                rightFighter.queueState(rightFighter.x, rightFighter.y, false, (byte) 9);
                                leftFighter.queueState(leftFighter.x, leftFighter.y, false, (byte) 10);
                            }
                        } else {
                            switch (rightFighter.frameIndex) {
                                case 1:
                                case 5:
                                case 6:
                                case 7:
                                    rightFighter.queueState(rightFighter.x, rightFighter.y, false, (byte) 9);
                                    leftFighter.queueState(leftFighter.x, leftFighter.y, false, (byte) 10);
                                    break;
                                case 2:
                                case 3:
                                    leftFighter.queueState(leftFighter.x, leftFighter.y, false, (byte) 34);
                                    break;
                                case 4:
                                    rightFighter.queueState(rightFighter.x, rightFighter.y + 10, true, (byte) 33);
                                    break;
                            }
                        }
                        break;
                    case 6:
                        if (absValue(leftFighter.x - rightFighter.x) == 10) {
                            if (leftFighter.frameIndex < rightFighter.frameIndex) {
                                leftFighter.queueState(rightFighter.x - 10, rightFighter.y + 10, false, (byte) 8);
                                if (rightFighter.x - 10 == 58) {
                                    leftFighter.queueState(rightFighter.x, rightFighter.y, true, (byte) 9);
                                    rightFighter.queueState(leftFighter.x, leftFighter.y, true, (byte) 10);
                                }
                            } else if (leftFighter.frameIndex > rightFighter.frameIndex) {
                                rightFighter.queueState(leftFighter.x + 10, leftFighter.y + 10, false, (byte) 32);
                                if (leftFighter.x + 10 == 118) {
                                    rightFighter.queueState(rightFighter.x, rightFighter.y, false, (byte) 9);
                                    leftFighter.queueState(leftFighter.x, leftFighter.y, false, (byte) 10);
                                }
                            } else if (leftFighter.frameIndex == rightFighter.frameIndex) {
                                rightFighter.queueState(leftFighter.x + 10, leftFighter.y - 10, false, (byte) 32);
                            }
                        }
                        if (absValue(leftFighter.x - rightFighter.x) == 20) {
                            if (leftFighter.frameIndex < rightFighter.frameIndex) {
                                leftFighter.queueState(rightFighter.x - 10, rightFighter.y + 10, false, (byte) 8);
                            } else if (leftFighter.frameIndex > rightFighter.frameIndex) {
                                rightFighter.queueState(leftFighter.x + 10, leftFighter.y + 10, false, (byte) 32);
                            } else if (leftFighter.frameIndex == rightFighter.frameIndex) {
                                rightFighter.queueState(leftFighter.x + 10, leftFighter.y - 10, false, (byte) 32);
                            }
                        }
                        break;
                }
                break;
        }
    }

    /**
     * On a failed guard it returns 0, and the distance tests in resolveInteractions then compare
     * against 0.
     */
    public int absValue(int a) {
        if (checkKey0 != hashString(strings[0]) - elapsed) {
            return 0;
        }
        return a < 0 ? -a : a;
    }

    // ------------------------------------------------------------------
    //  Transitions
    // ------------------------------------------------------------------

    private void drawCountdown(Graphics g) {
        if (checkKey19 != hashString(strings[19]) - elapsed) {
            return;
        }
        // For countdown values 0 to 10 it draws four quarter arcs of a 400 x 400 circle centred on
        // the 240 x 320 screen (cameraX + 120, cameraY + 160, moved up 100 in match status). They
        // start at 0, 90, 180 and 270, and each spans (10 - countdown) * 9, from 90 down to 0.
        if (countdown <= 10) {
            for (int i = 0; i < 4; i++) {
                SpriteRenderer.addRoundRect(SpriteRenderer.DRAW_ARC, view.cameraX - 0xc8 + 0x78, view.cameraY - 200 + 160 - (GameView.gameStatus != GameView.STATE_MATCH ? 0x00 : 0x64), 400, 400, (90 * i), (10 - countdown) * 9, true, 0x14, 0, 3000);
            }
        } else {
            // On the twelfth call the mode picks the next state: the round banner for modes 0 to
            // 2, the stage intro for 3, the bonus scene for 4 and the duel for 5.
            switch (mode) {
                case 0:
                case 1:
                case 2:
                    setState((byte) 5);
                    break;
                case 3:
                    setState((byte) 0);
                    break;
                case 4:
                    setState((byte) 7);
                    break;
                case 5:
                    setState((byte) 8);
                    break;
            }
            // Set to -1 so that the increment below leaves it at 0 for the next countdown.
            // clearEffects then drops effects left from the loading phase.
            countdown = -1;
            clearEffects();
        }
        countdown++;
    }

    /**
     * Grid wipe between rounds; when it completes, moves on to the next
     * opponent, the next round, or back to the menu.
     */
    private void updateIntroAnim(int offsetX, int offsetY, Graphics g) {
        if (checkKey17 != hashString(strings[17]) - elapsed) {
            return;
        }
        // Each row of gridCols squares grows from its cell centre to a side of min(2 * height,
        // cellSize), covering the screen row by row. The drawing uses the heights from the
        // previous frame, since they are raised after the draw.
        if (cellHeights[0] < cellLimit) {
            for (int i2 = 0; i2 < cellCount; i2++) {
                int i3 = 0;
                while (i3 < gridCols) {
                    SpriteRenderer.addFilledShape(SpriteRenderer.DRAW_RECT, view.cameraX + (cellSize / 2) + (i3 * cellSize) - (cellHeights[i2] > cellSize / 2 ? cellSize / 2 : cellHeights[i2]), view.cameraY + (cellSize / 2) + (i2 * cellSize) - (cellHeights[i2] > cellSize / 2 ? cellSize / 2 : cellHeights[i2]) - (GameView.gameStatus != GameView.STATE_MATCH ? 0x00 : 0x64), cellHeights[i2] * 2 > cellSize ? cellSize : cellHeights[i2] * 2, cellHeights[i2] * 2 > cellSize ? cellSize : cellHeights[i2] * 2, true, 20, 0, 500);
                    i3++;
                }
            }
        }
        // Row 0 grows every frame; the loop at the end starts the later rows.
        cellHeights[0] = cellHeights[0] + 1;
        // The wipe ends when row 0 reaches cellLimit. The heights are cleared for the next wipe,
        // the screen is cleared and the images are released before deciding what comes next.
        if (cellHeights[0] >= cellLimit) {
            for (int i2 = 0; i2 < cellCount; i2++) {
                cellHeights[i2] = 0;
            }
            GameView.fillBackground(g, 0);
            SpriteRenderer.releaseAllImages();
            view.setCamera(0, 0);
            switch (mode) {
                case 0:
                case 1:
                case 2:
                    // Two round wins for the left fighter end the match, save, and move on to the
                    // next level.
                    if (leftWins == 2) {
                        // The save runs before the increment, so the stored level is the one just
                        // won.
                        saveProgress();
                        byte levelLimit = 5;
                        level = (byte) (level + 1);
                        if (level < levelLimit) {
                            GameView.setState(GameView.STATE_VERSUS);
                            // Next opponent: first unused roster slot other than the player's
                            byte leftPlayer = 0;
                            while (true) {
                                if (leftPlayer >= selectedUnits.length) {
                                    break;
                                } else if (selectedUnits[leftPlayer] == 0 && leftPlayer != leftFighter.phase) {
                                    selectedUnits[leftPlayer] = 1;
                                    rightFighter.phase = leftPlayer;
                                    break;
                                } else {
                                    leftPlayer = (byte) (leftPlayer + 1);
                                }
                            }
                        } else {
                            // After level 5 the roster marks and the level are cleared, and the
                            // game returns to the challenge menu.
                            for (int i4 = 0; i4 < selectedUnits.length; i4++) {
                                selectedUnits[i4] = 0;
                            }
                            GameView.setState(GameView.STATE_CHALLENGE_MENU);
                            level = 0;
                        }
                    } else if (rightWins == 2) {
                        GameView.setState(GameView.STATE_CHALLENGE_MENU);
                    } else {
                        // Neither side has two wins, so the next round is set up: countdown state,
                        // both fighters reset, menu offset 0 and a fresh 1800-tick clock.
                        setState((byte) 4);
                        leftFighter.reset(leftFighter.phase, leftFighter.mode, true);
                        rightFighter.reset(rightFighter.phase, leftFighter.mode, false);
                        view.menuOffsetY = 0;
                        view.showBorder = true;
                        timer = 1800;
                    }
                    break;
                // Modes 3 to 5 end after one wipe, dropping their scene objects through
                // resetToMenu.
                case 3:
                    GameView.setState(GameView.STATE_TRAINING_MENU);
                    resetToMenu();
                    break;
                case 4:
                    GameView.setState(GameView.STATE_TRAINING_MENU);
                    resetToMenu();
                    break;
                case 5:
                    GameView.setState(GameView.STATE_TRAINING_MENU);
                    resetToMenu();
                    break;
            }
        }
        // Row i + 1 grows in the same pass once row i is past gridRows. Row k therefore starts on
        // frame k + 1: after frame 3 the heights are 3, 2, 1.
        for (int i5 = 0; i5 < cellHeights.length - 1; i5++) {
            if (cellHeights[i5] > gridRows) {
                cellHeights[i5 + 1] = cellHeights[i5 + 1] + 1;
            }
        }
    }

    /**
     * Stage indices come in pairs with equal settings, and stageOffset -1, 0 or 1 is the clinch
     * handicap in updateComboTimer. Indices outside 0 to 5 leave the old values.
     */
    public void setDifficulty(int stageIndex) {
        if (checkKey9 != hashString(strings[9]) - elapsed) {
            return;
        }
        switch (stageIndex) {
            case 0:
                stageOffset = -1;
                stageSpeed = 5;
                stageDelay = 20;
                break;
            case 1:
                stageOffset = -1;
                stageSpeed = 5;
                stageDelay = 20;
                break;
            case 2:
                stageOffset = 0;
                stageSpeed = 25;
                stageDelay = 40;
                break;
            case 3:
                stageOffset = 0;
                stageSpeed = 25;
                stageDelay = 40;
                break;
            case 4:
                stageOffset = 1;
                stageSpeed = 75;
                stageDelay = 60;
                break;
            case 5:
                stageOffset = 1;
                stageSpeed = 75;
                stageDelay = 60;
                break;
        }
    }

    // ------------------------------------------------------------------
    //  Duel scene
    // ------------------------------------------------------------------

    public void paintState(Graphics g) {
        if (checkKey2 != hashString(strings[2]) - elapsed) {
            return;
        }
        // Paint dispatcher for the duel scene. State 8 layers the scene parts and then the
        // effects, and state 9 waits 10 frames before the typewriter text.
        switch (state) {
            case 3:
                updateIntroAnim(-view.cameraX, -view.cameraY, g);
                break;
            case 4:
                drawCountdown(g);
                break;
            case 8:
                duelScene.drawPlayer();
                duelScene.drawBricks();
                duelScene.drawMovers();
                duelScene.drawHud();
                duelScene.drawExit();
                duelScene.drawKeyItems();
                duelScene.drawDanger();
                drawEffects(g);
                break;
            case 9:
                introTicks++;
                if (introTicks > 10) {
                    menu.drawTypewriter(g, view.cameraX + 27, view.cameraY + 90);
                    break;
                }
                break;
        }
        // The view is painted in every state, and the enemies afterwards whenever a duel scene
        // exists.
        view.paint(g);
        if (duelScene != null) {
            duelScene.drawEnemies();
        }
    }

    /**
     * Per-frame update of the duel scene with the current key.
     */
    public void handleKeyTap(int key) {
        if (checkKey12 != hashString(strings[12]) - elapsed) {
            return;
        }
        // The camera follows duelScene before the state is checked, so duelScene must already
        // exist, which handleMenuKey step 6 ensures.
        view.updateCamera(duelScene, duelScene.x, duelScene.y);
        switch (state) {
            case 8:
                duelScene.onKey(key);
                duelScene.updateState();
                duelScene.updateMovers();
                duelScene.collectCoins();
                duelScene.checkMoverHit();
                duelScene.checkKeyPickup();
                duelScene.updateEnemies();
                checkFighterBounds();
                break;
            case 9:
                // 53 is Canvas.KEY_NUM5. Any of the three keys confirms the result screen.
                switch (key) {
                    case -6:
                    case -5:
                    case 53:
                        // A finished duel adds 10 to column 1 of the player's row, capped at 200,
                        // saves, and asks GameView to skip ahead.
                        scores[leftFighter.phase * 2][1] += 10;
                        if (scores[leftFighter.phase * 2][1] > 200) {
                            scores[leftFighter.phase * 2][1] = 200;
                        }
                        saveProgress();
                        GameView.skipRequested = true;
                        break;
                }
                break;
        }
    }

    public void checkFighterBounds() {
        if (checkKey6 != hashString(strings[6]) - elapsed) {
            return;
        }
        // The run ends on negative health or past x 930. Both tests can pass in the same tick,
        // which repeats setState(9) and startText(3).
        if (duelScene.health < 0) {
            setState((byte) 9);
            menu.startText(3);
        }
        if (duelScene.x > 930) {
            setState((byte) 9);
            menu.startText(3);
        }
    }

    /**
     * Loading steps for the duel scene; returns true when loading is done.
     */
    public boolean handleMenuKey(int key) {
        if (checkKey1 != hashString(strings[1]) - elapsed) {
            return false;
        }
        // Duel loading steps: release and reset the camera, collect garbage, set stage 0 of the
        // view, enter the countdown, then build and initialise the duel level.
        switch (key) {
            case 1:
                SpriteRenderer.releaseAllImages();
                view.setCamera(0, 0);
                break;
            case 2:
                System.gc();
                break;
            case 3:
                view.setStage(0);
                break;
            case 5:
                // The countdown state is set at step 5, one step before duelScene exists at step
                // 6.
                setState((byte) 4);
                break;
            case 6:
                duelScene = new GameLevel(this);
                duelScene.initLevel();
                break;
            case 20:
                return true;
        }
        return false;
    }

    // ------------------------------------------------------------------
    //  Bonus scene
    // ------------------------------------------------------------------

    public void paintAlt(Graphics g) {
        if (checkKey9 != hashString(strings[9]) - elapsed) {
            return;
        }
        switch (state) {
            case 3:
                updateIntroAnim(-view.cameraX, -view.cameraY, g);
                break;
            case 4:
                bonusScene.render();
                drawCountdown(g);
                break;
            case 7:
                bonusScene.render();
                bonusScene.drawPlayer();
                drawEffects(g);
                break;
            case 9:
                introTicks++;
                if (introTicks > 10) {
                    menu.drawTypewriter(g, view.cameraX + 27, view.cameraY + 90);
                    break;
                }
                break;
        }
    }

    public void handleEvent(int key) {
        if (checkKey6 != hashString(strings[6]) - elapsed) {
            return;
        }
        // As in the duel, the camera follows bonusScene before the state is checked, so
        // handleBonusKey step 2 must have run.
        view.updateCamera(bonusScene, bonusScene.x, bonusScene.y);
        switch (state) {
            case 7:
                bonusScene.onKey(key);
                bonusScene.update();
                checkBonusBounds();
                break;
            case 9:
                switch (key) {
                    case -6:
                    case -5:
                    case 53:
                        // A finished bonus run adds 10 to column 2, capped at 100.
                        scores[leftFighter.phase * 2][2] += 10;
                        if (scores[leftFighter.phase * 2][2] > 100) {
                            scores[leftFighter.phase * 2][2] = 100;
                        }
                        saveProgress();
                        GameView.skipRequested = true;
                        break;
                }
                break;
        }
    }

    public void checkBonusBounds() {
        if (checkKey5 != hashString(strings[5]) - elapsed) {
            return;
        }
        // The bonus run ends when energy goes negative or x passes 1760, the map width set in
        // loading step 3.
        if (bonusScene.energy < 0) {
            setState((byte) 9);
            menu.startText(4);
        }
        if (bonusScene.x > 1760) {
            setState((byte) 9);
            menu.startText(4);
        }
    }

    /**
     * Loading steps for the bonus scene; returns true when loading is done.
     */
    public boolean handleBonusKey(int key) {
        if (checkKey1 != hashString(strings[1]) - elapsed) {
            return false;
        }
        switch (key) {
            case 1:
                SpriteRenderer.releaseAllImages();
                System.gc();
                break;
            case 2:
                bonusScene = new GameScene(this);
                break;
            case 3:
                // The map is set to 1760 x 220 with unit tiles and the camera is put at the
                // origin, before bonusScene.reset at step 5.
                view.mapSize[0] = 1760;
                view.mapSize[1] = 220;
                view.tileHeight = 1;
                view.tileWidth = 1;
                view.setCamera(0, 0);
                break;
            case 5:
                bonusScene.reset();
                break;
            case 6:
                setState((byte) 4);
                break;
            case 20:
                return true;
        }
        return false;
    }

    /**
     * Empties the shared effect list. drawCountdown calls this as each countdown ends.
     */
    public void clearEffects() {
        if (checkKey15 != hashString(strings[15]) - elapsed) {
            return;
        }
        effects.removeAllElements();
    }

    // ------------------------------------------------------------------
    //  Stage scene
    // ------------------------------------------------------------------

    public void handleStageKey(int key) {
        if (checkKey12 != hashString(strings[12]) - elapsed) {
            return;
        }
        // Stage dispatcher: each live state passes the key to the stage scene, then runs that
        // state's timer or end check.
        view.updateCamera(stage, stage.x, stage.y);
        switch (state) {
            case 0:
                stage.onKeyEvent(key);
                break;
            case 1:
                stage.onKeyEvent(key);
                advanceStageTimer();
                break;
            case 2:
                stage.onKeyEvent(key);
                // The finish state lasts 10 ticks before the result screen.
                actionTicks++;
                if (actionTicks == 10) {
                    actionTicks = 0;
                    setState((byte) 9);
                    break;
                }
                break;
            case 6:
                stage.onKeyEvent(key);
                checkStageEnd();
                break;
            case 9:
                switch (key) {
                    case -6:
                    case -5:
                    case 53:
                        // A finished stage adds 1 to column 0, capped at 5.
                        scores[leftFighter.phase * 2][0]++;
                        if (scores[leftFighter.phase * 2][0] > 5) {
                            scores[leftFighter.phase * 2][0] = 5;
                        }
                        saveProgress();
                        GameView.skipRequested = true;
                        break;
                }
                break;
        }
    }

    public void advanceStageTimer() {
        if (checkKey8 != hashString(strings[8]) - elapsed) {
            return;
        }
        // Counts wait ticks. On the 31st the race state 6 starts and the stage scene is put in its
        // state 2.
        waitTicks++;
        if (waitTicks > 30) {
            setState((byte) 6);
            stage.setState((byte) 2);
        }
    }

    public void drawWaitIndicator() {
        if (checkKey17 != hashString(strings[17]) - elapsed) {
            return;
        }
        byte[][] rects = {
                {0, 0, 18, 18},
                {18, 0, 18, 18}
        };
        // Three 18 x 18 lights, 18 pixels apart, switch from region 1 to region 0 at 10, 20 and 30
        // wait ticks, in step with advanceStageTimer.
        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_LIGHT, view.cameraX + 60, view.cameraY + 97, rects[waitTicks >= 10 ? 0 : 1][0], rects[waitTicks >= 10 ? 0 : 1][1], rects[waitTicks > 10 ? 0 : 1][2], rects[waitTicks >= 10 ? 0 : 1][3], 20, (byte) 0, 35);
        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_LIGHT, view.cameraX + 78, view.cameraY + 97, rects[waitTicks >= 20 ? 0 : 1][0], rects[waitTicks >= 20 ? 0 : 1][1], rects[waitTicks > 20 ? 0 : 1][2], rects[waitTicks >= 20 ? 0 : 1][3], 20, (byte) 0, 35);
        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_LIGHT, view.cameraX + 96, view.cameraY + 97, rects[waitTicks >= 30 ? 0 : 1][0], rects[waitTicks >= 30 ? 0 : 1][1], rects[waitTicks > 30 ? 0 : 1][2], rects[waitTicks >= 30 ? 0 : 1][3], 20, (byte) 0, 35);
    }

    public void checkStageEnd() {
        if (checkKey1 != hashString(strings[1]) - elapsed) {
            return;
        }
        // Stage state 28 ends the race: the finish state and text 5 start.
        if (stage.state == 28) {
            setState((byte) 2);
            menu.startText(5);
        }
    }

    public void paintStage(Graphics g) {
        if (checkKey6 != hashString(strings[6]) - elapsed) {
            return;
        }
        // Paint dispatcher for the stage. The background comes first in most states, and the
        // running state also draws the clock, score, labels and road signs.
        switch (state) {
            case 0:
                drawBackground();
                drawIntroMessage();
                stage.drawBackground();
                break;
            case 1:
                drawBackground();
                drawWaitIndicator();
                stage.drawBackground();
                stage.drawBar();
                break;
            case 2:
                stage.drawBackground();
                updateBlink();
                drawBackground();
                break;
            case 3:
                updateIntroAnim(-view.cameraX, -view.cameraY, g);
                break;
            case 4:
                drawBackground();
                stage.drawBackground();
                drawCountdown(g);
                break;
            case 6:
                drawBackground();
                stage.drawBackground();
                stage.drawClock();
                stage.drawScore();
                stage.drawLabels();
                updateStage();
                break;
            case 9:
                introTicks++;
                if (introTicks > 10) {
                    menu.drawTypewriter(g, view.cameraX + 27, view.cameraY + 90);
                    break;
                }
                break;
        }
    }

    /**
     * Cycles blinkCount 0 to 39 during the finish state.
     */
    public void updateBlink() {
        if (checkKey9 != hashString(strings[9]) - elapsed) {
            return;
        }
        if (blinkCount > 20) {
        }
        blinkCount++;
        if (blinkCount == 40) {
            blinkCount = 0;
        }
    }

    public void drawIntroMessage() {
        if (checkKey6 != hashString(strings[6]) - elapsed) {
            return;
        }
        // The first 20 frames show one intro image and the next 20 another.
        if (blinkCount < 20) {
            SpriteRenderer.addImage(SpriteRenderer.IMG_READY3, 44 + view.cameraX, 60 + view.cameraY, 20, (byte) 0, 35);
        } else if (blinkCount < 40) {
            SpriteRenderer.addImage(SpriteRenderer.IMG_READY2, 65 + view.cameraX, 60 + view.cameraY, 20, (byte) 0, 35);
        }
        blinkCount++;
        if (blinkCount == 40) {
            blinkCount = 0;
            setState((byte) 1);
        }
        // At frame 20 the stage scene is put in its state 1; at 40 the wait state 1 starts.
        if (blinkCount == 20) {
            stage.setState((byte) 1);
        }
    }

    public void drawBackground() {
        if (checkKey1 != hashString(strings[1]) - elapsed) {
            return;
        }
        // The whole view is filled first, so the layers drawn after it cover it.
        SpriteRenderer.addFilledShape(SpriteRenderer.DRAW_RECT, view.cameraX, view.cameraY, view.screenWidth, view.screenHeight, true, 20, 3963865, 0);
        // Pool walls at both ends of the 2040-pixel stage: the left one with transform 1, the
        // right one at x 2017 with four stands and lane numbers 31 pixels apart.
        SpriteRenderer.addImage(SpriteRenderer.IMG_POOLWALL1, 0, 0, 20, (byte) 1, 0);
        SpriteRenderer.addImage(SpriteRenderer.IMG_POOLWALL1, 2017, 0, 20, (byte) 0, 1);
        SpriteRenderer.addImage(SpriteRenderer.IMG_STAND, 2020, 31, 20, (byte) 0, 1);
        SpriteRenderer.addImage(SpriteRenderer.IMG_STAND, 2020, 62, 20, (byte) 0, 1);
        SpriteRenderer.addImage(SpriteRenderer.IMG_STAND, 2020, 93, 20, (byte) 0, 1);
        SpriteRenderer.addImage(SpriteRenderer.IMG_STAND, 2020, 124, 20, (byte) 0, 1);
        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_NUM4, 2020, 48, 0, 0, 12, 12, 20, (byte) 0, 1);
        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_NUM4, 2020, 79, 12, 0, 12, 12, 20, (byte) 0, 1);
        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_NUM4, 2020, 110, 24, 0, 12, 12, 20, (byte) 0, 1);
        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_NUM4, 2020, 141, 36, 0, 12, 12, 20, (byte) 0, 1);
        // Top and bottom wall strips repeat every 100 pixels from x 20.
        for (int i = 0; i < 100; i++) {
            SpriteRenderer.addImage(SpriteRenderer.IMG_POOLWALL2, 20 + (i * 100), 0, 20, (byte) 0, 0);
            SpriteRenderer.addImage(SpriteRenderer.IMG_POOLWALL3, 20 + (i * 100), 220, 36, (byte) 0, 0);
        }
        // Four lane dividers at y 55, 86, 117 and 148, 31 pixels apart, repeat every 51 pixels.
        // The 40th is at 20 + 39 * 51 = 2009, just inside the end wall at 2017.
        for (int i2 = 0; i2 < 40; i2++) {
            SpriteRenderer.addImage(SpriteRenderer.IMG_SPLIT, 20 + (i2 * 51), 55, 20, (byte) 0, 0);
            SpriteRenderer.addImage(SpriteRenderer.IMG_SPLIT, 20 + (i2 * 51), 86, 20, (byte) 0, 0);
            SpriteRenderer.addImage(SpriteRenderer.IMG_SPLIT, 20 + (i2 * 51), 117, 20, (byte) 0, 0);
            SpriteRenderer.addImage(SpriteRenderer.IMG_SPLIT, 20 + (i2 * 51), 148, 20, (byte) 0, 0);
        }
    }

    public void updateStage() {
        if (checkKey0 != hashString(strings[0]) - elapsed) {
            return;
        }
        // The running state's road signs, drawn by the stage scene.
        stage.drawRoadSigns();
    }

    /**
     * Loading steps for the stage scene; returns true when loading is done.
     */
    public boolean handleTransitionKey(int key) {
        if (checkKey7 != hashString(strings[7]) - elapsed) {
            return false;
        }
        switch (key) {
            case 1:
                SpriteRenderer.releaseAllImages();
                System.gc();
                break;
            case 2:
                // Stage loading: build the stage scene, set a 2040 x 220 map with the camera at x
                // 1864, then reset the scene and the wait counter before the countdown.
                stage = new GameCanvas(this, true, 3);
                break;
            case 3:
                view.mapSize[0] = 2040;
                view.mapSize[1] = 220;
                view.tileHeight = 1;
                view.tileWidth = 1;
                view.setCamera(1864, 0);
                break;
            case 5:
                stage.reset();
                waitTicks = 0;
                break;
            case 6:
                setState((byte) 4);
                break;
            case 20:
                return true;
        }
        return false;
    }

    // ==================================================================
    //  Save / load
    // ==================================================================

    private void deleteRecords() {
        if (checkKey18 != hashString(strings[18]) - elapsed) {
            return;
        }
        // Closes the store first, since deleteRecordStore fails on a store that is still open.
        // Each failure is printed and ignored.
        try {
            recordStore.closeRecordStore();
        } catch (Exception x) {
            x.printStackTrace();
        }
        try {
            RecordStore.deleteRecordStore("COMBAT");
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    private void openRecords() {
        if (checkKey19 != hashString(strings[19]) - elapsed) {
            return;
        }
        try {
            // The true flag creates the store when it does not exist. On failure recordStore keeps
            // its old value.
            recordStore = RecordStore.openRecordStore("COMBAT", true);
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    public void saveProgress() {
        if (checkKey10 != hashString(strings[10]) - elapsed) {
            return;
        }
        openRecords();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream os = new DataOutputStream(bytes);
            // The record holds 38 ints (152 bytes): the activation value, written as 0 unless
            // OrderFlow.payResult is non-zero, then the 12 x 3 scores row by row, then the level.
            if (OrderFlow.payResult == 0) {
                os.writeInt(0);
            } else {
                os.writeInt(GameView.activated);
            }
            for (int i = 0; i < scores.length; i++) {
                for (int i2 = 0; i2 < scores[i].length; i2++) {
                    os.writeInt(scores[i][i2]);
                }
            }
            os.writeInt(level);
            byte[] buffer = bytes.toByteArray();
            bytes.close();
            os.close();
            try {
                // setRecord throws a RecordStoreException when record 1 does not exist yet;
                // addRecord then creates it, and the first record in a new store gets id 1.
                recordStore.setRecord(1, buffer, 0, buffer.length);
            } catch (RecordStoreException x) {
                recordStore.addRecord(buffer, 0, buffer.length);
            }
            recordStore.closeRecordStore();
        } catch (Exception x2) {
            // The store is closed even when writing fails; a failed close is ignored.
            try {
                recordStore.closeRecordStore();
            } catch (Exception ex) {
            }
            x2.printStackTrace();
        }
    }

    public boolean loadProgress() {
        if (checkKey4 != hashString(strings[4]) - elapsed) {
            return false;
        }
        int i = 0;
        openRecords();
        try {
            // An empty store means nothing has been saved; the store is closed and false is
            // returned.
            if (recordStore.getNumRecords() < 1) {
                recordStore.closeRecordStore();
                return false;
            }
            ByteArrayInputStream bytes = new ByteArrayInputStream(recordStore.getRecord(1));
            DataInputStream is = new DataInputStream(bytes);
            // Fields are read in the order saveProgress writes them. An activation value of 1 also
            // sets OrderFlow.payResult.
            GameView.activated = is.readInt();
            if (GameView.activated == 1) {
                OrderFlow.payResult = 1;
            }
            while (true) {
                int i2 = i;
                if (i2 >= scores.length) {
                    break;
                }
                for (int i3 = 0; i3 < scores[i2].length; i3++) {
                    // If the record is shorter than 38 ints, readInt throws part way through. The
                    // scores read so far keep their new values, and false is returned.
                    scores[i2][i3] = is.readInt();
                }
                i = i2 + 1;
            }
            level = (byte) is.readInt();
            bytes.close();
            is.close();
            recordStore.closeRecordStore();
            return true;
        } catch (Exception x) {
            try {
                recordStore.closeRecordStore();
            } catch (Exception ex) {
            }
            x.printStackTrace();
            return false;
        }
    }

    public void resetToMenu() {
        if (checkKey14 != hashString(strings[14]) - elapsed) {
            return;
        }
        // Dropping the three scene references lets the gc call reclaim them before the menu.
        stage = null;
        duelScene = null;
        bonusScene = null;
        view.showBorder = true;
        view.setCamera(0, 0);
        System.gc();
    }

    // ==================================================================
    //  RC4 cipher
    // ==================================================================

    private void initCipher(byte[] key) {
        // RC4 key schedule: identity permutation, then 256 swaps driven by the key bytes repeated
        // cyclically.
        for (int i = 0; i < 256; i++) {
            rc4State[i] = (byte) i;
        }
        int j = 0;
        for (int i2 = 0; i2 < 256; i2++) {
            // The state bytes are signed, but masking the sum with 0xff still gives the right
            // index modulo 256.
            j = (j + rc4State[i2] + key[i2 % key.length]) & 0xff;
            byte tmp = rc4State[i2];
            rc4State[i2] = rc4State[j];
            rc4State[j] = tmp;
        }
        rc4I = 0;
        rc4J = 0;
    }

    /**
     * Multiplicative hash of a string's bytes, taken from the last byte to the first.
     */
    private static final int hashString(String s) {
        // Multiply-and-xor hash seeded with 147. For a one-byte string "A" it gives 147 * 147 ^ 65
        // = 21609 ^ 65 = 21544. getBytes uses the platform's default encoding.
        byte[] bytes = s.getBytes();
        int h = 147;
        try {
            // Bytes are signed, so a byte above 127 is sign-extended before the xor.
            for (int i = bytes.length; i > 0; ) {
                h = (h * 147) ^ bytes[--i];
            }
        } catch (Exception x) {
        }
        return h;
    }

    public static long currentTime() {
        // Returns 0 until the splash thread has run incrementStarted, then the real clock.
        return started >= 1 ? System.currentTimeMillis() : 0;
    }

    public static InputStream openResource(Class cls, String name) {
        if (started >= 1) {
            if (cls != null) {
                return cls.getResourceAsStream(name);
            } else {
                // With no class, the name is made absolute, for example "img.png" becomes
                // "/img.png", and looked up through the String class, so it resolves from the root
                // of the JAR.
                if (!name.startsWith("/")) {
                    name = "/" + name;
                }
                return "".getClass().getResourceAsStream(name);
            }
        }
        return null;
    }

    /**
     * Reverses the simple character obfuscation applied to a string.
     */
    private String decodeString(String s) {
        // Each character c at index i becomes (c - 1) ^ i; for example, code 50 at index 2 gives
        // 49 ^ 2 = 51.
        char[] chars = new char[s.length()];
        s.getChars(0, s.length(), chars, 0);
        int k = (char) 0;
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] - 1 ^ k++);
        }
        return new String(chars);
    }

    /**
     * RC4 stream step: each byte advances i and j, swaps the two state entries, and xors the
     * source with the entry at their sum. The indices are written back so that later calls
     * continue the same stream.
     */
    private void cipherCrypt(byte[] src, int srcOff, byte[] dst, int dstOff, int len) {
        int rc4I2 = rc4I;
        int rc4J2 = rc4J;
        for (int n = 0; n < len; n++) {
            rc4I2 = (rc4I2 + 1) & 0xff;
            rc4J2 = (rc4J2 + rc4State[rc4I2]) & 0xff;
            byte tmp = rc4State[rc4I2];
            rc4State[rc4I2] = rc4State[rc4J2];
            rc4State[rc4J2] = tmp;
            byte keyByte = rc4State[(rc4State[rc4I2] + rc4State[rc4J2]) & 0xff];
            dst[dstOff + n] = (byte) (src[srcOff + n] ^ keyByte);
        }
        rc4I = rc4I2;
        rc4J = rc4J2;
    }

    // ==================================================================
    //  SHA-1
    // ==================================================================

    private final void resetDigest() {
        // Standard SHA-1 initial values. The 64-byte block buffer and 80-word schedule are
        // allocated here and released by finishDigest, so every digest must start with this call.
        hash0 = 0x67452301;
        hash1 = 0xefcdab89;
        hash2 = 0x98badcfe;
        hash3 = 0x10325476;
        hash4 = 0;
        hashBytes = 0;
        hashBufLen = 0;
        hash4 = 0xc3d2e1f0;
        hashBuf = new byte[64];
        hashWords = new int[80];
    }

    /**
     * Writes val as four big-endian bytes, the order SHA-1 uses for the length and the output.
     */
    private static void writeIntBE(byte[] buf, int pos, int val) {
        buf[pos] = (byte) (val >>> 24);
        buf[pos + 1] = (byte) (val >>> 16);
        buf[pos + 2] = (byte) (val >>> 8);
        buf[pos + 3] = (byte) val;
    }

    /**
     * Compresses one 64-byte block. It loads 16 big-endian words and expands them to 80 with the
     * one-bit rotate, then runs four rounds of 20 steps with their own mixing functions and
     * constants, and adds the result into the chaining values.
     */
    private void hashBlock(byte[] buf, int off) {
        final int[] w = hashWords;
        for (int t = 0; t < 16; t++) {
            w[t] = (buf[off] << 24)
                    | ((buf[off + 1] & 0xff) << 16)
                    | ((buf[off + 2] & 0xff) << 8)
                    | (buf[off + 3] & 0xff);
            off += 4;
        }
        for (int t = 16; t < 80; t++) {
            int x = w[t - 3] ^ w[t - 8] ^ w[t - 14] ^ w[t - 16];
            w[t] = (x << 1) | (x >>> 31);
        }
        int a = hash0, b = hash1, c = hash2, d = hash3, e = hash4;
        for (int i = 0; i < 20; i++) {
            int tmp = ((a << 5) | (a >>> 27))
                    + ((b & c) | (~b & d))
                    + e + w[i] + 0x5a827999;
            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;
            a = tmp;
        }
        for (int i = 20; i < 40; i++) {
            int tmp = ((a << 5) | (a >>> 27))
                    + (b ^ c ^ d)
                    + e + w[i] + 0x6ed9eba1;
            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;
            a = tmp;
        }
        for (int i = 40; i < 60; i++) {
            int tmp = ((a << 5) | (a >>> 27))
                    + ((b & c) | (b & d) | (c & d))
                    + e + w[i] + 0x8f1bbcdc;
            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;
            a = tmp;
        }
        for (int i = 60; i < 80; i++) {
            int tmp = ((a << 5) | (a >>> 27))
                    + (b ^ c ^ d)
                    + e + w[i] + 0xca62c1d6;
            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;
            a = tmp;
        }
        hash0 += a;
        hash1 += b;
        hash2 += c;
        hash3 += d;
        hash4 += e;
        // Adds 512 bits for each block. The length written during padding was captured before the
        // padding blocks were hashed.
        hashBytes += 512;
    }

    private final void finishDigest(byte[] out, int off) {
        byte[] b = hashBuf;
        if (b != null) {
            int i = hashBufLen;
            // The bit length is fixed here, before the padding is added.
            long bitLen = hashBytes + (i << 3);
            b[i++] = (byte) 0x80;
            // When more than 56 bytes are used after the 0x80 marker, the 8-byte length no longer
            // fits. The block is zero-filled and hashed, and the length goes into a fresh block.
            // For example, 60 buffered bytes put 0x80 at 60 and then take two blocks.
            if (i > 56) {
                while (i < 64) {
                    b[i++] = (byte) 0;
                }
                hashBlock(b, 0);
                i = 0;
            }
            while (i < 56) {
                b[i++] = (byte) 0;
            }
            writeIntBE(b, 56, (int) (bitLen >> 32));
            writeIntBE(b, 60, (int) bitLen);
            hashBlock(b, 0);
            // The buffers are dropped, so a second call only writes out the same chaining values
            // again until resetDigest.
            hashBuf = null;
            hashWords = null;
        }
        writeIntBE(out, off, hash0);
        writeIntBE(out, off + 4, hash1);
        writeIntBE(out, off + 8, hash2);
        writeIntBE(out, off + 12, hash3);
        writeIntBE(out, off + 16, hash4);
    }

    /**
     * Returns the 20-byte SHA-1 result of everything passed to updateDigest since resetDigest.
     */
    private final byte[] digestBytes() {
        byte[] out = new byte[20];
        finishDigest(out, 0);
        return out;
    }

    private final void updateDigest(byte[] src, int off, int len) {
        // A partly filled buffer is completed and hashed first, then whole blocks are hashed
        // straight from src, and the tail is buffered. For example, 7 salt bytes and then 16
        // password bytes leave hashBufLen at 23 with no block hashed.
        if (hashBufLen > 0) {
            int fill = 64 - hashBufLen;
            if (len >= fill) {
                System.arraycopy(src, off, hashBuf, hashBufLen, fill);
                hashBlock(hashBuf, 0);
                hashBufLen = 0;
                off += fill;
                len -= fill;
            }
        }
        while (len >= 64) {
            hashBlock(src, off);
            off += 64;
            len -= 64;
        }
        System.arraycopy(src, off, hashBuf, hashBufLen, len);
        hashBufLen += len;
    }

    public static Displayable currentDisplayable() {
        // Returns null while the splash is still running as well as when nothing is shown.
        return Display.getDisplay(midlet).getCurrent() == null ? null : started < 1 ? null : Display.getDisplay(midlet).getCurrent();
    }

    /**
     * Runs once at the end of run(). From then on currentTime, openResource and currentDisplayable
     * return real values and paint stops drawing the splash.
     */
    private void incrementStarted() {
        started = started + 1;
    }

    /**
     * Reads four big-endian bytes as one int, unsigned per byte, so 0, 0, 1, 2 gives 258.
     */
    private static int readIntBE(byte[] buf, int pos) {
        return ((buf[pos] & 0xFF) << 24)
                | ((buf[pos + 1] & 0xFF) << 16)
                | ((buf[pos + 2] & 0xFF) << 8)
                | (buf[pos + 3] & 0xFF);
    }

    // ==================================================================
    //  Encrypted blob decryption
    // ==================================================================

    /**
     * Decrypts the payload blob.
     */
    private byte[] decryptPayload(byte[] pass, byte[] data) {
        // 36 bytes is the minimum: 8 outer header bytes, an 8-byte inner header and the 20-byte
        // digest. Any failure here or below throws IllegalArgumentException.
        int dataLen = data.length;
        if (dataLen < 36 || data[0] != drawPhase) {
            throw new IllegalArgumentException();
        }

        // Key derivation: SHA-1(data bytes 1..7 || pass)
        resetDigest();
        // The key is SHA-1 of salt bytes 1 to 7 followed by the 16-byte password, so both must
        // match for the plaintext to come out.
        updateDigest(data, 1, 7);
        updateDigest(pass, 0, pass.length);
        byte[] key = digestBytes();

        // Initialize RC4 cipher; decrypt payload into defBytes
        initCipher(key);
        // Everything after the 8-byte outer header is decrypted. For a 100-byte blob that is 92
        // bytes, the last 20 being the digest.
        byte[] defBytes = new byte[dataLen - 8];
        cipherCrypt(data, 8, defBytes, 0, dataLen - 8);

        // Integrity check: SHA-1(data[0:8] || defBytes[0:dataLen-28]) against the 20 bytes that follow
        resetDigest();
        updateDigest(data, 0, 8);
        // The digest covers the outer header and the plaintext up to the digest, 72 bytes for a
        // 100-byte blob, and is compared byte by byte with plaintext bytes 72 to 91.
        updateDigest(defBytes, 0, dataLen - 28);
        byte[] check = digestBytes();
        for (int i = 0; i < 20; i++) {
            if (check[i] != defBytes[dataLen - 28 + i]) {
                throw new IllegalArgumentException();
            }
        }

        // Header: output size and a marker that must be -1
        int size = readIntBE(defBytes, 0);
        int flags = readIntBE(defBytes, 4);

        // The inner header is a big-endian size and a marker that must be -1.
        if (flags == -1) {
            byte[] buf = new byte[size];
            // The body is what lies between the inner header and the digest: dataLen - 36 bytes,
            // or 64 for a 100-byte blob. The arraycopy throws if size is smaller than that.
            System.arraycopy(defBytes, 8, buf, 0, dataLen - 36);
            return buf;
        }

        throw new IllegalArgumentException();
    }

    private byte[] loadPayload() {
        byte[] result;
        try {
            // Two eight-character strings, each run through decodeString, supply the 16 password
            // bytes in two halves.
            byte[] pass = new byte[16];
            System.arraycopy(decodeString("6d;b23h1").getBytes(), 0, pass, 0, 8);
            System.arraycopy(decodeString("d7;576ef").getBytes(), 0, pass, 8, 8);
            result = decryptPayload(pass, payload);
        } catch (Exception ex) {
            // Any failure, including a bad format or digest, is turned into null, and loadStrings
            // treats null as fatal.
            result = null;
        }
        return result;
    }

    // ==================================================================
    //  String table loading
    // ==================================================================

    private void loadStrings() {
        try {
            // A null result makes the first array read below throw, which ends up in the catch.
            payload = loadPayload();
            // The first 80 bytes hold the 20 guard values; the rest is the splash image
            int offset = 0;
            for (int i = 0; i < strings.length; i++) {
                // Each guard value is a big-endian int stored as its decimal text, for example
                // bytes 0, 0, 1, 2 become "258". paint decodes each text later, before it is
                // hashed.
                strings[i] = "" + (((payload[offset] & 255) << 24) | ((payload[offset + 1] & 255) << 16) | ((payload[offset + 2] & 255) << 8) | (payload[offset + 3] & 255));
                offset += 4;
            }
            // Everything after byte 80 is image data for the splash logo.
            logo = Image.createImage(payload, 80, payload.length - 80);
            payload = null;
            if (logo == null) {
                midlet.notifyDestroyed();
            }
        } catch (Exception ex) {
            // A payload that fails to decrypt or parse ends the MIDlet.
            payload = null;
            midlet.notifyDestroyed();
        }
    }

    /**
     * Called from run() once the splash time has elapsed.
     */
    public void callGameHooks() throws Exception {
        ((GameMIDlet) midlet).restartGame();
        ((GameMIDlet) midlet).showCanvas();
    }

    private void tick() {
    }

    private int frameDelay;
    private long runTicks;
    private static long elapsed;

    // ==================================================================
    //  Splash constructor + thread
    // ==================================================================

    public CombatCanvas(MIDlet midlet) {
        // 64 ms per frame and a total of 2048, so the splash lasts 32 shown frames. elapsed starts
        // at 0, and the guards only compare as the code intends once it has reached the total.
        frameDelay = 64;
        runTicks = 2048L;
        elapsed = 0L;
        // midlet must be set before loadStrings, which calls notifyDestroyed on it when loading
        // fails.
        this.midlet = midlet;
        loadStrings();
        setFullScreenMode(true);
        Display.getDisplay(this.midlet).setCurrent(this);
    }

    public void run() {
        // Frames are counted only while the canvas is shown. Each counted frame adds frameDelay to
        // elapsed whatever its real duration, so the loop ends at exactly runTicks.
        while (elapsed < runTicks) {
            if (isShown()) {
                long t0 = System.currentTimeMillis();
                tick();
                repaint();
                serviceRepaints();
                // Time spent on this frame's repaint; the sleep makes up the rest of the 64 ms.
                int remaining = (int) (System.currentTimeMillis() - t0);
                if (remaining < frameDelay) {
                    try {
                        Thread.sleep(frameDelay - remaining);
                    } catch (Exception x) {
                    }
                    elapsed = elapsed + frameDelay;
                } else {
                    elapsed += frameDelay;
                }
            }
        }
        // The start flag is raised before the game hooks run, so their code sees currentTime and
        // openResource working. Exceptions from the hooks are discarded.
        incrementStarted();
        try {
            callGameHooks();
        } catch (Exception x) {
        }
    }

    public void startSplash() {
        // Starts run() on a new thread, so the splash paints while the constructor's caller
        // returns.
        new Thread(this).start();
    }

    /**
     * Splash paint; decodes one guard string per frame.
     */
    public void paint(Graphics g) {
        // Until the splash ends, each paint decodes at most one guard string. With 32 counted
        // frames there is room for all 20, provided each frame's repaint reaches paint. After the
        // splash this method draws nothing.
        if (started < 1) {
            if (paintCount < 20) {
                strings[paintCount] = decodeString(strings[paintCount]);
                paintCount++;
            }
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0xffffff);
            if (logo != null) {
                g.drawImage(logo, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
            }
            return;
        }
    }

    // ==================================================================
    //  Guard checks for other classes; true when the check fails
    // ==================================================================

    public static boolean isValid0() {
        // Each of these returns the negated guard for other classes, using the same keys and
        // strings as the methods above.
        return checkKey2 != hashString(strings[2]) - elapsed;
    }

    public static boolean isValid1() {
        return checkKey9 != hashString(strings[9]) - elapsed;
    }

    public static boolean isValid2() {
        return checkKey16 != hashString(strings[16]) - elapsed;
    }
}

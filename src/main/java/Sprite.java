/**
 * Holds the position, draw position, animation counters, state code and direction flags that
 * GameLevel reads and writes each tick, plus byte constants used as state codes and drawing
 * arguments, each equal to the number in its name, with CODE_30A and CODE_30B both 30.
 */
public abstract class Sprite
{

    public int x;
    public int y;
    public int effectX;
    public int effectY;
    public int frame;
    public int frameIndex;
    public byte previousState;
    public byte queuedState;
    public byte state;
    /**
     * Static, so one value is shared by every instance rather than held per object.
     */
    public static boolean falling;
    boolean leftSide;
    boolean facingRight;
    byte cooldown;
    
    public static final byte
            CODE_0 = 0,
            CODE_1 = 1,
            CODE_2 = 2,
            CODE_3 = 3,
            CODE_4 = 4,
            CODE_5 = 5,
            CODE_6 = 6,
            CODE_7 = 7,
            CODE_8 = 8;
    public static final byte CODE_30A = 30,
            CODE_31 = 31,
            CODE_32 = 32;
    public static final byte CODE_33 = 33,
            CODE_34 = 34,
            CODE_9 = 9,
            CODE_10 = 10,
            CODE_11 = 11,
            CODE_12 = 12,
            CODE_13 = 13,
            CODE_14 = 14,
            CODE_15 = 15,
            CODE_16 = 16,
            CODE_17 = 17,
            CODE_18 = 18,
            CODE_19 = 19,
            CODE_20 = 20,
            CODE_21 = 21,
            CODE_22 = 22,
            CODE_23 = 23,
            CODE_24 = 24,
            CODE_25 = 25,
            CODE_26 = 26;
    public static final byte CODE_28 = 28,
            CODE_29 = 29,
            CODE_30B = 30;
}

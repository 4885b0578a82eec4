/*
 * Runs one of two combatants, advanced once per tick by update: a state queued earlier is
 * installed first, otherwise the left fighter maps an outside action code through goToAction and
 * the right fighter picks one in chooseAction; then updateState plays one animation step, and
 * updateRecovery and updateEffects adjust health and spawn effects. setState switches state at
 * once, while queueState applies the target state's damage and flags immediately and leaves
 * applyQueuedState to install it on the next update. The fighters read each other through
 * opponent, including the lastX and lastY that draw records, and canHit tests boxes built by
 * setHitbox and setGuardBox.
 */
import java.util.Random;

public final class Fighter extends Sprite
{
    /**
     * Owning canvas. It supplies the unit table read by reset, both fighters for the opponent
     * link, addEffect for visual effects, the view flags, and the stage values stageOffset,
     * stageSpeed and stageDelay that chooseAction compares its rolls against.
     */
    CombatCanvas game;
    /**
     * Scaled against baseWidth to size the upper bar in drawShadow. Each queueState(29) takes 20
     * from it, floored at 0, and the call that reaches 0 queues state 28 instead of 29.
     */
    int barWidth = 100;
    /**
     * Hit points, scaled against maxHealth for the lower bar in drawShadow. updateRecovery raises
     * it in states 3 to 7 and 10 and drains it in the movement and attack states; queueState cuts
     * 50 on states 12, 25 and 26. Each of those places floors it at 0.
     */
    int health = 200;
    /**
     * Starting values that reset adds the per-side bonuses to; barWidth and health are drawn as
     * fractions of these two.
     */
    int baseWidth = 100;
    /**
     * Also the base of the health thresholds: a third for lowHealth in updateState, two fifths and
     * four fifths in chooseAction, and a fifth as the floor applied by queueState(3).
     */
    int maxHealth = 200;
    /**
     * baseStep is the left-side base for stepX and stepY, which are the per-tick distances moved
     * in states 14 to 21.
     */
    int baseStep = 5;
    int stepX = 5;
    int stepY = 5;
    /**
     * Added to stepX on each horizontal move in states 14, 15, 17, 18, 20 and 21.
     */
    byte dashStep;
    byte stepAlt;
    byte spareStep;
    /**
     * Taken from the canvas unit table by reset; draw uses it to pick among the role images.
     */
    byte tile;
    byte spareA;
    byte spareB;
    /**
     * Cleared on each tick of state 9 and set on each tick of states 11 and 24.
     */
    boolean guarding;
    boolean queuedFacing;
    public boolean visible2;
    public int queuedX;
    public int queuedY;
    /**
     * Set by reset and queueState, cleared by applyQueuedState. While it is set, update installs
     * the queued state instead of taking an action for that tick.
     */
    public boolean pendingApply;
    boolean pendingFlag;
    boolean keepFacing;
    boolean inAir;
    /**
     * Each box holds x, y, width and height. hitBox is rebuilt by setHitbox inside canHit,
     * guardBox by setGuardBox when the opponent runs canHit, and weaponBox by setWeaponBox.
     */
    short[] hitBox = new short[4];
    short[] guardBox = new short[4];
    short[] weaponBox = new short[4];
    public int money = 123456;
    public int struggle;
    public byte mode;
    public byte phase;
    /**
     * None of these constants is referenced in this class; updateState and clampPosition use the
     * same numbers as literals, so editing a constant here moves nothing in this class.
     */
    public static final short HOME_X_LEFT = 66;
    public static final short HOME_Y = 76;
    public static final short HOME_X_NEAR = 56;
    public static final short BASE_Y = 118;
    public static final short groundLimit = 138;
    public static final short minX = 25;
    public static final short minY = 25;
    /**
     * Set by queueState for states 25 or 26 only when health was already 0 before that hit. The
     * opponent's flag makes state 23 end in 13 rather than 22, and this fighter's flag sends
     * states 25 and 26 on to 29. The ends of states 28 and 29 clear it.
     */
    public boolean attackDone;
    public boolean invulnerable;
    /**
     * Set each time the ten-frame pass of state 28 completes; reset clears it.
     */
    public boolean actionFinished;
    /**
     * Passed as the last argument of the addImageRegion call in draw. Each state in updateState
     * sets it on every tick, to 35, 36, 45 or 46.
     */
    public int hurtHeight;
    /**
     * The other fighter, linked in reset. chooseAction, canHit and state 23 read its state,
     * position, lastX, lastY, frameIndex and attackDone.
     */
    Fighter opponent;
    /**
     * Tick count set in reset to 25 plus a quarter of one randomPercent roll, so a roll of 40
     * gives 35. updateRecovery uses it as the target of deathTicks and updateEffects as the period
     * of effectTimer.
     */
    public int actionDelay;
    /**
     * Position at the last draw. The opponent's chooseAction and canHit read these rather than x
     * and y, so they see this fighter where it was drawn, not where a later move in the tick has
     * put it.
     */
    public int lastX;
    public int lastY;
    /**
     * Incremented when state 26 ends, set to 2 when that end goes to 29, and cleared by
     * queueState(3) and by state 23 ending in 13.
     */
    public byte comboCount;
    public static Random rng = new Random();
    /**
     * Source regions (x, y, width, height) in the role image, indexed by frame; the last entry has
     * zero size. setFrameStats has cases only for frames 0 to 25, so frame 26 keeps the offsets
     * left by the frame before it, which in state 28 is frame 17.
     */
    public static short[][] frameBoxes = {{0, 0, 20, 34}, {20, 0, 19, 33}, {39, 0, 19, 31}, {58, 0, 30, 28}, {88, 0, 23, 26}, {111, 0, 29, 27}, {0, 34, 33, 32}, {33, 33, 33, 22}, {66, 28, 36, 35}, {102, 27, 34, 24}, {0, 66, 28, 19}, {29, 66, 27, 21}, {56, 63, 36, 23}, {102, 51, 33, 26}, {0, 86, 34, 21}, {36, 87, 41, 24}, {77, 86, 38, 27}, {115, 79, 23, 20}, {0, 107, 36, 21}, {36, 111, 33, 22}, {69, 113, 27, 30}, {96, 113, 29, 27}, {0, 128, 30, 29}, {30, 133, 36, 35}, {66, 143, 33, 26}, {99, 140, 31, 23}, {0, 165, 0, 0}};
    /**
     * Six regions of the flag image drawn by drawFrame, chosen by its frameIndex argument.
     */
    public static byte[][] armBoxes = {{0, 0, 21, 14}, {0, 14, 21, 14}, {0, 28, 21, 14}, {21, 0, 21, 14}, {21, 14, 21, 14}, {21, 28, 21, 14}};
    /**
     * Two 45-pixel strips of the stick image; drawShadow scales the first by barWidth and the
     * second by health.
     */
    public static byte[][] shadowBoxes = {{0, 0, 45, 4}, {0, 4, 45, 4}};
    /**
     * Set by setFrameStats for the current frame. updateState builds effectX as x minus offsetX
     * when facingRight is true and x minus offsetY otherwise, and effectY as y plus hitHeight;
     * draw places the image at effectX, effectY.
     */
    public int offsetX = 0;
    public int offsetY = 0;
    public int hitHeight = 0;
    /**
     * Counts ticks spent at 0 health with no stun in the drain states. Starting from -1 it reaches
     * actionDelay after actionDelay + 1 such ticks; with 35 that is 36 ticks. queueState(29) puts
     * it back to -1.
     */
    public int deathTicks = -1;
    /**
     * While positive, updateRecovery counts it down instead of draining health, and the death
     * count waits.
     */
    public int stunTimer;
    /**
     * Counts ticks in the states listed in updateEffects; any other state resets it to 0.
     */
    public int effectTimer;
    /**
     * Recomputed at the start of each updateState; when set, states 13 to 21 use the frame pair
     * 15, 16.
     */
    public boolean lowHealth;
    /**
     * Only counted down toward 0 in this class, once per updateState.
     */
    public int cooldown2;
    /**
     * Stays -1 until clampPosition finds one of states 16 to 18 pushed against the y limit of 138
     * with x in 46 to 66 (giving 0) or 174 to 194 (giving 1).
     */
    public byte blockSide = -1;
    /**
     * The roll taken at the start of each chooseAction, compared there against fixed cutoffs and
     * the canvas stage values.
     */
    byte lastRoll;
    public byte nextAction;
    /**
     * Shared by every Fighter and raised by 2 on each action 48. Starting from 0 with no other
     * writer, the difficulty passed to setDifficulty cycles 2, 4, 0.
     */
    static int tick;

    public void onStart()
    {
    }

    // Returns a non-negative random number in the range [0, n].
    public static int randomUpTo(final int n)
    {
        // The unsigned shift clears the sign bit, so the remainder cannot be negative; n = 3
        // yields 0 to 3.
        return (Fighter.rng.nextInt() >>> 1) % (n + 1);
    }

    /**
     * Stores only the canvas and side. reset fills the tile, stats and opponent link, and update
     * reaches opponent through chooseAction and canHit, so reset has to run before the first
     * update.
     */
    public Fighter(final CombatCanvas game, final boolean leftSide)
    {
        this.game = game;
        this.leftSide = leftSide;
    }

    /**
     * Prepares the fighter for a bout. row selects the unit table row and, for the left side, the
     * score row row * 2; the left argument chooses the stat branch, while facing and the opponent
     * link come from the leftSide field.
     */
    public void reset(final int row, final int col, final boolean left)
    {
        this.tile = this.game.unitTable[row][col];
        this.state = 0;
        this.frameIndex = 0;
        // With queuedState 1 and pendingApply set, the next update enters state 1 through
        // applyQueuedState. It takes x, y and facing from queuedX, queuedY and queuedFacing.
        this.pendingApply = true;
        this.queuedState = 1;
        this.cooldown = 0;
        this.actionFinished = false;
        // One randomPercent roll per reset; a roll of 40 gives 35 ticks.
        this.actionDelay = 25 + CombatCanvas.randomPercent() / 4;
        if (left)
        {
            // Columns 2, 1 and 0 of the score row add to bar width, health and both step sizes. A
            // row of {3, 40, 10} gives stepX and stepY 8, health 240 and barWidth 110.
            this.barWidth = this.baseWidth + CombatCanvas.scores[row * 2][2];
            this.health = this.maxHealth + CombatCanvas.scores[row * 2][1];
            this.stepX = this.baseStep + CombatCanvas.scores[row * 2][0];
            this.stepY = this.baseStep + CombatCanvas.scores[row * 2][0];
        }
        else
        {
            // Stats grow with CombatCanvas.level: level 2 gives barWidth 140 and health 280.
            // updateRecovery caps health at maxHealth in states 3 to 7 and 10, so in those states
            // 280 is pulled back to 200.
            this.barWidth = this.baseWidth + CombatCanvas.level * 20;
            this.health = this.maxHealth + CombatCanvas.level * 40;
            this.stepX += CombatCanvas.level;
            this.stepY += CombatCanvas.level;
        }
        this.facingRight = this.leftSide;
        // Reads the canvas fighter fields, so both fighters must be created before either is
        // reset.
        this.opponent = (this.leftSide ? this.game.rightFighter : this.game.leftFighter);
    }

    /**
     * Only action 24 builds a box: 9 by 9, starting 8 below y; any other action zeroes all four
     * values. The flag picks the side: true starts it at x - 20, false at x + 11, so x = 100 gives
     * 80 or 111. canHit passes true when this fighter has the larger x, which puts the box on the
     * opponent's side.
     */
    public void setHitbox(final boolean guarding, final byte action)
    {
        if (CombatCanvas.isValid1())
        {
        }
        else
        {
            switch (action)
            {
                case 24:
                {
                    this.hitBox[0] = (guarding ? ((short)(this.x - 20)) : ((short)(this.x + 20 - 9)));
                    this.hitBox[1] = (short)(this.y + 8);
                    this.hitBox[2] = 9;
                    this.hitBox[3] = 9;
                    return;
                }
                default:
                {
                    this.hitBox[0] = 0;
                    this.hitBox[1] = 0;
                    this.hitBox[2] = 0;
                    this.hitBox[3] = 0;
                    return;
                }
            }
        }
    }

    /**
     * Works from the given position rather than x and y; canHit passes the opponent's lastX and
     * lastY. States 13 to 15 and 19 to 21 give a wide 23 by 12 box starting 5 below, states 16 to
     * 18 a tall 14 by 23 box starting 8 below; for the wide box, facing shifts the start by 3
     * pixels.
     */
    public void setGuardBox(final int posX, final int posY)
    {
        switch (this.state)
        {
            case 13:
            case 14:
            case 15:
            {
                this.guardBox[0] = (this.facingRight ? ((short)(posX - 13)) : ((short)(posX - 10)));
                this.guardBox[1] = (short)(posY + 5);
                this.guardBox[2] = 23;
                this.guardBox[3] = 12;
                break;
            }
            case 16:
            case 17:
            case 18:
            {
                this.guardBox[0] = (this.facingRight ? ((short)(posX - 7)) : ((short)(posX - 7)));
                this.guardBox[1] = (short)(posY + 8);
                this.guardBox[2] = 14;
                this.guardBox[3] = 23;
                break;
            }
            case 19:
            case 20:
            case 21:
            {
                this.guardBox[0] = (this.facingRight ? ((short)(posX - 13)) : ((short)(posX - 10)));
                this.guardBox[1] = (short)(posY + 5);
                this.guardBox[2] = 23;
                this.guardBox[3] = 12;
                break;
            }
            default:
            {
                // Other states get a zero-size box at x -1.
                this.guardBox[0] = -1;
                this.guardBox[1] = 0;
                this.guardBox[2] = 0;
                this.guardBox[3] = 0;
            }
        }
    }

    /**
     * Same layout as setGuardBox but from the current x and y with its own offsets, and state 24
     * adds a 10 by 10 box starting at y. With x = 100 facing right in state 13 the box starts at x
     * 86 and y + 9 and is 10 wide and 19 tall.
     */
    public void setWeaponBox()
    {
        switch (this.state)
        {
            case 13:
            case 14:
            case 15:
            {
                this.weaponBox[0] = (this.facingRight ? ((short)(this.x - 14)) : ((short)(this.x - 2)));
                this.weaponBox[1] = (short)(this.y + 9);
                this.weaponBox[2] = 10;
                this.weaponBox[3] = 19;
                break;
            }
            case 16:
            case 17:
            case 18:
            {
                this.weaponBox[0] = (this.facingRight ? ((short)(this.x - 14)) : ((short)(this.x - 2)));
                this.weaponBox[1] = (short)(this.y + 9);
                this.weaponBox[2] = 10;
                this.weaponBox[3] = 10;
                break;
            }
            case 19:
            case 20:
            case 21:
            {
                this.weaponBox[0] = (this.facingRight ? ((short)(this.x - 16)) : ((short)(this.x - 1)));
                this.weaponBox[1] = (short)(this.y + 11);
                this.weaponBox[2] = 10;
                this.weaponBox[3] = 10;
                break;
            }
            case 24:
            {
                this.weaponBox[0] = (this.facingRight ? ((short)(this.x - 7)) : ((short)(this.x - 9)));
                this.weaponBox[1] = (short)(this.y + 0);
                this.weaponBox[2] = 10;
                this.weaponBox[3] = 10;
                break;
            }
            default:
            {
                // Other states zero the size; facing still selects 0 or -1 for x.
                this.weaponBox[0] = (short)(this.facingRight ? 0 : -1);
                this.weaponBox[1] = 0;
                this.weaponBox[2] = 0;
                this.weaponBox[3] = 0;
            }
        }
    }

    public void draw()
    {
        // The image index is 61, plus 6 for tiles of 6 and up, plus tile modulo 6: tile 3 gives
        // 64, tile 5 gives 66, tile 7 gives 68. frame must index frameBoxes (0 to 26).
        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_ROLE01 + ((this.tile < 6) ? 0 : 6) + this.tile % 6, this.effectX, this.effectY, Fighter.frameBoxes[this.frame][0], Fighter.frameBoxes[this.frame][1], Fighter.frameBoxes[this.frame][2], Fighter.frameBoxes[this.frame][3], 36, this.facingRight ? (byte)0 : (byte)1, this.hurtHeight);
        // Recorded after the image is queued; these are the values the opponent reads as this
        // fighter's position.
        this.lastX = this.x;
        this.lastY = this.y;
    }

    /**
     * Draws one of the six armBoxes regions from the flag image at 33 for the left fighter or 122
     * for the right, plus x, and at 176 plus y. frameIndex here is the argument, not the field.
     */
    public void drawFrame(final int frameIndex, final int x, final int y)
    {
        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_FLAG, (this.leftSide ? 33 : 122) + x, 176 + y, Fighter.armBoxes[frameIndex][0], Fighter.armBoxes[frameIndex][1], Fighter.armBoxes[frameIndex][2], Fighter.armBoxes[frameIndex][3], 20, (byte)0, 300);
    }

    public void drawShadow(final int x, final int y)
    {
        // Width is 45 * barWidth / baseWidth / 2, divided left to right: barWidth 100 of 100 gives
        // 22, 50 of 100 gives 11. The right fighter's bars start at 97.
        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_STICK, (this.leftSide ? 33 : 97) + x, 196 + y, Fighter.shadowBoxes[0][0], Fighter.shadowBoxes[0][1], Fighter.shadowBoxes[0][2] * this.barWidth / this.baseWidth / 2, Fighter.shadowBoxes[0][3], 20, (byte)0, 300);
        // Same scaling by health: 100 of 200 gives 11, while a level 2 right fighter at 280 of 200
        // gives 31, wider than a full bar.
        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_STICK, (this.leftSide ? 33 : 97) + x, 209 + y, Fighter.shadowBoxes[1][0], Fighter.shadowBoxes[1][1], Fighter.shadowBoxes[1][2] * this.health / this.maxHealth / 2, Fighter.shadowBoxes[1][3], 20, (byte)0, 300);
    }

    /**
     * Frames 0 to 25 each set three values; any other frame leaves the previous ones in place.
     * Frame 3 at x 100 facing right gives effectX 83 and effectY y + 12.
     */
    public void setFrameStats(int frameNumber)
    {
        switch (frameNumber)
        {
            case 0:
            {
                this.offsetX = 9;
                this.offsetY = 11;
                this.hitHeight = 12;
                break;
            }
            case 1:
            {
                this.offsetX = 10;
                this.offsetY = 9;
                this.hitHeight = 12;
                break;
            }
            case 2:
            {
                this.offsetX = 10;
                this.offsetY = 9;
                this.hitHeight = 12;
                break;
            }
            case 3:
            {
                this.offsetX = 17;
                this.offsetY = 13;
                this.hitHeight = 12;
                break;
            }
            case 4:
            {
                this.offsetX = 10;
                this.offsetY = 13;
                this.hitHeight = 7;
                break;
            }
            case 5:
            {
                this.offsetX = 11;
                this.offsetY = 18;
                this.hitHeight = 7;
                break;
            }
            case 6:
            {
                this.offsetX = 18;
                this.offsetY = 15;
                this.hitHeight = 14;
                break;
            }
            case 7:
            {
                this.offsetX = 22;
                this.offsetY = 11;
                this.hitHeight = 13;
                break;
            }
            case 8:
            {
                this.offsetX = 20;
                this.offsetY = 16;
                this.hitHeight = 15;
                break;
            }
            case 9:
            {
                this.offsetX = 13;
                this.offsetY = 21;
                this.hitHeight = 4;
                break;
            }
            case 10:
            {
                this.offsetX = 13;
                this.offsetY = 15;
                this.hitHeight = 4;
                break;
            }
            case 11:
            {
                this.offsetX = 12;
                this.offsetY = 15;
                this.hitHeight = 4;
                break;
            }
            case 12:
            {
                this.offsetX = 16;
                this.offsetY = 20;
                this.hitHeight = 3;
                break;
            }
            case 13:
            {
                this.offsetX = 15;
                this.offsetY = 18;
                this.hitHeight = 6;
                break;
            }
            case 14:
            {
                this.offsetX = 21;
                this.offsetY = 13;
                this.hitHeight = 10;
                break;
            }
            case 15:
            {
                this.offsetX = 19;
                this.offsetY = 22;
                this.hitHeight = 8;
                break;
            }
            case 16:
            {
                this.offsetX = 20;
                this.offsetY = 18;
                this.hitHeight = 11;
                break;
            }
            case 17:
            {
                this.offsetX = 24;
                this.offsetY = 14;
                this.hitHeight = 11;
                break;
            }
            case 18:
            {
                this.offsetX = 21;
                this.offsetY = 15;
                this.hitHeight = 11;
                break;
            }
            case 19:
            {
                this.offsetX = 22;
                this.offsetY = 13;
                this.hitHeight = 13;
                break;
            }
            case 20:
            {
                this.offsetX = 16;
                this.offsetY = 11;
                this.hitHeight = 13;
                break;
            }
            case 21:
            {
                this.offsetX = 17;
                this.offsetY = 13;
                this.hitHeight = 12;
                break;
            }
            case 22:
            {
                this.offsetX = 15;
                this.offsetY = 15;
                this.hitHeight = 13;
                break;
            }
            case 23:
            {
                this.offsetX = 20;
                this.offsetY = 16;
                this.hitHeight = 15;
                break;
            }
            case 24:
            {
                this.offsetX = 19;
                this.offsetY = 14;
                this.hitHeight = 10;
                break;
            }
            case 25:
            {
                this.offsetX = 13;
                this.offsetY = 17;
                this.hitHeight = 10;
                break;
            }
        }
    }

    /**
     * One tick. A pending queued state takes the place of the tick's decision, so input or AI is
     * skipped that tick while updateState still plays the new state's first frame. A queueState
     * made during updateState, updateRecovery or updateEffects is installed on the next call.
     */
    public void update(final int action)
    {
        if (this.pendingApply)
        {
            this.applyQueuedState();
        }
        else if (this.leftSide)
        {
            // Only the left fighter takes the action code from outside; the right fighter ignores
            // the argument and decides in chooseAction.
            this.goToAction(action);
        }
        else
        {
            this.chooseAction();
        }
        this.updateState();
        this.updateRecovery();
        this.updateEffects();
    }

    /**
     * Runs after updateState, so it sees a state that setState may have changed this tick, but not
     * one queued this tick.
     */
    public void updateRecovery()
    {
        switch (this.state)
        {
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 10:
            {
                // From 100 of 200, regaining 4 per tick reaches the cap in 25 ticks.
                this.health += 4;
                if (this.health >= this.maxHealth)
                {
                    this.health = this.maxHealth;
                }
                break;
            }
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 24:
            {
                // The movement and attack states drain 2 per tick unless stunTimer is positive;
                // full health of 200 lasts 100 ticks.
                if (this.stunTimer > 0)
                {
                    --this.stunTimer;
                }
                else
                {
                    this.health -= 2;
                }
                if (this.health <= 0)
                {
                    this.health = 0;
                }
                // At 0 health with no stun the death count advances each tick; only the tick where
                // it equals actionDelay queues state 29, and state 29 is outside this drain list,
                // so the count stops there.
                if (this.health == 0 && this.stunTimer <= 0)
                {
                    ++this.deathTicks;
                    if (this.deathTicks == this.actionDelay)
                    {
                        this.queueState(this.x, this.y, this.facingRight, (byte)29);
                    }
                }
            }
        }
    }

    /**
     * Spawns a group of three effects each time the fighter has spent actionDelay consecutive
     * ticks in the listed states: with 35, at ticks 35, 70 and so on. Any other state resets the
     * count, so returning to the list starts again from 0.
     */
    public void updateEffects()
    {
        switch (this.state)
        {
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 29:
            {
                ++this.effectTimer;
                if (this.effectTimer == this.actionDelay)
                {
                    // The first effect sits 6 pixels toward smaller x when facingRight is true and
                    // toward larger x otherwise; the second is 6 further toward smaller x, the
                    // third 1 toward smaller x and 6 lower. Each passes a different last argument.
                    this.game.addEffect(this.x + (this.facingRight ? -6 : 6), this.y, 3, 0, 138, 0);
                    this.game.addEffect(this.x + (this.facingRight ? -6 : 6) - 6, this.y, 3, 0, 138, 1);
                    this.game.addEffect(this.x + (this.facingRight ? -6 : 6) - 1, this.y + 6, 3, 0, 132, 2);
                    this.effectTimer = 0;
                    break;
                }
                break;
            }
            default:
            {
                this.effectTimer = 0;
            }
        }
    }

    /**
     * Plays one step of the current state. Each case picks frame from its table by frameIndex,
     * refreshes the frame stats, moves or places the fighter, sets effectX, effectY and
     * hurtHeight, then advances frameIndex. Looping states wrap frameIndex to 0; one-shot states
     * queue their next state and leave frameIndex at the table length, which stays in range only
     * because applyQueuedState zeroes it before the next updateState. States 27 and above 34 match
     * no case.
     */
    public void updateState()
    {
        if (CombatCanvas.isValid1())
        {
        }
        else
        {
            // With maxHealth 200 the cutoff is 66, so health 65 sets lowHealth.
            if (this.health < this.maxHealth / 3)
            {
                this.lowHealth = true;
            }
            else
            {
                this.lowHealth = false;
            }
            // Both cooldowns count down once per tick and stop at 0; state 28 sets cooldown to 100
            // on every tick, so it only starts falling after that state ends.
            if (this.cooldown > 0)
            {
                --this.cooldown;
            }
            if (this.cooldown2 > 0)
            {
                --this.cooldown2;
            }
            switch (this.state)
            {
                // Parked at (66, 76) or (174, 76) by facing, on frame 0, with no clamp.
                case 0:
                {
                    this.frame = 0;
                    this.setFrameStats(this.frame);
                    this.x = (this.facingRight ? 66 : 174);
                    this.y = 76;
                    this.effectX = this.x + (this.facingRight ? -this.offsetX : (-this.offsetY));
                    this.effectY = this.y + this.hitHeight;
                    this.hurtHeight = 45;
                    break;
                }
                case 1:
                {
                    // Fourteen steps. Starting from the state 0 spot at 66 facing right, the x
                    // steps total 10 and end at 56, the x that state 3 then fixes; y moves 64 in
                    // all.
                    final byte[] frames = {0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 7, 7, 19, 20};
                    this.frame = frames[this.frameIndex];
                    this.setFrameStats(this.frame);
                    final short[] stepsX = {0, 0, 0, 0, 0, 0, 0, 0, 0, 8, 1, 1, 0, 0};
                    final short[] stepsY = {0, 0, 0, 0, 0, 0, 0, 0, 0, -6, 18, 18, 34, 0};
                    this.x += (this.facingRight ? (-stepsX[this.frameIndex]) : stepsX[this.frameIndex]);
                    this.y += stepsY[this.frameIndex];
                    this.effectX = this.x + (this.facingRight ? -this.offsetX : (-this.offsetY));
                    this.effectY = this.y + this.hitHeight;
                    this.hurtHeight = 45;
                    if (this.frameIndex == 12)
                    {
                        // One effect on step 12, at the state 3 position for the current facing.
                        this.game.addEffect((this.facingRight ? 56 : 184), 118, 0, 0);
                    }
                    // The end queues state 3 and sets the canvas view flags.
                    if (++this.frameIndex == frames.length)
                    {
                        this.frameIndex = 0;
                        this.queueState(this.x, this.y, this.facingRight, (byte)3);
                        this.game.view.showBorder = false;
                        this.game.view.menuFocused = true;
                    }
                    break;
                }
                case 2:
                {
                    // The two steps of -10 and +30 move y by a net 20, from state 3's 118 to 138,
                    // the smallest y that clampPosition allows, before state 13 starts.
                    final byte[] frames = {7, 19};
                    final byte[] hurtHeights = {45, 36};
                    this.frame = frames[this.frameIndex];
                    this.hurtHeight = hurtHeights[this.frameIndex];
                    this.setFrameStats(this.frame);
                    final short[] stepsY = {-10, 30};
                    this.y += stepsY[this.frameIndex];
                    this.effectX = this.x + (this.facingRight ? -this.offsetX : (-this.offsetY));
                    this.effectY = this.y + this.hitHeight;
                    if (this.frameIndex == 1)
                    {
                        this.game.addEffect((this.facingRight ? 56 : 184), 118, 0, 0);
                    }
                    if (++this.frameIndex == frames.length)
                    {
                        this.queueState(this.x, this.y, this.facingRight, (byte)13);
                    }
                    break;
                }
                case 3:
                {
                    // Looping four-frame state at the fixed position (56, 118) or (184, 118).
                    // goToAction leaves it only for states 2, 4, 5, 6 and 7.
                    final byte[] frames = {12, 13, 9, 5};
                    this.frame = frames[this.frameIndex];
                    this.setFrameStats(this.frame);
                    this.x = (this.facingRight ? 56 : 184);
                    this.y = 118;
                    this.effectX = this.x + (this.facingRight ? -this.offsetX : (-this.offsetY));
                    this.effectY = this.y + this.hitHeight;
                    this.hurtHeight = 45;
                    if (++this.frameIndex == frames.length)
                    {
                        this.frameIndex = 0;
                        break;
                    }
                    break;
                }
                case 4:
                {
                    // Seven frames at x 182 facing right, with y rising from 108 to 78 and back,
                    // then state 3 facing left, which places it at 184.
                    final byte[] frames = {8, 8, 8, 8, 8, 8, 8};
                    this.frame = frames[this.frameIndex];
                    this.setFrameStats(this.frame);
                    this.facingRight = true;
                    this.y = (new short[] {108, 98, 88, 78, 88, 98, 108})[this.frameIndex];
                    this.x = 182;
                    this.effectX = this.x - this.offsetX;
                    this.effectY = this.y + this.hitHeight;
                    this.hurtHeight = 45;
                    if (++this.frameIndex == frames.length)
                    {
                        this.queueState(this.x, this.y, false, (byte)3);
                        break;
                    }
                    break;
                }
                case 5:
                {
                    // Mirror of state 4 at x 58 facing left, back to state 3 facing right, which
                    // places it at 56.
                    final byte[] frames = {8, 8, 8, 8, 8, 8, 8};
                    this.frame = frames[this.frameIndex];
                    this.facingRight = false;
                    this.setFrameStats(this.frame);
                    this.y = (new short[] {108, 98, 88, 78, 88, 98, 108})[this.frameIndex];
                    this.x = 58;
                    this.effectX = this.x - this.offsetY;
                    this.effectY = this.y + this.hitHeight;
                    this.hurtHeight = 45;
                    if (++this.frameIndex == frames.length)
                    {
                        this.queueState(this.x, this.y, true, (byte)3);
                        break;
                    }
                    break;
                }
                case 6:
                {
                    final byte[] frames = {8, 8, 8, 8, 8, 8, 8};
                    this.frame = frames[this.frameIndex];
                    this.setFrameStats(this.frame);
                    // Moves from x 118 to 58 in steps of 10 along a y arc, then state 3 facing
                    // right, placed at 56.
                    final short[] pathX = {118, 108, 98, 88, 78, 68, 58};
                    final short[] pathY = {108, 98, 88, 78, 88, 98, 108};
                    this.x = pathX[this.frameIndex];
                    this.y = pathY[this.frameIndex];
                    this.effectX = this.x - this.offsetX;
                    this.effectY = this.y + this.hitHeight;
                    this.hurtHeight = 45;
                    this.facingRight = true;
                    if (++this.frameIndex == frames.length)
                    {
                        this.queueState(this.x, this.y, true, (byte)3);
                        break;
                    }
                    break;
                }
                case 7:
                {
                    final byte[] frames = {8, 8, 8, 8, 8, 8, 8};
                    this.frame = frames[this.frameIndex];
                    this.setFrameStats(this.frame);
                    // The reverse path from 58 to 118, then state 3 facing left, placed at 184.
                    final short[] pathX = {58, 68, 78, 88, 98, 108, 118};
                    final short[] pathY = {108, 98, 88, 78, 88, 98, 108};
                    this.x = pathX[this.frameIndex];
                    this.y = pathY[this.frameIndex];
                    this.effectX = this.x - this.offsetY;
                    this.effectY = this.y + this.hitHeight;
                    this.hurtHeight = 45;
                    this.facingRight = false;
                    if (++this.frameIndex == frames.length)
                    {
                        this.queueState(this.x, this.y, false, (byte)3);
                        break;
                    }
                    break;
                }
                case 8:
                {
                    // Single-frame loop that shifts x by -10 and y by +10 on every tick with no
                    // clamp; states 30 to 34 do the same in other directions. None of these queues
                    // a next state, so another call has to change the state.
                    final byte[] frames = {6};
                    this.frame = frames[this.frameIndex];
                    this.setFrameStats(this.frame);
                    this.x -= 10;
                    this.y += 10;
                    this.facingRight = false;
                    this.effectX = this.x + (this.facingRight ? -this.offsetX : (-this.offsetY));
                    this.effectY = this.y + this.hitHeight;
                    this.hurtHeight = 45;
                    if (++this.frameIndex == frames.length)
                    {
                        this.frameIndex = 0;
                        break;
                    }
                    break;
                }
                case 9:
                {
                    final byte[] frames = {10, 11};
                    this.frame = frames[this.frameIndex];
                    this.setFrameStats(this.frame);
                    this.x = (this.facingRight ? 56 : 184);
                    this.y = 118;
                    this.effectX = this.x + (this.facingRight ? -this.offsetX : (-this.offsetY));
                    this.effectY = this.y + this.hitHeight;
                    // Two-frame loop at the state 3 position that clears guarding and keepFacing
                    // on each tick.
                    this.guarding = false;
                    this.hurtHeight = 46;
                    this.keepFacing = false;
                    if (++this.frameIndex == frames.length)
                    {
                        this.frameIndex = 0;
                        break;
                    }
                    break;
                }
                case 10:
                {
                    final byte[] frames = {4, 4};
                    final byte[] effectOffsetsY = {0, 1};
                    this.frame = frames[this.frameIndex];
                    this.setFrameStats(this.frame);
                    this.x = (this.facingRight ? 56 : 184);
                    this.y = 118;
                    this.effectX = this.x + (this.facingRight ? -this.offsetX : (-this.offsetY));
                    // effectY is raised 15 above the usual value, with a one-pixel bob between the
                    // two frames.
                    this.effectY = this.y + this.hitHeight - 15 + effectOffsetsY[this.frameIndex];
                    this.hurtHeight = 45;
                    if (++this.frameIndex == frames.length)
                    {
                        this.frameIndex = 0;
                        break;
                    }
                    break;
                }
                case 11:
                {
                    final byte[] frames = {22, 22, 22};
                    this.frame = frames[this.frameIndex];
                    this.setFrameStats(this.frame);
                    // Drops y by 0, 10 and 15 over three frames, then queues state 13.
                    final short[] stepsY = {0, 10, 15};
                    this.y += stepsY[this.frameIndex];
                    this.effectX = this.x + (this.facingRight ? -this.offsetX : (-this.offsetY));
                    this.effectY = this.y + this.hitHeight;
                    this.hurtHeight = 35;
                    if (++this.frameIndex == frames.length)
                    {
                        this.queueState(this.x, this.y, this.facingRight, (byte)13);
                    }
                    this.guarding = true;
                    break;
                }
                case 12:
                {
                    // hurtHeight is 45 on the first frame only; y follows 118, 138, 143 at the
                    // fixed x, then state 13.
                    final byte[] frames = {11, 23, 15};
                    this.frame = frames[this.frameIndex];
                    this.setFrameStats(this.frame);
                    if (this.frameIndex == 0)
                    {
                        this.hurtHeight = 45;
                    }
                    else
                    {
                        this.hurtHeight = 35;
                    }
                    final short[] pathY = {118, 138, 143};
                    this.x = (this.facingRight ? 56 : 184);
                    this.y = pathY[this.frameIndex];
                    this.effectX = this.x + (this.facingRight ? -this.offsetX : (-this.offsetY));
                    this.effectY = this.y + this.hitHeight;
                    if (++this.frameIndex == frames.length)
                    {
                        this.queueState(this.x, this.y, this.facingRight, (byte)13);
                    }
                    break;
                }
                // States 13 to 21 form the movement group that goToAction switches between.
                // lowHealth swaps in the 15, 16 frame pair for each of them; every table here has
                // two entries, so a flip mid-loop keeps frameIndex in range. State 13 stays in
                // place and is the only one of the group without clampPosition.
                case 13:
                {
                    byte[] frames;
                    if (this.lowHealth)
                    {
                        frames = new byte[] {15, 16};
                    }
                    else
                    {
                        frames = new byte[] {14, 18};
                    }
                    this.frame = frames[this.frameIndex];
                    this.setFrameStats(this.frame);
                    this.effectX = this.x + (this.facingRight ? -this.offsetX : (-this.offsetY));
                    this.effectY = this.y + this.hitHeight;
                    this.hurtHeight = 35;
                    if (++this.frameIndex == frames.length)
                    {
                        this.frameIndex = 0;
                        break;
                    }
                    break;
                }
                case 14:
                {
                    byte[] frames;
                    if (this.lowHealth)
                    {
                        frames = new byte[] {15, 16};
                    }
                    else
                    {
                        frames = new byte[] {14, 18};
                    }
                    this.frame = frames[this.frameIndex];
                    this.setFrameStats(this.frame);
                    // x drops by stepX + dashStep and is held at 25 or more: with stepX 5 and
                    // dashStep 0, x 27 lands on 25. effectX uses the facingRight formula directly
                    // because facingRight is only set to true a few lines below.
                    this.x -= this.stepX + this.dashStep;
                    this.clampPosition();
                    this.effectX = this.x - this.offsetX;
                    this.effectY = this.y + this.hitHeight;
                    this.hurtHeight = 35;
                    this.facingRight = true;
                    if (++this.frameIndex == frames.length)
                    {
                        this.frameIndex = 0;
                        break;
                    }
                    break;
                }
                case 15:
                {
                    byte[] frames;
                    if (this.lowHealth)
                    {
                        frames = new byte[] {15, 16};
                    }
                    else
                    {
                        frames = new byte[] {14, 18};
                    }
                    this.frame = frames[this.frameIndex];
                    this.setFrameStats(this.frame);
                    // Mirror of state 14: x grows, capped at 215, with the left-facing effectX
                    // formula and facingRight false.
                    this.x += this.stepX + this.dashStep;
                    this.clampPosition();
                    this.effectX = this.x - this.offsetY;
                    this.effectY = this.y + this.hitHeight;
                    this.hurtHeight = 35;
                    this.facingRight = false;
                    if (++this.frameIndex == frames.length)
                    {
                        this.frameIndex = 0;
                        break;
                    }
                    break;
                }
                case 16:
                {
                    byte[] frames;
                    if (this.lowHealth)
                    {
                        frames = new byte[] {15, 16};
                    }
                    else
                    {
                        frames = new byte[] {20, 22};
                    }
                    this.frame = frames[this.frameIndex];
                    this.setFrameStats(this.frame);
                    // Moves only y, down by stepY; clampPosition lifts any y below 138 back to 138
                    // and, in states 16 to 18, records blockSide when x lies in one of its
                    // windows.
                    this.y -= this.stepY;
                    this.clampPosition();
                    this.effectX = this.x + (this.facingRight ? -this.offsetX : (-this.offsetY));
                    this.effectY = this.y + this.hitHeight;
                    this.hurtHeight = 35;
                    if (++this.frameIndex == frames.length)
                    {
                        this.frameIndex = 0;
                        break;
                    }
                    break;
                }
                case 17:
                {
                    byte[] frames;
                    if (this.lowHealth)
                    {
                        frames = new byte[] {15, 16};
                    }
                    else
                    {
                        frames = new byte[] {20, 22};
                    }
                    this.frame = frames[this.frameIndex];
                    this.setFrameStats(this.frame);
                    // Both x and y shrink; facingRight is set before effectX here, so the ternary
                    // takes its true branch.
                    this.x -= this.stepX + this.dashStep;
                    this.y -= this.stepY;
                    this.facingRight = true;
                    this.clampPosition();
                    this.effectX = this.x + (this.facingRight ? -this.offsetX : (-this.offsetY));
                    this.effectY = this.y + this.hitHeight;
                    this.hurtHeight = 35;
                    if (++this.frameIndex == frames.length)
                    {
                        this.frameIndex = 0;
                        break;
                    }
                    break;
                }
                case 18:
                {
                    byte[] frames;
                    if (this.lowHealth)
                    {
                        frames = new byte[] {15, 16};
                    }
                    else
                    {
                        frames = new byte[] {20, 22};
                    }
                    this.frame = frames[this.frameIndex];
                    this.setFrameStats(this.frame);
                    // y shrinks while x grows, with facingRight false.
                    this.y -= this.stepY;
                    this.x += this.stepX + this.dashStep;
                    this.facingRight = false;
                    this.clampPosition();
                    this.effectX = this.x - this.offsetY;
                    this.effectY = this.y + this.hitHeight;
                    this.hurtHeight = 35;
                    if (++this.frameIndex == frames.length)
                    {
                        this.frameIndex = 0;
                        break;
                    }
                    break;
                }
                case 19:
                {
                    byte[] frames;
                    if (this.lowHealth)
                    {
                        frames = new byte[] {15, 16};
                    }
                    else
                    {
                        frames = new byte[] {19, 19};
                    }
                    this.frame = frames[this.frameIndex];
                    this.setFrameStats(this.frame);
                    // y grows by stepY each tick, up to the clamp at 163.
                    this.y += this.stepY;
                    this.clampPosition();
                    this.effectX = this.x + (this.facingRight ? -this.offsetX : (-this.offsetY));
                    this.effectY = this.y + this.hitHeight;
                    this.hurtHeight = 35;
                    if (++this.frameIndex == frames.length)
                    {
                        this.frameIndex = 0;
                        break;
                    }
                    break;
                }
                case 20:
                {
                    byte[] frames;
                    if (this.lowHealth)
                    {
                        frames = new byte[] {15, 16};
                    }
                    else
                    {
                        frames = new byte[] {19, 19};
                    }
                    this.frame = frames[this.frameIndex];
                    this.setFrameStats(this.frame);
                    this.y += this.stepY;
                    // y grows while x shrinks, with facingRight true.
                    this.x -= this.stepX + this.dashStep;
                    this.facingRight = true;
                    this.clampPosition();
                    this.effectX = this.x - this.offsetX;
                    this.effectY = this.y + this.hitHeight;
                    this.hurtHeight = 35;
                    if (++this.frameIndex == frames.length)
                    {
                        this.frameIndex = 0;
                        break;
                    }
                    break;
                }
                case 21:
                {
                    byte[] frames;
                    if (this.lowHealth)
                    {
                        frames = new byte[] {15, 16};
                    }
                    else
                    {
                        frames = new byte[] {19, 19};
                    }
                    this.frame = frames[this.frameIndex];
                    this.setFrameStats(this.frame);
                    this.y += this.stepY;
                    // Both y and x grow, with facingRight false.
                    this.x += this.stepX + this.dashStep;
                    this.clampPosition();
                    this.facingRight = false;
                    this.effectX = this.x - this.offsetY;
                    this.effectY = this.y + this.hitHeight;
                    this.hurtHeight = 35;
                    if (++this.frameIndex == frames.length)
                    {
                        this.frameIndex = 0;
                        break;
                    }
                    break;
                }
                case 22:
                {
                    final byte[] frames = {25, 25, 25, 25};
                    this.frame = frames[this.frameIndex];
                    this.setFrameStats(this.frame);
                    // Four-frame loop that bobs effectY by one pixel; states 23 and 26 queue it.
                    final byte[] effectOffsetsY = {-1, 0, 1, 0};
                    this.effectX = this.x + (this.facingRight ? -this.offsetX : (-this.offsetY));
                    this.effectY = this.y + this.hitHeight + effectOffsetsY[this.frameIndex];
                    this.hurtHeight = 35;
                    if (++this.frameIndex == frames.length)
                    {
                        this.frameIndex = 0;
                        break;
                    }
                    break;
                }
                case 23:
                {
                    final byte[] frames = {24, 24, 24};
                    this.frame = frames[this.frameIndex];
                    this.setFrameStats(this.frame);
                    this.effectX = this.x + (this.facingRight ? -this.offsetX : (-this.offsetY));
                    this.effectY = this.y + this.hitHeight;
                    this.hurtHeight = 36;
                    if (++this.frameIndex == frames.length)
                    {
                        // After three frames it waits in state 22 while the opponent's attackDone
                        // is false; otherwise it returns to 13 with comboCount cleared.
                        if (!this.opponent.attackDone)
                        {
                            this.queueState(this.x, this.y, this.facingRight, (byte)22);
                            break;
                        }
                        this.queueState(this.x, this.y, this.facingRight, (byte)13);
                        this.comboCount = 0;
                        break;
                    }
                    break;
                }
                case 24:
                {
                    // Entered through action 53 with facing set from the opponent's position; sets
                    // guarding on each tick and returns to 13 after three frames. effectOffsetsX
                    // is all zero, so effectX equals the plain formula.
                    final byte[] frames = {23, 23, 23};
                    final byte[] effectOffsetsX = {0, 0, 0};
                    this.frame = frames[this.frameIndex];
                    this.setFrameStats(this.frame);
                    this.effectX = this.x + (this.facingRight ? (-this.offsetX + effectOffsetsX[this.frameIndex]) : (-this.offsetY - effectOffsetsX[this.frameIndex]));
                    this.effectY = this.y + this.hitHeight;
                    this.hurtHeight = 35;
                    if (++this.frameIndex == frames.length)
                    {
                        this.queueState(this.x, this.y, this.facingRight, (byte)13);
                    }
                    this.guarding = true;
                    break;
                }
                case 25:
                {
                    final byte[] frames = {15, 15, 15, 15};
                    // Shakes effectX by 5 and effectY by 1 each frame. At the end this fighter's
                    // attackDone, set when queueState(25) struck at 0 health, picks 29 over 13.
                    final byte[] effectOffsetsX = {-5, 5, -5, 5};
                    final byte[] effectOffsetsY = {-1, 1, -1, 1};
                    this.frame = frames[this.frameIndex];
                    this.setFrameStats(this.frame);
                    this.effectX = this.x + (this.facingRight ? (-this.offsetX + effectOffsetsX[this.frameIndex]) : (-this.offsetY - effectOffsetsX[this.frameIndex]));
                    this.effectY = this.y + this.hitHeight + effectOffsetsY[this.frameIndex];
                    this.hurtHeight = 35;
                    if (++this.frameIndex == frames.length)
                    {
                        if (!this.attackDone)
                        {
                            this.queueState(this.x, this.y, this.facingRight, (byte)13);
                            break;
                        }
                        this.queueState(this.x, this.y, this.facingRight, (byte)29);
                        break;
                    }
                    break;
                }
                case 26:
                {
                    // Three frames with a one-pixel shake; the end counts a combo, then goes to 29
                    // with comboCount 2 when attackDone is set, or to 22 otherwise.
                    final byte[] frames = {21, 21, 21};
                    this.frame = frames[this.frameIndex];
                    this.setFrameStats(this.frame);
                    final byte[] effectOffsetsX = {1, -1, 1};
                    this.effectX = this.x + (this.facingRight ? -this.offsetX : (-this.offsetY)) + (this.facingRight ? effectOffsetsX[this.frameIndex] : (-effectOffsetsX[this.frameIndex]));
                    this.effectY = this.y + this.hitHeight;
                    this.hurtHeight = 35;
                    if (++this.frameIndex == frames.length)
                    {
                        ++this.comboCount;
                        if (this.attackDone)
                        {
                            this.queueState(this.x, this.y, this.facingRight, (byte)29);
                            this.comboCount = 2;
                            break;
                        }
                        this.queueState(this.x, this.y, this.facingRight, (byte)22);
                        break;
                    }
                    break;
                }
                case 28:
                {
                    // Alternates frames 17 and 26 while sinking 2 per tick, with cooldown held at
                    // 100. After each ten-frame pass it sets actionFinished, clears attackDone and
                    // view.menuFocused, and starts the pass again; it queues no other state.
                    final byte[] frames = {17, 26, 17, 26, 17, 26, 17, 26, 17, 26};
                    this.frame = frames[this.frameIndex];
                    this.setFrameStats(this.frame);
                    this.y += 2;
                    this.clampPosition();
                    this.effectX = this.x + (this.facingRight ? -this.offsetX : (-this.offsetY));
                    this.effectY = this.y + this.hitHeight;
                    this.cooldown = 100;
                    this.hurtHeight = 35;
                    if (++this.frameIndex == frames.length)
                    {
                        this.frameIndex = 0;
                        this.actionFinished = true;
                        this.attackDone = false;
                        this.game.view.menuFocused = false;
                        break;
                    }
                    break;
                }
                case 29:
                {
                    // Twelve frames sinking 2 per tick, 24 in all before the clamp at 163, then
                    // state 13 with attackDone cleared.
                    final byte[] frames = {17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17};
                    this.frame = frames[this.frameIndex];
                    this.setFrameStats(this.frame);
                    this.y += 2;
                    this.clampPosition();
                    this.effectX = this.x + (this.facingRight ? -this.offsetX : (-this.offsetY));
                    this.effectY = this.y + this.hitHeight;
                    this.hurtHeight = 35;
                    if (++this.frameIndex == frames.length)
                    {
                        this.queueState(this.x, this.y, this.facingRight, (byte)13);
                        this.attackDone = false;
                        break;
                    }
                    break;
                }
                case 30:
                {
                    final byte[] frames = {6};
                    this.frame = frames[this.frameIndex];
                    this.setFrameStats(this.frame);
                    this.y += 10;
                    this.facingRight = false;
                    this.effectX = this.x + (this.facingRight ? -this.offsetX : (-this.offsetY));
                    this.effectY = this.y + this.hitHeight;
                    this.hurtHeight = 45;
                    if (++this.frameIndex == frames.length)
                    {
                        this.frameIndex = 0;
                        break;
                    }
                    break;
                }
                case 31:
                {
                    final byte[] frames = {6};
                    this.frame = frames[this.frameIndex];
                    this.setFrameStats(this.frame);
                    this.x -= 10;
                    this.y += 10;
                    this.facingRight = true;
                    this.effectX = this.x + (this.facingRight ? -this.offsetX : (-this.offsetY));
                    this.effectY = this.y + this.hitHeight;
                    this.hurtHeight = 45;
                    if (++this.frameIndex == frames.length)
                    {
                        this.frameIndex = 0;
                        break;
                    }
                    break;
                }
                case 32:
                {
                    final byte[] frames = {6};
                    this.frame = frames[this.frameIndex];
                    this.setFrameStats(this.frame);
                    this.x += 10;
                    this.y += 10;
                    this.facingRight = true;
                    this.effectX = this.x + (this.facingRight ? -this.offsetX : (-this.offsetY));
                    this.effectY = this.y + this.hitHeight;
                    this.hurtHeight = 45;
                    if (++this.frameIndex == frames.length)
                    {
                        this.frameIndex = 0;
                        break;
                    }
                    break;
                }
                case 33:
                {
                    final byte[] frames = {6};
                    this.frame = frames[this.frameIndex];
                    this.setFrameStats(this.frame);
                    this.y += 10;
                    this.facingRight = true;
                    this.effectX = this.x + (this.facingRight ? -this.offsetX : (-this.offsetY));
                    this.effectY = this.y + this.hitHeight;
                    this.hurtHeight = 45;
                    if (++this.frameIndex == frames.length)
                    {
                        this.frameIndex = 0;
                        break;
                    }
                    break;
                }
                case 34:
                {
                    final byte[] frames = {6};
                    this.frame = frames[this.frameIndex];
                    this.setFrameStats(this.frame);
                    this.x += 10;
                    this.y += 10;
                    this.facingRight = false;
                    this.effectX = this.x + (this.facingRight ? -this.offsetX : (-this.offsetY));
                    this.effectY = this.y + this.hitHeight;
                    this.hurtHeight = 45;
                    if (++this.frameIndex == frames.length)
                    {
                        this.frameIndex = 0;
                        break;
                    }
                    break;
                }
            }
        }
    }

    public void onEnd()
    {
    }

    /**
     * Keeps x within 25 to 215 and y within 138 to 163. Only states 14 to 21, 28 and 29 call it,
     * so states 0 to 12 can sit at y 76 or 118, outside this range.
     */
    public void clampPosition()
    {
        if (this.x < 25)
        {
            this.x = 25;
        }
        if (this.x > 215)
        {
            this.x = 215;
        }
        if (this.y <= 138)
        {
            this.y = 138;
            // blockSide changes only when states 16 to 18 are held at the limit inside one of the
            // two x windows; elsewhere the old value stays.
            if (this.state == 16 || this.state == 17 || this.state == 18)
            {
                if (this.x >= 46 && this.x <= 66)
                {
                    this.blockSide = 0;
                }
                else if (this.x >= 174 && this.x <= 194)
                {
                    this.blockSide = 1;
                }
            }
        }
        if (this.y > 163)
        {
            this.y = 163;
        }
    }

    /**
     * The target state is parked in queuedState and becomes state only when applyQueuedState runs
     * at the start of the next update; queuedState is -1 when nothing is pending. The side effects in the
     * switch below (damage, flags, effects) happen now, at queue time. A second queueState in the
     * same tick replaces the target but keeps the first call's damage. When isValid1 returns true,
     * nothing is queued.
     */
    public void queueState(final int queuedX, final int queuedY, final boolean queuedFacing, final byte queuedState)
    {
        if (CombatCanvas.isValid1())
        {
        }
        else
        {
            // All fields are stored before the switch, which reads this.queuedState; the case for
            // 29 may overwrite it.
            this.queuedX = queuedX;
            this.queuedY = queuedY;
            this.queuedState = queuedState;
            this.pendingApply = true;
            this.queuedFacing = queuedFacing;
            switch (this.queuedState)
            {
                case 3:
                {
                    // Effect at the state 3 spot for the queued facing. Health below a fifth of
                    // maxHealth is raised to that fifth, so with 200 a health of 10 becomes 40;
                    // effectsStopped, shared by both fighters, is set.
                    this.game.addEffect(this.queuedFacing ? 56 : 184, 118, 0, 0);
                    if (this.health < this.maxHealth / 5)
                    {
                        this.health = this.maxHealth / 5;
                    }
                    this.cooldown = 0;
                    CombatCanvas.effectsStopped = true;
                    this.comboCount = 0;
                    break;
                }
                // attackDone is tested before the damage, so a hit taking 30 health to 0 leaves it
                // false and only the next hit at 0 sets it. The effect uses the current x and
                // facing, not the queued ones.
                case 26:
                {
                    this.invulnerable = true;
                    if (this.health == 0)
                    {
                        this.attackDone = true;
                    }
                    this.health -= 50;
                    if (this.health <= 0)
                    {
                        this.health = 0;
                    }
                    this.game.addEffect(this.x + (this.facingRight ? -8 : 10), this.y + 8, 4, 0);
                    break;
                }
                case 22:
                case 10:
                {
                    // The two effects at (98, 80) fire once; clearing effectsStopped keeps later
                    // 22 or 10 queues quiet until a queued state 3, 28 or 29 sets it again.
                    if (CombatCanvas.effectsStopped)
                    {
                        this.game.addEffect(98, 80, 2, 0);
                        this.game.addEffect(98, 80, 1, 0);
                        CombatCanvas.effectsStopped = false;
                        break;
                    }
                    break;
                }
                case 12:
                {
                    // 50 damage floored at 0, with no attackDone check.
                    this.health -= 50;
                    if (this.health <= 0)
                    {
                        this.health = 0;
                        break;
                    }
                    break;
                }
                // Same attackDone rule and 50 damage as state 26, plus cooldown 7.
                case 25:
                {
                    if (this.health == 0)
                    {
                        this.attackDone = true;
                    }
                    this.cooldown = 7;
                    this.health -= 50;
                    if (this.health <= 0)
                    {
                        this.health = 0;
                        break;
                    }
                    break;
                }
                case 28:
                {
                    CombatCanvas.effectsStopped = true;
                    break;
                }
                case 29:
                {
                    // Each queued 29 costs 20 of barWidth: from 100, the fifth one reaches 0.
                    this.barWidth -= 20;
                    if (this.barWidth < 0)
                    {
                        this.barWidth = 0;
                    }
                    // Rewriting queuedState here changes the state to be applied to 28. The switch has
                    // already chosen this case, so the case 28 block does not run; effectsStopped
                    // is set below anyway.
                    if (this.barWidth == 0)
                    {
                        this.queuedState = 28;
                    }
                    CombatCanvas.effectsStopped = true;
                    this.cooldown = 17;
                    // deathTicks goes back to -1 so the death count in updateRecovery restarts
                    // from scratch.
                    this.deathTicks = -1;
                    if (this.leftSide)
                    {
                    }
                    break;
                }
                case 23:
                {
                    this.invulnerable = false;
                    break;
                }
            }
        }
    }

    /**
     * Installs what queueState recorded: position, facing and state. It then marks nothing pending
     * with -1 and restarts frameIndex at 0 so the new state's tables start at their first entry.
     */
    public void applyQueuedState()
    {
        if (CombatCanvas.isValid1())
        {
        }
        else
        {
            this.x = this.queuedX;
            this.y = this.queuedY;
            // previousState keeps the state being left, the same way setState does.
            this.previousState = this.state;
            this.state = this.queuedState;
            this.pendingApply = false;
            this.facingRight = this.queuedFacing;
            this.queuedState = -1;
            this.frameIndex = 0;
        }
    }

    /**
     * Requesting the state the fighter is already in does nothing and does not restart its
     * animation. This lets goToAction(0) be called every tick in state 13 without freezing it on
     * frame 0. The previous state is kept in previousState.
     */
    public void setState(final byte newState)
    {
        if (CombatCanvas.isValid0())
        {
        }
        else if (this.state != newState)
        {
            this.previousState = this.state;
            this.state = newState;
            // The switch is immediate and has none of queueState's side effects; position and
            // facing stay as they are.
            this.frameIndex = 0;
        }
    }

    /**
     * The right fighter's decision for one tick: it rolls lastRoll and, by its own state, issues
     * goToAction codes. goToAction switches state through setState at once, so a later code in the
     * same call replaces an earlier one.
     */
    public void chooseAction()
    {
        if (CombatCanvas.isValid1())
        {
        }
        else
        {
            this.lastRoll = CombatCanvas.randomPercent();
            switch (this.state)
            {
                // At the state 3 position while the opponent waits there too, stageOffset -1, 0 or
                // 1 sets the mix of sideways moves (54 or 52, which state 3 turns into 7 or 6 by
                // facing), a hop (53, states 5 or 4), leaving through 56 into state 2, and 0,
                // which does nothing in state 3.
                case 3:
                {
                    if (this.opponent.state == 3)
                    {
                        if (this.game.stageOffset == -1)
                        {
                            if (this.lastRoll < 10)
                            {
                                if (this.facingRight)
                                {
                                    this.goToAction(54);
                                }
                                else
                                {
                                    this.goToAction(52);
                                }
                            }
                            else
                            {
                                this.goToAction(0);
                            }
                        }
                        if (this.game.stageOffset == 0)
                        {
                            // Only above four fifths of maxHealth (160 of 200): rolls below 5 hop,
                            // 5 to 49 move sideways, the rest send 0.
                            if (this.health > 4 * this.maxHealth / 5)
                            {
                                if (this.lastRoll >= 5 && this.lastRoll < 50)
                                {
                                    if (this.facingRight)
                                    {
                                        this.goToAction(54);
                                    }
                                    else
                                    {
                                        this.goToAction(52);
                                    }
                                }
                                else if (this.lastRoll < 5)
                                {
                                    this.goToAction(53);
                                }
                                else
                                {
                                    this.goToAction(0);
                                }
                            }
                            else
                            {
                                this.goToAction(0);
                            }
                        }
                        if (this.game.stageOffset == 1)
                        {
                            // Above four fifths: below 5 hops, 5 to 9 moves sideways, and any
                            // higher roll leaves through 56.
                            if (this.health > 4 * this.maxHealth / 5)
                            {
                                if (this.lastRoll < 5)
                                {
                                    this.goToAction(53);
                                }
                                else if (this.lastRoll < 10)
                                {
                                    if (this.facingRight)
                                    {
                                        this.goToAction(54);
                                    }
                                    else
                                    {
                                        this.goToAction(52);
                                    }
                                }
                                else
                                {
                                    this.goToAction(56);
                                }
                            }
                            else
                            {
                                this.goToAction(0);
                            }
                        }
                        break;
                    }
                    // While the opponent is on its state 6 or 7 path: a sideways move on a roll
                    // below 10 (stageOffset 0) or below 5 (stageOffset 1), otherwise a hop when
                    // the opponent is at frameIndex 4 and the roll is below stageSpeed.
                    if (this.opponent.state == 6 || this.opponent.state == 7)
                    {
                        if (this.game.stageOffset == 0 && this.lastRoll < 10)
                        {
                            if (this.facingRight)
                            {
                                this.goToAction(54);
                            }
                            else
                            {
                                this.goToAction(52);
                            }
                            return;
                        }
                        if (this.game.stageOffset == 1 && this.lastRoll < 5)
                        {
                            if (this.facingRight)
                            {
                                this.goToAction(54);
                            }
                            else
                            {
                                this.goToAction(52);
                            }
                            return;
                        }
                        if (this.opponent.frameIndex == 4 && this.lastRoll < this.game.stageSpeed)
                        {
                            this.goToAction(53);
                            break;
                        }
                        break;
                    }
                    else if (this.opponent.state == 4 || this.opponent.state == 5)
                    {
                        // While the opponent hops in state 4 or 5, a sideways move on every tick
                        // except when the opponent's frameIndex is 7, the tick it finished its
                        // seventh frame.
                        if (this.opponent.frameIndex != 7)
                        {
                            if (this.facingRight)
                            {
                                this.goToAction(54);
                            }
                            else
                            {
                                this.goToAction(52);
                            }
                        }
                        break;
                    }
                    else
                    {
                        // Rolls of 20 and up, or health at or below four fifths, send 0, unless
                        // facingRight is true, the opponent is at y 138 with x strictly between 41
                        // and 71, and the roll is below stageDelay, which sends 50. Low rolls at
                        // high health leave through 56.
                        if (this.lastRoll >= 20 || this.health <= 4 * this.maxHealth / 5)
                        {
                            if (!this.facingRight || this.opponent.y != 138 || this.opponent.x <= 41 || this.opponent.x >= 71)
                            {
                                this.goToAction(0);
                                break;
                            }
                            if (this.lastRoll < this.game.stageDelay)
                            {
                                this.goToAction(50);
                                break;
                            }
                            break;
                        }
                        else
                        {
                            this.goToAction(56);
                            break;
                        }
                    }
                }
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                {
                    // Below two fifths of maxHealth (80 of 200) it only steers by the line x = 88:
                    // on opposite sides of it, 50; both above, 49 (state 17); both below, 51
                    // (state 18). If either x is exactly 88 nothing is sent, and the call returns.
                    if (this.health < this.maxHealth * 2 / 5)
                    {
                        if ((this.x > 88 && this.opponent.x < 88) || (this.x < 88 && this.opponent.x > 88))
                        {
                            this.goToAction(50);
                        }
                        else if (this.x > 88 && this.opponent.x > 88)
                        {
                            this.goToAction(49);
                        }
                        else if (this.x < 88 && this.opponent.x < 88)
                        {
                            this.goToAction(51);
                        }
                        return;
                    }
                    // No return follows, so a 53 chosen below can replace the state set by 50.
                    if (this.opponent.state == 29)
                    {
                        this.goToAction(50);
                    }
                    // When its 9 by 9 box reaches the opponent's guard box, a roll below
                    // stageSpeed turns to face the opponent and enters state 24.
                    if (this.canHit())
                    {
                        if (this.lastRoll < this.game.stageSpeed)
                        {
                            this.goToAction(53);
                            break;
                        }
                        break;
                    }
                    else
                    {
                        // Rolls at or above stageDelay keep the current state, which keeps moving
                        // this tick.
                        if (this.lastRoll >= this.game.stageDelay)
                        {
                            break;
                        }
                        // Otherwise it chases the opponent's last drawn position: a larger x picks
                        // codes whose states subtract from x (52, 49, 55) and a smaller or equal x
                        // those that add; a larger y picks 49 or 51, which subtract stepY, and a
                        // smaller y picks 55 or 57, which add it.
                        if (this.y == this.opponent.lastY)
                        {
                            if (this.x > this.opponent.lastX)
                            {
                                this.goToAction(52);
                            }
                            else
                            {
                                this.goToAction(54);
                            }
                        }
                        else if (this.y > this.opponent.lastY)
                        {
                            if (this.x > this.opponent.lastX)
                            {
                                this.goToAction(49);
                            }
                            else
                            {
                                this.goToAction(51);
                            }
                        }
                        else if (this.y < this.opponent.lastY)
                        {
                            if (this.x > this.opponent.lastX)
                            {
                                this.goToAction(55);
                            }
                            else
                            {
                                this.goToAction(57);
                            }
                        }
                        break;
                    }
                }
                // Every other state sends 0, which goToAction acts on only in states 13 to 21.
                default:
                {
                    this.goToAction(0);
                    break;
                }
            }
        }
    }

    /**
     * Outside states 13 to 21 there is no hit. Otherwise it rebuilds this fighter's hitBox from
     * the current x against the opponent's current x, and the opponent's guardBox at its lastX and
     * lastY, overwriting both. Example: x 100, y 140 against an opponent drawn at (80, 140) in
     * state 13 facing right: hitBox covers x 80 to 88 and y 148 to 156, guardBox x 67 to 89 and y
     * 145 to 156, so they overlap.
     */
    public boolean canHit()
    {
        if (this.state != 13 && this.state != 14 && this.state != 15 && this.state != 17 && this.state != 16 && this.state != 18 && this.state != 19 && this.state != 20 && this.state != 21)
        {
            return false;
        }
        if (this.x > this.opponent.x)
        {
            this.setHitbox(true, (byte)24);
        }
        else
        {
            this.setHitbox(false, (byte)24);
        }
        this.opponent.setGuardBox(this.opponent.lastX, this.opponent.lastY);
        if (SpriteRenderer.rectsOverlap(this.hitBox[0], this.hitBox[1], this.hitBox[2], this.hitBox[3], this.opponent.guardBox[0], this.opponent.guardBox[1], this.opponent.guardBox[2], this.opponent.guardBox[3]))
        {
            return true;
        }
        return false;
    }

    public void onHit()
    {
    }

    /**
     * Turns an action code into a setState call allowed from the current state; unlisted codes,
     * and listed codes in states they do not cover, do nothing. Negative codes -1 to -5 act as 50,
     * 56, 52, 54 and 53. Codes 35, 42 and 48 act in any state.
     */
    public void goToAction(final int code)
    {
        switch (code)
        {
            case 54:
            case -4:
            {
                // In the movement group 54 selects state 15, where x grows; from state 3 only a
                // fighter with facingRight true starts state 7.
                switch (this.state)
                {
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    {
                        this.setState((byte)15);
                        break;
                    }
                    case 3:
                    {
                        if (this.facingRight)
                        {
                            this.setState((byte)7);
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            case 52:
            case -3:
            {
                // 52 selects state 14, where x shrinks, or state 6 from state 3 when facingRight
                // is false.
                switch (this.state)
                {
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    {
                        this.setState((byte)14);
                        break;
                    }
                    case 3:
                    {
                        if (!this.facingRight)
                        {
                            this.setState((byte)6);
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            // 49, 51, 55 and 57 select the diagonal states 17, 18, 20 and 21 from the movement
            // group.
            case 49:
            {
                switch (this.state)
                {
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    {
                        this.setState((byte)17);
                        break;
                    }
                }
                break;
            }
            case 50:
            case -1:
            {
                switch (this.state)
                {
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    {
                        // 50 steers along y 138 toward the x windows 46 to 66 and 174 to 194 that
                        // clampPosition records in blockSide: inside a window, state 16 pushes
                        // against the limit; from 67 to 120 or above 194, state 17 moves toward
                        // smaller x; below 46 or from 121 to 173, state 18 moves toward larger x.
                        // x 100 gives 17, x 60 gives 16, x 150 gives 18. Any y over 138 gives 16.
                        if (this.y <= 138)
                        {
                            if (this.x >= 46 && (this.x <= 120 || this.x >= 174))
                            {
                                if ((this.x > 66 && this.x <= 120) || this.x > 194)
                                {
                                    this.setState((byte)17);
                                }
                                else
                                {
                                    this.setState((byte)16);
                                }
                            }
                            else
                            {
                                this.setState((byte)18);
                            }
                        }
                        else
                        {
                            this.setState((byte)16);
                        }
                        break;
                    }
                }
                break;
            }
            case 51:
            {
                switch (this.state)
                {
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    {
                        this.setState((byte)18);
                        break;
                    }
                }
                break;
            }
            case 55:
            {
                switch (this.state)
                {
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    {
                        this.setState((byte)20);
                        break;
                    }
                }
                break;
            }
            case 57:
            {
                switch (this.state)
                {
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    {
                        this.setState((byte)21);
                        break;
                    }
                }
                break;
            }
            case 56:
            case -2:
            {
                switch (this.state)
                {
                    // 56 leaves state 3 through state 2, or selects state 19, where y grows, from
                    // the movement group.
                    case 3:
                    {
                        this.setState((byte)2);
                        break;
                    }
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    {
                        this.setState((byte)19);
                        break;
                    }
                }
                break;
            }
            case 35:
            {
                // 35 only sets the repaint interval of GameMIDlet to 1000.
                GameMIDlet.repaintInterval = 1000;
                break;
            }
            case 42:
            {
                // 42 queues both fighters into state 3 at this fighter's x and y, the left one
                // with facingRight true and the right one false; state 3 then moves them to 56 and
                // 184 by that facing, and queueState applies its health floor to each.
                this.game.leftFighter.queueState(this.x, this.y, true, (byte)3);
                this.game.rightFighter.queueState(this.x, this.y, false, (byte)3);
                break;
            }
            case 48:
            {
                // 48 advances the shared tick before choosing the difficulty from it.
                Fighter.tick += 2;
                this.game.setDifficulty(Fighter.tick % 6);
                break;
            }
            // 0 returns the movement group to state 13; setState ignores it when the state is
            // already 13.
            case 0:
            {
                switch (this.state)
                {
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    {
                        this.setState((byte)13);
                        break;
                    }
                }
                break;
            }
            case -5:
            case 53:
            {
                switch (this.state)
                {
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    {
                        // 53 sets facingRight true when this fighter has the larger x and false
                        // otherwise, then enters state 24. From state 3 the facing instead picks
                        // the hop: 5 for true, 4 for false.
                        if (this.x > this.opponent.x)
                        {
                            this.facingRight = true;
                        }
                        else
                        {
                            this.facingRight = false;
                        }
                        this.setState((byte)24);
                        break;
                    }
                    case 3:
                    {
                        if (this.facingRight)
                        {
                            this.setState((byte)5);
                            break;
                        }
                        this.setState((byte)4);
                        break;
                    }
                }
                break;
            }
        }
    }
}

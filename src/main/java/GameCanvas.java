/**
 * Drives one race car sprite and queues its race HUD through SpriteRenderer. step() runs a state
 * machine. State 2 plays a five-frame start into state 14, which moves x by speedTable[speedIndex]
 * for four steps and then passes to state 13, which loops. State 30 turns the car at the left end,
 * and state 28 parks it past x 1960 on the way back. onKeyEvent applies handleKey and then one
 * extra step. handleKey fills the leftCount and rightCount gauges and spends them as short
 * velocity bursts with a y drift sign that state 13 uses.
 */
public final class GameCanvas extends Sprite {

    CombatCanvas engine;
    byte lane;

    /**
     * Per-step x speed in state 13. It is normally 1, raised to a burst value by handleKey for a
     * few steps, and set to 3 for a single step by steer() when the car is outside its lane's dead
     * zone.
     */
    byte velocity = 1;
    /**
     * Indexes speedTable for the x speed in state 14 and scales the fill in drawBar and drawBonus.
     * handleKey wraps it from 5 back to 0 and clamps it at 0 going down.
     */
    byte speedIndex;              // 0~5
    public static final byte MAX_INDEX = 5;     // 定最大档位

    /**
     * Distance figure recomputed at the end of every step and drawn by drawScore.
     */
    public int displayValue;
    /**
     * leftCount and rightCount are gauge levels where 1 means empty. Each press of their key adds
     * one, and a press of the opposite key spends the level as a burst and sets it back to 1.
     */
    byte leftCount = 1;
    byte rightCount = 1;
    byte phase;
    /**
     * True while a burst runs; step() counts accelCounter up to 5 and then drops velocity back to
     * 1.
     */
    boolean accelerating;

    /**
     * Drift sign set by the last burst, -1 or 1, and 0 until the first one; state 13 moves y one
     * pixel per step by it.
     */
    byte direction;
    /**
     * Wheel indicator read by drawRoadSigns: 0 straight, 1 or -1 turning; only these three values
     * are ever written.
     */
    byte steerDir;
    /**
     * Step counter that drawClock reads as tenths of a second.
     */
    int tick = 0;
    /**
     * Read with indices 0..5, either by speedIndex or by a gauge level minus 1.
     */
    byte[] speedTable = {5, 6, 7, 8, 9, 10};
    byte accelCounter;



    /**
     * drawLabels draws FRAME_RECTS[stage + 1], so stage values 1..4 fit its six-entry table.
     */
    int stage = 1;

    public byte wheelFrameIndex;
    /**
     * Cycles 0..5 in drawIndicator.
     */
    byte blinkIndex;
    boolean blinkOn;
    /**
     * Counts tickTimer calls up to 30.
     */
    byte timerCount;

    /**
     * The lane argument is narrowed to a byte; steer() later derives the lane centre from it as
     * lane * 31 + 12.
     */
    GameCanvas(CombatCanvas engine, boolean falling, int lane) {
        this.engine = engine;
        this.falling = falling;
        this.lane = (byte) lane;
    }

    public void step() {
        // Counted on every step whatever the state, so the clock keeps running in states 0, 1 and
        // 28.
        tick++;

        // ⭐ 开始闪灯
        if (x < 80) {
            // Queued from inside step, so the warning outline is only drawn on steps while x is
            // below 80.
            drawBlinkLight();
        }

        // ⭐ 接近左端：掉头
        if (x < 20) {
            // With facingRight true x falls each step, so this catches the car at the left end.
            // setState ignores a request for the current state, so the turn is not restarted
            // during its first three still frames.
            setState((byte) 30);
        }

        if (accelerating) {

            // The burst spans five steps: steps with accelCounter 1..4 move at the burst speed,
            // and the fifth resets velocity before the move, so only four steps use it, the first
            // being the one onKeyEvent runs.
            accelCounter++;

            if (accelCounter == 5) {

                accelCounter = 0;
                accelerating = false;
                velocity = 1;

            }
        }

        // Saved after the burst handling so that steer()'s velocity = 3 lasts only for this step;
        // it is restored at the end of the method.
        byte savedVelocity = velocity;

        switch (state) {
            case 0:

                // State 0 holds the car still on frame 0, drawn at its own position.
                frame = 0;
                effectX = x;
                effectY = y;
                facingRight = true;

                break;

            case 1:

                // State 1 is still as well, showing frame 1 drawn 10 px left of x.
                frame = 1;
                effectX = x - 10;
                effectY = y;
                facingRight = true;

                break;

            case 2: {
                // FRAMES has five entries and sets the length; the offset and step tables have
                // six, so their last entry is never read. Net motion is x -90 and y -25 + 13 + 12
                // = 0, and state 14 is then set directly, bypassing setState and its guard.
                final byte[] FRAMES = {1, 2, 2, 3, 4};
                final byte[] FRAME_X = {-10, 0, 0, 0, -5, -3};
                final byte[] FRAME_Y = {0, 0, 0, 3, 3, 3};
                final byte[] FRAME_STEPS_X = {0, -30, -30, -30, 0, 0};
                final byte[] FRAME_STEPS_Y = {0, -25, 13, 12, 0, 0};

                x += FRAME_STEPS_X[frameIndex];
                y += FRAME_STEPS_Y[frameIndex];
                frame = FRAMES[frameIndex];

                effectX = x + FRAME_X[frameIndex];
                effectY = y + FRAME_Y[frameIndex];

                if (++frameIndex == FRAMES.length) {
                    frameIndex = 0;
                    state = 14;
                }

                break;
            }
            case 13://水中坠落
            {
                // Sets the static Sprite.falling flag on every step spent in this state.
                Sprite.falling = true;

                final byte[] FRAMES = {9, 10, 11, 12};
                final byte[] FRAME_X = {0, -2, 3, 0};
                final byte[] FRAME_Y = {6, 6, 6, 6};
                frame = FRAMES[frameIndex];

                // With facingRight, direction -1 moves y by +1 and direction 1 by -1; the signs
                // swap when facingRight is false.
                if (direction == -1) {

                    if (facingRight) {
                        y += 1;
                    } else {
                        y -= 1;
                    }

                } else if (direction == 1) {

                    if (facingRight) {
                        y -= 1;
                    } else {
                        y += 1;
                    }

                }


                // steer() picks the wheel indicator, may set velocity to 3 and clamps y, but never
                // moves y toward the centre, so y follows the drift until the clamp stops it.
                steer();

                // facingRight means moving toward smaller x. Example: x 500 with velocity 1 gives
                // 499; on a step of a speedTable[2] burst with y inside the dead zone it gives
                // 493.
                x += facingRight ? -velocity : velocity;

                effectX = x + FRAME_X[frameIndex];
                effectY = y + FRAME_Y[frameIndex];

                // State 13 loops its four frames until the x < 20 check or steer() past x 1960
                // sets another state.
                if (++frameIndex == FRAMES.length) {
                    frameIndex = 0;
                }

                break;
            }

            case 14:// 没有移动速度
            {
                // frame keeps the value the start sequence left (4); FRAMES here only gives the
                // length of four steps.
                final byte[] FRAMES = {4, 4, 4, 4};
                final byte[] FRAME_X = {0, -2, 3, 0};
                final byte[] FRAME_Y = {6, 6, 6, 6};

                steer();
                // Moves 5..10 px per step from speedTable[speedIndex]; velocity and bursts play no
                // part here. Four steps at speedIndex 0 cover 20 px.
                x += facingRight ? -(speedTable[speedIndex]) : speedTable[speedIndex];

                effectX = x + FRAME_X[frameIndex];
                effectY = y + FRAME_Y[frameIndex];

                if (++frameIndex == FRAMES.length) {
                    frameIndex = 0;
                    // Set directly rather than through setState, so the frameIndex of 0 above
                    // carries straight into state 13.
                    state = 13;
                }

                break;
            }
            case 28:// 离线
            {

                // x is pinned to 1991 and facingRight to false on every step while frames 5, 5, 8,
                // 8 loop; x < 20 never holds there, so step never leaves this state.
                final byte[] FRAMES = {5, 5, 8, 8};
                frame = FRAMES[frameIndex];
                final byte[] FRAME_Y = {4, 4, 5, 5};


                facingRight = false;
                x = 1991;
                effectX = x;
                effectY = y + FRAME_Y[frameIndex];


                if (++frameIndex == FRAMES.length) {
                    frameIndex = 0;
                }

                break;
            }

            case 30:// 倒退
            {
                // Frames are 6, 7 and then 4. Example: x 15 while facingRight ends at 55 with
                // facingRight false, after which state 13 moves x upward.
                final byte[] FRAMES = {6, 7, 4, 4, 4};
                frame = FRAMES[frameIndex];
                final byte[] FRAME_STEPS_X = {0, 0, 0, 20, 20};

                // The car stands still for 3 frames, then moves 20 + 20 = 40 px against its
                // current facing. Only after that is facingRight toggled and the run resumed.
                x += facingRight ? FRAME_STEPS_X[frameIndex] : -FRAME_STEPS_X[frameIndex];

                effectX = x;

                if (++frameIndex == FRAMES.length) {
                    frameIndex = 0;
                    facingRight = !facingRight;

                    // setState honours the guard; if it returns early the state stays 30 and, with
                    // frameIndex back at 0, the whole turn with its +40 and toggle runs again.
                    setState((byte) 13);
                }

                break;
            }
            default:
                break;
        }

        velocity = savedVelocity;

        // Counts distance from the start at x 2020: the outbound leg gives 2020 - x and the return
        // leg x + 2000, then both are divided by 4. Examples: x 2020 gives 0, x 20 outbound gives
        // 500, x 1960 on return gives 990.
        displayValue = (facingRight) ? 2000 - (x - 20) : x - 20 + 20 + 2000;
        displayValue /= 4;
    }

    /**
     * Each accepted press also runs one step, so a burst chosen by handleKey moves the car at once
     * and every press advances an extra step.
     */
    public void onKeyEvent(int keyCode) {

        if (!CombatCanvas.isValid2()) {

            handleKey(keyCode);
            step();
        }
    }

    public void setState(byte newState) {

        // While the guard check fails, state changes are ignored. So are steering changes in
        // setDirection, while steer() still writes steerDir = 0 directly.
        if (CombatCanvas.isValid2())
            return;

        // A new state restarts its frames at 0. Asking for the current state keeps frameIndex,
        // which lets step() request state 30 on every step of the turn without restarting it.
        if (state != newState) {
            state = newState;
            frameIndex = 0;
        }
    }

    public void drawBackground() {

        // Thirteen source rectangles, one per frame value; every frame that step() sets lies in
        // 0..12.
        final short[][] FRAME_RECTS =
                {
                        {0, 0, 20, 34},
                        {20, 0, 28, 29},
                        {48, 0, 39, 20},
                        {87, 0, 46, 27},
                        {134, 0, 41, 9},
                        {0, 34, 30, 26},
                        {30, 29, 36, 17},
                        {67, 28, 45, 16},
                        {113, 27, 30, 26},
                        {0, 60, 54, 21},
                        {53, 46, 59, 22},
                        {112, 54, 55, 21},
                        {56, 69, 55, 22},};

        // A 2x2 red marker at the car's own position, while the sprite goes at effectX/effectY and
        // is mirrored (flag 1) when facingRight is false.
        SpriteRenderer.addFilledShape(SpriteRenderer.DRAW_RECT, x, y, 2, 2, true, 0x24, 0xFF0000, 0x22);
        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_SPEED_ROLE1,
                effectX, effectY,
                FRAME_RECTS[frame][0],
                FRAME_RECTS[frame][1],
                FRAME_RECTS[frame][2],
                FRAME_RECTS[frame][3],
                0x24, facingRight ? (byte) 0x00 : (byte) 0x01, 0x23);

    }

    public void steer()                            //转向
    {
        // Lane centre is lane * 31 + 12 with a dead zone of ±4. For lane 3 the centre is 105, the
        // car steers only outside 101..109, and it is clamped to 97..113. The turn sign swaps with
        // facingRight because the sprite faces the other way.
        if (y < lane * 31 + 12 - 4) {
            if (facingRight) {
                setDirection(1);
            } else {
                setDirection(-1);
            }

            // Off-centre steps move 3 px in state 13, replacing a running burst value for that one
            // step.
            velocity = 3;
        } else if (y > lane * 31 + 12 + 4) {
            if (facingRight) {
                setDirection(-1);
            } else {
                setDirection(1);
            }

            velocity = 3;
        } else {
            // Inside the dead zone the wheel indicator shows straight.
            steerDir = 0;
        }


        if (y < lane * 31 + 4) {
            y = lane * 31 + 4;
        }
        if (y > lane * 31 + 24 - 4) {
            y = lane * 31 + 24 - 4;
        }

        // Return-leg finish: once x passes 1960 while moving toward larger x, the car parks in
        // state 28.
        if (x > 1960 && !facingRight) {
            setState((byte) 28);
        }
    }

    public void handleKey(int keyCode) {

        if (CombatCanvas.isValid2())
            return;

        // The negative codes and the digit characters map to the same actions.
        switch (keyCode) {
            case -5:
            // Counts up only while engine.state is 1; the wrap from 6 to 0 is checked either way.
            case '5': {
                // 加速（离合）
                if (engine.state == 1) {
                    speedIndex++;
                }

                if (speedIndex > MAX_INDEX) speedIndex = 0;    // 循环回 1 档
                break;
            }

            case -4://换挡
            case '6':
                // If the left gauge holds a level, it is spent: velocity becomes
                // speedTable[leftCount - 1] with direction -1. Example: leftCount 3 gives
                // speedTable[2] = 7. This press still adds to rightCount.
                rightCount++;

                if (leftCount != 1) {//换挡
                    velocity = speedTable[leftCount - 1];
                    accelerating = true;
                    accelCounter = 0;
                    leftCount = 1;
                    direction = -1;
                } else {//升挡
                    // With the left gauge empty, the sixth press in a row reaches rightCount 7,
                    // releases the top speed 10 with direction 1 and empties the gauge.
                    if (rightCount == 7) {
                        velocity = speedTable[5];
                        accelerating = true;
                        accelCounter = 0;
                        rightCount = 1;
                        direction = 1;
                    }
                }
                break;

            case -3://减档
            case '4':

                // Mirror of the right key. The direction follows the gauge that is spent: spending
                // leftCount gives -1 and spending rightCount gives 1.
                leftCount++;
                if (rightCount != 1) {//减挡
                    velocity = speedTable[rightCount - 1];
                    rightCount = 1;
                    accelerating = true;
                    accelCounter = 0;
                    direction = 1;
                } else {//倒档
                    if (leftCount == 7) {
                        velocity = speedTable[5];

                        leftCount = 1;
                        accelerating = true;
                        accelCounter = 0;
                        direction = -1;
                    }
                }
                break;

            case 0:
                // 停止
                if (engine.state == 1) {
                    speedIndex--;
                    if (speedIndex < 0) speedIndex = 0;
                }

                if (leftCount != 1) {//换挡
                    velocity = speedTable[leftCount - 1];
                    accelerating = true;
                    leftCount = 1;
                    accelCounter = 0;
                    direction = -1;
                }

                if (rightCount != 1) {//减挡
                    velocity = speedTable[rightCount - 1];
                    accelerating = true;
                    rightCount = 1;
                    accelCounter = 0;
                    direction = 1;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Queues three rank glyphs at offsets from MapView.cameraX/Y: entry 0, the entry chosen by
     * stage, and entry 1.
     */
    public void drawLabels() {

        final byte[][] FRAME_RECTS =
                {
                        {0, 0, 15, 14},
                        {15, 0, 13, 14},
                        {0, 14, 9, 11},
                        {9, 14, 9, 11},
                        {18, 14, 9, 11},
                        {27, 14, 9, 11},
                };

        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_RANK, 112 + MapView.cameraX, 37 + MapView.cameraY,
                FRAME_RECTS[0][0], FRAME_RECTS[0][1], FRAME_RECTS[0][2],
                FRAME_RECTS[0][3], 0x14, (byte) 0, (byte) 30);

        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_RANK, 130 + MapView.cameraX, 39 + MapView.cameraY,
                FRAME_RECTS[stage + 1][0], FRAME_RECTS[stage + 1][1], FRAME_RECTS[stage + 1][2],
                FRAME_RECTS[stage + 1][3], 0x14, (byte) 0, (byte) 30);

        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_RANK, 142 + MapView.cameraX, 37 + MapView.cameraY,
                FRAME_RECTS[1][0], FRAME_RECTS[1][1], FRAME_RECTS[1][2],
                FRAME_RECTS[1][3], 0x14, (byte) 0, (byte) 30);
    }


    /**
     * Puts the car at x 2020 on lane 3's centre 31 * 3 + 12 = 105, with facingRight true, so the
     * run moves x downward from there.
     */
    public void reset() {
        state = 0;
        x = 2020;
        lane = 3;
        y = 31 * lane + 12;
        facingRight = true;

    }

    public void drawRoadSigns() {

        final byte[][] SIDE_RECTS =
                {
                        {0, 0, 14, 26},
                        {15, 0, 14, 26}
                };
        final byte[][] ROAD_RECTS =
                {
                        {0, 0, 9, 37},
                        {9, 0, 7, 36}
                };
        final byte[][] WHEEL_RECTS =
                {
                        {0, 0, 10, 14},
                        {10, 0, 10, 14},
                        {20, 0, 10, 14},
                        {30, 0, 10, 14},
                        {40, 0, 10, 14},
                        {50, 0, 10, 14},
                        {60, 0, 10, 14}
                };

        // 转向盘
        byte[] FRAMES = null;

        // The wheel frame list depends on steerDir: three frames for straight and two for each
        // turn.
        if (steerDir == 0) {//直線

            FRAMES = new byte[]{0, 1, 2};

        } else if (steerDir == 1) {//右轉向
            FRAMES = new byte[]{3, 4};

        } else if (steerDir == -1) {//左轉向
            FRAMES = new byte[]{5, 6};
        }

        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_TEXT_HAND, 224 + MapView.cameraX, 154 + MapView.cameraY - 20,
                SIDE_RECTS[0][0], SIDE_RECTS[0][1], SIDE_RECTS[0][2],
                SIDE_RECTS[0][3], 0x14, (byte) 0, (byte) 30);

        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_TEXT_HAND, 2 + MapView.cameraX, 154 + MapView.cameraY - 20,
                SIDE_RECTS[1][0], SIDE_RECTS[1][1], SIDE_RECTS[1][2],
                SIDE_RECTS[1][3], 0x14, (byte) 0, (byte) 30);


        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_HAND_POWER, 226 + MapView.cameraX, 181 + MapView.cameraY - 20,
                ROAD_RECTS[0][0], ROAD_RECTS[0][1], ROAD_RECTS[0][2],
                ROAD_RECTS[0][3], 0x14, (byte) 0, (byte) 30);

        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_HAND_POWER, 5 + MapView.cameraX, 181 + MapView.cameraY - 20,
                ROAD_RECTS[0][0], ROAD_RECTS[0][1], ROAD_RECTS[0][2],
                ROAD_RECTS[0][3], 0x14, (byte) 0, (byte) 30);

        // Gauge fill at 36 / 6 = 6 px per level, taken from the bottom of the strip. rightCount 3
        // reads from source y 6 * 3 = 18 with height 18, and level 1 shows only the bottom 6 px.
        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_HAND_POWER, 227 + MapView.cameraX, 217 + MapView.cameraY - 20,
                ROAD_RECTS[1][0], ROAD_RECTS[1][3] / 6 * (6 - rightCount), ROAD_RECTS[1][2],
                ROAD_RECTS[1][3] / 6 * rightCount, 0x24, (byte) 0, (byte) 30);

        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_HAND_POWER, 6 + MapView.cameraX, 217 + MapView.cameraY - 20,
                ROAD_RECTS[1][0], ROAD_RECTS[1][3] / 6 * (6 - leftCount), ROAD_RECTS[1][2],
                ROAD_RECTS[1][3] / 6 * leftCount, 0x24, (byte) 0, (byte) 30);

        SpriteRenderer.addImage(SpriteRenderer.IMG_SKETCH_BACK, 24 + MapView.cameraX, 157 + MapView.cameraY - 20, 0x14, (byte) 0, (byte) 30);

        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_SKETCH, 27 + MapView.cameraX, 160 + MapView.cameraY - 20,
                WHEEL_RECTS[FRAMES[wheelFrameIndex]][0], WHEEL_RECTS[FRAMES[wheelFrameIndex]][1],
                WHEEL_RECTS[FRAMES[wheelFrameIndex]][2], WHEEL_RECTS[FRAMES[wheelFrameIndex]][3], 0x14, (byte) 0, (byte) 30);

        if (++wheelFrameIndex == FRAMES.length) {
            wheelFrameIndex = 0;
        }
    }

    public void setDirection(int newDirection) {

        if (CombatCanvas.isValid2())
            return;

        // Resetting wheelFrameIndex on a change matters because the straight wheel sequence has 3
        // frames and the turn sequences have 2. Keeping index 2 into a turn would read past FRAMES
        // in drawRoadSigns.
        if (newDirection != steerDir) {
            steerDir = (byte) newDirection;
            wheelFrameIndex = 0;
        }
    }

    public void drawScore() {

        final byte[][] FRAME_RECTS =
                {
                        {0, 0, 8, 10},
                        {8, 0, 8, 10},
                        {16, 0, 8, 10},
                        {24, 0, 8, 10},
                        {32, 0, 8, 10},
                        {40, 0, 8, 10},
                        {48, 0, 8, 10},
                        {56, 0, 8, 10},
                        {64, 0, 8, 10},
                        {72, 0, 8, 10},
                        {80, 0, 8, 10}
                };

        // Shows the thousands, hundreds and tens digits of displayValue, then glyph 10; the ones
        // digit is not drawn. Glyph n starts at 8 * n, so 515 gives glyphs 0, 5 and 1.
        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_NUM7, 17 + MapView.cameraX, 62 + MapView.cameraY,
                FRAME_RECTS[displayValue / 1000][0], FRAME_RECTS[displayValue / 1000][1], FRAME_RECTS[0][2],
                FRAME_RECTS[displayValue / 1000][3], 0x14, (byte) 0, (byte) 35);

        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_NUM7, 25 + MapView.cameraX, 62 + MapView.cameraY,
                FRAME_RECTS[displayValue % 1000 / 100][0], FRAME_RECTS[displayValue % 1000 / 100][1], FRAME_RECTS[0][2],
                FRAME_RECTS[displayValue % 1000 / 100][3], 0x14, (byte) 0, (byte) 35);

        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_NUM7, 33 + MapView.cameraX, 62 + MapView.cameraY,
                FRAME_RECTS[displayValue % 1000 % 100 / 10][0], FRAME_RECTS[displayValue % 1000 % 100 / 10][1], FRAME_RECTS[0][2],
                FRAME_RECTS[displayValue % 1000 % 100 / 10][3], 0x14, (byte) 0, (byte) 35);

        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_NUM7, 44 + MapView.cameraX, 62 + MapView.cameraY,
                FRAME_RECTS[10][0], FRAME_RECTS[10][1], FRAME_RECTS[10][2],
                FRAME_RECTS[10][3], 0x14, (byte) 0, (byte) 35);
    }

    public void drawBar() {

        if (CombatCanvas.isValid2())
            return;

        // Rect 0 is the 89x10 frame and rect 1 the 84 px fill strip, drawn 3 px inside it.
        final byte[][] FRAME_RECTS =
                {
                        {0, 0, 89, 10},
                        {0, 10, 84, 4},
                };

        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_POWER, 40 + MapView.cameraX, 5 + MapView.cameraY,
                FRAME_RECTS[0][0], FRAME_RECTS[0][1], FRAME_RECTS[0][2],
                FRAME_RECTS[0][3], 0x14, (byte) 0, (byte) 35);

        // Multiplying before dividing keeps the fill: speedIndex 3 gives 84 * 3 / 5 = 50, whereas
        // 3 / 5 first would give 0.
        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_POWER, 43 + MapView.cameraX, 8 + MapView.cameraY,
                FRAME_RECTS[1][0], FRAME_RECTS[1][1], FRAME_RECTS[1][2] * speedIndex / MAX_INDEX,
                FRAME_RECTS[1][3], 0x14, (byte) 0, (byte) 36);
    }

    public void drawBonus() {

        if (CombatCanvas.isValid2())
            return;

        final byte[][] FRAME_RECTS =
                {
                        {0, 0, 52, 5},
                        {52, 0, 52, 5},
                        {0, 7, 52, 6},
                        {52, 7, 52, 6}
                };

        final byte[] LEFT_FRAMES = {0, 1};
        final byte[] RIGHT_FRAMES = {2, 3};

        // Same fill rule as drawBar on the wave strip: 52 * speedIndex / 5, so speedIndex 5 draws
        // all 52 px and 0 draws none.
        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_WAVE, 43 + MapView.cameraX, 8 + MapView.cameraY,
                FRAME_RECTS[1][0], FRAME_RECTS[1][1], FRAME_RECTS[1][2] * speedIndex / MAX_INDEX,
                FRAME_RECTS[1][3], 0x14, (byte) 0, (byte) 36);
    }

    public void drawClock() {

        // For tick 1234: totalSeconds 123, minutes 2, seconds 3, secondTens 0, secondOnes 3,
        // tenths 4. Digit glyphs are 8 px apart starting at 0, and cells at 80 and 88 are the
        // separators.
        int totalSeconds = tick / 10;
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        int secondTens = seconds / 10;
        int secondOnes = seconds % 10;
        int tenths = tick % 10;

        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_TIME, 12 + MapView.cameraX, 36 + MapView.cameraY,
                0, 0, 8, 12, 0x14, (byte) 0, (byte) 40);//:

        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_TIME, 19 + MapView.cameraX, 36 + MapView.cameraY,
                minutes * 8, 0, 8, 12, 0x14, (byte) 0, (byte) 40);//分

        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_TIME, 25 + MapView.cameraX, 36 + MapView.cameraY,
                80, 0, 8, 12, 0x14, (byte) 0, (byte) 40);//:

        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_TIME, 31 + MapView.cameraX, 36 + MapView.cameraY,
                secondTens * 8, 0, 8, 12, 0x14, (byte) 0, (byte) 40);//秒

        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_TIME, 38 + MapView.cameraX, 36 + MapView.cameraY,
                secondOnes * 8, 0, 8, 12, 0x14, (byte) 0, (byte) 40);//秒

        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_TIME, 43 + MapView.cameraX, 36 + MapView.cameraY,
                88, 0, 8, 12, 0x14, (byte) 0, (byte) 40);//:

        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_TIME, 48 + MapView.cameraX, 36 + MapView.cameraY,
                tenths * 8, 0, 8, 12, 0x14, (byte) 0, (byte) 40);//毫秒

        // This last digit comes from CombatCanvas.randomPercent() % 10 on each call, not from
        // tick.
        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_TIME, 55 + MapView.cameraX, 36 + MapView.cameraY,
                CombatCanvas.randomPercent() % 10 * 8, 0, 8, 12, 0x14, (byte) 0, (byte) 40);//毫秒

    }

    public void drawIndicator() {


        final byte[][] FRAME_RECTS =
                {
                        {0, 0, 43, 22},
                        {0, 22, 43, 22}
                };

        // Six calls per cycle: three on rect 0, then three on rect 1.
        final byte[] FRAMES = {0, 0, 0, 1, 1, 1};

        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_START, 65 + MapView.cameraX, 60 + MapView.cameraY,
                FRAME_RECTS[FRAMES[blinkIndex]][0], FRAME_RECTS[FRAMES[blinkIndex]][1], FRAME_RECTS[FRAMES[blinkIndex]][2],
                FRAME_RECTS[FRAMES[blinkIndex]][3], 0x14, (byte) 0, (byte) 35);

        if (++blinkIndex == FRAMES.length) {
            blinkIndex = 0;
        }

    }

    public void drawBlinkLight() {
        if (CombatCanvas.isValid2())
            return;

        // The outline is drawn on every other call, as two 1 px rectangles one inside the other.
        // The early return above leaves blinkOn unchanged, so the blink phase holds while the
        // guard check fails.
        if (blinkOn) {

            SpriteRenderer.addFilledShape(SpriteRenderer.DRAW_RECT, 20, 28, 60, 162, false, 0x14, 0xFF0000, 0x23);
            SpriteRenderer.addFilledShape(SpriteRenderer.DRAW_RECT, 21, 29, 58, 160, false, 0x14, 0xFF0000, 0x23);
        }

        blinkOn = !blinkOn;
    }

    public boolean tickTimer() {

        final byte[][] FRAME_RECTS =
                {
                        {0, 0, 18, 18},
                        {18, 0, 18, 18},
                };

        // The three lights all use rect 1 of the light strip.
        SpriteRenderer.addImage(SpriteRenderer.IMG_READY2, 65 + MapView.cameraX, 60 + MapView.cameraY, 0x14, (byte) 0, (byte) 35);

        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_LIGHT, 60 + MapView.cameraX, 97 + MapView.cameraY,
                FRAME_RECTS[1][0], FRAME_RECTS[1][1], FRAME_RECTS[1][2], FRAME_RECTS[1][3], 0x14, (byte) 0, (byte) 35);

        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_LIGHT, 78 + MapView.cameraX, 97 + MapView.cameraY,
                FRAME_RECTS[1][0], FRAME_RECTS[1][1], FRAME_RECTS[1][2], FRAME_RECTS[1][3], 0x14, (byte) 0, (byte) 35);

        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_LIGHT, 96 + MapView.cameraX, 97 + MapView.cameraY,
                FRAME_RECTS[1][0], FRAME_RECTS[1][1], FRAME_RECTS[1][2], FRAME_RECTS[1][3], 0x14, (byte) 0, (byte) 35);

        // Returns true on every 30th call and restarts the count; every other call returns false.
        if (++timerCount == 30) {
            timerCount = 0;
            return true;
        }


        return false;
    }
}

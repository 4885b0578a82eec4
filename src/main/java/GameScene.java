/**
 * Runs one side-scrolling scene in which the sprite is pushed right on every update while keys
 * choose whether it also drifts up or down. reset() must run first, because the bird, obstacle and
 * coin arrays stay null until then and every draw and collision loop reads their lengths. On each
 * update energy drops, touching a bird or obstacle briefly changes the sideways step, and the
 * state set by onKey picks the vertical motion and the animation frame. render() then queues the
 * sky, ground, birds, obstacles, HUD and coins through SpriteRenderer.
 */
public final class GameScene extends Sprite {
    CombatCanvas game;
    /**
     * Together with playerHeight this sizes the collision box, which extends left of x, and
     * playerHeight also sets the top movement limit.
     */
    byte playerWidth = 54;
    byte playerHeight = 23;
    /**
     * Each row holds x, y, an unread slot, and an animation frame at index 3 that drawBirds
     * advances.
     */
    public int[][] birds;
    /**
     * Each row holds x, y and a type, 0 or 1, that picks both the drawn image region and the
     * collision size.
     */
    public int[][] obstacles;
    public int[][] coins;
    public int jumpHeight;
    public byte jumpMode;
    public int jumpTimer;
    short energy;
    short maxEnergy = 200;
    /**
     * The top limit for movement, 42, so y can never be less than 42 + 23 = 65.
     */
    public final short baseY = 40 + 2;

    public GameScene(CombatCanvas game) {
        this.game = game;
    }

    public void drawPlayer() {
        // Rows are source x, y, width and height, indexed by the frame (0 to 2) that update sets.
        short[][] playerRegions = {
            {0, 0, 78, 61},
            {79, 0, 75, 61},
            {154, 12, 69, 45},
        };
        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_DRIFT_ROLE, effectX, effectY,
        playerRegions[frame][0], playerRegions[frame][1],
        playerRegions[frame][2], playerRegions[frame][3],
        20, (byte) 0, 100);
    }

    public void drawObstacles() {
        // Type 0 draws the 20x20 region at the image origin and type 1 the 15x14 region at (20,
        // 4), matching the sizes used in collidesWithObstacles.
        byte[][] obsRegions = {
            {0, 0, 20, 20},
            {20, 4, 15, 14},
        };
        for(int i = 0; i < obstacles.length; i++) {
            SpriteRenderer.addImageRegion(SpriteRenderer.IMG_STONE, obstacles[i][0], obstacles[i][1],
            obsRegions[obstacles[i][2]][0], obsRegions[obstacles[i][2]][1],
            obsRegions[obstacles[i][2]][2], obsRegions[obstacles[i][2]][3],
            20, (byte) 0, 1);
        }
    }

    public void drawBirds() {
        // two animation frames, stacked vertically in the image
        byte[] birdRegions = {0, 1};

        for(int i = 0; i < birds.length; i++) {
            // The frame index times 46 gives the source y, so frame 1 reads the 57x46 region
            // starting at y 46.
            SpriteRenderer.addImageRegion(SpriteRenderer.IMG_FLOW, birds[i][0], birds[i][1], 0, birdRegions[birds[i][3]]*46,
            57, 46, 20, (byte) 0, 1);
            // Animation advances once per draw, so birds alternate between the two frames on every
            // render.
            birds[i][3]++;
            if(birds[i][3] == birdRegions.length)
                birds[i][3] = 0;
        }
    }

    public void render() {        
        // The sky fill follows the camera so it always covers the 240x320 view.
        SpriteRenderer.addFilledShape(
            (byte) 1,
            0+MapView.cameraX, 0+MapView.cameraY,
            240, 320, true, 20, 0x368DD8, 0);

        drawGround();
        drawBirds();
        drawObstacles();
        drawHud();
        drawCoins();
    }

    public void drawCoins() {
        for(int i = 0; i < coins.length; i++) {
            SpriteRenderer.addImage(SpriteRenderer.IMG_DUCKWEED, coins[i][0], coins[i][1], 20, (byte) 0, 1);
        }
    }

    public void drawGround() {
        // Ten tiles spaced 176 apart span x 0 to 1760, past the furthest object placed by reset.
        for(int i = 0; i < 10; i++) {
            SpriteRenderer.addImage(SpriteRenderer.IMG_BANK, 0+i*176, 0+MapView.cameraY, 20, (byte) 2, 40);
            SpriteRenderer.addImage(SpriteRenderer.IMG_BANK, 0+i*176, 278, 20, (byte) 0, 40);
            SpriteRenderer.addImage(SpriteRenderer.IMG_GRASS, 0+i*176, 282, 20, (byte) 0, 40);
            SpriteRenderer.addImage(SpriteRenderer.IMG_GRASS, 0+i*176+18, 282, 20, (byte) 0, 40);
            SpriteRenderer.addImage(SpriteRenderer.IMG_GRASS, 0+i*176+103, 282, 20, (byte) 0, 40);
            SpriteRenderer.addImage(SpriteRenderer.IMG_GRASS, 0+i*176+121, 282, 20, (byte) 0, 40);
            SpriteRenderer.addImage(SpriteRenderer.IMG_GRASS, 0+i*176+160, 282, 20, (byte) 0, 40);
            SpriteRenderer.addImage(SpriteRenderer.IMG_TREE, 0+i*176+26, 285, 20, (byte) 0, 40);
            SpriteRenderer.addImage(SpriteRenderer.IMG_TREE, 0+i*176+59, 285, 20, (byte) 0, 40);
            SpriteRenderer.addImage(SpriteRenderer.IMG_TREE, 0+i*176+138, 285, 20, (byte) 0, 40);
        }
    }

    public void drawHud() {
        SpriteRenderer.addImage(SpriteRenderer.IMG_DRIFT_TIME, 0+MapView.cameraX, 0+MapView.cameraY, 20, (byte) 0, 40);
        // Bar width scales with remaining energy using integer math, for example 89*100/200 gives
        // 44 at half energy and 89 when full.
        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_DRIFT_TIME_STICK, 53+MapView.cameraX, 6+MapView.cameraY, 0, 0, 89*energy/maxEnergy, 5, 20, (byte) 0, 40);
    }

    public void update() {
        energy--;
        // Birds are tested first, so overlapping a bird and an obstacle at once gives mode 1.
        if(collidesWithBirds()) {
            this.setJumpMode(1);
        } else if(collidesWithObstacles()) {
            this.setJumpMode(2);
        }
        // setJumpMode zeroes the timer, so a mode lasts six ticks after the last hit before
        // falling back to mode 0 and restarting the count.
        if(this.jumpTimer < 5) {
            this.jumpTimer++;
        } else {
            this.setJumpMode(0);
        }
        // jumpHeight is passed as the horizontal step: 10 normally, 20 after a bird, 5 after an
        // obstacle or a boundary clamp.
        if(this.jumpMode == 0) {
            this.jumpHeight = 10;
        } else if (this.jumpMode == 1) {
            this.jumpHeight = 20;
        } else if(this.jumpMode == 2) {
            this.jumpHeight = 5;
        }
        switch(state) {
            case 15: {
                byte[] frames = {0, 1, 2};
                this.frame = frames[frameIndex];
                byte[] effX = {-77, -73, -69};
                byte[] effY = {-51, -48, -36};
                // State 15 moves only sideways, while 16 and 19 add -10 and +10 to y.
                this.move(jumpHeight, 0);
                // The drawing position is offset from x and y per frame, so the player image sits
                // up and to the left of the collision anchor.
                this.effectX = (short)(x+effX[frameIndex]);
                this.effectY = (short)(y+effY[frameIndex]);
                frameIndex++;
                if(frameIndex == frames.length) {
                    frameIndex = 0;
                }
                break;
            }
            case 16: {
                byte[] frames = {0, 1, 2};
                this.frame = frames[frameIndex];
                byte[] effX = {-77, -73, -69};
                byte[] effY = {-51, -48, -36};
                this.move(jumpHeight, -10);
                this.effectX = (short)(x+effX[frameIndex]);
                this.effectY = (short)(y+effY[frameIndex]);
                frameIndex++;
                if(frameIndex == frames.length) {
                    frameIndex = 0;
                }
                break;
            }
            case 19: {
                byte[] frames = {0, 1, 2};
                this.frame = frames[frameIndex];
                byte[] effX = {-77, -73, -69};
                byte[] effY = {-51, -48, -36};
                this.move(jumpHeight, 10);
                this.effectX = (short)(x+effX[frameIndex]);
                this.effectY = (short)(y+effY[frameIndex]);
                frameIndex++;
                if(frameIndex == frames.length) {
                    frameIndex = 0;
                }
                break;
            }
            // Idle neither moves nor animates, and it uses the frame 0 offsets.
            case 0: {
                //idle state
                this.frame = 0;
                this.effectX = (short)(x-77);
                this.effectY = (short)(y-51);
                break;
            }
        }
    }

    public void move(int moveX, int moveY) {
        if(moveY > 0) {
            // Clamps at the bottom edge and treats the hit like an obstacle by slowing the step to
            // 5.
            if(y+moveY > 278) {
                y = (short)278;
                setJumpMode(2);
            } else {
                y = (short)(y+moveY);
            }
        } else if(moveY < 0) {
            // The top test subtracts the sprite height; with y 70 and moveY -10 it gives 60 - 23 =
            // 37 < 42, so y is set to 65.
            if(y+moveY-playerHeight < baseY) {
                y = (short)(baseY+playerHeight);
                setJumpMode(2);
            } else {
                y = (short)(y+moveY);
            }
        }
        // Horizontal movement is applied even when a vertical clamp occurred.
        x = (short)(x+moveX);
    }

    public void setState(byte newState) {
        // frameIndex resets only on a real change, so repeating the same key does not restart the
        // animation.
        if(state != newState) {
            state = newState;
            frameIndex = 0;
        }
    }

    public void drawPlayerSprite(int frame) {
        // Only two regions exist, so frame must be 0 or 1 here.
        byte[][] playerRegions = {
            {0, 0, 20, 20},
            {20, 4, 15, 14},
        };
        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_DRIFT_ROLE, effectX, effectY,
        playerRegions[frame][0], playerRegions[frame][1],
        playerRegions[frame][2], playerRegions[frame][3],
        20, (byte) 0, 20);
    }

    public void reset() {
        x = 100;
        y = 100;
        energy = maxEnergy;
        jumpHeight = 10;
        state = 0;
        // Each call builds fresh arrays, so earlier bird animation frames are discarded.
        coins = new int[][] {{180, 128, 0}, {250, 65, 1}, {350, 92, 0}, {650, 111, 1},
        {720, 142, 0}, {940, 142, 1}, {1233, 142, 1}, {1330, 142, 0}, {1520, 50, 0}};
        obstacles = new int[][] {
            {80, 128, 0}, {154,65, 1}, {301, 92, 0}, {154, 111, 1},
            {301, 52, 0}, {425, 73, 1}, {517, 94, 1}, {678, 45, 1},
            {699, 93, 0}, {789, 142, 0}, {854, 65, 0}, {945, 94, 1},
            {1033, 45, 1}, {1120, 93, 0}, {1420, 142, 0}, {1600, 65, 0}
        };
        birds = new int[][] {
            {378, 110, 0, 0}, {445, 56, 0, 0}, {548, 96, 0, 0}, {672, 78, 0, 0},
            {845, 112, 0, 0}, {919, 45, 0, 0}, {1010, 92, 0, 0}, {1200, 65, 0, 0},
            {1315, 76, 0, 0}, {1415, 86, 0, 0}, {1565, 92, 0, 0}, {1675, 65, 0, 0}
        };
    }

    public boolean collidesWithBirds() {
        for(int i = 0; i < birds.length; i++) {
            // The bird box is taken 46 below its drawn y, and the player box spans x-54 to x.
            if(SpriteRenderer.rectsOverlap(x-playerWidth, y, playerWidth, playerHeight,
            birds[i][0], birds[i][1]+46, 57, 46))
                return true;
        }
        return false;
    }

    public boolean collidesWithObstacles() {
        for(int i = 0; i < obstacles.length; i++) {
            // Box size follows the obstacle type: 20x20 for type 0, otherwise 15x14, shifted down
            // by its own height.
            if(SpriteRenderer.rectsOverlap(x-playerWidth, y, playerWidth, playerHeight,
            obstacles[i][0], obstacles[i][1]+(obstacles[i][2] == 0 ? 20 : 14), (obstacles[i][2] == 0 ? 20 : 15), (obstacles[i][2] == 0 ? 20 : 14)))
                return true;
        }
        return false;
    }

    public void setJumpMode(int mode) {
        jumpMode = (byte)mode;
        jumpTimer = 0;
    }

    public void onKey(int keyCode) {
        switch(keyCode) {
            case 54:
            case -4: {
                setState((byte)15);
                break;
            }

            case 56:
            case -2: {
                setState((byte)19);
                break;
            }

            case 50:
            case -1: {
                setState((byte)16);
                break;
            }

            case 0: {
                // Key code 0 returns a moving sprite to state 15 but leaves an idle one idle.
                if(this.state != 0)
                    setState((byte)15);
            }
        }
    }
}

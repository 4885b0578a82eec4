/**
 * Holds one level as arrays of int rows and, each tick, moves the player through a tile map,
 * drains and restores health, removes collected bricks, unlocks a door with a key and draws
 * through SpriteRenderer. initLevel must run first, because it builds every array that the update
 * and draw methods index. onKey only chooses a state through setState; updateState then turns that
 * state into a frame, draw offsets and a call to moveWithCollision, which asks the canvas view
 * about tiles and may call checkExit or switch to the hit state 29. The health field is shared by
 * updateState, moveWithCollision, checkMoverHit and updateEnemies, and drawHud scales its bar from
 * it.
 */
public final class GameLevel extends Sprite
{

    /**
     * Owning canvas: its view answers every tile query in moveWithCollision and updateEnemies,
     * supplies the camera offset for drawHud, and receives the effects from updateTimer.
     */
    CombatCanvas game;
    
    /**
     * Player box for every overlap test and for the tile snapping; the tile probes treat y as the
     * bottom edge, checking up to 15 above it, and x as the left edge, with the right edge at x +
     * 37.
     */
    byte bodyWidth = 37;
    byte bodyHeight = 15;
    
    /**
     * One row per patrolling creature: [0] type (0 or 1, selecting image and hit size), [1] and
     * [2] position, [3] the x the patrol is centred on, [5] the patrol half-width, [6] animation
     * frame 0..2, [7] behaviour code (only 13 animates), [8] frame counter, [9] direction, 0 while
     * x decreases.
     */
    int[][] movers;
    /**
     * Counts bricks picked up by collectCoins; reset only by initLevel.
     */
    int coinCount;
    /**
     * Rows of { x, y, width, height, present }; a brick is drawn and can be collected only while
     * present is non-zero.
     */
    public int[][] bricks;
    /**
     * Single row { x, y, width, height, locked }; while locked is 1 the door is drawn and blocks
     * the player in checkExit.
     */
    public int[][] exitDoor;
    /**
     * Single row { x, y, visible }; checkKeyPickup clears visible and grants hasKey.
     */
    public int[][] keyItems;
    /**
     * Rows of { homeX, homeY, currentX, currentY, ticks }: drawEnemies draws a fixed image at
     * home, and updateEnemies counts ticks and, past 10, lifts the current position, which
     * drawDanger draws.
     */
    public int[][] enemies;
    public int[][] scenery;
    
    /**
     * Brick animation counter, advanced 0, 1, 2, 0 by drawBricks alone, so the brick animation
     * speed follows the draw rate.
     */
    int moverFrame;
    /**
     * Raised by 5 per collected brick; the 90 bricks from initLevel give at most 450.
     */
    int score;
    
    /**
     * Shared by updateState (minus 1 per tick), every hazard or hit (minus 50) and updateEnemies
     * (plus 50, capped at maxHealth); that cap is the only bound applied in this class.
     */
    int health = 200;
    int maxHealth = 200;
    
    /**
     * Set by checkKeyPickup and consumed by checkExit when it unlocks the door.
     */
    boolean hasKey;
    
    /**
     * Counts updateTimer calls from 0 to 29; reaching 30 emits effects and wraps to 0.
     */
    public int timer;
    
    public final byte moveSpeed;
    
    public void drawBricks()
    {
        // Source x is frame * 13, the brick width, so the three frames sit side by side in the
        // image: frame 2 reads from x 26.
        byte[] frames = { 0, 1, 2 };
        for (int i = 0; i < bricks.length; i++)
            if (bricks[i][4] != 0)
                SpriteRenderer.addImageRegion(SpriteRenderer.IMG_DIVE_STAR, bricks[i][0], bricks[i][1], frames[moverFrame] * 13, 0, bricks[i][2], bricks[i][3], 20, CODE_0, CODE_33);
        
        // Advanced once per call, after all bricks are drawn, so every brick shows the same frame
        // in one pass.
        if (++moverFrame == frames.length)
            moverFrame = 0;
    }
    
    public void collectCoins()
    {
        // Only present bricks count; the brick rectangle is passed with y shifted down by its
        // height, as checkExit and checkMoverHit also do for their targets.
        for (int i = 0; i < bricks.length; i++)
            if ((bricks[i][4] != 0) && SpriteRenderer.rectsOverlap(x, y, bodyWidth, bodyHeight, bricks[i][0], bricks[i][1] + bricks[i][3], bricks[i][2], bricks[i][3]))
            {
                // Clearing present first stops the same brick being counted again on later calls
                // and hides it in drawBricks.
                bricks[i][4] = 0;
                coinCount++;
                score += 5;
            }
    }
    
    public void drawHud()
    {
        // Row 0 is the bar frame region, row 1 the fill region of the same image.
        short[][] rects =
        {
            { 0, 0, 79, 12 },
            { 0, 12, 73, 6 }
        };
        
        // Screen-fixed positions come from adding the camera offset to constant coordinates.
        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_DIVE_LIFE_STICK, 92 + game.view.cameraX, 4 + game.view.cameraY, rects[0][0], rects[0][1], rects[0][2], rects[0][3], 20, CODE_0, CODE_33);
        // Fill width scales with health: at health 100 of 200 it is 73 * 100 / 200 = 36 pixels,
        // integer division rounding down.
        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_DIVE_LIFE_STICK, 94 + game.view.cameraX, 7 + game.view.cameraY, rects[1][0], rects[1][1], rects[1][2] * health / maxHealth, rects[1][3], 20, CODE_0, CODE_33);
    }
    
    public void drawKeyItems()
    {
        if (keyItems[0][2] == 1)
            SpriteRenderer.addImage(SpriteRenderer.IMG_DIVE_KEY, keyItems[0][0], keyItems[0][1], 20, CODE_0, CODE_33);
    }
    
    public void checkKeyPickup()
    {
        // The test uses a fixed 9 by 18 rectangle at the key with y shifted by 18, and sets hasKey
        // whenever the player overlaps that spot.
        if (SpriteRenderer.rectsOverlap(x, y, bodyWidth, bodyHeight, keyItems[0][0], keyItems[0][1] + 18, 9, 18))
        {
            keyItems[0][2] = 0;
            hasKey = true;
        }
    }
    
    public void drawExit()
    {
        if (exitDoor[0][4] == 1)
            SpriteRenderer.addImage(SpriteRenderer.IMG_DIVE_LOCK, exitDoor[0][0], exitDoor[0][1], 20, CODE_0, CODE_33);
    }
    
    public void onNothing()
    {
    }
    
    public void drawEnemies()
    {
        Object boss = null;
        // When CombatCanvas.isValid0() returns true nothing is drawn; otherwise every enemy's home
        // position gets the image, whatever its tick count.
        if (CombatCanvas.isValid0())
            return;
        
        for (int i = 0; i < enemies.length; i++)
            SpriteRenderer.addImage(SpriteRenderer.IMG_DIVE_HOLE, enemies[i][0], enemies[i][1], 20, CODE_0, CODE_29);
    }
    
    public void checkExit()
    {
        // An unlocked door (0) is ignored entirely, so once opened it no longer blocks.
        if (exitDoor[0][4] == 0)
            return;
        
        if (SpriteRenderer.rectsOverlap(x, y, bodyWidth, bodyHeight, exitDoor[0][0], exitDoor[0][1] + exitDoor[0][3], exitDoor[0][2], exitDoor[0][3]))
        {
            // With the key, the door unlocks and the key is used up; the push below still happens
            // on this call.
            if (hasKey)
            {
                hasKey = false;
                exitDoor[0][4] = 0;
            }
            
            // Puts the player's right edge on the door's left edge: with door x 860, x becomes 860
            // - 37 = 823.
            x = exitDoor[0][0] - bodyWidth;
        }
    }
    
    /**
     * Keeps the canvas only; the level arrays stay null until initLevel runs, and every update and
     * draw method indexes them.
     */
    public GameLevel(CombatCanvas gcc)
    {
        moveSpeed = 9;
        game = gcc;
    }
    
    public void drawPlayer()
    {
        short[][] rects =
        {
            { 0, 0, 46, 30 },
            { 46, 1, 42, 32 },
            { 0, 30, 41, 32 },
            { 43, 33, 47, 29 }
        };
        
        // Draws at effectX, effectY, which updateState derives from x, y plus a per-frame offset,
        // using rects[frame]; updateState keeps frame within 0..3, and the flip argument follows
        // facingRight.
        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_DIVE_ROLE, effectX, effectY, rects[frame][0], rects[frame][1], rects[frame][2], rects[frame][3], 36, facingRight ? CODE_1 : CODE_0, CODE_30A);
    }
    
    public void updateMovers()
    {
        for (int i = 0; i < movers.length; i++)
            updateMover(i);
    }
    
    public void updateMover(int param)
    {
        // Types 0 and 1 behave the same; within each, only behaviour code 13 animates and moves,
        // and any other type or code leaves the row untouched.
        switch (movers[param][0])
        {
            case 0:
                switch (movers[param][7])
                {
                    case 13:
                        byte[] frames = { 0, 1, 2 };
                        // [8] counts 0, 1, 2 and wraps; its value picks the image frame stored in
                        // [6] before moveMover runs.
                        movers[param][6] = frames[movers[param][8]];
                        moveMover(param);
                        if (++movers[param][8] == frames.length)
                            movers[param][8] = 0;
                        break;
                }
                break;
            case 1:
                switch (movers[param][7])
                {
                    case 13:
                        byte[] frames = { 0, 1, 2 };
                        movers[param][6] = frames[movers[param][8]];
                        moveMover(param);
                        if (++movers[param][8] == frames.length)
                            movers[param][8] = 0;
                        break;
                }
                break;
        }
    }
    
    public void moveMover(int param)
    {
        // Patrols around [3] by [5] in steps of 5: mover 0 starts at 150 with range 60, steps down
        // until x drops below 90 (at 85), flips [9], then steps up until x exceeds 210 (at 215),
        // and repeats.
        if (movers[param][9] == 0)
        {
            movers[param][1] -= 5;
            if (movers[param][1] < movers[param][3] - movers[param][5])
                movers[param][9] = 1;
        } else
        {
            movers[param][1] += 5;
            if (movers[param][1] > movers[param][3] + movers[param][5])
                movers[param][9] = 0;
        }
    }
    
    public void updateTimer()
    {
        // Fires on every 30th call, counting only updateState calls that get past its early
        // return.
        if (++timer == 30)
        {
            // Three effects of kind 3 start 24 above y at base, base - 6 and base - 1, with last
            // argument 0, 1 and 2; the base is x + 12 when facingRight and x + 20 otherwise.
            game.addEffect(x + (facingRight ? 12 : 20), y - 24, 3, 0, 0, 0);
            game.addEffect(x + (facingRight ? 12 : 20) - 6, y - 24, 3, 0, 0, 1);
            game.addEffect(x + (facingRight ? 12 : 20) - 1, y - 24, 3, 0, 0, 2);
            timer = 0;
        }
    }
    
    public void updateState()
    {
        Object boss = null;
        // When CombatCanvas.isValid1() returns true the whole tick is skipped: no timer, no health
        // drain, no movement.
        if (CombatCanvas.isValid1())
            return;
        
        updateTimer();
        
        // Constant drain: from a full 200, with nothing else changing it, health reaches 0 after
        // 200 ticks.
        health--;
        
        // Each state picks an image frame from a four-entry table indexed by frameIndex, moves
        // through moveWithCollision and sets effectX/effectY from per-frame offsets; 13 idles, 14
        // and 15 move 10 along x, 16 and 19 move 10 along y, and 29 is the hit pause.
        switch (state)
        {
            case 13:
            {
                byte[] frames = { 0, 2, 0, 3 };
                frame = frames[frameIndex];

                byte[] offsetsX;
                if (facingRight)
                    offsetsX = new byte[] { -4, 0, -4, -6 };
                else
                    offsetsX = new byte[] { -5, -4, -5, -4 };

                byte[] offsetsY = { 6, 9, 6, 5 };

                // Idle still moves 2 toward larger y each tick, so the player drifts until
                // canStandAt blocks it.
                moveWithCollision(0, 2);

                effectX = x + offsetsX[frameIndex];
                effectY = y + offsetsY[frameIndex];

                if (++frameIndex == frames.length)
                    frameIndex = 0;
            }
            break;
            case 14:
            {
                byte[] frames = { 2, 0, 3, 0 };
                frame = frames[frameIndex];

                byte[] offsetsX = { 0, -4, -6, -4 };
                byte[] offsetsY = { 9, 6, 5, 6 };

                // State 14 moves toward smaller x with facingRight true; moveWithCollision relies
                // on that pairing to probe the left edge, x - 10.
                facingRight = true;
                moveWithCollision(-10, 0);

                effectX = x + offsetsX[frameIndex];
                effectY = y + offsetsY[frameIndex];

                if (++frameIndex == frames.length)
                    frameIndex = 0;
            }
            break;
            case 15:
            {
                byte[] frames = { 2, 0, 3, 0 };
                frame = frames[frameIndex];

                byte[] offsetsX = { -4, -5, -4, -5 };
                byte[] offsetsY = { 9, 6, 5, 6 };

                facingRight = false;
                // State 15 moves toward larger x with facingRight false, so moveWithCollision
                // probes x + 10 + bodyWidth, the right edge.
                moveWithCollision(10, 0);

                effectX = x + offsetsX[frameIndex];
                effectY = y + offsetsY[frameIndex];

                if (++frameIndex == frames.length)
                    frameIndex = 0;
            }
            break;
            case 16:
            {
                byte[] frames = { 2, 0, 3, 0 };
                frame = frames[frameIndex];

                byte[] offsetsX;
                if (facingRight)
                    offsetsX = new byte[] { 0, -4, -6, -4 };
                else
                    offsetsX = new byte[] { -4, -5, -4, -5 };

                byte[] offsetsY = { 9, 6, 5, 6 };

                // Moves 10 toward smaller y; the direction flag is left as it was and only chooses
                // the offset table.
                moveWithCollision(0, -10);

                effectX = x + offsetsX[frameIndex];
                effectY = y + offsetsY[frameIndex];

                if (++frameIndex == frames.length)
                    frameIndex = 0;
            }
            break;
            case 19:
            {
                byte[] frames = { 2, 0, 3, 0 };
                frame = frames[frameIndex];

                byte[] offsetsX;
                if (facingRight)
                    offsetsX = new byte[] { 0, -4, -6, -4 };
                else
                    offsetsX = new byte[] { -4, -5, -4, -5 };

                byte[] offsetsY = { 9, 6, 5, 6 };

                // Moves 10 toward larger y, where a hazard tile under the feet switches to state
                // 29.
                moveWithCollision(0, 10);

                effectX = x + offsetsX[frameIndex];
                effectY = y + offsetsY[frameIndex];

                if (++frameIndex == frames.length)
                    frameIndex = 0;
            }
            break;
            case 29:
            {
                // Hit pause: frame 1 held for four ticks with no movement, while onKey ignores
                // input.
                byte[] frames = { 1, 1, 1, 1 };
                frame = frames[frameIndex];

                byte[] offsetsX;
                if (facingRight)
                    offsetsX = new byte[] { -4, -4, -4, -4 };
                else
                    offsetsX = new byte[] { -5, -5, -5, -5 };

                byte[] offsetsY = { 6, 6, 6, 6 };

                effectX = x + offsetsX[frameIndex];
                effectY = y + offsetsY[frameIndex];

                // After the fourth tick the state returns to idle 13 through setState, which
                // resets frameIndex to 0 so the idle table starts from its first entry.
                if (++frameIndex == frames.length)
                    setState(CODE_13);
            }
            break;
        }
    }
    
    public void updateEnemies()
    {
        for (int i = 0; i < enemies.length; i++)
        {
            // An enemy only counts once its ticks exceed 10; touching its 20 by 20 box then heals
            // 50, capped, so health 180 becomes 200, not 230, and the enemy returns home with
            // ticks 0.
            if ((enemies[i][4] > 10) && SpriteRenderer.rectsOverlap(x, y, bodyWidth, bodyHeight, enemies[i][2], enemies[i][3], 20, 20))
            {
                health += 50;
                if (health > maxHealth)
                    health = maxHealth;
                enemies[i][4] = 0;
                enemies[i][2] = enemies[i][0];
                enemies[i][3] = enemies[i][1];
                continue;
            }
            
            // Probes 5 and 15 pixels in, 20 above the current position; if either is not walkable
            // the rising object is sent home and its count restarts.
            if (!game.view.canWalkAt(enemies[i][2] + 5, enemies[i][3] - 20) || !game.view.canWalkAt(enemies[i][2] + 15, enemies[i][3] - 20))
            {
                enemies[i][4] = 0;
                enemies[i][2] = enemies[i][0];
                enemies[i][3] = enemies[i][1];
                continue;
            }
            
            // Ticks 1 to 10 only wait at home; from the 11th tick the object rises 5 per tick
            // until it is touched or blocked.
            if (++enemies[i][4] > 10)
                enemies[i][3] -= 5;
        }
    }
    
    public void drawDanger()
    {
        Object boss = null;
        // Skipped when CombatCanvas.isValid1() returns true, like updateState; otherwise only
        // enemies past 10 ticks are drawn, at their current position.
        if (CombatCanvas.isValid1())
            return;
        
        for (int i = 0; i < enemies.length; i++)
            if (enemies[i][4] > 10)
                SpriteRenderer.addImage(SpriteRenderer.IMG_DIVE_BUBBLE, enemies[i][2], enemies[i][3], 36, CODE_0, CODE_29);
    }
    
    public void moveWithCollision(int moveX, int moveY)
    {
        // Before moving, a horizontal move first pushes the player out of any wall it already
        // overlaps, probing each side at 5 and at bodyHeight - 2 above y.
        if (moveX != 0)
        {
            if (!game.view.canPlaceAt(x, y - 5))
            {
                // Snaps to the start of the next tile column: with a tile width of 16 and x 35, x
                // becomes 35 / 16 * 16 + 16 = 48.
                x = (short) (x / game.view.tileWidth * game.view.tileWidth + game.view.tileWidth);
            } else if (!game.view.canPlaceAt(x, y - bodyHeight + 2))
            {
                x = (short) (x / game.view.tileWidth * game.view.tileWidth + game.view.tileWidth);
            }

            if (!game.view.canPlaceAt(x + bodyWidth, y - 5))
            {
                // Puts the right edge one pixel before the blocking column: with tile width 16 and
                // x 50, (50 + 37) / 16 * 16 - 37 - 1 = 42.
                x = (short) ((x + bodyWidth) / game.view.tileWidth * game.view.tileWidth - bodyWidth - 1);
            } else if (!game.view.canPlaceAt(x + bodyWidth, y - bodyHeight + 2))
            {
                x = (short) ((x + bodyWidth) / game.view.tileWidth * game.view.tileWidth - bodyWidth - 1);
            }
        }
        
        // Downward: feet probes at x + 5, x + 15 and x + 25 are checked in that order, and the
        // first blocked one decides the landing; if none is blocked the whole move is applied.
        if (moveY > 0)
        {
            if (!game.view.canStandAt(x + 5, y + moveY))
            {
                // A blocked tile that canSwimAt also accepts is a hazard: y goes 4 past the tile
                // boundary, health drops 50 and state 29 starts; otherwise y becomes the boundary,
                // e.g. y 40 moving 10 with tile height 16 stops at 50 / 16 * 16 = 48.
                if (game.view.canSwimAt(x + 6, y + moveY))
                {
                    y = (short) ((y + moveY) / game.view.tileHeight * game.view.tileHeight) + 4;
                    health -= 50;
                    setState(CODE_29);
                }
                else
                    y = (short) ((y + moveY) / game.view.tileHeight * game.view.tileHeight);
            }
            else if (!game.view.canStandAt(x + 15, y + moveY))
            {
                if (game.view.canSwimAt(x + 15, y + moveY))
                {
                    y = (short) ((y + moveY) / game.view.tileHeight * game.view.tileHeight) + 4;
                    health -= 50;
                    setState(CODE_29);
                }
                else
                    y = (short) ((y + moveY) / game.view.tileHeight * game.view.tileHeight);
            }
            else if (!game.view.canStandAt(x + 25, y + moveY))
            {
                if (game.view.canSwimAt(x + 25, y + moveY))
                {
                    y = (short) ((y + moveY) / game.view.tileHeight * game.view.tileHeight) + 4;
                    health -= 50;
                    setState(CODE_29);
                }
                else
                    y = (short) ((y + moveY) / game.view.tileHeight * game.view.tileHeight);
            }
            else
                y += moveY;
        } else if (moveY < 0)
        {
            // Upward: head probes at the same three x offsets check y + moveY - bodyHeight; a
            // blocked one places the head at the bottom of the blocking tile row.
            if (!game.view.canWalkAt(x + 5, y + moveY - bodyHeight))
            {
                // With tile height 16, y 40 and move -10: (40 - 10 - 15) / 16 * 16 + 15 + 16 = 31,
                // so the head sits at 16.
                y = (short) ((y + moveY - bodyHeight) / game.view.tileHeight * game.view.tileHeight + bodyHeight + game.view.tileHeight);

                // The hazard check uses y as already moved by the snap above, not the original y.
                if (game.view.canSwimAt(x + 6, y + moveY - bodyHeight))
                {
                    health -= 50;
                    setState(CODE_29);
                }
            }
            else if (!game.view.canWalkAt(x + 15, y + moveY - bodyHeight))
            {
                y = (short) ((y + moveY - bodyHeight) / game.view.tileHeight * game.view.tileHeight + bodyHeight + game.view.tileHeight);

                if (game.view.canSwimAt(x + 15, y + moveY - bodyHeight))
                {
                    health -= 50;
                    setState(CODE_29);
                }
            }
            else if (!game.view.canWalkAt(x + 25, y + moveY - bodyHeight))
            {
                y = (short) ((y + moveY - bodyHeight) / game.view.tileHeight * game.view.tileHeight + bodyHeight + game.view.tileHeight);

                if (game.view.canSwimAt(x + 25, y + moveY - bodyHeight))
                {
                    health -= 50;
                    setState(CODE_29);
                }
            }
            else
                y += moveY;
        }
        
        // The horizontal move runs after any vertical one, so it is tested at the updated y.
        if (moveX != 0)
        {
            // Leading edge offset: with facingRight (state 14, moving toward smaller x) the probe
            // is at x + moveX; otherwise bodyWidth is added, so x + moveX + 37 is probed.
            int correctedX = moveX + (facingRight ? (byte) 0 : bodyWidth);

            if (!game.view.canPlaceAt(x + correctedX, y - 5))
            {
                // Blocked: the player is placed 4 pixels into the blocking column on the side it
                // was moving toward, then a canSwimAt hit costs 50 health and starts state 29.
                if (facingRight)
                    x = (short) ((x + correctedX) / game.view.tileWidth * game.view.tileWidth + game.view.tileWidth - 4);
                else
                    x = (short) ((x + correctedX) / game.view.tileWidth * game.view.tileWidth - bodyWidth + 4);

                // Tested at the snapped x plus correctedX.
                if (game.view.canSwimAt(x + correctedX, y - 5))
                {
                    health -= 50;
                    setState(CODE_29);
                }
            } else if (!game.view.canPlaceAt(x + correctedX, y - bodyHeight))
            {
                // A wall at head height clears the static falling flag, shared by every Sprite.
                falling = false;
                if (facingRight)
                    x = (short) ((x + correctedX) / game.view.tileWidth * game.view.tileWidth + game.view.tileWidth - 4);
                else {
                    x = (short) ((x + correctedX) / game.view.tileWidth * game.view.tileWidth - bodyWidth + 4);
                }
                if (game.view.canSwimAt(x + correctedX, y - bodyHeight))
                {
                    health -= 50;
                    setState(CODE_29);
                }
            } else {
                // Only an unblocked horizontal step reaches checkExit, which may push x back to
                // the door's left side.
                x += moveX;
                checkExit();
            }
        }
    }

    public void checkMoverHit()
    {
        // After a hit the next 5 calls only count down, so a mover in contact costs 50 at most
        // once every 6 calls.
        if (cooldown > 0)
        {
            cooldown--;
            return;
        }
        
        for (int i = 0; i < movers.length; i++)
        {
            // Every mover type must be 0 or 1: getMoverSize returns null for anything else, and
            // size is indexed next.
            int[] size = getMoverSize(i);
            if (SpriteRenderer.rectsOverlap(x, y, bodyWidth, bodyHeight, movers[i][1], movers[i][2] + size[1], size[0], size[1]))
            {
                // Each overlapping mover costs 50 in the same call, so touching two at once costs
                // 100.
                health -= 50;
                setState(CODE_29);
                cooldown = 5;
            }
        }
    }

    public void onGoto()
    {
    }
    
    public void setState(byte newState)
    {
        Object boss = null;
        // The whole call is ignored when CombatCanvas.isValid1() returns true.
        if (CombatCanvas.isValid1())
            return;
       
        // Re-setting the current state keeps frameIndex, so repeated hits do not restart the state
        // 29 pause; a new state starts its table from entry 0.
        if (state != newState)
        {
            state = newState;
            frameIndex = 0;
        }
    }

    public void onKey(int keyCode)
    {
        // No input is taken during the hit pause; it ends only when updateState returns to 13.
        if (state == 29)
            return;

        // negative codes are direction keys, the others keypad digits 2/4/6/8
        switch (keyCode)
        {
            // Each pair maps two codes to the same movement state: 19 toward larger y, 15 toward
            // larger x, 16 toward smaller y, 14 toward smaller x.
            case -2:
            case 56:
                setState(CODE_19);
                break;
            case -4:
            case 54:
                setState(CODE_15);
                break;
            case -1:
            case 50:
                setState(CODE_16);
                break;
            case -3:
            case 52:
                setState(CODE_14);
                break;
            // Code 0 returns to idle; any code not listed leaves the state unchanged.
            case 0:
                setState(CODE_13);
                break;
        }
    }
    
    public void initLevel()
    {
        // Calling this again rebuilds every level array, restoring all bricks, the key and the
        // locked door.
        x = 30;
        y = 50;

        coinCount = 0;
        facingRight = true;
        health = maxHealth;
        // Set directly rather than through setState, so frameIndex keeps its old value; every
        // state table has four entries, so any value 0..3 stays valid.
        state = 13;
        
        scenery = new int[][]
        {
            { 84, 208, 1 },
            { 221, 208, 1 },
            { 668, 225, 1 },
            { 790, 225, 1 },
            { 408, 225, 2 },
            { 852, 80, 2 },
            { 226, 39, 3 },
            { 63, 40, 3 },
            { 406, 40, 3 },
            { 496, 128, 3 },
            { 568, 88, 3 },
            { 801, 40, 3 },
            { 655, 39, 3 },
        };
        
        // All three start at home with ticks 0.
        enemies = new int[][]
        {
            { 30, 205, 30, 205, 0 },
            { 290, 221, 290, 221, 0 },
            { 640, 221, 640, 221, 0 },
        };
        
        // Locked door at x 860, 10 wide and 63 tall.
        exitDoor = new int[][] { { 860, 16, 10, 63, 1 } };
        keyItems = new int[][] { { 660, 210, 1 } };
        
        // Both start moving toward smaller x with behaviour code 13; mover 0 turns at 85 and 215,
        // mover 1 (range 50 around 260) at 205 and 315.
        movers = new int[][]
        {
            { 0, 150, 50, 150, 50, 60, 0, 13, 0, 0 },
            { 1, 260, 100, 260, 100, 50, 0, 13, 0, 0 },
        };

        // 90 bricks, each 13 by 15 and present; collecting all of them gives coinCount 90 and 450
        // score.
        bricks = new int[][]
        {
            { 44, 54, 13, 15, 1 },
            { 44, 76, 13, 15, 1 },
            { 44, 98, 13, 15, 1 },
            { 44, 176, 13, 15, 1 },
            { 59, 54, 13, 15, 1 },
            { 59, 76, 13, 15, 1 },
            { 59, 98, 13, 15, 1 },
            { 59, 176, 13, 15, 1 },
            { 74, 54, 13, 15, 1 },
            { 74, 76, 13, 15, 1 },
            { 74, 98, 13, 15, 1 },
            { 74, 176, 13, 15, 1 },
            { 132, 30, 13, 15, 1 },
            { 132, 50, 13, 15, 1 },
            { 132, 70, 13, 15, 1 },
            { 132, 176, 13, 15, 1 },
            { 147, 30, 13, 15, 1 },
            { 147, 50, 13, 15, 1 },
            { 147, 70, 13, 15, 1 },
            { 147, 176, 13, 15, 1 },
            { 162, 30, 13, 15, 1 },
            { 162, 50, 13, 15, 1 },
            { 162, 70, 13, 15, 1 },
            { 162, 176, 13, 15, 1 },
            { 226, 40, 13, 15, 1 },
            { 226, 80, 13, 15, 1 },
            { 226, 120, 13, 15, 1 },
            { 226, 160, 13, 15, 1 },
            { 241, 40, 13, 15, 1 },
            { 241, 80, 13, 15, 1 },
            { 241, 120, 13, 15, 1 },
            { 241, 160, 13, 15, 1 },
            { 256, 40, 13, 15, 1 },
            { 256, 80, 13, 15, 1 },
            { 256, 120, 13, 15, 1 },
            { 256, 160, 13, 15, 1 },
            { 470, 70, 13, 15, 1 },
            { 470, 90, 13, 15, 1 },
            { 470, 110, 13, 15, 1 },
            { 485, 70, 13, 15, 1 },
            { 485, 90, 13, 15, 1 },
            { 485, 110, 13, 15, 1 },
            { 500, 70, 13, 15, 1 },
            { 500, 90, 13, 15, 1 },
            { 500, 110, 13, 15, 1 },
            { 525, 70, 13, 15, 1 },
            { 525, 90, 13, 15, 1 },
            { 525, 110, 13, 15, 1 },
            { 540, 70, 13, 15, 1 },
            { 540, 90, 13, 15, 1 },
            { 540, 110, 13, 15, 1 },
            { 555, 70, 13, 15, 1 },
            { 555, 90, 13, 15, 1 },
            { 555, 110, 13, 15, 1 },
            { 580, 70, 13, 15, 1 },
            { 580, 90, 13, 15, 1 },
            { 580, 110, 13, 15, 1 },
            { 595, 70, 13, 15, 1 },
            { 595, 90, 13, 15, 1 },
            { 595, 110, 13, 15, 1 },
            { 610, 70, 13, 15, 1 },
            { 610, 90, 13, 15, 1 },
            { 610, 110, 13, 15, 1 },
            { 660, 35, 13, 15, 1 },
            { 660, 70, 13, 15, 1 },
            { 660, 170, 13, 15, 1 },
            { 660, 200, 13, 15, 1 },
            { 675, 35, 13, 15, 1 },
            { 675, 70, 13, 15, 1 },
            { 675, 170, 13, 15, 1 },
            { 675, 200, 13, 15, 1 },
            { 690, 35, 13, 15, 1 },
            { 690, 70, 13, 15, 1 },
            { 690, 170, 13, 15, 1 },
            { 690, 200, 13, 15, 1 },
            { 740, 170, 13, 15, 1 },
            { 740, 200, 13, 15, 1 },
            { 755, 170, 13, 15, 1 },
            { 755, 200, 13, 15, 1 },
            { 770, 170, 13, 15, 1 },
            { 770, 200, 13, 15, 1 },
            { 790, 90, 13, 15, 1 },
            { 790, 110, 13, 15, 1 },
            { 790, 130, 13, 15, 1 },
            { 805, 90, 13, 15, 1 },
            { 805, 110, 13, 15, 1 },
            { 805, 130, 13, 15, 1 },
            { 820, 90, 13, 15, 1 },
            { 820, 110, 13, 15, 1 },
            { 820, 130, 13, 15, 1 }
        };
    }
    
    /**
     * Hit box sizes for checkMoverHit, keyed by the same type codes drawMovers uses; a new array
     * is built on each call.
     */
    public int[] getMoverSize(int index)
    {
        if (movers[index][0] == 0)
            return new int[] { 21, 17 };
        if (movers[index][0] == 1)
            return new int[] { 23, 30 };
        return null;
    }
    
    /**
     * fishRects and jellyfishRects have three frames each, matching the 0..2 range of
     * movers[i][6]. The orientation argument follows the direction in [9].
     */
    public void drawMovers()
    {
        // Source regions for the three frames of each type; jellyfish frames differ in width and
        // height, so the drawn size changes per frame while getMoverSize stays 23 by 30.
        byte[][] fishRects =
        { { 0, 0, 21, 17 }, { 21, 0, 21, 17 }, { 42, 0, 21, 17 } };
        
        byte[][] jellyfishRects =
        { { 0, 0, 23, 33 }, { 23, 0, 25, 28 }, { 48, 0, 23, 35 } };
        
        for (int i = 0; i < movers.length; i++)
        {
            switch (movers[i][0])
            {
                case CODE_0:
                    // Direction 0, moving toward smaller x, passes CODE_1 as the flip argument,
                    // the same value drawPlayer passes when facingRight is true.
                    SpriteRenderer.addImageRegion(SpriteRenderer.IMG_DIVE_FISH, movers[i][1], movers[i][2], fishRects[movers[i][6]][0], fishRects[movers[i][6]][1], fishRects[movers[i][6]][2], fishRects[movers[i][6]][3], 20, movers[i][9] == 0 ? CODE_1 : CODE_0, 40);
                    break;
                case CODE_1:
                    SpriteRenderer.addImageRegion(SpriteRenderer.IMG_DIVE_JELLYFISH, movers[i][1], movers[i][2], jellyfishRects[movers[i][6]][0], jellyfishRects[movers[i][6]][1], jellyfishRects[movers[i][6]][2], jellyfishRects[movers[i][6]][3], 20, movers[i][9] == 0 ? CODE_1 : CODE_0, 40);
                    break;
            }
        }
    }
}

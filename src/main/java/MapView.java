/*
 * Holds the tile map of the current stage and turns it, a background and a menu strip into draw
 * requests queued in SpriteRenderer. setStage unloads the old map, and loadMap parses the stage
 * file into column-major tile bytes plus a name and a flag word per tile. The names go to
 * SpriteRenderer.loadMapImages as image group 1. Each frame, paint and paintMenu queue images,
 * while updateCamera moves the shared static cameraX and cameraY that SpriteRenderer uses to cull
 * entries and subtracts when drawing. The can...At queries read flag bits of the tile under a
 * pixel, and they all answer true while no map is loaded.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class MapView {
    /**
     * 所属画布
     */
    CombatCanvas engine;
    /**
     * 默认场景
     */
    static final int DEFAULT_STAGE = 0;
    
    /**
     * 屏幕宽度
     */
    static int screenWidth = 176; 
    /**
     * 屏幕高度
     */
    static int screenHeight = 220; 
    
    /**
     * 单元格宽度
     */
    static byte tileWidth;
    /**
     * 单元格高度
     */
    static byte tileHeight;
    
    /**
     * 地图行列大小
     */
    static int[] mapSize = new int[2];
    /**
     * 地图单元格显示索引
     */
    byte[] tiles;
    /**
     * 地图单元格属性
     */
    short[] tileFlags;
    /**
     * 地图单元格图片名
     */
    static String[] tileNames;
    
    /**
     * 相机x
     */
    public static int cameraX;
    /**
     * 相机y
     */
    public static int cameraY;
    
    static short offsetX;
    static short offsetY;
    static byte buttonImageId;
    static byte stage;
    
    static final int STATUS_WIDTH = 146; 
    static final int STATUS_HEIGHT = 170; 
    static final int MARGIN = 10; 
    static final int PANEL_HEIGHT= 140; 
    
    /**
     * 菜单y坐标
     */
    public int menuOffsetY;
    /**
     * 显示边
     */
    public boolean showBorder;
    /**
     * 选择索引
     */
    public static byte menuSelection;
    public boolean menuFocused;

    /**
     * 剔除模式菜单
     */
    public static final byte CULL_MODE_MENU = SpriteRenderer.CULL_TOP;

    int focusOffsetX;
    int focusOffsetY;
    
    /**
     * The w and h arguments are not read. The screen size is set to 240 by 320, the same bounds
     * drawTiles and SpriteRenderer.isInView use, and the camera starts at the map origin.
     */
    public MapView(int w, int h, CombatCanvas engine) {
        this.engine = engine;
        setCamera(0, 0);
        screenWidth = 240;
        screenHeight = 320;
    }
    /**
     * 设置相机
     * @param x
     * @param y
     */
    public static void setCamera(int x, int y) {
        cameraX = x;
        cameraY = y;
    }

    /**
     * 卸载地图
     */
    public void unloadMap() {
        // With tiles null, paint skips the tile layer and every can...At query returns true until
        // loadMap runs again; tileFlags and tileNames keep their old contents.
        tiles = null;
        System.gc();
    }

    /**
     * 绘制地图
     * @param graphic
     */
    public void paint(Graphics graphic) {
        // The background is queued even when no map is loaded.
        drawBackground();
        if (tiles != null) {
            drawTiles();
        }
    }
    
    /**
     * 绘制背景
     */
    public void drawBackground() {
        // Adding the camera offset cancels the subtraction made in SpriteRenderer.drawSlot, so the
        // background stays at screen position 0,0 however the camera moves.
        SpriteRenderer.addImage(SpriteRenderer.IMG_DIVE_BG, 0 + cameraX, 0 + cameraY, 
                SpriteRenderer.CULL_TOP, (byte) 0, 0);
    }
    
    /**
     * 绘制地图单元格
     */
    public void drawTiles() {
        // 计算可见区域
        int startX = (cameraX / tileWidth * mapSize[1]) + (cameraY / tileHeight);
        // startX is the array index of the tile under the camera's top-left corner, because tiles
        // are stored column by column (index = column * mapSize[1] + row). With 16-pixel tiles, 30
        // rows per column and the camera at 40,20, it is 2*30+1 = 61. Two extra tiles per axis
        // cover partly visible tiles at both edges.
        int visibleTilesX = (240 / tileWidth) + 2;
        int visibleTilesY = (320 / tileHeight) + 2;
        
        // 只循环可见区域的单元格
        for (int row = 0; row < visibleTilesX; row++) {
            // Each outer step moves one column right by adding mapSize[1]; the inner loop then
            // walks visibleTilesY consecutive indices down that column.
            int startRowIndex = startX + (row * mapSize[1]);
            for (int tileIndex = startRowIndex; tileIndex < startRowIndex + visibleTilesY; tileIndex++) {
                // The bounds check drops indices outside the array, and a byte of -1 marks a cell
                // with no tile.
                if (tileIndex < tiles.length && tileIndex >= 0 && tiles[tileIndex] != -1) {
                    // An id of TILE_GROUP_SIZE plus the low six bits selects that image in group
                    // 1, the group setStage loads. The top two bits give the transform code. The
                    // position is in world pixels recovered from the index: index 61 with 30 rows
                    // gives column 2 and row 1.
                    SpriteRenderer.addImageRegion(SpriteRenderer.TILE_GROUP_SIZE + getTileIndex(tiles[tileIndex]), 
                        tileIndex / mapSize[1] * tileWidth, tileIndex % mapSize[1] * tileHeight, 0, 0, tileWidth, tileHeight, 
                        SpriteRenderer.CULL_TOP, (byte)getTileVariant(tiles[tileIndex]), 20);
                }
            }
        }
    }
    
    // 菜单相关方法
    public void onEnter(int id) {
        // The button image is an offset from IMG_BG1, so phase 0 gives IMG_BG1 and phase 1 gives
        // IMG_BG2; the sum has to stay inside IMAGE_NAMES.
        buttonImageId = (byte)(SpriteRenderer.IMG_BG1 + engine.rightFighter.phase);
        
        // 显示边框
        showBorder = true;
        
        // Clearing the focus makes drawMenuItems reset menuSelection to 0 on every call, which
        // holds the menu on its first frame.
        menuFocused = false;
    }

    public void setStage(int stageNum) {
        // Only DEFAULT_STAGE has a map. Any other number leaves tiles null after unloadMap, so no
        // tiles draw and every can...At check passes.
        stage = (byte) stageNum;
        unloadMap();
        switch (stage) {
            case DEFAULT_STAGE:
                loadMap("map0.dat");
                // tileNames is filled by the loadMap call just above, so this call has to follow
                // it. The images land in group 1, which drawTiles addresses as ids 100 and up.
                SpriteRenderer.loadMapImages(tileNames, 1);
                break;
        }
    }
    
    public void paintMenu() {
        // 绘制按钮
        drawMenuButtons();
        
        // 绘制菜单内容
        drawMenuItems();
        
        // 绘制边框
        if (showBorder) {
            // The pair sits at y 103, the top of the menu strip, at x 55 and x 164.
            drawLinkPair(55, 103, 164, 103);
        }
    }
    
    /**
     * 绘制按钮
     */
    public void drawMenuButtons() {
        // 绘制左按钮
        SpriteRenderer.addImage(buttonImageId, 0, 103 + menuOffsetY, SpriteRenderer.CULL_BOTTOM, (byte) 1, 10);
        // 绘制右按钮
        SpriteRenderer.addImage(buttonImageId, 120, 103 + menuOffsetY, SpriteRenderer.CULL_BOTTOM, (byte) 0, 10);
    }
    
    /**
     * 绘制菜单
     */
    public void drawMenuItems() {
        // 上部区域定义 {x, y, width, height}
        final int[][] menuFrames = {
            {0, 0, 120, 21},
            {0, 67, 120, 21},
            {0, 134, 120, 21}
        };
        
        // 下部区域 {x, y, width, height}
        final int[][] menuLabels = {
            {0, 21, 120, 46},
            {0, 88, 120, 46},
            {0, 155, 120, 46}
        };
        
        // 未聚焦时从第一帧开始
        if (!menuFocused) {
            // Without focus the selection is reset before drawing, so the decrement at the end
            // never carries over and frame 0 is shown each time.
            menuSelection = 0;
            
        }
        
        // Each pool frame is 67 pixels tall: a 21-pixel header at y 0, 67 or 134 with a 46-pixel
        // label below it. Headers go at y 103 and labels at y 124, just under the header. Each
        // piece is drawn twice, plain at x 0 and mirrored (transform 1) at x 120, to form a
        // 240-pixel strip.
        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_POOL,
                0, 103, 
                menuFrames[menuSelection][0], menuFrames[menuSelection][1],
                menuFrames[menuSelection][2], menuFrames[menuSelection][3],
                SpriteRenderer.CULL_TOP, (byte) 0, 
                40);
        
        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_POOL,
                120, 103, 
                menuFrames[menuSelection][0], menuFrames[menuSelection][1],
                menuFrames[menuSelection][2], menuFrames[menuSelection][3],
                SpriteRenderer.CULL_TOP, (byte) 1, 
                40);
        
        
        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_POOL,
                0 , 124, 
                menuLabels[menuSelection][0], menuLabels[menuSelection][1],
                menuLabels[menuSelection][2], menuLabels[menuSelection][3],
                SpriteRenderer.CULL_TOP, (byte) 0, 
                30);
        
        SpriteRenderer.addImageRegion(SpriteRenderer.IMG_POOL, 
                120, 124,
                menuLabels[menuSelection][0], menuLabels[menuSelection][1],
            menuLabels[menuSelection][2], menuLabels[menuSelection][3],
            SpriteRenderer.CULL_TOP, (byte) 1, 
            30);
        
        
        // Stepping down after drawing makes a focused menu show frames 0, 2, 1, 0 on successive
        // calls; the wrap from -1 to 2 keeps the index inside the three-row tables.
        menuSelection--;
        if (menuSelection == -1){
            menuSelection = 2;
        }
    }
    
    /**
     * Queues the two 21 by 16 regions of the tower image, at source x 0 and x 21, each anchored
     * bottom-left at its point. The camera is added so the pair keeps fixed screen positions.
     */
    public void drawLinkPair(int x0, int y0, int x1, int y1) {
    byte[][] imgRegions = {
        {0, 0, 21, 16}, 
        {21, 0, 21, 16}
    };

    
    SpriteRenderer.addImageRegion(SpriteRenderer.IMG_TOWER,
            x0 + cameraX, y0 + cameraY,
            imgRegions[0][0], imgRegions[0][1],  
            imgRegions[0][2], imgRegions[0][3],  
            SpriteRenderer.CULL_BOTTOM, (byte) 0, 
            33);
    

    SpriteRenderer.addImageRegion(SpriteRenderer.IMG_TOWER, 
            x1 + cameraX, y1 + cameraY,
            imgRegions[1][0], imgRegions[1][1],  
            imgRegions[1][2], imgRegions[1][3],  
            SpriteRenderer.CULL_BOTTOM, (byte) 0, 
            33);
}
    

    /**
     * 更新相机
     * @param me
     * @param x
     * @param y
     */
    public void updateCamera(Sprite me, int x, int y) {
        // 按场景设置焦点偏移量
        switch (stage) {
            // All six stages use the same focus point of 75,88: the camera tries to keep the
            // followed position that many pixels right of and below its corner.
            case DEFAULT_STAGE:
                focusOffsetX = 75;
                focusOffsetY = 88;
                break;
            case 1:
                focusOffsetX = 75;
                focusOffsetY = 88;
                break;
            case 2:
                focusOffsetX = 75;
                focusOffsetY = 88;
                break;
            case 3:
                focusOffsetX = 75;
                focusOffsetY = 88;
                break;
            case 4:
                focusOffsetX = 75;
                focusOffsetY = 88;
                break;
            case 5:
                focusOffsetX = 75;
                focusOffsetY = 88;
                break;
        }

        // The camera moves at most 20 pixels per call toward x minus the focus offset and snaps
        // only when within 20. With camera 0, focus 75 and x 200, the gap is 125, so the camera
        // steps to 20, then 40, and so on.
        if (Math.abs(x - (cameraX + focusOffsetX)) > 20) {
            if (x - (cameraX + focusOffsetX) >= 20) {
                cameraX += 20;
            } else {
                cameraX -= 20;
            }
        }else {
            cameraX = (short)(x - focusOffsetX);
        }

        // Clamping keeps the view inside the map: with 30 columns of 16 pixels the limit is 480 -
        // 240 = 240. The minimum is applied last, so a map narrower than the screen yields a
        // negative camera.
        cameraX = (short)Math.max(cameraX, 0);
        cameraX = (short)Math.min(cameraX, (mapSize[0] * tileWidth) - screenWidth);

        // 仅在模式5下纵向移动相机
        if (CombatCanvas.mode == 5) {

            // The vertical axis follows the same 20-pixel step rule, but only when
            // CombatCanvas.mode is 5; otherwise cameraY keeps its value.
            if (Math.abs(y - (cameraY + focusOffsetY)) > 20) {
                if (y - (cameraY + focusOffsetY) >= 20) {
                    cameraY += 20;
                } else {
                    cameraY -= 20;
                }
            }else {
                cameraY = (short)(y - focusOffsetY);
            }

            cameraY = (short)Math.max(cameraY, 0);
            cameraY = (short)Math.min(cameraY, (mapSize[1] * tileHeight) - screenHeight);
        }

    }
    
    /**
     * 加载地图
     * @param filePath
     */
    public void loadMap(String filePath) {
        // Clearing first means a failed read leaves the arrays null or partly filled rather than
        // holding the previous map.
        tiles = null;
        tileFlags = null;
        
        DataInputStream input = new DataInputStream(
                CombatCanvas.openResource(getClass(), filePath));

        String tileName;
        try {
            
            // The file holds an unsigned column count, an unsigned row count, signed tile width
            // and height bytes, then columns*rows tile bytes in column-major order. Next come a
            // big-endian short tile count and, for each tile, a length byte, that many name bytes
            // and a short flag word. The unsigned reads allow up to 255 columns or rows.
            mapSize[0] = toUnsigned(input.readByte());
            mapSize[1] = toUnsigned(input.readByte());
            tileWidth = input.readByte();
            tileHeight = input.readByte();
            
            tiles = new byte[mapSize[0] * mapSize[1]];
            input.readFully(tiles);
            

            int tileCount = input.readShort();
            tileNames = new String[tileCount];
            tileFlags = new short[tileCount];

            for (int i = 0; i < tileCount; i++) {
                int nameLength = input.readByte();
                byte[] nameBytes = new byte[nameLength];
                input.readFully(nameBytes);
                // Name bytes are decoded with the platform default encoding.
                tileName = new String(nameBytes);
                
                tileNames[i] = tileName; 
                tileFlags[i] = input.readShort();
            }
        } catch (IOException e) {
            // A read error is only printed; mapSize and any arrays read so far stay as they are.
            e.printStackTrace();
        } finally {
            try {
                input.close();
            } catch (IOException e) {
            }
        }

    }
    
    /**
     * 获取某坐标的地图单元格索引
     * @param x
     * @param y
     * @return
     */
    public byte getTileAt(int x, int y) {
        // 计算格子坐标
        int tileX = x / tileWidth;
        // Integer division truncates toward zero, so with 16-pixel tiles an x from -15 to -1 still
        // gives column 0 and passes the bounds check, while x = -16 gives -1 and returns -1.
        int tileY = y / tileHeight;
        
        // 检查边界
        if (tileX < 0 || tileX >= mapSize[0] || tileY < 0 || tileY >= mapSize[1]) {
            return -1;
        }
        
        // This is the same column-major index used by loadMap and drawTiles. A result of -1 means
        // either off the map or an empty cell.
        int index = (tileX * mapSize[1] + tileY);
        return tiles[index];
    }

    /**
     * 检查该位置单元格属性的第10位
     */
    public boolean canWalkAt(int x, int y) {
        
        if (tiles == null) {
            return true;
        }
        
        // Returns false only when a tile exists there and bit 10 of its flag word is clear: flags
        // 0x0400 allow it and 0 blocks it. Off-map points and empty cells pass. The low six bits
        // of the tile byte index tileFlags, so they must be below the tile count loadMap read.
        if (getTileAt(x, y) != -1 && !SpriteRenderer.testBit(tileFlags[getTileIndex(getTileAt(x, y))], (byte)10)) {
            return false;
        }
        return true;
    }
    
    /**
     * 检查该位置单元格属性的第12位
     */
    public boolean canPlaceAt(int x, int y) {
        
        if (tiles == null) {
            return true;
        }
        
        // Same rule as canWalkAt, using bit 12 (0x1000).
        if (getTileAt(x, y) != -1 && !SpriteRenderer.testBit(tileFlags[getTileIndex(getTileAt(x, y))], (byte)12)) {
            return false;
        }
        return true;
    }
    
    /**
     * 检查该位置单元格属性的第11位
     */
    public final boolean canStandAt(int x, int y) {
        
        if (tiles == null) {
            return true;
        }
        
        // Same rule as canWalkAt, using bit 11 (0x0800).
        if (getTileAt(x, y) != -1 && !SpriteRenderer.testBit(tileFlags[getTileIndex(getTileAt(x, y))], (byte)11)) {
            return false;
        }
        return true;
    }
    
    /**
     * 检查该位置单元格属性的第3位
     */
    public final boolean canSwimAt(int x, int y) {
        
        if (tiles == null) {
            return true;
        }
        
        // Same rule as canWalkAt, using bit 3 (0x0008).
        if (getTileAt(x, y) != -1 && !SpriteRenderer.testBit(tileFlags[getTileIndex(getTileAt(x, y))], (byte)3)) {
            return false;
        }
        return true;
    }
    

    /**
     * 获取地图单元格翻转标志
     * @param value
     * @return
     */
    public static int getTileFlipFlag(int value) {
        // Shifting left one and then right seven isolates bit 6 of the tile byte; 0x45 gives 1.
        return (value << 1) >> 7 & 1;
    }

    /**
     * 获取地图单元格索引
     * @param value
     * @return
     */
    public static int getTileIndex(int value) {
        // The low six bits, 0 to 63, index tileNames, tileFlags and the group 1 map images; 0x45
        // gives 5.
        return value & 63;
    }

    /**
     * 转换为无符号整数
     * @param value
     * @return
     */
    public static int toUnsigned(byte value) {
        // Maps -128..-1 to 128..255; for example, -56 becomes 200.
        int result = value;
        if (value < 0) {
            result += 256;
        }
        return result;
    }

    /**
     * 获取地图单元格变体
     * @param value
     * @return
     */
    public static int getTileVariant(int value) {
        // Takes the top two bits of the tile byte, 0 to 3, as the transform code; 0x45 gives 1. A
        // sign-extended negative byte still yields 2 or 3 because the mask drops the extra bits.
        return (value >> 6) & 3;
    }
}

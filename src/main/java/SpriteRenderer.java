/*
 * Queues draw requests for images, text and shapes in a fixed ring of 400 slots held as parallel
 * static arrays, then draws one slot at a time through drawSlot. The add methods cull against the
 * shared MapView camera, write a slot's fields and call nextSlot, which logs the slot in
 * recordHistory and advances the ring index. drawSlot turns the stored world coordinates into
 * screen coordinates by subtracting the camera. Images come from two lazy stores: named images in
 * imageCache by IMAGE_NAMES position, and map tile images in groups addressed by ids of 100 and
 * up.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 地图上图片动画绘图类
 */
public final class SpriteRenderer {
    /**
     * Ids below 100 name entries of IMAGE_NAMES. An id of 100 or more encodes group * 100 + index
     * into mapImages, so 105 is image 5 of group 1.
     */
    public static final int TILE_GROUP_SIZE = 100;
    //所有图片文件名

    public static final String[] IMAGE_NAMES = {
                "ball", "bank", "bg1", "bg2", "bg3", "bg4", "bg5", "bg6",
                "bottle", "box", "bubble", "clickButton", "diveBG", "diveBubble",
                "diveFish",
                "diveHole", "diveJellyfish", "diveKey", "diveLifeStick", "diveLock",
                "diveRole", "diveStar", "driftrole", "driftTime", "driftTimeStick",
                "duckweed",
                "end", "finger", "flag", "flagBg", "flagFrame", "flow",
                "fontFrame",
                "grass", "handPower", "hitEff", "icon", "infinity", "light",
                "mainFont",
                "menuBg", "monternet", "name", "num1", "num2", "num3", "num4",
                "num5",
                "num6", "num7", "open", "pool", "poolwall1", "poolwall2", "poolwall3",
                "power", "propUI", "rank", "ready", "ready2", "ready3", "role01",
                "role02",
                "role03", "role04", "role05", "role06", "role07", "role08",
                "role09",
                "role10", "role11", "role12", "roleCue", "rounds", "row", "sketch",
                "sketchback",
                "sp", "speedrole1", "split", "spray", "stand", "start", "stick",
                "stone", "textHand", "time", "tower", "tree", "ui", "ui2",
                "vs", "water", "wave"
    };


    //以下为 IMAGE_NAMES 的下标

    public static final byte IMG_BALL = 0;
    public static final byte IMG_BANK = 1;
    /**
     * MapView.onEnter adds a fighter phase to this value, so the BG entries after it have to stay
     * consecutive.
     */
    public static final byte IMG_BG1 = 2;
    public static final byte IMG_BG2 = 3;
    public static final byte IMG_BG3 = 4;
    public static final byte IMG_BG4 = 5;
    public static final byte IMG_BG5 = 6;
    public static final byte IMG_BG6 = 7;
    public static final byte IMG_BOTTLE = 8;
    public static final byte IMG_BOX = 9;
    public static final byte IMG_BUBBLE = 10;
    public static final byte IMG_CLICK_BUTTON = 11;
    /**
     * Drawn by MapView.drawBackground at the camera position.
     */
    public static final byte IMG_DIVE_BG = 12;
    public static final byte IMG_DIVE_BUBBLE = 13;
    public static final byte IMG_DIVE_FISH = 14;
    public static final byte IMG_DIVE_HOLE = 15;
    public static final byte IMG_DIVE_JELLYFISH = 16;
    public static final byte IMG_DIVE_KEY = 17;
    public static final byte IMG_DIVE_LIFE_STICK = 18;
    public static final byte IMG_DIVE_LOCK = 19;
    public static final byte IMG_DIVE_ROLE = 20;
    public static final byte IMG_DIVE_STAR = 21;
    public static final byte IMG_DRIFT_ROLE = 22;

    public static final byte IMG_DRIFT_TIME = 23;
    public static final byte IMG_DRIFT_TIME_STICK = 24;
    public static final byte IMG_DUCKWEED = 25;
    public static final byte IMG_END = 26;
    public static final byte IMG_FINGER = 27;
    public static final byte IMG_FLAG = 28;
    public static final byte IMG_FLAG_BG = 29;
    public static final byte IMG_FLAG_FRAME = 30;
    public static final byte IMG_FLOW = 31;
    public static final byte IMG_FONT_FRAME = 32;
    public static final byte IMG_GRASS = 33;
    public static final byte IMG_HAND_POWER = 34;
    public static final byte IMG_HIT_EFF = 35;
    public static final byte IMG_ICON = 36;
    public static final byte IMG_INFINITY = 37;
    public static final byte IMG_LIGHT = 38;
    public static final byte IMG_MAIN_FONT = 39;
    public static final byte IMG_MENU_BG = 40;
    public static final byte IMG_MONTERNET = 41;
    public static final byte IMG_NAME = 42;
    public static final byte IMG_NUM1 = 43;
    public static final byte IMG_NUM2 = 44;
    public static final byte IMG_NUM3 = 45;
    public static final byte IMG_NUM4 = 46;
    public static final byte IMG_NUM5 = 47;
    public static final byte IMG_NUM6 = 48;
    public static final byte IMG_NUM7 = 49;
    public static final byte IMG_OPEN = 50;
    /**
     * Holds the three stacked menu frames that MapView.drawMenuItems cuts out.
     */
    public static final byte IMG_POOL = 51;
    public static final byte IMG_POOLWALL1 = 52;
    public static final byte IMG_POOLWALL2 = 53;
    public static final byte IMG_POOLWALL3 = 54;
    public static final byte IMG_POWER = 55;
    public static final byte IMG_PROP_UI = 56;
    public static final byte IMG_RANK = 57;
    public static final byte IMG_READY = 58;
    public static final byte IMG_READY2 = 59;
    public static final byte IMG_READY3 = 60;
    public static final byte IMG_ROLE01 = 61;
    public static final byte IMG_ROLE02 = 62;
    public static final byte IMG_ROLE03 = 63;
    public static final byte IMG_ROLE04 = 64;
    public static final byte IMG_ROLE05 = 65;
    public static final byte IMG_ROLE06 = 66;
    public static final byte IMG_ROLE07 = 67;
    public static final byte IMG_ROLE08 = 68;
    public static final byte IMG_ROLE09 = 69;
    public static final byte IMG_ROLE10 = 70;
    public static final byte IMG_ROLE11 = 71;
    public static final byte IMG_ROLE12 = 72;
    public static final byte IMG_ROLE_CUE = 73;
    public static final byte IMG_ROUNDS = 74;
    public static final byte IMG_ROW = 75;
    public static final byte IMG_SKETCH = 76;
    public static final byte IMG_SKETCH_BACK = 77;
    public static final byte IMG_SP = 78;
    public static final byte IMG_SPEED_ROLE1 = 79;
    public static final byte IMG_SPLIT = 80;
    public static final byte IMG_SPRAY = 81;
    public static final byte IMG_STAND = 82;
    public static final byte IMG_START = 83;
    public static final byte IMG_STICK = 84;
    public static final byte IMG_STONE = 85;
    public static final byte IMG_TEXT_HAND = 86;
    public static final byte IMG_TIME = 87;
    /**
     * Source of the two 21 by 16 regions drawn by MapView.drawLinkPair.
     */
    public static final byte IMG_TOWER = 88;
    public static final byte IMG_TREE = 89;
    public static final byte IMG_UI = 90;
    public static final byte IMG_UI2 = 91;
    public static final byte IMG_VS = 92;
    public static final byte IMG_WATER = 93;
    public static final byte IMG_WAVE = 94;


    /**
     * 绘制剔除所用的锚点
     */
    public static final int CULL_TOP = Graphics.TOP | Graphics.LEFT;
    /**
     * isInView handles only these two exact anchor values; any other anchor is never culled. For
     * shapes, drawSlot treats any anchor other than TOP|LEFT as giving the bottom edge.
     */
    public static final int CULL_BOTTOM = Graphics.BOTTOM | Graphics.LEFT;

    //避免频繁创建删除图片
    private static Image[] imageCache = new Image[IMAGE_NAMES.length];

    private static Image[] mapImageCache = new Image[IMAGE_NAMES.length];
    /**
     * There are five tile image groups, and MapView loads only group 1. drawImageRegion never
     * reaches group 0, because ids below 100 go to imageCache.
     */
    private static Image[][] mapImages = new Image[5][];


    /**
     * Loads an image on first use and keeps it until releaseImage. A failed load stores null and
     * is retried on the next call.
     */
    public static Image getImage(int imageId) {
        Image image = imageCache[imageId];

        if (image == null) {
            imageCache[imageId] = loadImage(IMAGE_NAMES[imageId]);
            image = imageCache[imageId];
        }
        return image;
    }

    public static Image getMapImage(int tileId, int z) {
        // An id of 105 splits into group 1, index 5. The z argument is not read.
        int group = tileId / TILE_GROUP_SIZE;
        int tileIndex = tileId % TILE_GROUP_SIZE;

        return mapImages[group][tileIndex];
    }

    public static Image[] loadMapImages(String[] names, int imageId) {
        // Replaces the whole group. A file that fails to load leaves a null entry while the rest
        // still load.
        mapImages[imageId] = null;
        mapImages[imageId] = new Image[names.length];
        for (int i = 0; i < names.length; i++) {
            try {
                mapImages[imageId][i] = Image.createImage("/images/map/" + names[i] + ".png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 加载图片
     */
    public static Image loadImage(String name) {
        // Any exception, not only IOException, is printed and turned into a null result.
        try {
            return Image.createImage("/images/" + name + ".png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void releaseImage(int imageId) {
        // Only drops the cache reference, so getImage reloads the file next time; map tile groups
        // are not touched.
        imageCache[imageId] = null;
    }

    public static void releaseAllImages() {
        for (int i = 0; i < imageCache.length; i++) {
            releaseImage(i);
        }
    }

    /**
     * 显示文字
     *
     * @param type   绘制类型
     * @param name   文字
     * @param x      x坐标
     * @param y      y坐标
     * @param anchor 锚点
     * @param color  颜色
     * @param depth  层次
     */
    public static void addText(byte type, String name, int x, int y, int anchor, int color, int depth) {
        // Text is queued with no culling check, so it always takes a slot.
        textValue[index] = name;
        drawType[index] = type;

        posX[index] = (short) x;
        posY[index] = (short) y;
        anchorFlags[index] = anchor;
        SpriteRenderer.color[index] = color;
        SpriteRenderer.depth[index] = (short) depth;
        nextSlot();
    }

    /**
     * 显示圆角矩形
     *
     * @param type 绘制类型
     * @param x    x坐标
     * @param y    y坐标
     * @param w    宽度
     * @param h    高度
     */
    public static void addRoundRect(byte type, int x, int y, int w, int h,
            int arcWidth, int arcHeight, boolean fill, int anchor, int color, int depth) {

        // A culled entry takes no slot and leaves index unchanged.
        if (isInView(x, y, w, h, anchor)) {
            drawType[index] = type;

            posX[index] = (short) x;
            posY[index] = (short) y;
            width[index] = (short) w;
            height[index] = (short) h;

            SpriteRenderer.arcWidth[index] = (short) arcWidth;
            SpriteRenderer.arcHeight[index] = (short) arcHeight;
            filled[index] = fill;
            anchorFlags[index] = anchor;
            SpriteRenderer.color[index] = color;
            SpriteRenderer.depth[index] = (short) depth;
            nextSlot();
        }
    }


    /**
     * Stores the same fields as addRoundRect except the two arc sizes.
     */
    public static void addFilledShape(byte type, int x, int y, int w, int h,
            boolean fill, int anchor, int color, int depth) {

        if (isInView(x, y, w, h, anchor)) {
            drawType[index] = type;

            posX[index] = (short) x;
            posY[index] = (short) y;
            width[index] = (short) w;
            height[index] = (short) h;
            filled[index] = fill;

            anchorFlags[index] = anchor;
            SpriteRenderer.color[index] = color;
            SpriteRenderer.depth[index] = (short) depth;
            nextSlot();
        }

    }

    /**
     * The filled flag is not set here. For DRAW_LINE, w and h land in width and height, which
     * drawSlot reads as the end point.
     */
    public static void addShape(byte type, int x, int y, int w, int h, int anchor, int color, int depth) {

        if (isInView(x, y, w, h, anchor)) {
            drawType[index] = type;

            posX[index] = (short) x;
            posY[index] = (short) y;
            width[index] = (short) w;
            height[index] = (short) h;
            anchorFlags[index] = anchor;
            SpriteRenderer.color[index] = color;
            SpriteRenderer.depth[index] = (short) depth;
            nextSlot();
        }

    }

    /**
     * 显示图片
     *
     * @param imageId 类型
     * @param x       x坐标
     * @param y       y坐标
     * @param anchor  锚点
     * @param trans   绘制方式
     * @param depth   层次
     */
    public static void addImage(int imageId, int x, int y, int anchor, byte trans, int depth) {
        // Culling uses the full image size, and the whole image becomes the source region.
        if (isInView(x, y, getImage(imageId).getWidth(),
                getImage(imageId).getHeight(), anchor)) {
            SpriteRenderer.imageId[index] = (short) imageId;
            posX[index] = (short) x;
            posY[index] = (short) y;
            srcX[index] = (short) 0;
            srcY[index] = (short) 0;

            srcWidth[index] = (short) getImage(imageId).getWidth();
            srcHeight[index] = (short) getImage(imageId).getHeight();
            anchorFlags[index] = anchor;
            transform[index] = trans;
            SpriteRenderer.depth[index] = (short) depth;
            drawType[index] = DRAW_SPRITE;
            nextSlot();
        }
    }

    /**
     * 显示指定大小图片
     *
     * @param imageId 图片类型
     * @param x       x坐标
     * @param y       y坐标
     * @param imgX    图片ｘ坐标
     * @param imgY    图片y坐标
     * @param imgW    图片宽度
     * @param imgH    图片高度
     * @param anchor  锚点
     * @param trans   绘制方式
     * @param depth   层次
     */
    public static void addImageRegion(int imageId, int x, int y, int imgX, int imgY,
            int imgW, int imgH, int anchor, byte trans, int depth) {
        // Culling uses the region size, not the image size. A region that reaches past the image
        // is trimmed later in drawImageRegion.
        if (isInView(x, y, imgW, imgH, anchor)) {
            SpriteRenderer.imageId[index] = (short) imageId;
            posX[index] = (short) x;
            posY[index] = (short) y;
            srcX[index] = (short) imgX;
            srcY[index] = (short) imgY;
            srcWidth[index] = (short) imgW;
            srcHeight[index] = (short) imgH;
            anchorFlags[index] = anchor;
            transform[index] = trans;
            SpriteRenderer.depth[index] = (short) depth;
            drawType[index] = DRAW_SPRITE;
            nextSlot();
        }
    }

    /**
     * region holds x, y, width and height in that order; SLOT_1 and SLOT_3 are just the indices 1
     * and 3. A byte region limits each value to -128..127.
     */
    public static void addImageRegionBytes(int imageId, int x, int y, byte region[], int anchor, byte trans, int depth) {
        if (isInView(x, y, region[2], region[3], anchor)) {
            SpriteRenderer.imageId[index] = (short) imageId;
            posX[index] = (short) x;
            posY[index] = (short) y;
            srcX[index] = (short) region[0];
            srcY[index] = (short) region[SLOT_1];
            srcWidth[index] = (short) region[2];
            srcHeight[index] = (short) region[SLOT_3];
            anchorFlags[index] = anchor;
            transform[index] = trans;
            SpriteRenderer.depth[index] = (short) depth;
            drawType[index] = DRAW_SPRITE;
            nextSlot();
        }
    }

    /**
     * Same as addImageRegionBytes for short regions; the values are stored without a cast.
     */
    public static void addImageRegionShorts(int imageId, int x, int y, short region[], int anchor, byte trans, int depth) {
        if (isInView(x, y, region[2], region[3], anchor)) {
            SpriteRenderer.imageId[index] = (short) imageId;
            posX[index] = (short) x;
            posY[index] = (short) y;
            srcX[index] = region[0];
            srcY[index] = region[SLOT_1];
            srcWidth[index] = region[2];
            srcHeight[index] = region[SLOT_3];
            anchorFlags[index] = anchor;
            transform[index] = trans;
            SpriteRenderer.depth[index] = (short) depth;
            drawType[index] = DRAW_SPRITE;
            nextSlot();
        }
    }

    /**
     * Int regions are cast to short, so values past 32767 wrap.
     */
    public static void addImageRegionInts(int imageId, int x, int y, int region[], int anchor, byte trans, int depth) {
        if (isInView(x, y, region[2], region[3], anchor)) {
            SpriteRenderer.imageId[index] = (short) imageId;
            posX[index] = (short) x;
            posY[index] = (short) y;
            srcX[index] = (short) region[0];
            srcY[index] = (short) region[SLOT_1];
            srcWidth[index] = (short) region[2];
            srcHeight[index] = (short) region[SLOT_3];
            anchorFlags[index] = anchor;
            transform[index] = trans;
            SpriteRenderer.depth[index] = (short) depth;
            drawType[index] = DRAW_SPRITE;
            nextSlot();
        }
    }

    /**
     * 实际绘制图片
     *
     * @param g         实际绘制
     * @param imageId   图片类型ＩＤ
     * @param x         x坐标
     * @param y         y坐标
     * @param imgX      图片ｘ坐标
     * @param imgY      图片ｙ坐标
     * @param imgWidth  图片宽度
     * @param imgHeight 图片高度
     * @param anchor    锚点
     * @param transform 绘制方式
     */
    public static void drawImageRegion(Graphics g, int imageId, int x, int y, int imgX,
            int imgY, int imgWidth, int imgHeight, int anchor, int transform) {
        // Ids of 100 and above come from the map tile groups; lower ids come from the named image
        // cache.
        Image image = imageId >= TILE_GROUP_SIZE ? getMapImage(imageId, 0)
                : getImage(imageId);
        int realTrans = 0;

        // 转换为 drawRegion 所用的变换值
        switch (transform) {
            // Maps the game's transform codes onto Sprite transform constants. Code 1 becomes
            // TRANS_MIRROR (2), code 2 becomes TRANS_MIRROR_ROT180 (1), a vertical flip, and code
            // 3 stays TRANS_ROT180. Any other code draws untransformed.
            case 1:
                realTrans = 2;
                break;
            case 2:
                realTrans = 1;
                break;
            case 3:
                realTrans = 3;
                break;
        }

        // Trims the source region to the image edges: a 21-wide region at x 90 in a 100-wide image
        // draws 10 columns. The check below skips the draw when nothing remains or the origin is
        // negative, since drawRegion rejects regions outside the image.
        if (imgX + imgWidth > image.getWidth()) {
            imgWidth = image.getWidth() - imgX;
        }
        if (imgY + imgHeight > image.getHeight()) {
            imgHeight = image.getHeight() - imgY;
        }

        if (imgWidth > 0 && imgHeight > 0 && imgX >= 0 && imgY >= 0) {
            g.drawRegion(image, imgX, imgY, imgWidth, imgHeight, realTrans, x, y, anchor);
        }
    }

    public static final boolean isInView(int x, int y, int width, int height, int anchor) {
        boolean inView = false;

        switch (anchor) {
            case CULL_TOP:

                // Positions are taken relative to the camera on a 240 by 320 screen. For a top
                // anchor, a 21-wide image counts from camera-relative x -20 to 239. It may start
                // up to its height plus 100 pixels above the top, and must start above y 420.
                if (x - MapView.cameraX > -width &&
                        x - MapView.cameraX < 240 &&
                        y - MapView.cameraY > -height - 100 &&
                        y - MapView.cameraY < 420) {
                    inView = true;
                }

                break;
            case CULL_BOTTOM:

                // For a bottom anchor, y is the lower edge, so the accepted band runs from 100
                // pixels above the top to 100 plus the height below the 320-pixel screen bottom.
                if (x - MapView.cameraX > -width &&
                        x - MapView.cameraX < 240 &&
                        y - MapView.cameraY > -100 &&
                        y - MapView.cameraY < 320 + height + 100) {
                    inView = true;
                }

                break;
            default:
                // Any anchor other than the two cull constants is always in view.
                inView = true;
                break;
        }

        return inView;
    }

    private static void nextSlot() {
        // recordHistory keeps the order in which slots were filled. This class only ever increases
        // recordCount, and recordHistory has QUEUE_SIZE entries, so the count has to be reset
        // before it reaches 400.
        recordHistory[recordCount++] = index;
        // The ring index wraps to 0 at 400, so a 401st entry overwrites slot 0.
        if (++index == QUEUE_SIZE) {
            index = 0;
        }
    }

    /**
     * 判断两个以左下角定位的矩形是否相交
     */
    public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Rectangles are anchored at their bottom-left, so the top is y minus the height. Edges
        // are inclusive, so rectangles that only touch count as overlapping, such as width-5 boxes
        // at x 0 and x 5.
        int top1 = y1 - h1;
        int top2 = y2 - h2;
        return x1 <= x2 + w2 &&
                x2 <= x1 + w1 &&
                top1 <= top2 + h2 &&
                top2 <= top1 + h1;
    }

    /**
     * Capacity of the slot ring and of recordHistory.
     */
    public static final int QUEUE_SIZE = 400;

    /**
     * Next slot to fill, shared by every add method.
     */
    static int index = 0;

    /**
     * srcX through srcHeight hold the source rectangle inside the image for sprite slots.
     */
    static short[] srcX;

    static short[] srcY;

    static short[] srcWidth;

    static short[] srcHeight;

    /**
     * World position of the slot; drawSlot subtracts the camera.
     */
    static short[] posX;

    static short[] posY;

    /**
     * Shape size for rectangles and arcs, but the end point for DRAW_LINE.
     */
    static short[] width;

    static short[] height;

    /**
     * Corner arc sizes for round rectangles. For DRAW_ARC, drawSlot passes them as the start angle
     * and the arc angle.
     */
    static short[] arcWidth;

    static short[] arcHeight;

    /**
     * Either a position in IMAGE_NAMES or group*100+index for map tiles.
     */
    static short[] imageId;

    static int[] anchorFlags;

    /**
     * Game transform code from 0 to 3, converted in drawImageRegion.
     */
    static byte[] transform;

    static boolean[] filled;

    /**
     * Number of entries logged in recordHistory.
     */
    public static short recordCount = 0;

    /**
     * Depth as given by the caller; this class stores it but never reads it.
     */
    static short[] depth;

    static {
        // color, textValue and drawType are declared after this block without initializers, so
        // assigning them here works and the values persist. Giving those declarations an
        // initializer would replace these arrays.
        depth = new short[QUEUE_SIZE];
        transform = new byte[QUEUE_SIZE];
        filled = new boolean[QUEUE_SIZE];
        imageId = new short[QUEUE_SIZE];
        anchorFlags = new int[QUEUE_SIZE];
        arcHeight = new short[QUEUE_SIZE];
        arcWidth = new short[QUEUE_SIZE];
        height = new short[QUEUE_SIZE];
        width = new short[QUEUE_SIZE];
        posY = new short[QUEUE_SIZE];
        posX = new short[QUEUE_SIZE];
        srcX = new short[QUEUE_SIZE];
        srcY = new short[QUEUE_SIZE];
        srcWidth = new short[QUEUE_SIZE];
        srcHeight = new short[QUEUE_SIZE];
        color = new int[QUEUE_SIZE];
        textValue = new String[QUEUE_SIZE];
        drawType = new byte[QUEUE_SIZE];
    }

    public static void drawText(Graphics g, String text, int x, int y, int anchor, int color) {
        // The colour stays set on the Graphics object for later draws.
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /**
     * 按绘制类型实际绘制队列中的一项
     */
    public static void drawSlot(Graphics g, int slot) {
        // Positions are world coordinates converted to screen coordinates by subtracting
        // MapView.cameraX and cameraY at draw time, so the camera has to be updated for the frame
        // before slots are drawn.
        switch (drawType[slot]) {
            case DRAW_ROUND_RECT: {
                int top = posY[slot];
                // Any anchor other than exactly TOP|LEFT is treated as bottom-anchored: a 10-high
                // box at y 50 is drawn from y 40.
                if (anchorFlags[slot] != (Graphics.TOP | Graphics.LEFT)) {
                    top = posY[slot] - height[slot];
                }
                g.setColor(color[slot]);
                if (filled[slot]) {
                    g.fillRoundRect(posX[slot] - MapView.cameraX, top - MapView.cameraY,
                            width[slot], height[slot], arcWidth[slot], arcHeight[slot]);
                    break;
                }
                g.drawRoundRect(posX[slot] - MapView.cameraX, top - MapView.cameraY,
                        width[slot], height[slot], arcWidth[slot], arcHeight[slot]);
                break;
            }
            case DRAW_RECT: {
                int top = posY[slot];
                if (anchorFlags[slot] != (Graphics.TOP | Graphics.LEFT)) {
                    top = posY[slot] - height[slot];
                }
                g.setColor(color[slot]);
                if (filled[slot]) {
                    g.fillRect(posX[slot] - MapView.cameraX, top - MapView.cameraY, width[slot], height[slot]);
                    break;
                }
                g.drawRect(posX[slot] - MapView.cameraX, top - MapView.cameraY, width[slot], height[slot]);
                break;
            }
            case DRAW_ARC: {
                int top = posY[slot];
                if (anchorFlags[slot] != (Graphics.TOP | Graphics.LEFT)) {
                    top = posY[slot] - height[slot];
                }
                g.setColor(color[slot]);
                if (filled[slot]) {
                    g.fillArc(posX[slot] - MapView.cameraX, top - MapView.cameraY,
                            width[slot], height[slot], arcWidth[slot], arcHeight[slot]);
                    break;
                }
                g.drawArc(posX[slot] - MapView.cameraX, top - MapView.cameraY,
                        width[slot], height[slot], arcWidth[slot], arcHeight[slot]);
                break;
            }
            case DRAW_LINE:
                g.setColor(color[slot]);
                // width and height hold the end point here, and both ends are shifted by the
                // camera.
                g.drawLine(posX[slot] - MapView.cameraX, posY[slot] - MapView.cameraY,
                        width[slot] - MapView.cameraX, height[slot] - MapView.cameraY);
                break;
            case DRAW_TEXT:
                drawText(g, textValue[slot], posX[slot] - MapView.cameraX, posY[slot] - MapView.cameraY,
                        anchorFlags[slot], color[slot]);
                // Clearing the string drops the slot's reference to it once drawn.
                textValue[slot] = null;
                break;
            case DRAW_SPRITE:
                drawImageRegion(g, imageId[slot], posX[slot] - MapView.cameraX, posY[slot] - MapView.cameraY,
                        srcX[slot], srcY[slot], srcWidth[slot], srcHeight[slot], anchorFlags[slot], transform[slot]);
                break;
            // Unknown draw types draw nothing.
            default:
                break;
        }
    }

    public static boolean testBit(short bits, byte index) {
        // Sign extension does not affect bits 0 to 14; flags 0x0400 with index 10 give true.
        return ((bits >> index) & 1) == 1;
    }

    public static int[] recordHistory = new int[QUEUE_SIZE];
    /**
     * The SLOT_ constants are plain indices 0 to 15; the region readers use SLOT_1 and SLOT_3.
     */
    public static final byte SLOT_15 = 15;
    public static final byte SLOT_14 = 14;
    public static final byte SLOT_13 = 13;
    public static final byte SLOT_12 = 12;
    public static final byte SLOT_11 = 11;
    public static final byte SLOT_10 = 10;
    public static final byte SLOT_9 = 9;
    public static final byte SLOT_8 = 8;
    public static final byte SLOT_7 = 7;
    public static final byte SLOT_6 = 6;
    public static final byte SLOT_5 = 5;
    public static final byte SLOT_4 = 4;
    public static final byte SLOT_3 = 3;
    public static final byte SLOT_2 = 2;
    public static final byte SLOT_1 = 1;
    public static final byte SLOT_0 = 0;
    /**
     * The four status codes run from 0 to 3; this class does not read them.
     */
    public static final byte STATE_IDLE = 0;

    public static final byte STATE_ACTIVE = 1;

    public static final byte STATE_DONE = 2;

    public static final byte STATE_FAILED = 3;
    /**
     * These values are stored in drawType and matched by drawSlot. Shape and text adders take the
     * type from the caller, so callers have to pass one of them.
     */
    public static final byte DRAW_ROUND_RECT = 0; // 圆角矩形

    public static final byte DRAW_RECT = 1; // 矩形

    public static final byte DRAW_ARC = 2; // 弧

    public static final byte DRAW_LINE = 3; // 直线

    public static final byte DRAW_TEXT = 4; // 显示文字

    public static final byte DRAW_SPRITE = 5; // 显示图片

    /**
     * Text for each slot, cleared after drawing.
     */
    static String[] textValue;
    static byte[] drawType;
    /**
     * Colour for each text or shape slot, applied through Graphics.setColor.
     */
    static int[] color;
}

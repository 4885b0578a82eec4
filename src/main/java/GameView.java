/*
 * Runs the game's screens as a full-screen canvas driven by one state machine. paint switches on
 * the static gameStatus to draw the current screen, and keyPressed switches on the same value to
 * react to keys; touch presses are turned into the same key codes. Most screens queue drawing
 * through SpriteRenderer add calls, and flushSprites sorts that queue by depth and draws it at the
 * end of every paint. Every change of screen goes through setState, which saves the screen being
 * left in prevStatus and clears the shared counters menuIndex, subIndex and selectedIndex along
 * with the menu-wheel animation. Many screens split an action in two: keyPressed only sets
 * actionPending, and the screen's next paint carries out the chosen entry and clears the flag.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameView extends Canvas {
	public static byte colorMode = 0;
	public static final int SCREEN_WIDTH = 240;
	public static final int SCREEN_HEIGHT = 320;
	/**
	 * Face 0 and style 0 are the MIDP system face and plain style, so the three fonts differ only
	 * in size.
	 */
	protected static final Font smallFont = Font.getFont(0, 0, Font.SIZE_SMALL);
	protected static final Font defaultFont = Font.getFont(0, 0, Font.SIZE_MEDIUM);
	protected static final Font largeFont = Font.getFont(0, 0, Font.SIZE_LARGE);
	/**
	 * Key code of the key currently held, or 0 once released; paint hands it to the game-mode
	 * update calls each frame, so a held key keeps acting on every repaint.
	 */
	public static int lastKey = 0;
	/**
	 * Negative codes are the handset's directional, fire and soft keys; keyPressed compares
	 * against the same literals, for example -6 for the left soft key, -7 for the right soft key
	 * and -5 for fire.
	 */
	public static final int KEY_UP = -1;
	public static final int KEY_DOWN = -2;
	public static final int KEY_LEFT = -3;
	public static final int KEY_RIGHT = -4;
	public static final int KEY_SOFT_LEFT = -6;
	public static final int KEY_SOFT_RIGHT = -7;
	public static final int KEY_FIRE = -5;
	public static final int KEY_MENU = -11;
	/**
	 * Digit, star and pound keys arrive as their character codes, so keyPressed's literals 50, 52,
	 * 53, 54 and 56 are the keys '2', '4', '5', '6' and '8'.
	 */
	public static final byte KEY_0 = (byte) '0';
	public static final byte KEY_1 = (byte) '1';
	public static final byte KEY_2 = (byte) '2';
	public static final byte KEY_3 = (byte) '3';
	public static final byte KEY_4 = (byte) '4';
	public static final byte KEY_5 = (byte) '5';
	public static final byte KEY_6 = (byte) '6';
	public static final byte KEY_7 = (byte) '7';
	public static final byte KEY_8 = (byte) '8';
	public static final byte KEY_9 = (byte) '9';
	public static final byte KEY_POUND = (byte) '#';
	public static final byte KEY_STAR = (byte) '*';
	public static final byte KEY_NONE = (byte) 0;
	/**
	 * Negative states belong to the start-up sequence, 50 to 52 to the purchase and activation
	 * screens, and 70 and 71 to the exit screens; paint and keyPressed dispatch on these values.
	 */
	protected static final byte STATE_GAME_INTRO = -3;
	protected static final byte STATE_SPLASH_FRAME = -2;
	protected static final byte STATE_INTRO_WAIT = -1;
	protected static final byte STATE_TITLE = 0;
	protected static final byte STATE_VERSUS = 1;
	protected static final byte STATE_MAIN_MENU = 2;
	protected static final byte STATE_GAME_MENU = 3;
	protected static final byte STATE_SOUND_SETTINGS = 4;
	protected static final byte STATE_HELP = 5;
	protected static final byte STATE_ABOUT = 6;
	protected static final byte STATE_MATCH = 7;
	protected static final byte STATE_RESULT = 8;
	protected static final byte STATE_PAUSED = 9;
	protected static final byte STATE_MESSAGE = 10;
	protected static final byte STATE_SOUND_PROMPT = 11;
	protected static final byte STATE_TEAM_SELECT = 12;
	protected static final byte STATE_CHALLENGE_MENU = 13;
	protected static final byte STATE_RACE_MENU = 14;
	protected static final byte STATE_TRAINING_MENU = 15;
	protected static final byte STATE_THANKS = 16;
	protected static final byte STATE_WIN = 17;
	protected static final byte STATE_PLAYER_CARD = 18;
	protected static final byte STATE_SPEED = 19;
	protected static final byte STATE_SPEED_LOADING = 20;
	protected static final byte STATE_RAFTING = 21;
	protected static final byte STATE_RAFTING_LOADING = 22;
	protected static final byte STATE_DIVING = 23;
	protected static final byte STATE_DIVING_LOADING = 24;
	protected static final byte STATE_SWIMMER_SELECT = 25;
	protected static final byte STATE_PAUSE_MENU = 26;
	protected static final byte STATE_PURCHASE = 50;
	protected static final byte STATE_ACTIVATE = 51;
	protected static final byte STATE_RETRY = 52;
	protected static final byte STATE_EXIT_CONFIRM = 70;
	protected static final byte STATE_MORE_GAMES = 71;
	protected static final byte STATE_LOADING = 30;
	/**
	 * Start-up begins on the sound prompt, so the first paint asks whether music should play.
	 */
	static byte gameStatus = STATE_SOUND_PROMPT;
	/**
	 * Holds only one level of history: returning with setState(prevStatus) saves the screen being
	 * left, so a second return goes back to that screen and not further.
	 */
	static byte prevStatus = STATE_SOUND_PROMPT;
	/**
	 * Shared per-screen counter that setState zeroes: the cursor row on the team, swimmer, sound
	 * and help screens, and a frame counter on the splash, loading, versus, thanks and activation
	 * screens.
	 */
	static int menuIndex = 0;
	/**
	 * Second shared counter: the entry shown at the centre of the mode wheel, the entry in the
	 * challenge, race and training menus, and the blink timer on the title screen.
	 */
	static int subIndex = 0;
	static boolean running = true;
	public static int frameCounter = 0;
	public boolean paused;
	public static boolean soundOn = false;
	/**
	 * Set by keyPressed when an entry is confirmed; the draw method of the current screen performs
	 * the action on its next paint and clears it. setState does not clear it.
	 */
	public static boolean actionPending = false;
	public boolean visible = true;
	/**
	 * Holds the fighters, team tables and mini-game logic that the menus read and change; created
	 * in the constructor.
	 */
	static CombatCanvas gameState;
	public static MidiPlayer soundManager = new MidiPlayer();
	static GameView instance;
	boolean loaded = false;
	/**
	 * Touch buttons as {x, y, width, height}, one per keyMap entry in the same order;
	 * pointerPressed tests each one at its stored y plus its height.
	 */
	static short[][] buttonRects = { { 0, 220, 40, 40 }, { 65, 220, 30, 30 }, { 65, 255, 30, 30 },
			{ 65, 290, 30, 30 }, { 105, 220, 30, 30 }, { 105, 255, 30, 30 }, { 105, 290, 30, 30 },
			{ 145, 220, 30, 30 }, { 145, 255, 30, 30 }, { 145, 290, 30, 30 }, { 200, 220, 40, 40 },
			{ 0, 280, 40, 40 }, { 200, 280, 40, 40 }, { 200, 100, 40, 40 } };
	/**
	 * Key code each touch button sends: the two soft keys (-6, -7), '1' to '9' (49 to 57), '#'
	 * (35), '*' (42) and '0' (48).
	 */
	static byte[] keyMap = { -6, 49, 52, 55, 50, 53, 56, 51, 54, 57, -7, 35, 42, 48 };
	/**
	 * One-frame flags that draw the left or right arrow in its pressed frame after a left or right
	 * key in the challenge, race or training menu; the menu draw clears them after one paint.
	 */
	boolean selected;
	boolean rightPressed;
	/**
	 * Counts every press of fire or '5' on any screen.
	 */
	public static int fireCount;
	/**
	 * Menu-wheel animation: selectedIndex is the entry being rotated to, moveStep counts frames 1
	 * to 5, moveDir is +1 for up and -1 for down, and subIndex takes selectedIndex's value once
	 * moving ends.
	 */
	static boolean moving;
	static int moveStep = 0;
	static int selectedIndex;
	int moveDir;
	short[][] menuRects = { { 0, 0, 72, 19 }, { 0, 19, 72, 19 }, { 0, 38, 72, 19 }, { 0, 57, 72, 19 },
			{ 0, 76, 72, 19 }, { 0, 95, 72, 19 } };
	/**
	 * animFrame steps through drawBadge's eight-entry sequence; animIndex steps 0 to 3 through
	 * drawSkillGrid's poses.
	 */
	public static int animFrame;
	public static int animIndex;
	String[] introTexts = { "一直幻想能拯救世界的年轻人,为了买到一个超人披风而加入篮球队",
			"虽然家庭富裕,但仍然有拣垃圾的嗜好",
			"顾名思义,看到名字就知道长的模样了",
			"只抽某种红色品牌香烟的不良少年",
			"都说兔子不吃窝边草,但凡事都有例外的",
			"崇尚疯狂，不管是足球还是篮球！",
			"喜欢带着头盔在网上和人聊天！打篮球的时候才以真面目示人！" };
	/**
	 * Screen position of the scrolling description line; resetScroll puts it back at the right
	 * edge of the camera view.
	 */
	static int textX = 240;
	static int textY = 2;
	/**
	 * Page count of the help text, set by drawHelpScreen and read by keyPressed to stop paging at
	 * the last page.
	 */
	private int pageCount;
	private static final String[] aboutLines = { "星河互动代理发行", "客服电话及邮箱：", "000-00000000,", "support@mail.",
			"publisher.example" };
	/**
	 * Index 0 to 3 into drawRaceScene's bounce table for the pointing finger.
	 */
	byte frame;
	/**
	 * Current x and y of the two halves of the versus badge; only x changes, by 10 per frame in
	 * drawSlideButtons.
	 */
	static int[][] slidePos = { { -24, 100 }, { 240, 100 } };
	/**
	 * Characters per typewriter page; drawTypewriter pauses after each group of this many until
	 * fire is pressed.
	 */
	public static int CHARS_PER_LINE = 7;
	/**
	 * textIndex picks the row of messages, charPos is how many characters are revealed, and
	 * skipRequested is set by fire on the message screen and used up by drawTypewriter.
	 */
	public static byte textIndex;
	public static int charPos;
	public static byte textOffset;
	public static boolean skipRequested = false;
	static int pending = 0;
	static boolean flagUnused = false;
	/**
	 * One message per textIndex; onTextComplete decides where each one leads, and the training
	 * menu uses row 2 when money is short.
	 */
	String[][] messages = { { "已成功购得商品" },
			{ "看来你的手头有点紧,还是先去赚点钱再来吧" },
			{ "看来你的手头有点紧,还是先去赚点钱再来吧" },
			{ "你的肺活量得到少许提高" }, { "你的体力得到少许提高" },
			{ "你的速度得到少许提高" },
			{ "看来这次训练没有什么效果,下次再来吧" } };
	/**
	 * Chooses between the success texts and the error text on the activation screen, and where its
	 * back key leads.
	 */
	static int activated = 1;

	/**
	 * Sets instance before creating CombatCanvas, so GameView.instance is already non-null while
	 * the CombatCanvas constructor and loadProgress run.
	 */
	public GameView() {
		setFullScreenMode(true);
		instance = this;
		gameState = new CombatCanvas();
		gameState.loadProgress();
	}

	protected void paint(Graphics g) {
		// When CombatCanvas.isValid0() is true nothing is drawn and the sprite queue is not
		// flushed this frame.
		if (CombatCanvas.isValid0()) {
			return;
		}
		g.setFont(smallFont);
		if (gameStatus != STATE_MATCH) {
			g.translate(0, 0);
		}
		switch (gameStatus) {
			// menuIndex counts intro frames here, since OrderFlow drives this screen.
			case STATE_GAME_INTRO:
				OrderFlow.drawCurrentPhase(g);
				menuIndex++;
				break;
			case STATE_SPLASH_FRAME:
				drawSplash(g, -2);
				break;
			case STATE_INTRO_WAIT:
				drawSplash(g, -3);
				break;
			// drawStartPrompt advances subIndex each frame; keyPressed ignores keys on this screen
			// until it reaches 20.
			case STATE_TITLE:
				drawStartPrompt();
				break;
			case STATE_VERSUS:
				fillBackground(g, 0);
				drawVersus(g, MapView.cameraX, MapView.cameraY);
				break;
			case STATE_MAIN_MENU:
				fillBackground(g, 0);
				drawModeSelect(g, MapView.cameraX, MapView.cameraY, false);
				break;
			case STATE_GAME_MENU:
				fillBackground(g, 0);
				drawModeSelect(g, MapView.cameraX, MapView.cameraY, true);
				break;
			case STATE_SOUND_SETTINGS:
				fillBackground(g, 0);
				drawSoundSettings(-MapView.cameraX, -MapView.cameraY, g);
				break;
			case STATE_HELP:
				fillBackground(g, 0);
				drawHelpScreen(g);
				OrderFlow.drawSoftKeys("", "返回");
				break;
			case STATE_ABOUT:
				fillBackground(g, 0);
				drawAboutScreen(g, MapView.cameraX, MapView.cameraY);
				OrderFlow.drawSoftKeys("", "返回");
				break;
			// Game logic advances from inside paint: each repaint applies lastKey once and then
			// renders, with the view shifted by the camera and moved 100 pixels down.
			case STATE_MATCH:
				g.translate(-MapView.cameraX, -MapView.cameraY + 100);
				gameState.updateState(lastKey);
				gameState.renderState(g);
				break;
			case STATE_PAUSED:
				// Drawn straight to g instead of being queued, so it sits under anything
				// flushSprites draws afterwards.
				g.setColor(16777215);
				g.drawString("暂    停", 120, 160, Graphics.TOP | Graphics.HCENTER);
				paused = false;
				break;
			case STATE_MESSAGE:
				drawTypewriter(g, MapView.cameraX + 25, MapView.cameraY + 90);
				break;
			case STATE_SOUND_PROMPT:
				drawSoundPrompt(g);
				break;
			case STATE_TEAM_SELECT:
				drawSkillGrid(g, MapView.cameraX + 32, MapView.cameraY);
				break;
			case STATE_CHALLENGE_MENU:
				drawChallengeMenu(MapView.cameraX, MapView.cameraY);
				break;
			case STATE_RACE_MENU:
				drawRaceMenu(MapView.cameraX, MapView.cameraY);
				break;
			case STATE_TRAINING_MENU:
				drawTrainingMenu(0, 0);
				break;
			case STATE_THANKS:
				fillBackground(g, 0);
				drawThanks(g);
				break;
			case STATE_PLAYER_CARD:
				drawPlayerCard(MapView.cameraX + 32, MapView.cameraY);
				break;
			// The three training mini-games follow the match pattern: update with the held key,
			// then paint, once per repaint.
			case STATE_SPEED:
				gameState.handleStageKey(lastKey);
				gameState.paintStage(g);
				break;
			case STATE_SPEED_LOADING:
				fillBackground(g, 0);
				drawSpeedLoading(g, MapView.cameraX, MapView.cameraY);
				break;
			case STATE_RAFTING:
				gameState.handleEvent(lastKey);
				gameState.paintAlt(g);
				break;
			case STATE_RAFTING_LOADING:
				fillBackground(g, 0);
				drawRaftingLoading(g, MapView.cameraX, MapView.cameraY);
				break;
			case STATE_DIVING:
				gameState.handleKeyTap(lastKey);
				gameState.paintState(g);
				break;
			case STATE_DIVING_LOADING:
				fillBackground(g, 0);
				drawDivingLoading(g, MapView.cameraX, MapView.cameraY);
				break;
			case STATE_SWIMMER_SELECT:
				drawRaceScene(g, MapView.cameraX + 32, MapView.cameraY);
				break;
			case STATE_PAUSE_MENU:
				drawPauseMenu(g);
				break;
			case STATE_LOADING:
				drawLoading(g, 0, 0);
				break;
			case STATE_PURCHASE:
				// Translating by minus the camera puts fillBackground's rectangle at 0,0 in screen
				// terms, whatever the camera position.
				g.translate(-MapView.cameraX, -MapView.cameraY);
				fillBackground(g, 0);
				OrderFlow.drawOpenScreen();
				break;
			case STATE_ACTIVATE:
				g.translate(-MapView.cameraX, -MapView.cameraY);
				fillBackground(g, 0);
				drawActivationScreen(MapView.cameraX, MapView.cameraY);
				break;
			case STATE_RETRY:
				g.translate(-MapView.cameraX, -MapView.cameraY);
				fillBackground(g, 0);
				OrderFlow.drawRetryScreen(g);
				break;
			case STATE_EXIT_CONFIRM:
				OrderFlow.drawExitConfirm(g);
				break;
			case STATE_MORE_GAMES:
				OrderFlow.drawMoreGames(g);
				break;
			default:
				break;
		}
		// Runs after every state, so all draws queued during this paint appear in depth order on
		// top of anything drawn directly.
		flushSprites(g);
	}

	/**
	 * keyPressed records the music choice and sets actionPending; the next paint here loads the
	 * images and starts the intro.
	 */
	public void drawSoundPrompt(Graphics g) {
		fillBackground(g, 0);
		SpriteRenderer.addText(SpriteRenderer.DRAW_TEXT, "是否开启音乐", 120, 160, 33, 16777215, 50);
		SpriteRenderer.addText(SpriteRenderer.DRAW_TEXT, "是", 10, 310, 33, 16777215, 50);
		SpriteRenderer.addText(SpriteRenderer.DRAW_TEXT, "否", 230, 310, 33, 16777215, 50);
		if (actionPending) {
			OrderFlow.loadImages();
			setState(STATE_GAME_INTRO);
			actionPending = false;
		}
	}

	/**
	 * menuIndex counts frames: frames 1 to 14 show the first image and 15 to 29 the second. At
	 * frame 30 the second image is shown once more, track 3 starts and the title screen takes
	 * over, and because setState zeroes menuIndex that last branch runs only once.
	 */
	private void drawSplash(Graphics g, int status) {
		Image image = null;
		menuIndex++;
		if (menuIndex < 15) {
			image = SpriteRenderer.getImage(SpriteRenderer.IMG_MONTERNET);
		} else if (menuIndex < 30) {
			image = SpriteRenderer.getImage(SpriteRenderer.IMG_SP);
		} else if (menuIndex < 45) {
			image = SpriteRenderer.getImage(SpriteRenderer.IMG_SP);
			MidiPlayer.playTrack(3);
			setState(STATE_TITLE);
		}
		fillBackground(g, 16777215);
		g.drawImage(image, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
	}

	/**
	 * Skipped entirely when CombatCanvas.isValid1() is true, which leaves the queue as it is.
	 */
	private void flushSprites(Graphics g) {
		if (CombatCanvas.isValid1()) {
			return;
		}
		// Entries are drawn from the lowest depth up, so higher depth values paint on top; setting
		// recordCount to 0 afterwards empties the queue for the next frame.
		sortSprites();
		for (int i = 0; i < SpriteRenderer.recordCount; i++) {
			SpriteRenderer.drawSlot(g, SpriteRenderer.recordHistory[i]);
		}
		SpriteRenderer.recordCount = 0;
	}

	// insertion sort of the queued sprites by depth
	private void sortSprites() {
		// Only a strictly smaller depth moves an entry back, so equal depths keep their queue
		// order. Example: depths 5, 1, 5 become 1, 5, 5 with the two 5s in their original order.
		// The do-while can shift at least once safely because the if has already found one larger
		// neighbour.
		for (int i = 1; i < SpriteRenderer.recordCount; i++) {
			if (SpriteRenderer.depth[SpriteRenderer.recordHistory[i]] < SpriteRenderer.depth[SpriteRenderer.recordHistory[i - 1]]) {
				int entry = SpriteRenderer.recordHistory[i];
				int j = i - 1;
				do {
					SpriteRenderer.recordHistory[j + 1] = SpriteRenderer.recordHistory[j];
				} while (--j >= 0 && SpriteRenderer.depth[entry] < SpriteRenderer.depth[SpriteRenderer.recordHistory[j]]);
				SpriteRenderer.recordHistory[j + 1] = entry;
			}
		}
	}

	/**
	 * Fills in the current translated coordinates, so callers that translate first get the
	 * rectangle moved by the same amount.
	 */
	public static void fillBackground(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
	}

	protected void pointerPressed(int x, int y) {
		// Every button the point falls in sends its key, because the loop does not stop at the
		// first hit.
		for (int i = 0; i < keyMap.length; i++) {
			if (SpriteRenderer.rectsOverlap(x, y, 1, 1, buttonRects[i][0], buttonRects[i][1] + buttonRects[i][3],
					buttonRects[i][2], buttonRects[i][3])) {
				keyPressed(keyMap[i]);
			}
		}
	}

	protected void pointerReleased(int x, int y) {
		// keyReleased(0) clears lastKey on every screen except the speed game, where a held key
		// survives the pointer release.
		keyReleased(0);
	}

	public void keyPressed(int key) {
		// '*' prints the current state to the console, then goes on to its normal handling.
		if (key == 42) {
			System.out.println("gameStatus:" + gameStatus);
		}
		lastKey = key;
		// Fire and '5' are checked before the per-screen switch, so they count on every screen. A
		// fighter in state 9 has its struggle value pushed, +2 for the left fighter and -2 for the
		// right.
		if (key == -5 || key == 53) {
			fireCount++;
			if (gameState.leftFighter.state == 9) {
				gameState.leftFighter.struggle += 2;
			}
			if (gameState.rightFighter.state == 9) {
				gameState.rightFighter.struggle -= 2;
			}
		}
		switch (gameStatus) {
			case STATE_GAME_INTRO:
				OrderFlow.handleKey(key);
				break;
			case STATE_INTRO_WAIT:
				setState(STATE_TITLE);
				MidiPlayer.playTrack(3);
				break;
			case STATE_TITLE:
				// Keys are ignored for the first 20 title frames, which is also when the blinking
				// prompt first shows.
				if (subIndex < 20) {
					return;
				}
				setState(STATE_LOADING);
				MidiPlayer.stopAll();
				subIndex = 0;
				break;
			case STATE_MAIN_MENU:
				// Input is ignored until the wheel finishes rotating.
				if (moving) {
					return;
				}
				switch (key) {
					case -6:
					case -5:
					case 53:
						// menuIndex counts frames on this screen, so a confirm is taken only from
						// the sixth frame on (menuIndex 5); earlier presses are dropped.
						if (menuIndex > 4) {
							menuIndex = 0;
							actionPending = true;
						}
						break;
					// Down moves to the previous entry and up to the next, wrapping across the
					// five positions 0 to 4; moveDir tells drawModeSelect which way to animate.
					case -2:
					case 56:
						if (selectedIndex > 0) {
							selectedIndex--;
						} else {
							selectedIndex = 4;
						}
						moving = true;
						moveStep = 1;
						moveDir = -1;
						break;
					case -1:
					case 50:
						if (selectedIndex < 4) {
							selectedIndex++;
						} else {
							selectedIndex = 0;
						}
						moving = true;
						moveStep = 1;
						moveDir = 1;
						break;
					default:
						break;
				}
				break;
			case STATE_GAME_MENU:
				if (moving) {
					return;
				}
				switch (key) {
					case -6:
					case -5:
					case 53:
						// The in-game menu has four positions, 0 to 3, and waits for four frames
						// before taking a confirm.
						if (menuIndex > 3) {
							menuIndex = 0;
							actionPending = true;
						}
						break;
					case -2:
					case 56:
						if (selectedIndex > 0) {
							selectedIndex--;
						} else {
							selectedIndex = 3;
						}
						moving = true;
						moveStep = 1;
						moveDir = -1;
						break;
					case -1:
					case 50:
						if (selectedIndex < 3) {
							selectedIndex++;
						} else {
							selectedIndex = 0;
						}
						moving = true;
						moveStep = 1;
						moveDir = 1;
						break;
					default:
						break;
				}
				break;
			case STATE_SOUND_SETTINGS:
				switch (key) {
					case -6:
					case -5:
					case 53:
						// Music stops first; the new choice is stored and the previous screen
						// comes back.
						MidiPlayer.stopAll();
						if (menuIndex == 0) {
							MidiPlayer.enabled = true;
						} else if (menuIndex == 1) {
							MidiPlayer.enabled = false;
						}
						setState(prevStatus);
						break;
					case -2:
					case 56:
						// Two rows, 0 for sound on and 1 for sound off; both directions wrap.
						if (menuIndex < 1) {
							menuIndex++;
						} else {
							menuIndex = 0;
						}
						break;
					case -1:
					case 50:
						if (menuIndex > 0) {
							menuIndex--;
						} else {
							menuIndex = 1;
						}
						break;
					default:
						break;
				}
				break;
			case STATE_HELP:
				switch (key) {
					case -7:
						menuIndex = 0;
						setState(prevStatus);
						break;
					case -4:
					case 54:
						// Paging stops at the ends instead of wrapping; pageCount comes from the
						// last drawHelpScreen.
						if (menuIndex < pageCount - 1) {
							menuIndex++;
						}
						break;
					case -3:
					case 52:
						if (menuIndex > 0) {
							menuIndex--;
						}
						break;
					default:
						break;
				}
				break;
			case STATE_ABOUT:
				switch (key) {
					case -7:
					case -6:
						setState(prevStatus);
						subIndex = 0;
						break;
					default:
						break;
				}
				break;
			case STATE_MATCH:
			case STATE_SPEED:
			case STATE_RAFTING:
			case STATE_DIVING:
				switch (key) {
					case -7:
						// The right soft key opens the in-game menu except while
						// CombatCanvas.state is 9.
						if (CombatCanvas.state == 9) {
							return;
						}
						setState(STATE_GAME_MENU);
						selectedIndex = 0;
						subIndex = 0;
						break;
					case -6:
						// Pausing saves the game screen as prevStatus, so the left soft key on the
						// pause screen returns to it.
						setState(STATE_PAUSED);
						MidiPlayer.stopAll();
						break;
					default:
						break;
				}
				break;
			case STATE_PAUSED:
				if (key == -6) {
					setState(prevStatus);
				}
				break;
			case STATE_MESSAGE:
				switch (key) {
					case -5:
					case 53:
						skipRequested = true;
						break;
					default:
						break;
				}
				break;
			case STATE_SOUND_PROMPT:
				switch (key) {
					// Right soft turns music off and left soft turns it on; either one lets
					// drawSoundPrompt continue on the next paint.
					case -7:
						MidiPlayer.enabled = false;
						actionPending = true;
						break;
					case -6:
						MidiPlayer.enabled = true;
						actionPending = true;
						break;
					default:
						break;
				}
				break;
			case STATE_TEAM_SELECT:
				switch (key) {
					case -7:
						menuIndex = 0;
						setState(STATE_MAIN_MENU);
						break;
					case -6:
					case -5:
					case 53:
						// The chosen team index becomes the player's phase; one entry of
						// selectedUnits is set to 1 (team 1 when team 0 is chosen, otherwise team
						// 0), which takes it out of drawRaceMenu's opponent search.
						gameState.leftFighter.phase = (byte) menuIndex;
						if (menuIndex == 0) {
							gameState.selectedUnits[1] = 1;
						} else {
							gameState.selectedUnits[0] = 1;
						}
						setState(STATE_SWIMMER_SELECT);
						break;
					case -4:
					case 54:
						// Six teams laid out 3 by 2; left and right step through 0 to 5 and wrap.
						menuIndex++;
						if (menuIndex > 5) {
							menuIndex = 0;
						}
						break;
					case -3:
					case 52:
						menuIndex--;
						if (menuIndex < 0) {
							menuIndex = 5;
						}
						break;
					default:
						break;
				}
				break;
			case STATE_CHALLENGE_MENU:
				switch (key) {
					case -7:
						setState(STATE_SWIMMER_SELECT);
						break;
					case -6:
					case -5:
					case 53:
						actionPending = true;
						break;
					case -4:
					case 54:
						// Left and right cycle the three entries 0 to 2, flash the matching arrow
						// for one frame and restart the description scroll from the right edge.
						if (subIndex < 2) {
							subIndex++;
						} else {
							subIndex = 0;
						}
						rightPressed = true;
						resetScroll();
						break;
					case -3:
					case 52:
						resetScroll();
						if (subIndex > 0) {
							subIndex--;
						} else {
							subIndex = 2;
						}
						selected = true;
						break;
					default:
						break;
				}
				break;
			case STATE_RACE_MENU:
				switch (key) {
					case -7:
						setState(STATE_CHALLENGE_MENU);
						break;
					case -6:
					case -5:
					case 53:
						actionPending = true;
						break;
					case -4:
					case 54:
						if (subIndex < 2) {
							subIndex++;
						} else {
							subIndex = 0;
						}
						rightPressed = true;
						resetScroll();
						break;
					case -3:
					case 52:
						resetScroll();
						if (subIndex > 0) {
							subIndex--;
						} else {
							subIndex = 2;
						}
						selected = true;
						break;
					default:
						break;
				}
				break;
			case STATE_TRAINING_MENU:
				switch (key) {
					case -7:
						setState(STATE_CHALLENGE_MENU);
						break;
					case -6:
					case -5:
					case 53:
						actionPending = true;
						break;
					case -4:
					case 54:
						if (subIndex < 2) {
							subIndex++;
						} else {
							subIndex = 0;
						}
						rightPressed = true;
						resetScroll();
						break;
					case -3:
					case 52:
						resetScroll();
						if (subIndex > 0) {
							subIndex--;
						} else {
							subIndex = 2;
						}
						selected = true;
						break;
					default:
						break;
				}
				break;
			case STATE_PLAYER_CARD:
				if (key == -7) {
					setState(STATE_CHALLENGE_MENU);
				}
				break;
			case STATE_SWIMMER_SELECT:
				switch (key) {
					case -7:
						setState(STATE_TEAM_SELECT);
						break;
					case -6:
					case -5:
					case 53:
						// Row 0 or 1 becomes the player's mode, which later picks the score row
						// phase * 2 + mode.
						if (menuIndex == 0) {
							gameState.leftFighter.mode = 0;
						} else if (menuIndex == 1) {
							gameState.leftFighter.mode = 1;
						}
						setState(STATE_CHALLENGE_MENU);
						break;
					case -2:
					case 56:
						menuIndex++;
						if (menuIndex > 1) {
							menuIndex = 0;
						}
						break;
					case -1:
					case 50:
						menuIndex--;
						if (menuIndex < 0) {
							menuIndex = 1;
						}
						break;
					default:
						break;
				}
				break;
			case STATE_PAUSE_MENU:
				break;
			case STATE_PURCHASE:
			case STATE_RETRY:
				switch (key) {
					case -7:
						// Right soft quits; confirm moves on to activation, which starts the
						// request.
						GameMIDlet.quit();
						break;
					case -6:
					case -5:
					case 53:
						setState(STATE_ACTIVATE);
						break;
					default:
						break;
				}
				break;
			case STATE_ACTIVATE:
				if (key == -7) {
					// After activation, back leads to the retry screen when activated is 0 and to
					// the title otherwise.
					if (activated == 0) {
						setState(STATE_RETRY);
					} else {
						setState(STATE_TITLE);
					}
				}
				break;
			case STATE_EXIT_CONFIRM:
				switch (key) {
					case -7:
						// Right soft here leads to the more-games screen, where right soft quits
						// and confirm opens link 1.
						setState(STATE_MORE_GAMES);
						break;
					case -6:
					case -5:
					case 53:
						setState(prevStatus);
						break;
					default:
						break;
				}
				break;
			case STATE_MORE_GAMES:
				switch (key) {
					case -7:
						GameMIDlet.quit();
						break;
					case -6:
					case -5:
					case 53:
						GameMIDlet.instance.openUrl(1);
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	public void keyReleased(int key) {
		// Releasing the held key always clears it. Releasing some other key clears it too, except
		// in the speed game, where the held key stays active.
		if (lastKey == key) {
			lastKey = 0;
		} else if (gameStatus != STATE_SPEED) {
			lastKey = 0;
		}
	}

	/**
	 * Every screen starts with fresh counters and a stopped wheel; actionPending and the
	 * screen-specific flags are left as they are.
	 */
	public static void setState(byte state) {
		menuIndex = 0;
		subIndex = 0;
		prevStatus = gameStatus;
		gameStatus = state;
		moving = false;
		moveStep = 0;
		selectedIndex = 0;
	}

	/**
	 * Draws the mode wheel for the main menu (inGame false) or the in-game menu (inGame true),
	 * animates its rotation, and carries out the entry confirmed through actionPending.
	 */
	public void drawModeSelect(Graphics g, int x, int y, boolean inGame) {
		if (CombatCanvas.isValid0()) {
			return;
		}
		if (!inGame) {
			MapView.setCamera(0, 0);
		}
		byte[] items;
		// Values are label rows in the menu font image; the actions below switch on the position
		// subIndex, not on these values.
		if (!inGame) {
			items = new byte[] { 0, 1, 3, 4, 5 };
		} else {
			items = new byte[] { 1, 6, 3, 4 };
		}
		int last = items.length - 1;
		int steps = 5;
		int stepX = 15;
		int stepY = 30;
		int baseX = 8;
		int baseY = 88;
		drawBadge(g, MapView.cameraX, MapView.cameraY);
		SpriteRenderer.addFilledShape(SpriteRenderer.DRAW_RECT, x + 240 - 22, y + 320 - 2, 22, 17, true, 36, 16761857, 200);
		// At rest three buttons show: the selected one at base with label row 0, and its
		// neighbours 15 pixels right and 30 pixels above and below with label row 14.
		if (!moving) {
			drawMenuButton(x + baseX, y + baseY, items[subIndex], 0);
			drawMenuButton(x + baseX + stepX, y + baseY - stepY, items[subIndex - 1 < 0 ? last : subIndex - 1], 14);
			drawMenuButton(x + baseX + stepX, y + baseY + stepY, items[subIndex + 1 > last ? 0 : subIndex + 1], 14);
		} else {
			// the menu wheel rotates by one entry over several frames
			drawMenuButton(x + baseX + moveStep * stepX / steps, y + baseY - moveStep * stepY / steps * moveDir,
					items[subIndex], 16);
			drawMenuButton(x + baseX + stepX + moveStep * stepX / steps * moveDir,
					y + baseY - stepY - moveStep * stepY / steps * moveDir,
					items[subIndex - 1 < 0 ? last : subIndex - 1], 16);
			// Two steps back with wrap: with last 4, subIndex 0 gives 3 and subIndex 1 gives 4.
			drawMenuButton(x + baseX + stepX * 2 + moveStep * stepX / steps * moveDir,
					y + baseY - stepY * 2 - moveStep * stepY / steps * moveDir,
					items[subIndex - 2 < 0 ? subIndex == 0 ? last - 1 : last : subIndex - 2], 16);
			drawMenuButton(x + baseX + stepX - moveStep * stepX / steps * moveDir,
					y + baseY + stepY - moveStep * stepY / steps * moveDir,
					items[subIndex + 1 > last ? 0 : subIndex + 1], 16);
			// Two steps forward with wrap: with last 4, subIndex 4 gives 1 and subIndex 3 gives 0.
			drawMenuButton(x + baseX + stepX - baseX + stepX * 2 - moveStep * stepX / steps * moveDir,
					y + baseY + stepY * 2 - moveStep * stepY / steps * moveDir,
					items[subIndex + 2 > last ? subIndex + 1 > last ? 1 : 0 : subIndex + 2], 16);
			// keyPressed starts moveStep at 1, so frames 1 to 4 are drawn; after the fourth,
			// moveStep reaches 5 and the wheel settles on selectedIndex.
			moveStep++;
			if (moveStep == steps) {
				moving = false;
				subIndex = selectedIndex;
			}
		}
		if (actionPending) {
			switch (subIndex) {
				case 0:
					// Position 0 resumes the game in the mini-game that CombatCanvas.mode names (3
					// speed, 4 rafting, 5 diving) or in the match; from the main menu it starts at
					// level 0 on team selection.
					if (gameStatus == STATE_GAME_MENU) {
						if (CombatCanvas.mode == 3) {
							setState(STATE_SPEED);
							break;
						}
						if (CombatCanvas.mode == 4) {
							setState(STATE_RAFTING);
							break;
						}
						if (CombatCanvas.mode == 5) {
							setState(STATE_DIVING);
							break;
						}
						setState(STATE_MATCH);
						break;
					}
					CombatCanvas.level = 0;
					setState(STATE_TEAM_SELECT);
					break;
				case 1:
					if (gameStatus == STATE_MAIN_MENU) {
						setState(STATE_TEAM_SELECT);
						break;
					}
					// Position 1 in the in-game menu goes back to the main menu with the camera
					// reset and the opponent's phase set to 0.
					MapView.setCamera(0, 0);
					setState(STATE_MAIN_MENU);
					gameState.rightFighter.phase = 0;
					break;
				case 2:
					setState(STATE_HELP);
					break;
				case 3:
					setState(STATE_ABOUT);
					break;
				case 4:
					setState(STATE_EXIT_CONFIRM);
					break;
				case 5:
					GameMIDlet.instance.openUrl(0);
					break;
				default:
					break;
			}
			subIndex = 0;
			actionPending = false;
			return;
		}
		// Counts frames on this screen for keyPressed's confirm delay; the frame that performs an
		// action returns before this.
		menuIndex++;
	}

	public void drawStartPrompt() {
		SpriteRenderer.addImage(SpriteRenderer.IMG_OPEN, 0, 0, 20, (byte) 0, 0);
		subIndex++;
		// Shown on even frames after 18, so it blinks: hidden at 19, shown at 20, hidden at 21,
		// which is also when keys start being accepted.
		if (subIndex > 18 && subIndex % 2 == 0) {
			SpriteRenderer.addText(SpriteRenderer.DRAW_TEXT, "按任意键进入", 120, 315, 33, 255, 50);
		}
	}

	public void drawPlayerCard(int x, int y) {
		if (CombatCanvas.isValid1()) {
			return;
		}
		byte[][] portraits = { { 0, 28, 37, 26 }, { 0, 0, 37, 26 }, { 39, 28, 37, 26 }, { 39, 0, 37, 26 },
				{ 78, 28, 37, 26 }, { 78, 0, 37, 26 } };
		// phase is the team (0 to 5) and mode the swimmer (0 or 1); phase * 2 + mode picks the row
		// in CombatCanvas.scores.
		int phase = gameState.leftFighter.phase;
		int mode = gameState.leftFighter.mode;
		SpriteRenderer.addImage(SpriteRenderer.IMG_MENU_BG, 0, 0, 20, (byte) 0, 0);
		SpriteRenderer.addImageRegion(SpriteRenderer.IMG_FLAG_BG, x + 28, y + 25 + 12, portraits[phase][0], portraits[phase][1],
				portraits[phase][2], portraits[phase][3], 20, (byte) 0, 1);
		SpriteRenderer.addText(SpriteRenderer.DRAW_TEXT, gameState.countryNames[phase], x + 28 + 18, y + 25 + 26 + 3 + 12, 17, 0, 2);
		// Tile values (unitTable) below 6 use image 61 + value % 6, the rest image 67 + value % 6. Example:
		// value 7 uses image 68.
		SpriteRenderer.addImageRegion((gameState.unitTable[phase][mode] < 6 ? SpriteRenderer.IMG_ROLE01 : SpriteRenderer.IMG_ROLE07) + gameState.unitTable[phase][mode] % 6,
				x + 20, y + 119, 0, 0, 20, 34, 36, (byte) 0, 22);
		byte[][] modeIcons = { { 0, 0, 21, 16 }, { 21, 0, 21, 16 } };
		SpriteRenderer.addImageRegion(SpriteRenderer.IMG_TOWER, x + 20, y + 119, modeIcons[mode][0], modeIcons[mode][1], modeIcons[mode][2],
				modeIcons[mode][3], 20, (byte) 0, 33);
		drawNumberIcon(phase, mode, 18 + x, 138 + y);
		// Bar counts are integer quotients: speed adds its score directly, stamina is divided by
		// 40 and lung by 20, so stamina plus bonus of 200 draws 5 bars.
		drawStatBars(56 + x, 85 + y, gameState.leftFighter.baseStep + CombatCanvas.scores[phase * 2 + mode][0],
				(gameState.leftFighter.health + CombatCanvas.scores[phase * 2 + mode][1]) / 40,
				(gameState.leftFighter.baseWidth + CombatCanvas.scores[phase * 2 + mode][2]) / 20);
	}

	void drawBadge(Graphics g, int x, int y) {
		if (CombatCanvas.isValid1()) {
			return;
		}
		short[][] frames = { { 0, 45, 80, 45 }, { 80, 44, 80, 43 }, { 80, 0, 80, 45 }, { 0, 0, 80, 41 } };
		// Each of the four water frames is repeated, so the animation changes picture every second
		// paint and animFrame wraps after 8.
		byte[] sequence = { 0, 0, 1, 1, 2, 2, 3, 3 };
		SpriteRenderer.addImage(SpriteRenderer.IMG_MENU_BG, x, y, 20, (byte) 0, 1);
		SpriteRenderer.addImageRegion(SpriteRenderer.IMG_MENU_BG, x, y, 0, 0, 240, 50, 20, (byte) 0, 18);
		SpriteRenderer.addImageRegion(SpriteRenderer.IMG_MENU_BG, x, y + 152, 0, 152, 240, 60, 20, (byte) 0, 18);
		SpriteRenderer.addImageRegion(SpriteRenderer.IMG_MENU_BG, x, y, 0, 0, 240, 50, 20, (byte) 0, 18);
		SpriteRenderer.addImage(SpriteRenderer.IMG_BOTTLE, x + 87, y + 59, 20, (byte) 0, 2);
		SpriteRenderer.addImageRegion(SpriteRenderer.IMG_WATER, x + 94, y + 144, frames[sequence[animFrame]][0], frames[sequence[animFrame]][1],
				frames[sequence[animFrame]][2], frames[sequence[animFrame]][3], 36, (byte) 0, 3);
		if (++animFrame == sequence.length) {
			animFrame = 0;
		}
	}

	public void drawNumberIcon(int phase, int mode, int x, int y) {
		short[][] icons = { { 0, 0, 27, 13 }, { 27, 0, 27, 13 }, { 0, 13, 27, 13 }, { 27, 13, 27, 13 },
				{ 0, 26, 27, 13 }, { 27, 26, 27, 13 }, { 0, 39, 27, 13 }, { 27, 39, 27, 13 }, { 0, 52, 27, 13 },
				{ 27, 52, 27, 13 }, { 0, 65, 27, 13 }, { 27, 65, 27, 13 } };
		// Twelve 27x13 labels in two columns: even indices in the left column, odd in the right,
		// one 13-pixel row per team. Example: phase 2, mode 1 gives index 5, source 27, 26.
		int index = phase * 2 + mode;
		SpriteRenderer.addImageRegion(SpriteRenderer.IMG_NAME, x, y, icons[index][0], icons[index][1], icons[index][2], icons[index][3], 20,
				(byte) 0, 3);
	}

	public void drawPauseMenu(Graphics g) {
		if (CombatCanvas.isValid0()) {
			return;
		}
		g.setColor(0);
		// Filled straight to g at the camera position, then the two soft-key labels are queued on
		// top.
		g.fillRect(MapView.cameraX, MapView.cameraY, SCREEN_WIDTH, SCREEN_HEIGHT);
		SpriteRenderer.addText(SpriteRenderer.DRAW_TEXT, "继续游戏", 10, 310, 33, 16777215, 50);
		SpriteRenderer.addText(SpriteRenderer.DRAW_TEXT, "返回菜单", 230, 310, 33, 16777215, 50);
	}

	public void drawMatchResultMenu(Graphics g) {
		g.setColor(0);
		g.fillRect(MapView.cameraX, MapView.cameraY, SCREEN_WIDTH, SCREEN_HEIGHT);
		SpriteRenderer.addText(SpriteRenderer.DRAW_TEXT, "继续比赛", 10, 310, 33, 16777215, 50);
		SpriteRenderer.addText(SpriteRenderer.DRAW_TEXT, "返回菜单", 230, 310, 33, 16777215, 50);
	}

	public void drawMenuButton(int x, int y, int item, int labelOffset) {
		// item picks a 19-pixel row of the font image (item 3 starts at y 57), and labelOffset
		// picks the row of the label frame (0, 14 or 16 in this class).
		SpriteRenderer.addImageRegion(SpriteRenderer.IMG_MAIN_FONT, x, y, 0, item * 19, 72, 19, 20, (byte) 0, 16);
		SpriteRenderer.addImageRegion(SpriteRenderer.IMG_FONT_FRAME, x + 17, y + 10, 0, labelOffset, 67, 14, 20, (byte) 0, 15);
	}

	public void drawSkillGrid(Graphics g, int x, int y) {
		short[] columns = { 10, 68, 130 };
		short[][] cursorFrames = { { 0, 0, 41, 30 }, { 0, 30, 41, 30 } };
		byte[] cursorSequence = { 0, 1 };
		SpriteRenderer.addImage(SpriteRenderer.IMG_MENU_BG, 0, 0, 20, (byte) 0, 1);
		for (int i = 0; i < 6; i++) {
			// Six flags in three columns and two rows 35 pixels apart; the cursor below uses the
			// same formula moved one pixel up and left. Example: menuIndex 4 puts it at column x
			// 68, row y 75.
			drawStatusIcon(i, columns[i % 3] + x, y + i / 3 * 35 + 40);
		}
		int cursor = cursorSequence[animIndex % cursorSequence.length];
		SpriteRenderer.addImageRegion(SpriteRenderer.IMG_FLAG_FRAME, columns[menuIndex % 3] + x - 1, y + menuIndex / 3 * 35 + 40 - 1,
				cursorFrames[cursor][0], cursorFrames[cursor][1], cursorFrames[cursor][2], cursorFrames[cursor][3], 20,
				(byte) 0, 4);
		byte[] poses = { 12, 13, 9, 5 };
		// The player's fighter object is reused to preview the selected team's two swimmers, so
		// its position, frame, facing and tile are overwritten on every paint of this screen.
		gameState.leftFighter.hurtHeight = 10;
		gameState.leftFighter.facingRight = true;
		gameState.leftFighter.frame = poses[animIndex];
		gameState.leftFighter.setFrameStats(gameState.leftFighter.frame);
		gameState.leftFighter.x = 46 + x;
		gameState.leftFighter.y = 160 + y;
		// Reads offsetX, offsetY and hitHeight as they stand after setFrameStats for the chosen
		// pose.
		gameState.leftFighter.effectX = gameState.leftFighter.x
				+ (gameState.leftFighter.facingRight ? -gameState.leftFighter.offsetX : -gameState.leftFighter.offsetY);
		gameState.leftFighter.effectY = gameState.leftFighter.y + gameState.leftFighter.hitHeight;
		gameState.leftFighter.tile = gameState.unitTable[menuIndex][0];
		drawNumberIcon(menuIndex, 0, 32 + x, 170 + y);
		gameState.leftFighter.draw();
		// The second swimmer uses the same pose at x 116 facing left, with its own tile from
		// unitTable.
		gameState.leftFighter.tile = gameState.unitTable[menuIndex][1];
		gameState.leftFighter.x = 116 + x;
		gameState.leftFighter.y = 160 + y;
		drawNumberIcon(menuIndex, 1, 100 + x, 170 + y);
		gameState.leftFighter.facingRight = false;
		gameState.leftFighter.effectX = gameState.leftFighter.x
				+ (gameState.leftFighter.facingRight ? -gameState.leftFighter.offsetX : -gameState.leftFighter.offsetY);
		gameState.leftFighter.effectY = gameState.leftFighter.y + gameState.leftFighter.hitHeight;
		gameState.leftFighter.draw();
		if (++animIndex == 4) {
			animIndex = 0;
		}
	}

	public void drawChallengeMenu(int x, int y) {
		if (CombatCanvas.isValid0()) {
			return;
		}
		SpriteRenderer.addImage(SpriteRenderer.IMG_MENU_BG, x, y, 20, (byte) 0, 1);
		scrollMessage((new String[] { "如果觉得自己实力可以的话,就可以挑战各国强队了",
				"里面有漂移,速划,潜水,三个小游戏,可以提升自身属性", "查看人物的属性" })[subIndex]);
		// Panel source is column subIndex / 2 and row subIndex % 2 of 136x65 tiles: entry 2 reads
		// from 136, 0.
		SpriteRenderer.addImageRegion(SpriteRenderer.IMG_UI2, x + 120, y + 160, subIndex / 2 * 136, subIndex % 2 * 65, 136, 65, 3, (byte) 0,
				10);
		// The arrow drops one pixel less and switches to its pressed frame for the one paint after
		// a key, then the flags below reset.
		SpriteRenderer.addImageRegion(SpriteRenderer.IMG_ROW, x + 5, y + 160 + (selected ? 0 : -1) - 4, selected ? 14 : 0, 0, 14, 18, 20,
				(byte) 1, 10);
		SpriteRenderer.addImageRegion(SpriteRenderer.IMG_ROW, x + 240 - 18, y + 160 + (rightPressed ? 0 : -1) - 4, rightPressed ? 14 : 0, 0,
				14, 18, 20, (byte) 0, 10);
		if (selected) {
			selected = false;
		}
		if (rightPressed) {
			rightPressed = false;
		}
		if (actionPending) {
			switch (subIndex) {
				case 0:
					setState(STATE_VERSUS);
					CombatCanvas.mode = 0;
					// The opponent is moved one team past the player and wrapped above 5: if both
					// are 5, the opponent becomes 6 and then 0.
					if (gameState.rightFighter.phase == gameState.leftFighter.phase) {
						gameState.rightFighter.phase++;
					}
					if (gameState.rightFighter.phase > 5) {
						gameState.rightFighter.phase = 0;
					}
					break;
				case 1:
					setState(STATE_TRAINING_MENU);
					break;
				case 2:
					setState(STATE_PLAYER_CARD);
					break;
				default:
					break;
			}
			subIndex = 0;
			actionPending = false;
		}
	}

	public void drawRaceMenu(int x, int y) {
		if (CombatCanvas.isValid1()) {
			return;
		}
		SpriteRenderer.addImage(SpriteRenderer.IMG_MENU_BG, x, y, 20, (byte) 0, 1);
		scrollMessage((new String[] { "开始比赛之后，泳池会自动朝前进，而双方选手则可以跨越泳池进行对打。",
				"混合赛比赛方式和个人赛一样。但是是两个人一起进行比赛。",
				"在该项比赛中，会有倒计时的显示。玩家与电脑双方进行比赛，一方如果HP到0，则比赛结束。" })[subIndex]);
		// Panel tiles come from a region starting 130 pixels down: entry 2 reads from 0, 195.
		SpriteRenderer.addImageRegion(SpriteRenderer.IMG_UI2, x + 120, y + 160, subIndex % 2 * 136, subIndex / 2 * 65 + 130, 136, 65, 3,
				(byte) 0, 10);
		SpriteRenderer.addImageRegion(SpriteRenderer.IMG_ROW, x + 5, y + 160 + (selected ? 0 : -1) - 4, selected ? 14 : 0, 0, 14, 18, 20,
				(byte) 1, 10);
		SpriteRenderer.addImageRegion(SpriteRenderer.IMG_ROW, x + 240 - 18, y + 160 + (rightPressed ? 0 : -1) - 4, rightPressed ? 14 : 0, 0,
				14, 18, 20, (byte) 0, 10);
		if (selected) {
			selected = false;
		}
		if (rightPressed) {
			rightPressed = false;
		}
		if (actionPending) {
			switch (subIndex) {
				case 0:
					setState(STATE_VERSUS);
					// Each entry takes the first team not yet marked in selectedUnits and not the
					// player's own, marks it and makes it the opponent; if none is left the
					// opponent keeps its previous phase.
					for (byte i = 0; i < gameState.selectedUnits.length; i++) {
						if (gameState.selectedUnits[i] == 0 && i != gameState.leftFighter.phase) {
							gameState.selectedUnits[i] = 1;
							gameState.rightFighter.phase = i;
							break;
						}
					}
					CombatCanvas.mode = 0;
					break;
				case 1:
					setState(STATE_VERSUS);
					CombatCanvas.mode = 1;
					for (byte i = 0; i < gameState.selectedUnits.length; i++) {
						if (gameState.selectedUnits[i] == 0 && i != gameState.leftFighter.phase) {
							gameState.selectedUnits[i] = 1;
							gameState.rightFighter.phase = i;
							break;
						}
					}
					break;
				case 2:
					setState(STATE_VERSUS);
					CombatCanvas.mode = 2;
					for (byte i = 0; i < gameState.selectedUnits.length; i++) {
						if (gameState.selectedUnits[i] == 0 && i != gameState.leftFighter.phase) {
							gameState.selectedUnits[i] = 1;
							gameState.rightFighter.phase = i;
							break;
						}
					}
					break;
				default:
					break;
			}
			subIndex = 0;
			actionPending = false;
		}
	}

	public void drawTrainingMenu(int x, int y) {
		SpriteRenderer.addImage(SpriteRenderer.IMG_MENU_BG, x, y, 20, (byte) 0, 1);
		scrollMessage((new String[] { "潜水,增强肺活量的训练",
				"漂流,增强体力的训练,上下控制小船遇到湍流小船加速,碰到石头和河岸减速.", "竞速,增强速度的训练" })[subIndex]);
		// Example: entry 0 reads the panel at 136, 260, entry 1 at 0, 260 and entry 2 at 136, 195.
		SpriteRenderer.addImageRegion(SpriteRenderer.IMG_UI2, x + 120, y + 160, (subIndex + 1) % 2 * 136, (4 - subIndex / 2) * 65, 136, 65,
				3, (byte) 0, 10);
		SpriteRenderer.addImageRegion(SpriteRenderer.IMG_ROW, x + 5, y + 160 + (selected ? 0 : -1) - 4, selected ? 14 : 0, 0, 14, 18, 20,
				(byte) 1, 10);
		SpriteRenderer.addImageRegion(SpriteRenderer.IMG_ROW, x + 240 - 18, y + 160 + (rightPressed ? 0 : -1) - 4, rightPressed ? 14 : 0, 0,
				14, 18, 20, (byte) 0, 10);
		if (selected) {
			selected = false;
		}
		if (rightPressed) {
			rightPressed = false;
		}
		if (actionPending) {
			// each training costs 1000; without enough money a message is shown instead
			switch (subIndex) {
				case 0:
					if (gameState.leftFighter.money >= 1000) {
						// The mode numbers match the in-game menu's resume choice: 5 diving, 4
						// rafting, 3 speed.
						CombatCanvas.mode = 5;
						setState(STATE_DIVING_LOADING);
						gameState.leftFighter.money -= 1000;
						break;
					}
					// Message row 2 is the short-of-money text, and onTextComplete returns to the
					// challenge menu after it.
					startText(2);
					setState(STATE_MESSAGE);
					break;
				case 1:
					if (gameState.leftFighter.money >= 1000) {
						CombatCanvas.mode = 4;
						setState(STATE_RAFTING_LOADING);
						gameState.leftFighter.money -= 1000;
						break;
					}
					startText(2);
					setState(STATE_MESSAGE);
					break;
				case 2:
					if (gameState.leftFighter.money >= 1000) {
						CombatCanvas.mode = 3;
						setState(STATE_SPEED_LOADING);
						gameState.leftFighter.money -= 1000;
						break;
					}
					startText(2);
					setState(STATE_MESSAGE);
					break;
				default:
					break;
			}
			subIndex = 0;
			actionPending = false;
		}
	}

	public static void scrollMessage(String text) {
		Font font = smallFont;
		// Width is an estimate: the width of one full-width character times length + 3. If that
		// character were 12 pixels wide, a 20-character text would measure 276, and the text
		// restarts from the right edge once its x is more than 276 left of the camera.
		int length = text.length() + 3;
		int width = font.charWidth('字') * length;
		SpriteRenderer.addText(SpriteRenderer.DRAW_TEXT, text, textX, textY, 20, 0, 1002);
		// Moves 4 pixels left per call, so the scroll speed follows the frame rate.
		textX -= 4;
		if (textX - MapView.cameraX < -width) {
			resetScroll();
		}
	}

	public static void resetScroll() {
		textX = 240 + MapView.cameraX;
		textY = 2 + MapView.cameraY;
	}

	private void drawHelpScreen(Graphics g) {
		String[] lines = { "", "按键说明", "数字键4和方向键左:", "在水中向左移动", "在水面上为向左跳", "数字键6和方向键右:",
				"在水中向右移动", "在水面上为向右跳", "数字2和方向键上:", "在水中向上移动", "数字8和方向键下:",
				"在水中向下移动", "在水面上为入水", "数字键5和中间键:", "在水中为踢击", "在水面上为直向上跳" };
		pageCount = (lines.length - 1) / 9 + 1;
		if (menuIndex >= pageCount || menuIndex < 0) {
			// Brings an out-of-range page back into range by wrapping.
			menuIndex = (menuIndex + pageCount) % pageCount;
		}
		int start = menuIndex * 9;
		g.setFont(smallFont);
		SpriteRenderer.addText(SpriteRenderer.DRAW_TEXT, "游戏帮助", 121 + MapView.cameraX, 20 + MapView.cameraY, 17, 15790335, 111);
		for (int i = 0; i < 9 && start + i < lines.length; i++) {
			SpriteRenderer.addText(SpriteRenderer.DRAW_TEXT, lines[start + i], MapView.cameraX + 120, 55 + i * 25 + MapView.cameraY, 17,
					15790335, 111);
		}
		if (menuIndex != 0) {
			// "<<" uses anchor 24 (TOP|RIGHT) at 119 and ">>" uses 20 (TOP|LEFT) at 121, so they
			// sit on either side of the centre; each shows only when there is a page in that
			// direction.
			SpriteRenderer.addText(SpriteRenderer.DRAW_TEXT, "<<", 119 + MapView.cameraX, 280 + MapView.cameraY, 24, 15790335, 111);
		}
		if (menuIndex != pageCount - 1) {
			SpriteRenderer.addText(SpriteRenderer.DRAW_TEXT, ">>", 121 + MapView.cameraX, 280 + MapView.cameraY, 20, 15790335, 111);
		}
	}

	private void drawAboutScreen(Graphics g, int x, int y) {
		SpriteRenderer.addText(SpriteRenderer.DRAW_TEXT, "关      于", x + 120, y + 20, Graphics.TOP | Graphics.HCENTER, 16777215, 1);
		g.setFont(smallFont);
		for (int i = 0; i < aboutLines.length; i++) {
			SpriteRenderer.addText(SpriteRenderer.DRAW_TEXT, aboutLines[i], 120 + x, 60 + i * 30 + y, Graphics.TOP | Graphics.HCENTER,
					16777215, 1);
		}
	}

	/**
	 * paint passes the negated camera position as x and y.
	 */
	private void drawSoundSettings(int x, int y, Graphics g) {
		SpriteRenderer.addText(SpriteRenderer.DRAW_TEXT, "声音设置", 121 + x, 30 + y, 17, 15790335, 1);
		SpriteRenderer.drawText(g, "声音开", 120 + x, 80 + y, 17, 15790335);
		SpriteRenderer.drawText(g, "声音关", 120 + x, 100 + y, 17, 15790335);
		// The cursor sits at 83 + 20 * menuIndex, beside the on row (80) or the off row (100).
		SpriteRenderer.addImage(SpriteRenderer.IMG_BALL, 30 + x, 83 + 20 * menuIndex + y, 20, (byte) 1, 10);
	}

	private void drawThanks(Graphics g) {
		g.setFont(smallFont);
		String[] lines = { "感谢使用!" };
		for (int i = 0; i < lines.length; i++) {
			SpriteRenderer.addText(SpriteRenderer.DRAW_TEXT, lines[i], 120, 160, Graphics.TOP | Graphics.HCENTER, 16777215, 1);
		}
		// The app quits once menuIndex passes 20, that is on the 21st paint of this screen.
		if (++menuIndex > 20) {
			GameMIDlet.quit();
		}
	}

	public void drawStatusIcon(int index, int x, int y) {
		if (CombatCanvas.isValid0()) {
			return;
		}
		byte[][] portraits = { { 0, 28, 39, 28 }, { 0, 0, 39, 28 }, { 39, 28, 39, 28 }, { 39, 0, 39, 28 },
				{ 78, 28, 39, 28 }, { 78, 0, 39, 28 } };
		SpriteRenderer.addImageRegion(SpriteRenderer.IMG_FLAG_BG, x, y, portraits[index][0], portraits[index][1], portraits[index][2],
				portraits[index][3], 20, (byte) 0, 34);
	}

	public void drawSpeedLoading(Graphics g, int x, int y) {
		// The bar grows 4 pixels per step and fills the 80-pixel frame at step 20; the game state
		// reports when its loading is done and the mini-game starts.
		SpriteRenderer.addFilledShape(SpriteRenderer.DRAW_RECT, 80 + x, 202 + y, menuIndex * 4, 4, true, 20, 15466535, 0);
		SpriteRenderer.addFilledShape(SpriteRenderer.DRAW_RECT, 78 + x, 200 + y, 80, 8, false, 20, 7671070, 0);
		if (gameState.handleTransitionKey(++menuIndex)) {
			setState(STATE_SPEED);
		}
	}

	public void drawRaftingLoading(Graphics g, int x, int y) {
		SpriteRenderer.addFilledShape(SpriteRenderer.DRAW_RECT, 80 + x, 202 + y, menuIndex * 4, 4, true, 20, 15466535, 0);
		SpriteRenderer.addFilledShape(SpriteRenderer.DRAW_RECT, 78 + x, 200 + y, 80, 8, false, 20, 7671070, 0);
		if (gameState.handleBonusKey(++menuIndex)) {
			setState(STATE_RAFTING);
		}
	}

	public void drawDivingLoading(Graphics g, int x, int y) {
		SpriteRenderer.addFilledShape(SpriteRenderer.DRAW_RECT, 80 + x, 202 + y, menuIndex * 4, 4, true, 20, 15466535, 0);
		SpriteRenderer.addFilledShape(SpriteRenderer.DRAW_RECT, 78 + x, 200 + y, 80, 8, false, 20, 7671070, 0);
		if (gameState.handleMenuKey(++menuIndex)) {
			setState(STATE_DIVING);
		}
	}

	public void drawRaceScene(Graphics g, int x, int y) {
		if (CombatCanvas.isValid1()) {
			return;
		}
		SpriteRenderer.addImage(SpriteRenderer.IMG_MENU_BG, 0, 0, 20, (byte) 0, 0);
		gameState.view.drawLinkPair(x + 12 + 12, y + 90, x + 12 + 12, y + 182 - 20);
		int phase = gameState.leftFighter.phase;
		// One stat panel per swimmer: score row phase * 2 for the upper one and phase * 2 + 1 for
		// the lower, with the same divisors as the player card.
		drawStatBars(x + 54, y + 35 + 20, gameState.leftFighter.baseStep + CombatCanvas.scores[phase * 2][0],
				(gameState.leftFighter.health + CombatCanvas.scores[phase * 2][1]) / 40,
				(gameState.leftFighter.baseWidth + CombatCanvas.scores[phase * 2][2]) / 20);
		drawStatBars(x + 54, y + 130 - 20 + 20, gameState.leftFighter.baseStep + CombatCanvas.scores[phase * 2 + 1][0],
				(gameState.leftFighter.health + CombatCanvas.scores[phase * 2 + 1][1]) / 40,
				(gameState.leftFighter.baseWidth + CombatCanvas.scores[phase * 2 + 1][2]) / 20);
		byte[] bounce = { 0, 0, 1, 1 };
		// The finger moves 72 pixels per row with menuIndex and shifts 2 pixels left on frames 2
		// and 3 of the four-frame bounce.
		SpriteRenderer.addImage(SpriteRenderer.IMG_FINGER, x + 7 - bounce[frame] * 2, y + 74 + menuIndex * 72, 20, (byte) 0, 32);
		if (++frame == bounce.length) {
			frame = 0;
		}
		drawNumberIcon(phase, 0, x + 20, y + 90);
		drawNumberIcon(phase, 1, x + 20, y + 182 - 20);
	}

	public void drawStatBars(int x, int y, int speed, int stamina, int lung) {
		SpriteRenderer.addImage(SpriteRenderer.IMG_PROP_UI, x, y, 20, (byte) 0, 31);
		// Each count draws that many 3x10 bars 4 pixels apart from x + 60, in rows at y + 17, y +
		// 38 and y + 59; zero or a negative count draws none. Example: stamina 5 fills x + 60 to x
		// + 79.
		for (int i = 0; i < speed; i++) {
			SpriteRenderer.addFilledShape(SpriteRenderer.DRAW_RECT, x + 60 + i * 4, y + 17, 3, 10, true, 36, 16776195, 34);
		}
		for (int i = 0; i < stamina; i++) {
			SpriteRenderer.addFilledShape(SpriteRenderer.DRAW_RECT, x + 60 + i * 4, y + 17 + 21, 3, 10, true, 36, 16776195, 34);
		}
		for (int i = 0; i < lung; i++) {
			SpriteRenderer.addFilledShape(SpriteRenderer.DRAW_RECT, x + 60 + i * 4, y + 17 + 42, 3, 10, true, 36, 16776195, 34);
		}
	}

	public void drawVersus(Graphics g, int x, int y) {
		if (CombatCanvas.isValid1()) {
			return;
		}
		drawStatusIcon(gameState.leftFighter.phase, 23, 90);
		drawStatusIcon(gameState.rightFighter.phase, 178, 90);
		SpriteRenderer.addText(SpriteRenderer.DRAW_TEXT, gameState.countryNames[gameState.leftFighter.phase], x + 43 - 1, y + 88 + 30, 17,
				16777215, 3);
		SpriteRenderer.addText(SpriteRenderer.DRAW_TEXT, gameState.countryNames[gameState.rightFighter.phase], x + 240 - 43 - 1,
				y + 88 + 30, 17, 16777215, 3);
		drawSlideButtons(y + 90);
		// The bar grows only after menuIndex passes 10, and the game state then gets steps 1, 2,
		// ... until it reports done and the match starts.
		SpriteRenderer.addFilledShape(SpriteRenderer.DRAW_RECT, 80, 202, (menuIndex - 10) * 4, 4, true, 20, 15466535, 0);
		SpriteRenderer.addFilledShape(SpriteRenderer.DRAW_RECT, 78, 200, 80, 8, false, 20, 7671070, 0);
		menuIndex++;
		if (menuIndex > 10 && gameState.handleAction(menuIndex - 10)) {
			setState(STATE_MATCH);
		}
	}

	public void drawSlideButtons(int y) {
		// For the first 15 frames the halves close in by 10 pixels a frame and are drawn clamped
		// at x 105. The left half reaches 106 after 13 frames and the right one 100 after 14, so
		// both stop at 105.
		if (menuIndex < 15) {
			slidePos[0][0] += 10;
			slidePos[1][0] -= 10;
		}
		byte[][] frames = { { 0, 0, 25, 23 }, { 25, 0, 24, 23 } };
		SpriteRenderer.addImageRegionBytes(SpriteRenderer.IMG_VS, slidePos[0][0] > 105 ? 105 : slidePos[0][0], y, frames[0], 20,
				(byte) 0, 100);
		SpriteRenderer.addImageRegionBytes(SpriteRenderer.IMG_VS, slidePos[1][0] < 105 ? 105 : slidePos[1][0], y, frames[1], 20,
				(byte) 0, 100);
	}

	public void drawBackdrop(Graphics g, int x, int y) {
		if (CombatCanvas.isValid1()) {
			return;
		}
		// Depth 1150 is below the typewriter text's 5001, so the box paints first and the text
		// stays on top.
		SpriteRenderer.addImage(SpriteRenderer.IMG_BOX, x, y, 20, (byte) 0, 1150);
	}

	/**
	 * Restarts the reveal at the first character of message index; call it before switching to the
	 * message screen.
	 */
	public void startText(int index) {
		textOffset = 0;
		charPos = 0;
		textIndex = (byte) index;
	}

	// reveals the current message a few characters per frame, one line of CHARS_PER_LINE at a time
	public void drawTypewriter(Graphics g, int x, int y) {
		int length = messages[textIndex][0].length();
		// Clamped each frame, because the steps below can push charPos past the message length.
		charPos = (byte) Math.min(charPos, length);
		SpriteRenderer.addText(SpriteRenderer.DRAW_TEXT,
				messages[textIndex][0].substring((charPos - 1) / CHARS_PER_LINE * CHARS_PER_LINE, charPos), x + 3, y + 3,
				20, 16777215, 5001);
		drawBackdrop(g, x, y);
		// Fire pressed with the whole message revealed finishes the message.
		if (charPos == length && skipRequested) {
			onTextComplete();
		}
		// A full page waits here until fire is pressed.
		if (charPos > 0 && charPos % CHARS_PER_LINE == 0 && !skipRequested) {
			return;
		}
		// Fire in the middle of a page reveals the rest of that page at once; if that goes past
		// the end, the clamp above brings charPos back.
		if (charPos % CHARS_PER_LINE != 0 && skipRequested) {
			while (charPos % CHARS_PER_LINE != 0) {
				charPos++;
			}
			skipRequested = false;
			return;
		}
		charPos++;
		skipRequested = false;
	}

	public void onTextComplete() {
		if (CombatCanvas.isValid1()) {
			return;
		}
		// Rows 0 and 1 lead to the win screen and row 2 back to the challenge menu; rows 3 to 6
		// put the game state, not this view, into its state 3.
		switch (textIndex) {
			case 0:
			case 1:
				setState(STATE_WIN);
				break;
			case 2:
				setState(STATE_CHALLENGE_MENU);
				break;
			case 3:
				gameState.setState((byte) 3);
				break;
			case 4:
				gameState.setState((byte) 3);
				break;
			case 5:
				gameState.setState((byte) 3);
				break;
			case 6:
				gameState.setState((byte) 3);
				break;
			default:
				break;
		}
	}

	public void drawActivationScreen(int x, int y) {
		// menuIndex drives the request. Step 3 starts it once, step 5 waits until OrderFlow.requestDone,
		// then "请稍后" stays up until step 10. The back prompt appears after step 20.
		if (menuIndex == 3) {
			new OrderFlow().startRequest();
			menuIndex++;
		} else if (menuIndex == 5) {
			if (OrderFlow.requestDone) {
				menuIndex++;
			}
		} else if (menuIndex == 6) {
			menuIndex++;
		} else if (menuIndex == 7) {
			menuIndex++;
		} else {
			menuIndex++;
		}
		SpriteRenderer.addFilledShape(SpriteRenderer.DRAW_RECT, x, y, 240, 320, true, 20, 0, 1);
		if (menuIndex < 10) {
			SpriteRenderer.addText(SpriteRenderer.DRAW_TEXT, "请稍后", x + 120, y + 160 - 10 + 2, 17, 16777215, 1200);
		} else {
			if (menuIndex > 20) {
				OrderFlow.drawSoftKeys("", "返回");
			}
			// With activated set to 1, a payResult of 0 shows the free-activation text and any
			// other value shows the charged amount from buttonOffsets[orderMode].
			if (activated == 1) {
				if (OrderFlow.payResult == 0) {
					SpriteRenderer.addText(SpriteRenderer.DRAW_TEXT, "激活成功,", x + 120, y + 35, 17, 16777215, 1200);
					SpriteRenderer.addText(SpriteRenderer.DRAW_TEXT, "本次激活不收费", x + 120, y + 60, 17, 16777215, 1200);
				} else {
					SpriteRenderer.addText(SpriteRenderer.DRAW_TEXT, "游戏开通成功,", x + 120, y + 40, 17, 16777215, 1200);
					SpriteRenderer.addText(SpriteRenderer.DRAW_TEXT, "本次消费" + OrderFlow.buttonOffsets[OrderFlow.orderMode] + "元",
							x + 120, y + 60, 17, 16777215, 1200);
				}
			} else {
				// Otherwise errorIndex selects the text from errorCodes, and -1 shows the network
				// error followed by the raw response.
				SpriteRenderer.addText(SpriteRenderer.DRAW_TEXT,
						OrderFlow.errorIndex == -1 ? "联网错误" : OrderFlow.errorCodes[OrderFlow.errorIndex][1], x + 120,
						y + 160 - 10 + 2, 17, 16777215, 1200);
				if (OrderFlow.errorIndex == -1) {
					SpriteRenderer.addText(SpriteRenderer.DRAW_TEXT, OrderFlow.response, x + 5, y + 160 - 10 + 2 + 30, 20, 16777215, 1200);
				}
			}
		}
	}

	public void drawLoading(Graphics g, int x, int y) {
		fillBackground(g, 0);
		fillBackground(g, 0);
		SpriteRenderer.addText(SpriteRenderer.DRAW_TEXT, "加载中", 120, 140, 17, 16777215, 10);
		// The bar is menuIndex * 240 / 15 wide, so it spans the full 240-pixel width at step 15;
		// step 16 then completes and opens the main menu.
		SpriteRenderer.addFilledShape(SpriteRenderer.DRAW_RECT, 0, 170, menuIndex * 240 / 15, 2, true, 20, 16711680, 10);
		if (advanceLoading(++menuIndex)) {
			setState(STATE_MAIN_MENU);
		}
	}

	// loads resources step by step; returns true once loading is finished
	public boolean advanceLoading(int step) {
		// Steps 1 to 5, 11 and 13 to 15 do nothing and only let the bar advance. Step 6 releases
		// every cached image before steps 7 to 12 load the menu images.
		switch (step) {
			case 6:
				SpriteRenderer.releaseAllImages();
				break;
			case 7:
				SpriteRenderer.getImage(SpriteRenderer.IMG_MENU_BG);
				break;
			case 8:
				SpriteRenderer.getImage(SpriteRenderer.IMG_FLAG);
				SpriteRenderer.getImage(SpriteRenderer.IMG_FLAG_BG);
				SpriteRenderer.getImage(SpriteRenderer.IMG_FLAG_FRAME);
				break;
			case 9:
				SpriteRenderer.getImage(SpriteRenderer.IMG_PROP_UI);
				break;
			case 10:
				SpriteRenderer.getImage(SpriteRenderer.IMG_UI2);
				break;
			case 12:
				SpriteRenderer.getImage(SpriteRenderer.IMG_NAME);
				break;
			case 16:
				return true;
			default:
				break;
		}
		return false;
	}
}

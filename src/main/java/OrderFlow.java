/*
 * Drives the pay-to-unlock flow and the opening logo sequence. buildPayUrl joins the fixed query
 * fragments for the current orderMode. startRequest starts the worker thread, whose run fetches
 * that URL through fetchBytes, reads flags out of the response text, sets GameView.activated,
 * payResult and errorIndex, and finally raises requestDone for the UI to poll. The draw methods
 * queue screens through SpriteRenderer or paint straight onto a Graphics. drawCurrentPhase steps
 * through the intro, the sound prompt and the loading animation, using GameView.menuIndex as a
 * frame counter, then picks the next game state from GameView.activated.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class OrderFlow implements Runnable {
	static int MODE_SINGLE = 0;
	static int MODE_DOUBLE = 1;
	static int MODE_TRIPLE = 2;

	/**
	 * Selects which service id, and whether a package id, buildPayUrl appends. Any value other
	 * than MODE_SINGLE or MODE_DOUBLE takes the triple branch.
	 */
	static int orderMode = MODE_SINGLE;

	static int[] buttonOffsets = {8, 6, 0};

	static final String[] messages = 
	{
		/*0*/"热血系列-游泳,想体验游泳赛场的比赛吗?赶快进入游戏吧.本游戏收费8元,一次付费,终身使用.",
		/*1*/"如果需要买断此游戏，将扣费六元，本游戏您将终身享用，不再扣取其它费用"
	};

	/**
	 * fetchBytes sends this value as X-Online-Host, while the connection itself goes to
	 * gatewayAddress.
	 */
	static String gatewayHost = "gmp.i139.cn";

	// host[:port] the order request goes to; the system property billing.gateway points it elsewhere
	static String gatewayAddress = System.getProperty("billing.gateway") != null ? System.getProperty("billing.gateway") : "10.0.0.172";
	
/**
 * Each row pairs a status code with its message. run stores the index of the first row whose
 * "status=" plus code appears anywhere in the response; matching is by substring, and rows are
 * tried in table order.
 */
static final String[][]errorCodes={{"9017","非法接入IP"},{"1182","该用户没有足够的点数余额"},{"1114","黑名单用户不允许充值"},
{"1876","禁止联通用户访问"},{"9609","请使用CMWAP连接"},{"1859","套餐不存在"},{"1853","套餐已下线"},
{"9699","网络异常"},{"9601","网络异常"},{"9599","系统繁忙"},{"9598","系统异常"},{"1832","业务未上线"},{"1833","业务已下线"},
{"1316","用户不存在该套餐订购关系"},{"1181","用户欠费"},{"139","用户是黑名单"},{"1672","冻结用户"},{"1673","注销用户"},
{"1322","请求套餐不存在"},{"1323","未找到用户下载记录"},{"1836","业务待测试"},{"1122","同步给cp服务器失败"},{"1839","业务不存在"}};

	/**
	 * These are query fragments joined by buildPayUrl. senderParam has no leading '&' because it
	 * directly follows the '?'.
	 */
	String cpIdParam="&cpId=CP_ID_PLACEHOLDER";
	String channelIdParam="&channelId=1000";
	String senderParam="sender=202";
	String serviceIdParam1="&cpServiceId=SERVICE_ID_PLACEHOLDER_1";//single
	String serviceIdParam2="&cpServiceId=SERVICE_ID_PLACEHOLDER_2";//double
	String serviceIdParam3="&cpServiceId=SERVICE_ID_PLACEHOLDER_2";//triple
	String packageIdParam1="&packageId=PACKAGE_ID_PLACEHOLDER";//double
	String packageIdParam2="&packageId=PACKAGE_ID_PLACEHOLDER";//triple

	/**
	 * Returns null whenever CombatCanvas.isValid1() is true. The concat calls bind to the path
	 * literal first, and the + then prefixes the scheme and gatewayAddress, so the fragments come
	 * out in the written order.
	 */
	public String buildPayUrl(){
		if(CombatCanvas.isValid1()){
			return null;
		}
		
		if(orderMode == MODE_SINGLE){
			return "http://" + gatewayAddress + "/bizcontrol/OrderSingleGame?"
				.concat(senderParam).concat(cpIdParam).concat(serviceIdParam1).concat(channelIdParam);	
		}else if(orderMode == MODE_DOUBLE){
			return "http://" + gatewayAddress + "/bizcontrol/OrderSingleGame?"
				.concat(senderParam).concat(cpIdParam).concat(serviceIdParam2).concat(channelIdParam)
				.concat(packageIdParam1);	
		} else {
			return "http://" + gatewayAddress + "/bizcontrol/OrderSingleGame?"
				.concat(senderParam).concat(cpIdParam).concat(serviceIdParam3).concat(channelIdParam)
				.concat(packageIdParam2);	
		}
			
	}

	/**
	 * The thread is created along with the instance, so startRequest can succeed only once per
	 * OrderFlow; a second Thread.start on it throws IllegalThreadStateException.
	 */
	Thread worker = new Thread(this);

	/**
	 * A value of -1 means that no known code has matched. run never resets it, so an earlier match
	 * survives a later request that matches nothing.
	 */
	static int errorIndex = -1;

	boolean running = true;
	boolean requested;

	static int payResult;

	public static boolean trial;
	static boolean requestDone;

	static String contentCharset = "";

	static String response = "";
	
	public static boolean isPaused = false;
		
	/**
	 * Cuts str into chunks of len characters, with the last chunk possibly shorter; for example,
	 * 20 characters with len 8 give chunks of 8, 8 and 4. An empty string yields an empty Vector,
	 * and len must be at least 1 for the loop to end.
	 */
	public static Vector splitText(String str,int len)
	{
		Vector v=new Vector();
		while(!str.equals(""))
		{
			if(str.length()>len)
			{
				v.addElement(str.substring(0,len));
				str=str.substring(len);
			}
			else
			{
				v.addElement(str);
				str="";
			}
		}
		return v;
	}

	public static void drawOpenScreen()
	{
		SpriteRenderer.addFilledShape((byte)1, MapView.cameraX, MapView.cameraY, 240, 320, true, 20, 0, 1);
		// Rows step by gap*2, so line i sits 5 + 20*i pixels below the camera top; for example,
		// the third line (i = 2) is at 45.
		Vector v = splitText(messages[0], 8)	;
		int gap = 10;
		for(int i=0;i<v.size();i++)
		{
			SpriteRenderer.addText((byte)4, (String)v.elementAt(i), MapView.cameraX + 120, 5 + i*gap*2 + MapView.cameraY, 17, 0xf0f0ff, 111);
		}
		drawSoftKeys("开通游戏", "返回");
	}

	public static void drawRetryScreen(Graphics g)
	{
		// Uses the same layout and text as drawOpenScreen, with a retry label on the left soft
		// key.
		SpriteRenderer.addFilledShape((byte)1, MapView.cameraX, MapView.cameraY, 240, 320, true, 20, 0, 1);
		Vector v = splitText(messages[0], 8)	;
		int gap = 10;
		for(int i=0;i<v.size();i++)
		{
			SpriteRenderer.addText((byte)4, (String)v.elementAt(i), MapView.cameraX + 120, 5 + i*gap*2 + MapView.cameraY, 17, 0xf0f0ff, 111);
		}
		drawSoftKeys("重试", "返回");

	}

	public static void drawExitConfirm(Graphics g)
	{
		//bg
		g.setColor(0);
		g.fillRect(0,0,240,320);
		g.setColor(0xffffff);
		// Anchor 17 is TOP|HCENTER, so the text is centred on x 120 of the 240-pixel width.
		g.drawString("是否退出游戏", 120, 160, 17);

		drawSoftKeys("否", "是");

	}

	public static void drawMoreGames(Graphics g)
	{
		//bg
		g.setColor(0);
		g.fillRect(0,0,240,320);
		g.setColor(0xffffff);
		String[] strs = {"更多精彩游戏", "尽在游戏频道", "wap.gamechannel.example"};
		for(int i = 0;i < strs.length;i++)
			g.drawString(strs[i], 120, 25+ 20*i, 17);

		drawSoftKeys("确定", "退出");

	}
	
	public static void drawSoftKeys(String leftKey, String rightKey)
	{
		// A null label skips that side. The left label sits at x 5 and the right at x 235, both on
		// y 315 near the bottom of the 320-pixel screen.
		if (leftKey != null)
			SpriteRenderer.addText((byte)4, leftKey, 5, 315, 36, 0xffffff, 50);
		if (rightKey != null)
			SpriteRenderer.addText((byte)4, rightKey, 235, 315, 40, 0xffffff, 50);
	}
	
	// never matches: always returns false
	public static boolean isDialKey(char c) 
	{
		char[] ks = {'0','1','2','3','4','5','6','7','8','9','*',};
		for (int i=0; i < ks.length; i++) 
		{
		}
		return false;
	}

	
	public OrderFlow()
	{
	}

	public void run() {
		// This early return is the one path that leaves requestDone untouched; every later exit
		// sets it, including after an exception.
		if(CombatCanvas.isValid1()){
			return;
		}
	
		while (running) {
			// running is cleared at the top of the pass, so the loop body runs once per
			// startRequest.
			running = false;
			if (requested) {
				running = false;
				requested = false;

				try {
					byte[] content = fetchBytes(buildPayUrl());	
					// When the length is unknown, fetchBytes returns null. This constructor then
					// throws, and the catch ends the request with requestDone set.
					response = new String(content, contentCharset);

					if(response == null)
					{
						requestDone = true;
						continue;
					}

					// Both tests are plain substring searches. authed sets activated to 1, and
					// payResult to 1 or 0 depending on done; otherwise activated becomes 0 and
					// payResult keeps its old value.
					boolean authed = response.indexOf("et=0", 0) != -1;
					boolean done = response.indexOf("=1300", 0) != -1;

					if(authed)
					{
						GameView.activated = 1;
						if (done)
						{
							OrderFlow.payResult = 1;
						}
						else
							OrderFlow.payResult = 0;
					}
					else
					{
						GameView.activated = 0;
					}

					if(GameView.activated == 0)
					{
						int i =0;
						for (; i < errorCodes.length; ++ i)
						{
							String code = errorCodes[i][0];
							if (response.indexOf("status=" + code, 0) != -1)
							{
								OrderFlow.errorIndex = i;
								break;
							}
						}
					}

					// Progress is saved only when both flags were found in the same response.
					if(done && authed)
					{
						GameView.gameState.saveProgress();
					}
					requestDone = true;
				}
				catch (Exception e) {
					requestDone = true;
					return;
				}
			}

			requestDone = true;
		}
	}

	void startRequest() {
		// requestDone is cleared before the thread starts, so a poller sees the new request as
		// pending rather than the previous result.
		requestDone = false;
		running = true;
		requested = true;
		worker.start();
	}

	/**
	 * Throws IOException for any status other than 200. The body is returned only when
	 * Content-Length is positive; otherwise the stream is drained and null is returned. The stream
	 * and connection are closed in finally on every path.
	 */
	byte[] fetchBytes(String url) throws java.io.IOException {
		HttpConnection hc = null;
		InputStream in = null;

		try {
			hc = (HttpConnection) Connector.open(url);
			hc.setRequestProperty("X-Online-Host", gatewayHost);
			int rc = hc.getResponseCode();

			if (rc != HttpConnection.HTTP_OK) {
				throw new IOException("HTTP response code: " + rc);
			}

			in = hc.openInputStream();

			// the charset is the text after '=' in the content type
			contentCharset = hc.getType();
			// Keeps the text after the first '='; for example, "text/plain; charset=UTF-8" yields
			// "UTF-8". With no '=', indexOf gives -1, so the whole type string is kept.
			contentCharset = contentCharset.substring(contentCharset.indexOf("=", 0) + 1, contentCharset.length());

			// read the response
			int len = (int) hc.getLength();
			byte[] data;

			if (len > 0) {
				int actual = 0;
				int bytesread = 0;
				data = new byte[len];
				// read may return fewer bytes than asked for, so it repeats from offset bytesread
				// until len bytes arrive or read reports end of stream.
				while ((bytesread != len) && (actual != -1)) {
					actual = in.read(data, bytesread, len - bytesread);
					bytesread += actual;
				}
				return data;
			} else { // length unknown: drain the stream
				int actual;
				while ((actual = in.read()) != -1) {
				}
			}

		} catch (ClassCastException cce) {
			// A connection that is not HTTP fails the cast and is reported as
			// IllegalArgumentException; finally still closes it.
			throw new IllegalArgumentException("Not an HTTP URL");
		} finally {
			if (in != null)
				in.close();
			if (hc != null)
				hc.close();
		}
		return null;
	}

	/**
	 * drawCurrentPhase checks these flags in this order, and the first true one decides what is
	 * drawn. Once all are false, it releases the images and leaves the sequence.
	 */
	public static boolean introPhase = true;
	public static boolean soundAskPhase = true;
	public static boolean loadingPhase = true;

	static Image logo51 = null;
	static Image logo52 = null;
	static Image gameLogo = null;
	static Image soundAskImage = null;
	static Image bgImage = null;
	static Image[] logoImages = null;

	static long startTime = 0;
	static int rowHeight = 40;
	static int[] columnX = {35, 88, 140};

	static int[] offsetsY = {16, 14, 5, 1, -3, -2, 2};

	static int[] tableOffsets = {16, 12, 2, -8, -12};
	static int[] slotKinds = {18, 15, -2, 0};
	static int imageY = 72;
	
	/**
	 * There is one row per animation frame, indexed by GameView.menuIndex. Columns 0, 2 and 4 give
	 * each of three slots its kind, and the column after each gives that slot's value. Kind -1
	 * hides the slot, 5 draws a logo51 or logo52 piece chosen by comparing the value with
	 * slotKinds, and 3 and 4 move the slot to the first or last columnX.
	 */
	static int[][] frameTable = 
	{
		{2, offsetsY[6], 0, offsetsY[6], 1, offsetsY[6], 500},
		{2, offsetsY[2], 0, offsetsY[2], 1, offsetsY[2], rowHeight},
		{2, offsetsY[1], 0, offsetsY[1], 1, offsetsY[1], rowHeight},
		{2, offsetsY[0], 0, offsetsY[0], 1, offsetsY[0], rowHeight,2},

		{-1, slotKinds[0], -1, slotKinds[0], -1, slotKinds[0], rowHeight},
		{-1, slotKinds[0], 5, slotKinds[0], -1, slotKinds[0], rowHeight},
		{-1, slotKinds[0], 5, slotKinds[1], -1, slotKinds[0], rowHeight},
		{-1, slotKinds[0], 5, slotKinds[2], -1, slotKinds[0], rowHeight},
		{-1, slotKinds[0], 5, slotKinds[3], -1, slotKinds[0], rowHeight},

		{-1, slotKinds[0], 5, slotKinds[0], -1, slotKinds[0], rowHeight},
		{-1, slotKinds[0], 5, slotKinds[1], 5, slotKinds[0], rowHeight,1},
		{-1, slotKinds[0], 5, slotKinds[2], 5, slotKinds[1], rowHeight},
		{5 , slotKinds[0], 5, slotKinds[3], 5, slotKinds[2], rowHeight},
		{5 , slotKinds[1], 5, slotKinds[0], 5, slotKinds[3], rowHeight},

		{5 , slotKinds[2], 5, slotKinds[1], 5, slotKinds[0], rowHeight},
		{5 , slotKinds[3], 5, slotKinds[2], 5, slotKinds[1], rowHeight},
		{5 , slotKinds[0], 5, slotKinds[3], 5, slotKinds[2], rowHeight},
		{5 , slotKinds[1], 5, slotKinds[0], 5, slotKinds[3], rowHeight},

		{5 , slotKinds[2], 2, offsetsY[0], 5, slotKinds[0], rowHeight},
		{5 , slotKinds[3], 2, offsetsY[1], 5, slotKinds[1], rowHeight},
		{5 , slotKinds[0], 2, offsetsY[2], 5, slotKinds[2], rowHeight},
		{5 , slotKinds[1], 2, offsetsY[3], 5, slotKinds[3], rowHeight},
		{5 , slotKinds[2], 2, offsetsY[4], 5, slotKinds[0], rowHeight},

		{5 , slotKinds[3], 2, offsetsY[5], 5, slotKinds[1], rowHeight},
		{3 , offsetsY[0], 2, offsetsY[6], 5, slotKinds[2], rowHeight},
		{3 , offsetsY[1], 2, offsetsY[6], 5, slotKinds[3], rowHeight},
		{3 , offsetsY[2], 2, offsetsY[6], 5, slotKinds[0], rowHeight},
		{3 , offsetsY[3], 2, offsetsY[6], 5, slotKinds[1], rowHeight},

		{3 , offsetsY[4], 2, offsetsY[6], 5, slotKinds[2], rowHeight},
		{3 , offsetsY[5], 2, offsetsY[6], 5, slotKinds[3], rowHeight},
		{4 , offsetsY[0], 2, offsetsY[6], 3, offsetsY[6], rowHeight},
		{4 , offsetsY[1], 2, offsetsY[6], 3, offsetsY[6], rowHeight},
		{4 , offsetsY[2], 2, offsetsY[6], 3, offsetsY[6], rowHeight},
		{4 , offsetsY[6], 2, offsetsY[6], 3, offsetsY[6], 1000},
	};

	public static void drawCurrentPhase(Graphics g) 
	{
		// menuIndex is bumped on every call, so the intro logo stays for 21 calls, leaving once
		// the counter exceeds 20. The sound prompt bumps it again and is left only through
		// handleKey.
		GameView.menuIndex++;
		g.setClip(0,0,240,320);
		if(introPhase)
		{
			g.setColor(0);
			g.fillRect(0,0,240,320);
			g.drawImage(gameLogo, 240/2, 320/2, Graphics.VCENTER| Graphics.HCENTER);
			
			if(GameView.menuIndex > 20)
			{
				GameView.menuIndex = 0;
				introPhase = false;
				soundAskPhase = false;
				loadingPhase = true;
			}
			
			return ;
		}
		
		
		if(soundAskPhase) 
		{
			g.setColor(0);
			g.fillRect(0,0,240,320);
			g.drawImage(gameLogo, 120, 320/2, 3);
			g.drawImage(soundAskImage, 0, 320, 36);
			GameView.menuIndex ++;
			return;
		}
		
		if(loadingPhase)
		{
			drawAnimation(g);

			// Frames past the end of frameTable keep showing the last row until the counter
			// reaches 50.
			if(GameView.menuIndex >= 50)
			{
				GameView.menuIndex = 0;
				loadingPhase = false;
			}
			return;
		}
		
		// The images are dropped before the state changes; drawing any phase again needs
		// loadImages first, or drawImage gets null images.
		releaseImages();
		if(GameView.activated == 0)
		{
			GameView.setState((byte)50);
		}
		else
		{
			GameView.setState((byte)-2);
		}
	}

	public static void loadImages() 
	{
		try
		{
			// If one image fails to load, the images after it are skipped and stay null; the catch
			// only prints a message.
			gameLogo = Image.createImage("/logo/gameLogo.png");
			soundAskImage = Image.createImage("/logo/soundAsk.png");
			bgImage = Image.createImage("/logo/bg.png");
			logoImages = new Image[6];
			for(int i = 0;i < logoImages.length;i++)
				logoImages[i] = Image.createImage("/logo/logo"+ i+ ".png");
			logo51 = Image.createImage("/logo/logo51.png");
			logo52 = Image.createImage("/logo/logo52.png");

		}
		catch(Exception e)
		{
			System.out.println("there is a error when init");
		}
	}
	
	public static void releaseImages() 
	{
		gameLogo = null;
		soundAskImage = null;
		bgImage = null;
		logoImages = null;
		logo51 = null;
		logo52 = null;
	}

	public static void drawAnimation(Graphics g) {

		int translateX = 32;
		int translateY = 0;


		int index = GameView.menuIndex;
		// The index is clamped so that counts beyond the table repeat the final frame.
		if(index >= frameTable.length - 1)index = frameTable.length - 1;
		g.setClip(0, 0, g.getClipWidth(), g.getClipHeight());
		g.setColor(0);
     
		g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
		g.drawImage(bgImage, 0+translateX, 0+translateY, 0);

		for(int i=0;i<3;i++)
		{
			if(frameTable[index][i*2] == -1)continue;

			int x = columnX[i];
			if(frameTable[index][i*2] == 3)
			{
				x = columnX[0];

			}
			else if(frameTable[index][i*2] == 4)
				x = columnX[2];
			// For example, row {5, 18, 5, 0, 5, -2, ...} draws logo51 in slot 0 with its top at y
			// 73. Slot 1 draws nothing, because 0 equals slotKinds[3]. Slot 2 draws logo52 with
			// its top at y 72.
			if(frameTable[index][i*2] == 5)
			{
				int[] offsetsX = {0, -1, -1};
				if(frameTable[index][i*2+1] == slotKinds[0])
					g.drawImage(logo51, x+offsetsX[i]+translateX,73+translateY, Graphics.HCENTER | Graphics.TOP);
				else if(frameTable[index][i*2+1] == slotKinds[1])
					g.drawImage(logoImages[frameTable[index][i*2]], x+translateX, 100+translateY, Graphics.HCENTER | Graphics.VCENTER);
				else if(frameTable[index][i*2+1] == slotKinds[2])
					g.drawImage(logo52, x+offsetsX[i]+translateX, 72+translateY, Graphics.HCENTER | Graphics.TOP);
			}
			else
				g.drawImage(logoImages[frameTable[index][i*2]], x+translateX, frameTable[index][i*2+1]+100+translateY, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	/**
	 * Only the sound prompt reacts to keys. Both key groups end it the same way, switching to
	 * loading and restarting the counter. Other keys and other phases are ignored.
	 */
	public static void handleKey(int code)
	{
		if(soundAskPhase) 
		{
			switch(code)
			{
			case -7:
				{
					soundAskPhase = false;
					loadingPhase = true;
					GameView.menuIndex = 0;
				}
				break;
			case -6:
			case -5:
			case Canvas.KEY_NUM5:
				{
					soundAskPhase = false;
					loadingPhase = true;
					GameView.menuIndex = 0;
				}
				break;
			default:
			break;

			}
		}
	}
}

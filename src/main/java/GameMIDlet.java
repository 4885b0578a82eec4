/*
 * Runs the game's MIDlet lifecycle. The first startApp hands control to a CombatCanvas splash, and
 * every later call shows the GameView canvas again. initGame creates that canvas, fills the URL
 * table that openUrl reads, records the static instance that quit relies on, and starts one
 * background thread that repaints the canvas every repaintInterval milliseconds.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements Runnable {
    public static int startCount = 0;

   /**
    * Loops forever. Any exception, including a repaint on a still-null canvas, is swallowed so
    * that the loop keeps going.
    */
   public void run() {
          while(true){
              try {
                  Thread.sleep(repaintInterval);
                  canvas.repaint();
                  System.gc();
              } catch (Exception e) {
              }
          }
      }

   public void startApp() {
       // startCount tells a fresh launch from a resume, because the platform calls startApp again
       // after pauseApp.
       if(startCount == 0){
           new CombatCanvas(this).startSplash();
               startCount++;
       }else{
           showCanvas();
       }
   }

   public void pauseApp() {
   }

   public void destroyApp(boolean unconditional) {
   }

   public GameMIDlet() {
   }

   public void openUrl(int index) {
       try {
          this.platformRequest(urls[index]);
       } catch (Exception e) {
          e.printStackTrace();
       }
   }

   public static void quit() {
          instance.destroyApp(true);
          instance.notifyDestroyed();
          instance = null;
   }

   public void initGame() {
              canvas = new GameView();
              String url = "http://go.i139.cn/gcomm1/portal/spchannel.do?url=http://gamepie.i139.cn/wap/s.do?j=3channel";
              urls = new String[2];
              urls[0] = url;
              urls[1] = url;

              instance = this;

               // This guard keeps restartGame from starting a second repaint thread. The existing
               // thread picks up the new canvas on its next pass.
               if (repaintThread == null) {
                   repaintThread = new Thread(this);
                   repaintThread.start();
               }

       }

   public void showCanvas() {
        Display.getDisplay(this).setCurrent(canvas);
   }

   public void restartGame() {
          initGame();
      }

   public void resumeGame() {
          showCanvas();
      }

   Thread repaintThread;
   GameView canvas;
   static GameMIDlet instance;
   public static short repaintInterval = 100;
   String[]urls;
}

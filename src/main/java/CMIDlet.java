/*
 * startApp runs on first start and again on every resume, so it creates the canvas only once and
 * afterwards just makes it current. instance and display are static so that code such as exitGame
 * can reach them.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class CMIDlet extends MIDlet {
   public static CMIDlet instance;
   public static Display display;
   private GameConstants canvas;

   protected final void startApp() {
      instance = this;
      display = Display.getDisplay(this);
      if (this.canvas == null) {
         this.canvas = new GameConstants();
      }

      display.setCurrent(this.canvas);
   }

   protected final void pauseApp() {
   }

   protected final void destroyApp(boolean unconditional) {
   }
}

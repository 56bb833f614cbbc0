import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

// Starts the real MIDlet in MicroEmulator, in this JVM, and presses its keys.
public final class Phone {
   /**
    * The emulator's key codes for arrows, fire and soft keys; digit keys use their character
    * codes, as 48 for 0.
    */
   public static final int UP = -1;
   public static final int DOWN = -2;
   public static final int LEFT = -3;
   public static final int RIGHT = -4;
   public static final int FIRE = -5;
   public static final int LEFT_SOFT = -6;
   public static final int RIGHT_SOFT = -7;
   // what the MIDlet handed to the phone through platformRequest, and the emulator's other messages
   public static final Vector messages = new Vector();
   private static GameConstants canvas;

   public static void start() {
      // Each start adds another listener and messages is never cleared, so it keeps messages from
      // earlier starts in this JVM.
      Message.addListener(new MessageListener() {
         public void showMessage(int level, String title, String text, Throwable thrown) {
            messages.addElement(text);
         }
      });
      // Record stores are kept in memory, not on disk.
      Headless.main(new String[]{"--usesystemclassloader", "--rms", "memory", "CMIDlet"});
      waitUntil("the canvas", () -> CMIDlet.display.getCurrent() != null);
      // The game's canvas is the current Displayable; keys and paints go straight to it.
      canvas = (GameConstants)CMIDlet.display.getCurrent();
      frames(2);
   }

   public static void frames(int count) {
      // Counts the game's own frames; it returns without failing if the game stops or ten seconds
      // pass.
      int end = GameConstants.frameCounter + count;
      long deadline = System.currentTimeMillis() + 10000L;
      while (GameConstants.frameCounter < end && GameConstants.running && System.currentTimeMillis() < deadline) {
         sleep(5);
      }
   }

   public static void press(int code) {
      // Pressed and released at once, then two frames so the game reads the key before the next
      // step.
      tap(code);
      frames(2);
   }

   public static void tap(int code) {
      // Called on the test thread, not through the emulator's key events.
      canvas.keyPressed(code);
      canvas.keyReleased(code);
   }

   // what the canvas draws now: a fault in paint is thrown here, not only printed
   public static Image screen() {
      // 176 × 208 is the screen size the tests measure against.
      Image image = Image.createImage(176, 208);
      canvas.paint(image.getGraphics());
      return image;
   }

   public static void hold(int code, int frameCount) {
      canvas.keyPressed(code);
      frames(frameCount);
      canvas.keyReleased(code);
      frames(2);
   }

   // down the main menu until the entry is chosen
   public static void choose(int entry) {
      // At most eight steps, one per entry; an entry that cannot be reached leaves another one
      // selected without failing.
      for (int i = 0; i < 8 && MenuScreen.selectedIndex != entry; ++i) {
         press(DOWN);
      }
   }

   // 开始游戏, until the loading has read both heroes
   public static void newGame() {
      choose(0);
      press(FIRE);
      // blocks[1] is checked too, since the hero sprites can be ready before their blocks.
      waitUntil("both heroes", () -> GameConstants.sprites[0] != null && GameConstants.sprites[1] != null && GameConstants.blocks[1] != null);
   }

   // a new game with 铁面侠, the story skipped
   public static void enterLevel() {
      newGame();
      press(FIRE);
      press(48);
      waitUntil("the level", () -> GameConstants.gameState == 4);
   }

   public static void waitUntil(String what, Condition condition) {
      long deadline = System.currentTimeMillis() + 10000L;
      while (!condition.holds()) {
         // Fails after ten seconds, naming what was awaited.
         if (System.currentTimeMillis() > deadline) {
            throw new AssertionError("timed out waiting for " + what);
         }
         sleep(5);
      }
   }

   public static boolean requested(String url) {
      for (int i = 0; i < messages.size(); ++i) {
         // A message may have text before the URL, so only its end is compared.
         if (((String)messages.elementAt(i)).endsWith(url)) {
            return true;
         }
      }
      return false;
   }

   private static void sleep(long millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
         throw new AssertionError(e);
      }
   }

   public interface Condition {
      boolean holds();
   }
}

/*
 * Entry 7 opens screen mode 7. The right soft key returns to mode 0 with entry 7 still selected
 * and the game still running, while the left soft key hands the phone ShopMenu.recommends[1] and
 * closes the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
   @Test
   public void exitAsksThenReturnsOrCloses() {
      Phone.start();
      Phone.choose(7);
      Phone.press(Phone.FIRE);
      assertEquals(7, MenuScreen.screenMode);
      Phone.press(Phone.RIGHT_SOFT);
      assertEquals(0, MenuScreen.screenMode);
      assertEquals(7, MenuScreen.selectedIndex);
      assertTrue(GameConstants.running);

      Phone.press(Phone.FIRE);
      Phone.press(Phone.LEFT_SOFT);
      Phone.waitUntil("the URL", () -> Phone.requested(ShopMenu.recommends[1]));
      // Once the game has closed, the emulator's current MIDlet is no longer CMIDlet.instance.
      Phone.waitUntil("the game to close", () -> MIDletBridge.getCurrentMIDlet() != CMIDlet.instance);
      assertFalse(GameConstants.running);
   }
}

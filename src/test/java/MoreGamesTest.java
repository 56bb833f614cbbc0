/*
 * Entry 2 should hand ShopMenu.recommends[1] to the phone, then close the MIDlet and clear
 * GameConstants.running.
 */
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MoreGamesTest {
   @Test
   public void moreGamesOpensTheLinkAndCloses() {
      Phone.start();
      Phone.choose(2);
      Phone.press(Phone.FIRE);
      Phone.waitUntil("the URL", () -> Phone.requested(ShopMenu.recommends[1]));
      Phone.waitUntil("the game to close", () -> MIDletBridge.getCurrentMIDlet() != CMIDlet.instance);
      assertFalse(GameConstants.running);
   }
}

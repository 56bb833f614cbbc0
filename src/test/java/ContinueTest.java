/*
 * Sets gameValues[0] to 0 and gameValues[1] to 1, runs main-menu entry 1, and checks that the
 * level opens with only sprite 1 loaded, a map present and the player's params[8] at 24.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ContinueTest {
   @Test
   public void continueGoesStraightToTheSavedLevelWithTheSavedHero() {
      Phone.start();
      GameConstants.gameValues[0] = 0;
      GameConstants.gameValues[1] = 1;
      Phone.choose(1);
      Phone.press(Phone.FIRE);
      Phone.waitUntil("the level", () -> GameConstants.gameState == 4);
      assertNotNull("the saved hero is loaded", GameConstants.sprites[1]);
      assertNull(GameConstants.sprites[0]);
      assertEquals(1, GameConstants.gameValues[1]);
      assertNotNull(GameConstants.map);
      assertEquals(24, GameConstants.player.params[8]);
   }
}

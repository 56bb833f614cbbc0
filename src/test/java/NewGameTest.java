/*
 * Plays new games from one shared start: loading both heroes, choosing one, the story and the
 * level, then moving the hero against walls and map edges. A test may leave the game in a level,
 * so the first and last tests check game state 4.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class NewGameTest {
   @BeforeClass
   public static void start() {
      Phone.start();
   }

   @Test
   public void loadingReadsBothHeroesAndOnlyTheBlocksTheyUse() {
      // Right soft leaves a level that another test left running and returns to the main menu.
      if (GameConstants.gameState == 4) {
         Phone.press(Phone.RIGHT_SOFT);
      }
      Phone.newGame();
      assertEquals(1, MenuScreen.screenMode);
      assertNotNull(GameConstants.blocks[0]);
      assertNull("no hero uses block 2", GameConstants.blocks[2]);

      // as if the heroes were still being read: the progress shows, and the hero choice waits
      MenuScreen.loading = true;
      Phone.press(Phone.RIGHT);
      Phone.screen();
      // Painting during loading shows progress above zero, and RIGHT does not move the hero
      // choice.
      assertTrue(MenuScreen.loadPercent > 0);
      assertEquals(0, HudState.menuIndex);
      MenuScreen.loading = false;
      Phone.press(Phone.RIGHT);
      assertEquals(1, HudState.menuIndex);
      Phone.press(Phone.RIGHT_SOFT);
      assertEquals(0, MenuScreen.screenMode);
   }

   @Test
   public void theChosenHeroPlaysTheStoryThenTheLevel() {
      Phone.newGame();
      // RIGHT and LEFT switch optionLabel between the two heroes. FIRE on the first hero starts
      // the story, which is state 3.
      Phone.press(Phone.RIGHT);
      assertEquals("钢叉侠", GameConstants.optionLabel);
      Phone.press(Phone.LEFT);
      assertEquals("铁面侠", GameConstants.optionLabel);
      Phone.press(Phone.FIRE);
      assertEquals(3, GameConstants.gameState);
      int picture = pixel();
      Phone.waitUntil("the story to end by itself", () -> GameConstants.gameState == 4);
      int fading = pixel();
      Phone.frames(30);
      // The pixel sampled when state 4 begins differs 30 frames later, so the level fades in.
      assertNotEquals("the level fades in", fading, pixel());
      assertEquals(0, GameConstants.gameValues[1]);
      // The first hero's level is 384 px wide, and params 8 and 9 start at 24.
      assertEquals(384, GameConstants.map.widthPx);
      assertEquals(24, GameConstants.player.params[8]);
      assertEquals(24, GameConstants.player.params[9]);
      Phone.press(Phone.RIGHT_SOFT);
      assertEquals(2, GameConstants.gameState);

      Phone.newGame();
      Phone.press(Phone.FIRE);
      Phone.frames(3);
      assertEquals("the second story shows its picture", picture, pixel());
      // 48 is the MIDP key code of the 0 key.
      Phone.press(48);
      assertEquals("the 0 key skips the story", 4, GameConstants.gameState);
   }

   // the story's picture, and a tile of the level
   private static int pixel() {
      int[] pixel = new int[1];
      Phone.screen().getRGB(pixel, 0, 1, 88, 52, 1, 1);
      return pixel[0];
   }

   @Test
   public void wallsStopTheHeroAndTheCameraStopsAtTheEdges() {
      if (GameConstants.gameState != 4) {
         Phone.enterLevel();
      }
      Phone.hold(Phone.RIGHT, 30);
      assertEquals("the wall in column 8 stops the hero", 124, GameConstants.player.params[8]);
      // The values 124 and 36 fit a camera that centres on the hero: 124 - 176 / 2 = 36.
      assertEquals(36, GameConstants.cameraX);
      Phone.hold(Phone.UP, 5);
      assertEquals(16, GameConstants.player.params[9]);
      assertEquals(0, GameConstants.cameraY);

      GameConstants.player.params[8] = 360;
      GameConstants.player.params[9] = 296;
      Phone.hold(Phone.RIGHT, 4);
      Phone.hold(Phone.DOWN, 4);
      assertEquals(364, GameConstants.player.params[8]);
      assertEquals(300, GameConstants.player.params[9]);
      // Near the far corner the camera stops at the map size less the screen size: 384 - 176
      // across and 320 - 208 down.
      assertEquals(384 - 176, GameConstants.cameraX);
      assertEquals(320 - 208, GameConstants.cameraY);

      Phone.press(Phone.RIGHT_SOFT);
      assertEquals(2, GameConstants.gameState);
      assertEquals(0, MenuScreen.screenMode);
   }
}

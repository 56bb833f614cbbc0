/*
 * Walks the main menu from one shared start: the opening entry, moving through the entries both
 * ways, and the help and about pages.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainMenuTest {
   @BeforeClass
   public static void start() {
      Phone.start();
   }

   @Test
   public void opensOnTheMainMenu() {
      // Game state 2 with screen mode 0 is the main menu.
      assertEquals(2, GameConstants.gameState);
      assertEquals(0, MenuScreen.screenMode);
      assertEquals("开始游戏", MenuScreen.menuItems[MenuScreen.selectedIndex]);
   }

   @Test
   public void cyclesBothWaysSkippingBlanks() {
      Phone.choose(0);
      // Entries 3 and 6 are passed over, and the selection wraps from 7 to 0 and back.
      int[] down = {1, 2, 4, 5, 7, 0};
      for (int i = 0; i < down.length; ++i) {
         // 56 and 50 are the MIDP key codes of the 8 and 2 keys, which move the selection like
         // DOWN and UP.
         Phone.press(i % 2 == 0 ? Phone.DOWN : 56);
         assertEquals(down[i], MenuScreen.selectedIndex);
      }
      int[] up = {7, 5, 4, 2, 1, 0};
      for (int i = 0; i < up.length; ++i) {
         Phone.press(i % 2 == 0 ? Phone.UP : 50);
         assertEquals(up[i], MenuScreen.selectedIndex);
      }
   }

   @Test
   public void helpAndAboutTurnPagesAndGoBack() {
      Phone.choose(4);
      Phone.press(Phone.FIRE);
      assertEquals(4, MenuScreen.screenMode);
      assertEquals("按键说明", GameConstants.textLines[0]);
      // On these pages selectedIndex is the page number, and it stays within the pages there are.
      Phone.press(Phone.RIGHT);
      assertEquals(1, MenuScreen.selectedIndex);
      Phone.press(Phone.RIGHT);
      assertEquals("no page beyond the last", 1, MenuScreen.selectedIndex);
      Phone.press(Phone.LEFT);
      assertEquals(0, MenuScreen.selectedIndex);
      // The right soft key goes back with the entry that opened the page selected again.
      Phone.press(Phone.RIGHT_SOFT);
      assertEquals(0, MenuScreen.screenMode);
      assertEquals(4, MenuScreen.selectedIndex);

      Phone.press(Phone.DOWN);
      Phone.press(Phone.FIRE);
      assertEquals(5, MenuScreen.screenMode);
      assertEquals("超级忍者龟4", GameConstants.textLines[0]);
      Phone.press(Phone.RIGHT);
      assertEquals("one page only", 0, MenuScreen.selectedIndex);
      Phone.press(Phone.RIGHT_SOFT);
      assertEquals(0, MenuScreen.screenMode);
      assertEquals(5, MenuScreen.selectedIndex);
   }
}

/*
 * Checks ShopMenu's saved record and its price texts, from one shared start.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ShopRulesTest {
   @BeforeClass
   public static void start() {
      Phone.start();
   }

   @Test
   public void aNewShopMenuReadsTheSavedRecordBack() {
      ShopMenu.owned[4] = true;
      ShopMenu.owned[5] = true;
      ShopMenu.progress = 3;
      GameConstants.gameValues[0] = 2;
      GameConstants.gameValues[7] = 1;
      // saveState writes the owned items, progress and gameValues 0 and 7. After those are
      // cleared, a new ShopMenu reads them back.
      ShopMenu.saveState();
      ShopMenu.owned[4] = false;
      ShopMenu.owned[5] = false;
      ShopMenu.progress = 0;
      GameConstants.gameValues[0] = 0;
      GameConstants.gameValues[7] = 0;

      new ShopMenu();
      assertTrue(ShopMenu.owned[4]);
      assertTrue(ShopMenu.owned[5]);
      assertFalse(ShopMenu.owned[0]);
      assertEquals(3, ShopMenu.progress);
      assertEquals(2, GameConstants.gameValues[0]);
      assertEquals(1, GameConstants.gameValues[7]);
      // resetGame unlocks the skills again while owned[4] is set.
      GameConstants.resetGame();
      assertTrue("item 4 unlocks the skills again", GameConstants.player.skills[3].unlocked);
   }

   @Test
   public void buildTextsSplitsAFeeAboveTheUnitPrice() {
      // One price, 2, serves both fees. A fee of 6 splits into 3 messages of 2, and a fee of 1,
      // which is not above the price, stays 1 message of 1.
      ShopMenu.prices = new int[]{2};
      ShopMenu.fees = new int[]{6, 1};
      ShopMenu.feeSplit = new int[2][2];
      ShopMenu.services = new String[]{"！"};
      ShopMenu.texts = new String[]{"共S元，N条，每条P元", "共S元，N条，每条P元"};
      // S, N and P become the total, the count and the unit price, and services[0] is appended.
      ShopMenu.buildTexts();
      assertEquals("共6元，3条，每条2元！", ShopMenu.texts[0]);
      assertEquals("共1元，1条，每条1元！", ShopMenu.texts[1]);
      assertArrayEquals(new int[]{3, 2}, ShopMenu.feeSplit[0]);
      assertArrayEquals(new int[]{1, 1}, ShopMenu.feeSplit[1]);
   }
}

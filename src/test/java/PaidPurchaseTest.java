/*
 * With the payment stub answering paid, buys items 0 to 4 from the level's item list in turn and
 * checks what each one changes. Afterwards, choosing the second hero opens the shop as well.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PaidPurchaseTest {
   /**
    * Opens the item's offer, waits for menu state 2, which follows a paid answer, then leaves with
    * the right soft key.
    */
   private static void buy(int item) {
      UnpaidPurchaseTest.offer(item);
      UnpaidPurchaseTest.confirm(2);
      assertEquals(ShopMenu.purchaseMessages[item], ShopMenu.message);
      Phone.press(Phone.RIGHT_SOFT);
   }

   @Test
   public void eachPaidItemTakesEffect() {
      Phone.start();
      PaymentService.answerPaid(true);

      buy(0);
      assertEquals(4, GameConstants.gameState);
      assertEquals(1, GameConstants.gameValues[7]);
      assertTrue(ShopMenu.owned[0]);
      Phone.press(Phone.LEFT_SOFT);
      Phone.press(Phone.FIRE);
      assertEquals("an owned item opens nothing", 4, GameConstants.gameState);

      Actor player = GameConstants.player;
      // Emptying stats 2 and 4 and setting flag 8192 lets the test show that item 1 refills them
      // from stats 3 and 5 and clears that flag.
      player.stats[2] = 0;
      player.stats[4] = 0;
      player.setFlag(8192);
      buy(1);
      assertEquals(4, GameConstants.gameState);
      assertEquals(player.stats[3], player.stats[2]);
      assertEquals(player.stats[5], player.stats[4]);
      assertEquals(0, player.flags & 8192);
      assertEquals(24, player.flags & 24);
      assertEquals(300, player.energy);
      assertTrue(Effect.invincibleTime > 150);
      assertTrue(PaymentService.recorded.containsKey("02"));
      // Item 1 also adds a ScorePopup, which rises and is then removed from popups.
      ScorePopup popup = (ScorePopup)GameConstants.popups.elementAt(0);
      int y = popup.posY;
      Phone.frames(3);
      assertTrue("the pop-up rises", popup.posY < y);
      Phone.waitUntil("the pop-up to go", () -> GameConstants.popups.isEmpty());

      byte progress = ShopMenu.progress;
      buy(2);
      assertEquals(progress + 1, ShopMenu.progress);
      assertTrue(PaymentService.recorded.containsKey("03"));

      buy(3);
      for (int i = 2; i < 7; ++i) {
         assertTrue(GameConstants.player.itemTimes[i] > 150);
      }
      assertTrue("the pizzas are used", MenuScreen.loadedItems.isEmpty());
      assertTrue(PaymentService.recorded.containsKey("04"));

      buy(4);
      for (int i = 0; i < 4; ++i) {
         // Item 4 unlocks the four skills, is kept as owned and shows a tip that UP hides.
         assertTrue(GameConstants.player.skills[i].unlocked);
      }
      assertTrue(ShopMenu.owned[4]);
      assertEquals("为保证您的利益，请及时存档", HudState.tipText);
      assertTrue(HudState.showTip);
      Phone.press(Phone.UP);
      assertFalse(HudState.showTip);

      Phone.press(Phone.RIGHT_SOFT);
      // Choosing the second hero now opens the shop in state 19. Backing out returns to the hero
      // choice, and paying there lets that hero's story start.
      Phone.newGame();
      Phone.press(Phone.RIGHT);
      Phone.press(Phone.FIRE);
      assertEquals(19, GameConstants.gameState);
      Phone.press(Phone.RIGHT_SOFT);
      assertEquals("返回 to the hero choice", 1, MenuScreen.screenMode);
      // Painting the hero choice here makes any fault in paint throw.
      Phone.screen();
      Phone.press(Phone.FIRE);
      UnpaidPurchaseTest.confirm(2);
      Phone.press(Phone.RIGHT_SOFT);
      assertEquals("back to the hero choice", 2, GameConstants.gameState);
      assertEquals(1, MenuScreen.screenMode);
      Phone.press(Phone.RIGHT);
      Phone.press(Phone.FIRE);
      assertEquals("钢叉侠 plays", 3, GameConstants.gameState);
   }
}

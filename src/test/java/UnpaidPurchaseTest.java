/*
 * With the payment stub answering unpaid, checks that a failed purchase can be retried or left
 * without effect, and where the right soft key leads from each offer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class UnpaidPurchaseTest {
   @BeforeClass
   public static void start() {
      Phone.start();
   }

   // in the level, the item list's entry, on its offer
   static void offer(int item) {
      // Reuses a level that another test left running, and otherwise starts one.
      if (GameConstants.gameState != 4) {
         Phone.enterLevel();
      }
      // The left soft key opens the item list. DOWN moves to the item, and FIRE opens its offer:
      // shop state 19, menu state 0.
      Phone.press(Phone.LEFT_SOFT);
      for (int i = 0; i < item; ++i) {
         Phone.press(Phone.DOWN);
      }
      Phone.press(Phone.FIRE);
      assertEquals(19, GameConstants.gameState);
      assertEquals(0, ShopMenu.menuState);
      assertEquals(ShopMenu.texts[item], ShopMenu.message);
   }

   static void confirm(int answer) {
      Phone.press(Phone.LEFT_SOFT);
      // Menu state 2 follows a paid answer and 3 a failed one.
      Phone.waitUntil("the answer", () -> ShopMenu.menuState == answer);
   }

   @Test
   public void unpaidOffersRetryAndBack() {
      offer(3);
      int asked = PaymentService.requests;
      // tap does not wait for frames, so the wait below can catch the paying message before the
      // answer arrives.
      Phone.tap(Phone.LEFT_SOFT);
      Phone.waitUntil("付费中请稍等...", () -> "付费中请稍等...".equals(ShopMenu.message));
      Phone.waitUntil("the failure", () -> ShopMenu.menuState == 3);
      assertEquals("很遗憾，付费失败", ShopMenu.message);
      assertEquals(asked + 1, PaymentService.requests);

      // The left soft key after a failure offers the same item again.
      Phone.press(Phone.LEFT_SOFT);
      assertEquals(0, ShopMenu.menuState);
      assertEquals(ShopMenu.texts[3], ShopMenu.message);
      confirm(3);
      Phone.press(Phone.RIGHT_SOFT);
      assertEquals("back to the level", 4, GameConstants.gameState);
      // Leaving after the failure records nothing, gives no item time and owns nothing.
      assertTrue(PaymentService.recorded.isEmpty());
      assertEquals(0, GameConstants.player.itemTimes[2]);
      assertFalse(ShopMenu.owned[3]);
   }

   @Test
   public void backFromReviveLeavesTheGameFromItsOfferAndOffersAgainAfterAFailure() {
      offer(1);
      confirm(3);
      Phone.press(Phone.RIGHT_SOFT);
      assertEquals(19, GameConstants.gameState);
      assertEquals(0, ShopMenu.menuState);
      assertEquals(ShopMenu.texts[1], ShopMenu.message);
      // The right soft key on item 1's offer leaves the game for the main menu.
      Phone.press(Phone.RIGHT_SOFT);
      assertEquals(2, GameConstants.gameState);
      assertEquals(0, MenuScreen.screenMode);
   }
}

/*
 * Drives KeyInput directly, with no frames running: the key queue, double taps and replayed
 * commands, each test starting from cleared keys.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

public class KeyInputTest {
   @Before
   public void clear() {
      KeyInput.clearKeys();
   }

   @Test
   public void aFullQueueRefusesKeysAndKeepsTheirOrder() {
      // The queue takes five keys and refuses the sixth, then gives them back first in, first out.
      for (int i = 1; i <= 5; ++i) {
         assertTrue(KeyInput.offerKey(i));
      }
      assertFalse(KeyInput.offerKey(6));
      for (int i = 1; i <= 5; ++i) {
         assertEquals(i, KeyInput.pollKey());
      }
      KeyInput.emptyKey = 8;
      assertEquals("an empty queue reports the key held down", 8, KeyInput.pollKey());
   }

   @Test
   public void aSecondPressWithinFourFramesIsADoubleTap() throws Exception {
      KeyInput.offerKey(4);
      // Each update is one frame, and doubleTapKeys holds the double-tapped key code for that
      // frame only.
      KeyInput.update();
      assertTrue(KeyInput.isPressed(4));
      KeyInput.update();
      assertEquals(0, doubleTaps());
      KeyInput.offerKey(4);
      KeyInput.update();
      assertEquals(4, doubleTaps());
      KeyInput.update();
      assertEquals(0, doubleTaps());

      KeyInput.offerKey(4);
      KeyInput.update();
      // Four idle updates put the second press five updates after the first, where the double tap
      // above came two updates after.
      for (int i = 0; i < 4; ++i) {
         KeyInput.update();
      }
      KeyInput.offerKey(4);
      KeyInput.update();
      assertEquals("too late for a double tap", 0, doubleTaps());
   }

   @Test
   public void aReplayPressesItsKeysThenEnds() {
      // key index 0 (the 0 key), pressed, held for two frames, no repeats
      KeyInput.loadCommands(new int[]{0, 1, 2, 0});
      assertTrue(KeyInput.replaying);
      KeyInput.update();
      // Key index 0 replays as key code 16: pressed on the first update, only held on the second,
      // released on the third, with the replay ending on the fourth.
      assertTrue(KeyInput.isPressed(16));
      KeyInput.update();
      assertFalse(KeyInput.isPressed(16));
      assertTrue(KeyInput.isHeld(16));
      KeyInput.update();
      assertFalse(KeyInput.isHeld(16));
      assertTrue(KeyInput.replaying);
      KeyInput.update();
      assertFalse(KeyInput.replaying);
   }

   private static int doubleTaps() throws Exception {
      Field field = KeyInput.class.getDeclaredField("doubleTapKeys");
      field.setAccessible(true);
      return field.getInt(null);
   }
}

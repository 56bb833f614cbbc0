/*
 * Turns raw key input into per-frame bit masks of held keys, newly pressed keys and double taps.
 * Keys come either from a small ring queue filled by offerKey or from a replay script loaded by
 * loadCommands, which takes over while it has commands. update must run once per frame before any
 * isHeld or isPressed query, because it moves the frame's keys into heldKeys and derives
 * pressedKeys from the previous frame's heldKeys. All state is static and shared by every caller.
 */
import java.util.Vector;

public final class KeyInput {
   /**
    * Masks use the bit values that keyCodeToMask and indexToMask return; heldKeys is everything
    * down this frame, pressedKeys only the bits that were not down last frame.
    */
   private static int heldKeys;
   private static int pressedKeys;
   private static int doubleTapKeys;
   private static int lastPressed;
   private static int tapTimer;
   public static int emptyKey;
   /**
    * Ring buffer of six slots where one slot always stays empty, so at most five keys wait at
    * once; queueHead == queueTail means empty.
    */
   private static int[] keyQueue = new int[6];
   private static int queueTail;
   private static int queueHead;
   private static Vector commands = new Vector();
   public static boolean replaying = false;

   public static final void clearKeys() {
      heldKeys = 0;
      pressedKeys = 0;
      doubleTapKeys = 0;
      lastPressed = 0;
      tapTimer = 0;
      emptyKey = 0;

      for (int i = 0; i < 6; ++i) {
         keyQueue[i] = 0;
      }

      queueHead = 0;
      queueTail = 0;
   }

   public static final boolean offerKey(int key) {
      // Full when advancing the tail would hit the head, e.g. head 0 and tail 5; the key is
      // dropped and false returned.
      if ((queueTail + 1) % 6 == queueHead) {
         return false;
      } else {
         keyQueue[queueTail] = key;
         queueTail = (queueTail + 1) % 6;
         return true;
      }
   }

   public static final int pollKey() {
      if (queueTail == queueHead) {
         // An empty queue yields emptyKey, which update then treats as the held mask for that
         // frame.
         return emptyKey;
      } else {
         int key = keyQueue[queueHead];
         queueHead = (queueHead + 1) % 6;
         return key;
      }
   }

   /**
    * Maps a replay key index to the same mask keyCodeToMask gives for the matching key; an unknown
    * index gives -1, which has every bit set.
    */
   public static final int indexToMask(int index) {
      switch(index) {
         case 0:
            return 16;
         case 1:
            return 32;
         case 2:
            return 1;
         case 3:
            return 128;
         case 4:
            return 4;
         case 5:
            return 262144;
         case 6:
            return 8;
         case 7:
            return 2048;
         case 8:
            return 2;
         case 9:
            return 8192;
         case 10:
            return 16384;
         case 11:
            return 32768;
         default:
            return -1;
      }
   }

   /**
    * Commands are stored flat as strings, four per command, and replay starts at once; later calls
    * append behind commands still pending.
    */
   public static final void loadCommands(int[] values) {
      replaying = true;

      for(int i = 0; i < values.length; ++i) {
         commands.addElement(String.valueOf(values[i]));
      }

   }

   public static final void update() {
      int mask;
      int keys;
      int value;
      if (replaying) {
         // Once the script runs out, replay ends; in game state 8 that state is re-entered.
         if (commands.size() == 0) {
            replaying = false;
            if (GameConstants.gameState == 8) {
               GameConstants.changeState(GameConstants.gameState);
            }

            return;
         }

         // a command is: key index, action, frame countdown, repeat count
         value = Integer.parseInt((String)commands.elementAt(2));
         int action = Integer.parseInt((String)commands.elementAt(1));
         int repeats = Integer.parseInt((String)commands.elementAt(3));
         keys = mask = indexToMask(Integer.parseInt((String)commands.elementAt(0)));
         // Action 2 drops the key from heldKeys first, so this frame counts it as a fresh press
         // even if it was already held.
         if (action == 2) {
            heldKeys &= ~mask;
         }

         // A zero countdown makes this frame key-free; with repeats left the keys are cleared and
         // the command stays, so it fires again next frame until repeats reach 0, and only then
         // are its four entries removed.
         if (value == 0) {
            keys = 0;
            if (repeats > 0) {
               clearKeys();
               --repeats;
               commands.removeElementAt(3);
               commands.insertElementAt(String.valueOf(repeats), 3);
               return;
            }

            commands.removeElementAt(3);
            commands.removeElementAt(2);
            commands.removeElementAt(1);
            commands.removeElementAt(0);
         } else if (value > 0) {
            // Example: command 0,1,3,0 holds mask 16 for three frames (countdown 3, 2, 1), then
            // releases it on the fourth and is removed. A negative countdown is never changed, so
            // that command stays in place.
            --value;
            commands.removeElementAt(2);
            commands.insertElementAt(String.valueOf(value), 2);
         }

         pressedKeys = keys & ~heldKeys;
         heldKeys = keys;
      } else {
         // Each queued key counts as held for one update only, so a key polled on consecutive
         // frames shows as pressed just once.
         value = pollKey();
         pressedKeys = value & ~heldKeys;
         heldKeys = value;
      }

      // tapTimer counts updates since the last recorded press; a second press of the same mask
      // within three updates, e.g. pressed at frame 0 and again at frame 3, sets doubleTapKeys,
      // and clearing lastPressed makes a third tap start a new pair.
      ++tapTimer;
      if (pressedKeys != 0) {
         if (lastPressed != 0 && tapTimer < 4 && lastPressed == pressedKeys) {
            doubleTapKeys = pressedKeys;
            lastPressed = 0;
            return;
         }

         tapTimer = 0;
         doubleTapKeys = 0;
         lastPressed = pressedKeys;
      } else if (doubleTapKeys != 0) {
         doubleTapKeys = 0;
      }

   }

   public static final boolean isHeld(int mask) {
      return (heldKeys & mask) != 0;
   }

   public static final boolean isAnyPressed() {
      return pressedKeys != 0;
   }

   public static final boolean isPressed(int mask) {
      // Passing 0 asks whether nothing at all was pressed this frame.
      return mask == 0 && pressedKeys == 0 ? true : (pressedKeys & mask) != 0;
   }

   /**
    * Several key codes share one mask, e.g. 1 and 50 both give 1; unknown codes give 0, which adds
    * no bits.
    */
   public static final int keyCodeToMask(int keyCode) {
      switch(keyCode) {
         case -1:
            return 524288;
         case 1:
         case 50:
            return 1;
         case 2:
         case 56:
            return 2;
         case 3:
         case 52:
            return 4;
         case 4:
         case 54:
            return 8;
         case 5:
         case 53:
            return 262144;
         case 6:
            return 65536;
         case 7:
            return 131072;
         case 35:
            return 32768;
         case 42:
            return 16384;
         case 48:
            return 16;
         case 49:
            return 32;
         case 51:
            return 128;
         case 55:
            return 2048;
         case 57:
            return 8192;
         default:
            return 0;
      }
   }
}

/**
 * Holds three shared static boolean flags that any class may set or read.
 */
public final class ScreenEffects {
   public static boolean blackout;
   public static boolean redFlash;
   public static boolean whiteFlash;
}

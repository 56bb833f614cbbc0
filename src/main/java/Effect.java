/*
 * Draws count small dots under the centred loading image. The dot at frameCounter % count is white
 * and the rest are grey, so the light steps one dot per tick.
 */
import javax.microedition.lcdui.Graphics;

public final class Effect {
   public static int invincibleTime;

   public static final void draw(Graphics graphics, int count) {
      int y = 104 + GameConstants.loadingImage.getHeight() / 2 + 8;

      for(int i = 0; i < count; ++i) {
         graphics.setColor(i == GameConstants.frameCounter % count ? 16777215 : 8421504);
         graphics.fillRect(88 - count * 4 + i * 8, y, 4, 4);
      }
   }
}

/*
 * Text drawing with the shared font. The second overload places text inside ShopMenu's panel: slot
 * 3 scrolls in textArea, slot 4 sits 6 px from the left, and other slots are right-aligned 6 px
 * in.
 */
import javax.microedition.lcdui.Graphics;

public final class TextDraw {
   public static final void drawText(Graphics graphics, String text, int x, int y, int anchor, int color) {
      // drawString refuses VCENTER
      if ((anchor & 2) != 0) {
         // Swaps VCENTER for TOP and lifts y by half the font height, so with fontHeight 14 the
         // top moves up 7 px.
         anchor = anchor & ~2 | 16;
         y -= Layout.fontHeight / 2;
      }

      graphics.setFont(Layout.font);
      graphics.setColor(color);
      graphics.drawString(text, x, y, anchor);
   }

   public static final void drawText(Graphics graphics, String text, int bar, int slot, int anchor, int color, int outline, int lineGap) {
      short[] area = ShopMenu.textArea;
      if (slot == 3) {
         int height = DrawUtil.drawScrollText(graphics, text, area[1] + ShopMenu.scrollPos, new short[]{-1, area[0], area[1], area[2], area[3]}, anchor, color);
         // scrollMax is the overflow height: text 100 px tall in a 60-px area gives 40, and text
         // that fits gives 0.
         ShopMenu.scrollMax = height > area[3] ? height - area[3] : 0;
      } else {
         int x = slot == 4 ? ShopMenu.panelX + 6 : ShopMenu.panelX + ShopMenu.panelW - 6 - Layout.font.stringWidth(text);
         // Centres the text in the bottom strip of bar pixels. With bar 20 and fontHeight 12, the
         // top sits 16 px above the panel bottom.
         DrawUtil.drawOutlinedText(graphics, text, x, ShopMenu.panelY + ShopMenu.panelH - (bar + Layout.fontHeight) / 2, anchor, color, outline);
      }
   }
}

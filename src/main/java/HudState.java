/*
 * Runs the hero-select screen. Left and right pick hero 0 or 1, back resets the menu, and confirm
 * either stores the hero and moves to the story state or, for hero 1 without owned[5], opens
 * ShopMenu item 5. When mode is 1 it starts the stored level at once. menuIndex doubles as the
 * cursor of the in-game item list.
 */
import javax.microedition.lcdui.Graphics;

public final class HudState {
   public static final String[] heroNames = new String[]{"铁面侠", "钢叉侠"};
   public static int mode;
   public static int menuIndex;
   public static String tipText;
   public static boolean showTip;

   public static final void init() {
      MenuScreen.boxHalfHeight = 8;
      MenuScreen.arrowOffset = MenuScreen.arrowLimit;
   }

   public static final void update() {
      if (mode == 1) {
         GameConstants.startLevel(GameConstants.gameValues[0]);
      } else if (KeyInput.isPressed(4)) {
         pickHero(0);
      } else if (KeyInput.isPressed(8)) {
         pickHero(1);
      } else if (KeyInput.isPressed(131072)) {
         MenuScreen.resetState();
      } else if (KeyInput.isPressed(327680)) {
         // Hero 1 needs owned[5], and until then confirm opens item 5 instead of starting.
         if (menuIndex == 1 && !ShopMenu.owned[5]) {
            ShopMenu.selectItem((byte)5, true);
         } else {
            GameConstants.gameValues[1] = (short)menuIndex;
            GameConstants.changeState(3);
         }
      }
   }

   private static void pickHero(int hero) {
      if (menuIndex != hero) {
         menuIndex = hero;
         // The arrow animation restarts only when the selection actually changes.
         MenuScreen.arrowOffset = MenuScreen.arrowLimit;
      }
   }

   public static final void paint(Graphics graphics) {
      for(int i = 0; i < 2; ++i) {
         if (GameConstants.sprites[i] != null) {
            GameConstants.sprites[i].draw(graphics, 0, 53 + 69 * i, 124, 33, 0);
         }
      }

      GameConstants.optionLabel = heroNames[menuIndex];
      MenuScreen.paintOption(graphics, 327680 + menuIndex);
      MenuScreen.paintSwitch(graphics, 327680 + menuIndex);
      TextDraw.drawText(graphics, menuIndex == 1 && !ShopMenu.owned[5] ? "激活后才能使用" : "可以使用", 88, 178, 3, 16777215);
   }

   public static final void drawPanel(Graphics graphics, int bar) {
      MenuScreen.paintExpandingBox(graphics, new int[]{-1, ShopMenu.panelX + 4, ShopMenu.panelY + 2, ShopMenu.panelW - 8, ShopMenu.panelH});
      // The separator bar px above the panel bottom is drawn only once the box has opened to half
      // the panel height.
      if (MenuScreen.boxHalfHeight >= ShopMenu.panelH >> 1) {
         graphics.setColor(MenuScreen.borderLight);
         graphics.drawLine(ShopMenu.panelX, ShopMenu.panelY + ShopMenu.panelH - bar, ShopMenu.panelX + ShopMenu.panelW - 1, ShopMenu.panelY + ShopMenu.panelH - bar);
      }
   }
}

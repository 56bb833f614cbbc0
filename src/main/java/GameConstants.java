/*
 * Runs the game on a full-screen canvas driven by one worker thread. Each 80 ms tick polls input,
 * updates the screen that gameState names (2 menu, 3 story, 4 play, 19 ShopMenu), and repaints
 * synchronously. Game state sits in static fields that the menu, story, shop and play code share,
 * and changeState records the previous state and runs the entry work. startLevel loads the hero
 * and map, places the player and switches to play, and finishGame releases the map.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameConstants extends Canvas implements Runnable {
   public static int gameState;
   public static int lastState;
   public static boolean running = true;
   public static int frameCounter;
   /**
    * Top-left corner of the view, in map pixels.
    */
   public static int cameraX;
   public static int cameraY;
   public static Actor player;
   public static Actor[] actors;
   public static Sprite[] sprites = new Sprite[2];
   public static Block[] blocks = new Block[3];
   public static int spriteCount = 2;
   public static boolean spriteCaching = true;
   public static int displayFlags = 0;
   public static boolean emulatorCheck = false;
   public static String[] textLines;
   /**
    * The '&' characters are line breaks for DrawUtil.splitLines.
    */
   public static String[] helpText = new String[]{"按键说明&上下键或2、8键：选择菜单&左右键或4、6键：翻页、选择角色&5键或左软键：确定&右软键：返回&游戏中方向键：移动&游戏中左软键：道具&游戏中右软键：结束游戏&剧情中0键：跳过&游戏说明&选择铁面侠或钢叉侠，穿过纽约的街道，阻止脑子博士的新阴谋！"};
   public static String[] aboutText = new String[]{"超级忍者龟4&版本 1.0.0"};
   public static String optionLabel;
   public static Image arrowImage;
   public static Image dialogCover;
   public static Image loadingImage;
   public static Image progressBar;
   public static Image overlay;
   /**
    * Slot 0 holds the current level and slot 1 the chosen hero, which also indexes sprites.
    */
   public static short[] gameValues = new short[8];
   public static byte[] valueKinds = new byte[8];
   public static Vector popups = new Vector();
   public static TileMap map;
   private static boolean itemListOpen;

   public GameConstants() {
      this.setFullScreenMode(true);
      resetGame();
      new ShopMenu();
      // The state is entered before the thread starts, so the first tick already has the menu
      // prepared.
      changeState(2);
      (new Thread(this)).start();
   }

   public final void run() {
      while(running) {
         KeyInput.update();
         switch(gameState) {
            case 2:
               MenuScreen.updateScreen();
               break;
            case 3:
               MenuScreen.updateStory();
               break;
            case 4:
               updatePlay();
               break;
            case 19:
               ShopMenu.handleKey();
         }

         this.repaint();
         // serviceRepaints waits for paint to finish, so an update never overlaps a paint. The
         // fixed 80 ms sleep makes each tick at least that long.
         this.serviceRepaints();
         // frameCounter drives blinking and the loading-dot cycle.
         ++frameCounter;

         try {
            Thread.sleep(80L);
         } catch (InterruptedException e) {
         }
      }

      exitGame();
   }

   protected final void paint(Graphics graphics) {
      // States without a case draw nothing.
      switch(gameState) {
         case 2:
            MenuScreen.paintScreen(graphics);
            return;
         case 3:
            MenuScreen.paintStory(graphics);
            return;
         case 4:
            paintPlay(graphics);
            return;
         case 19:
            ShopMenu.paint(graphics, (short)168, (short)192);
      }
   }

   protected final void keyPressed(int code) {
      if (gameState == 19) {
         // The shop gets the raw key code before it is mapped to a mask.
         ShopMenu.pendingKey = code;
      }

      // Math.abs folds negative device key codes into the range the mapping expects.
      int mask = KeyInput.keyCodeToMask(Math.abs(code));
      KeyInput.offerKey(mask);
      // Only the latest key is kept here, and any key release resets it to 0.
      KeyInput.emptyKey = mask;
   }

   protected final void keyReleased(int code) {
      KeyInput.emptyKey = 0;
   }

   public static final void exitGame() {
      running = false;
      CMIDlet.instance.destroyApp(true);
      CMIDlet.instance.notifyDestroyed();
   }

   public static final boolean isEmulator() {
      String platform = System.getProperty("microedition.platform");
      // A null property counts as not an emulator, and the match ignores case.
      return platform != null && platform.toLowerCase().indexOf("emulator") >= 0;
   }

   public static final void changeState(int state) {
      // State 4 has no entry work; startLevel prepares it before switching.
      lastState = gameState;
      gameState = state;
      switch(state) {
         case 2:
            MenuScreen.enterMainMenu();
            HudState.init();
            break;
         case 3:
            MenuScreen.loadStory();
            break;
         case 19:
            MenuScreen.boxHalfHeight = 8;
      }
   }

   public static final void prepareMenu() {
      // Each image loads only once, and clearing keys stops a press on the previous screen from
      // carrying over.
      loadingImage = DrawUtil.loadImageInto("loading", loadingImage);
      progressBar = DrawUtil.loadImageInto("progress", progressBar);
      arrowImage = DrawUtil.loadImageInto("arrow", arrowImage);
      KeyInput.clearKeys();
   }

   public static final void clearScreen(Graphics graphics, int color) {
      graphics.setColor(color);
      graphics.fillRect(0, 0, 176, 208);
   }

   public static final void drawSoftKeys(Graphics graphics, String left, String right, int color, int outline) {
      // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, which puts the labels in the bottom
      // corners of the 176x208 screen.
      DrawUtil.drawOutlinedText(graphics, left, 0, 208, 36, color, outline);
      DrawUtil.drawOutlinedText(graphics, right, 176, 208, 40, color, outline);
   }

   public static final void drawLoadingImage(Graphics graphics) {
      graphics.drawImage(loadingImage, 88, 104, 3);
   }

   public static final void drawOverlay(Graphics graphics) {
      graphics.drawImage(overlay, 0, 0, 20);
   }

   public static final DataInputStream openResource(String name) {
      return new DataInputStream(GameConstants.class.getResourceAsStream("/bin/" + name));
   }

   public static final void resetGame() {
      // A fresh Actor has fresh skills, so the skill unlock must be repeated on every reset.
      player = new Actor();
      actors = new Actor[]{player};
      popups.removeAllElements();
      cameraX = 0;
      cameraY = 0;
      if (ShopMenu.owned[4]) {
         for(int i = 0; i < 4; ++i) {
            player.skills[i].unlock();
         }
      }
   }

   public static final void startLevel(int level) {
      MenuScreen.clearStory();
      gameValues[0] = (short)level;
      int hero = gameValues[1];
      // The hero's animation is loaded only the first time that hero plays.
      if (sprites[hero] == null) {
         MenuScreen.loadAnimation("animation.bin", new int[]{hero}, sprites, blocks);
      }

      if (TileMap.sprites == null) {
         TileMap.sprites = new Block[spriteCount];
      }

      TileMap.refreshScaleFlag(176);
      map = new TileMap();
      map.loadMap(level, "map.bin");

      // the first free tile, row by row from the top-left
      int tile = 0;
      while(map.getTile((byte)2, tile) == 1) {
         ++tile;
      }

      int columns = map.widthPx / map.tileWidth;
      // Spawns at the centre of the tile. Example: with 16-px tiles on a 320-px map, columns is
      // 20, so tile 23 gives column 3 and row 1, which means x=56 and y=24.
      player.params[8] = tile % columns * map.tileWidth + map.tileWidth / 2;
      player.params[9] = tile / columns * map.tileHeight + map.tileHeight / 2;
      followCamera();
      map.updateView(cameraX, cameraY, true);
      // Saved before play begins.
      ShopMenu.saveState();
      changeState(4);
   }

   private static void followCamera() {
      // Centres the player on the screen, clamped to the map edges. Player x 50 gives -38, which
      // clamps to 0. On a 320-px map, player x 300 gives 212, which clamps to 144. A map narrower
      // than the screen ends at 0.
      cameraX = Math.max(0, Math.min(player.params[8] - 88, map.widthPx - 176));
      cameraY = Math.max(0, Math.min(player.params[9] - 104, map.heightPx - 208));
   }

   private static void movePlayer(int dx, int dy) {
      int x = player.params[8] + dx;
      int y = player.params[9] + dy;
      // Only the target point is tested. A rejected step leaves the player in place, and
      // updatePlay tries the axes separately, so a blocked horizontal step still lets the vertical
      // one happen.
      if (x >= 0 && y >= 0 && x < map.widthPx && !map.isBlocked(x, y)) {
         player.params[8] = x;
         player.params[9] = y;
      }
   }

   private static void updatePlay() {
      if (KeyInput.isAnyPressed()) {
         HudState.showTip = false;
      }

      // While the item list is open it takes all input, and movement, the camera and the timers
      // stay frozen.
      if (itemListOpen) {
         updateItemList();
         return;
      }

      if (KeyInput.isHeld(4)) {
         // Left and right exclude each other, as do up and down, but one of each combines into a
         // diagonal of 4 px per axis per tick.
         movePlayer(-4, 0);
      } else if (KeyInput.isHeld(8)) {
         movePlayer(4, 0);
      }

      if (KeyInput.isHeld(1)) {
         movePlayer(0, -4);
      } else if (KeyInput.isHeld(2)) {
         movePlayer(0, 4);
      }

      followCamera();
      map.updateView(cameraX, cameraY, false);
      if (Effect.invincibleTime > 0) {
         --Effect.invincibleTime;
      }

      for(int i = 0; i < player.itemTimes.length; ++i) {
         if (player.itemTimes[i] > 0) {
            --player.itemTimes[i];
         }
      }

      if (KeyInput.isPressed(65536)) {
         itemListOpen = true;
         HudState.menuIndex = 0;
         MenuScreen.boxHalfHeight = 8;
      } else if (KeyInput.isPressed(131072)) {
         finishGame();
         changeState(2);
      }
   }

   private static void updateItemList() {
      int item = HudState.menuIndex;
      if (KeyInput.isPressed(1)) {
         // Adding 4 is minus one modulo 5 without going negative, so index 0 goes up to 4.
         HudState.menuIndex = (item + 4) % 5;
      } else if (KeyInput.isPressed(2)) {
         HudState.menuIndex = (item + 1) % 5;
      } else if (KeyInput.isPressed(131072)) {
         closeItemList();
      } else if (KeyInput.isPressed(327680)) {
         // Runs before selectItem, which gets the index saved in item while menuIndex is the hero
         // again.
         closeItemList();
         ShopMenu.selectItem((byte)item, ShopMenu.isPersistent[item]);
      }
   }

   // outside the list, menuIndex is the hero again
   private static void closeItemList() {
      itemListOpen = false;
      HudState.menuIndex = gameValues[1];
   }

   private static void paintPlay(Graphics graphics) {
      map.draw(graphics, cameraX, cameraY);
      Sprite hero = sprites[gameValues[1]];
      // While invincibility runs, the hero is drawn only on even frames, so it blinks.
      if (hero != null && (Effect.invincibleTime <= 0 || frameCounter % 2 == 0)) {
         hero.draw(graphics, 0, player.params[8] - cameraX, player.params[9] - cameraY, 3, 0);
      }

      // Iterates backwards so that removing a finished popup does not skip the next one.
      for(int i = popups.size() - 1; i >= 0; --i) {
         if (((ScorePopup)popups.elementAt(i)).render(graphics)) {
            popups.removeElementAt(i);
         }
      }

      if (HudState.showTip) {
         DrawUtil.drawOutlinedText(graphics, HudState.tipText, 88, 4, 17, 16776960, 0);
      }

      if (itemListOpen) {
         MenuScreen.paintOption(graphics, 327683);

         for(int i = 0; i < 5; ++i) {
            // Anchor 17 is TOP|HCENTER. The selected entry is yellow and the others white.
            TextDraw.drawText(graphics, ShopMenu.itemNames[i], 88, 67 + i * (Layout.fontHeight + 3), 17, i == HudState.menuIndex ? 16776960 : 16777215);
         }
      }

      MenuScreen.paintFade(graphics);
   }

   public static final void finishGame() {
      map.release();
      popups.removeAllElements();
      MenuScreen.resetState();
   }
}

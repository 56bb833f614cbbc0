/*
 * Runs the front-end screens chosen by screenMode: main menu, loading, paged help or about text, a
 * two-page promotion viewer and an exit prompt. updateScreen and paintScreen dispatch on the same
 * mode each frame, and menu choices change screenMode and homeIndex so that leaving a sub-screen
 * restores the menu item that opened it. Starting a game can launch a background thread that reads
 * missing sprites and their blocks from a resource file, with loadStage, loading and loadPercent
 * shared between that thread and the painted progress bar. The class also holds the story intro
 * with its fade, an expanding option box, an option slider and two item tables keyed by item id.
 */
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
   /**
    * Indices match the cases in updateMainMenu; empty entries are skipped by selectNext and so can
    * never be selected.
    */
   public static String[] menuItems = new String[]{"开始游戏", "继续游戏", "更多精彩游戏", "", "帮助", "关于", "", "退出"};
   /**
    * 0 main menu, 1 and 3 loading, 4 and 5 text list, 6 page viewer, 7 exit prompt; any other
    * value updates and paints nothing.
    */
   public static byte screenMode;
   public static int selectedIndex;
   /**
    * Menu index restored whenever a sub-screen returns to the main menu.
    */
   public static int homeIndex;
   private static Image background;
   private static int pageIndex;
   private static Image[] pageImages = new Image[2];
   public static byte loadStage;
   public static byte loadPercent;
   public static boolean loading;
   public static int[] pendingIndices;
   // set when the selection changed; the menu text is redrawn before new input is taken
   private static boolean menuDirty;
   private static int pageCount;
   public static boolean animDone;
   /**
    * Half height currently drawn by paintExpandingBox; it starts at 8 and grows on each paint
    * until it reaches half the box height.
    */
   public static int boxHalfHeight = 8;
   public static int boxColor = -485687252;
   public static int borderLight = 16777215;
   public static int borderDark = 2434103;
   /**
    * Multiplier of the slider half width in paintSwitch; when it equals arrowLimit it jumps to -2
    * or 2 and then steps back toward 0.
    */
   public static byte arrowOffset;
   public static byte arrowLimit = 100;
   /**
    * Each box is {unused here, x, y, width, height}; getLayout picks the set and paintSwitch uses
    * the second box.
    */
   private static int[][][] layouts = new int[][][]{{{-1, 8, 150, 160, 60}, {-1, 2, 128, 103, 16}}, {{-1, 8, 150, 160, 60}, {-1, 71, 128, 103, 16}}, {{-1, 0, 150, 176, 58}, {-1, 0, 134, 16, 16}}, {{-1, Layout.margin, 64, 176 - 2 * Layout.margin, 80}}};
   private static Image storyImage;
   private static byte storyStep;
   private static int storyScroll;
   private static short fadeAlpha = 255;
   private static byte fadeMode;
   private static int storyTextHeight;
   public static Hashtable loadedItems = new Hashtable();
   public static Hashtable queuedItems = new Hashtable();

   public static final void enterMainMenu() {
      selectedIndex = 0;
      menuDirty = true;
      // The menu background is loaded right after a collection, while the previous screen's images
      // are no longer referenced.
      System.gc();
      background = DrawUtil.loadImageInto("Mainmenu", background);
      GameConstants.prepareMenu();
   }

   public static final void releaseBackground() {
      background = null;
   }

   public static final void updateScreen() {
      switch (screenMode) {
         case 0:
            updateMainMenu();
            return;
         case 1:
         case 3:
            updateLoading();
            return;
         case 4:
         case 5:
            updateList();
            return;
         case 6:
            updatePages();
            return;
         case 7:
            updateExit();
         default:
      }
   }

   public static final void paintScreen(Graphics graphics) {
      switch (screenMode) {
         case 0:
            paintMainMenu(graphics);
            return;
         case 1:
         case 3:
            paintLoading(graphics);
            return;
         case 4:
         case 5:
            paintList(graphics);
            return;
         case 6:
            drawPages(graphics);
            return;
         case 7:
            paintExit(graphics);
         default:
      }
   }

   /**
    * Only the first page image is loaded; the other is loaded when the user switches to it.
    */
   private static void loadPages() {
      pageImages = new Image[2];
      pageIndex = 0;
      pageImages[pageIndex] = DrawUtil.loadImageInto("wonder" + (pageIndex + 1), pageImages[pageIndex]);
   }

   private static void releasePages() {
      for(int i = 0; i < 2; ++i) {
         pageImages[i] = null;
      }

      pageImages = null;
      screenMode = 0;
   }

   private static void updatePages() {
      // 65536 is the mask for key code 6 and opens the link for this page: 9 for page 0, 11 for
      // page 1.
      if (KeyInput.isPressed(65536)) {
         try {
            ShopMenu.openUrl(9 + pageIndex * 2);
            Thread.sleep(100L);
         } catch (Exception e) {
            e.printStackTrace();
         }
         return;
      }

      if (KeyInput.isPressed(131072)) {
         releasePages();
         return;
      }

      // With two pages, incrementing modulo 2 toggles, so the masks for key codes 3/52 and 4/54
      // both flip to the other page.
      if (KeyInput.isPressed(4)) {
         ++pageIndex;
         pageIndex %= 2;
         pageImages[pageIndex] = DrawUtil.loadImageInto("wonder" + (pageIndex + 1), pageImages[pageIndex]);
      } else if (KeyInput.isPressed(8)) {
         ++pageIndex;
         pageIndex %= 2;
         pageImages[pageIndex] = DrawUtil.loadImageInto("wonder" + (pageIndex + 1), pageImages[pageIndex]);
      }
   }

   private static void drawPages(Graphics graphics) {
      GameConstants.clearScreen(graphics, 0);
      graphics.drawImage(pageImages[pageIndex], 88, 1, 17);
      GameConstants.drawSoftKeys(graphics, "下载", "返回", 240895, -1);
      // Page text comes from recommends 10 or 12 and fills the space between the image bottom and
      // the page markers.
      Button.drawTextBlock(graphics, ShopMenu.recommends[10 + pageIndex * 2], 0, 20, pageImages[pageIndex].getHeight() + 1 + 15, 136, 173 - pageImages[pageIndex].getHeight() - 30, 6, 17, 16777215, -1);
      DrawUtil.drawOutlinedText(graphics, "<<", 88 - Layout.margin, 173, 40, 8421504, 16777215);
      DrawUtil.drawOutlinedText(graphics, String.valueOf(pageIndex + 1), 88, 173, 33, 8421504, 16777215);
      DrawUtil.drawOutlinedText(graphics, ">>", 88 + Layout.margin, 173, 36, 8421504, 16777215);
   }

   /**
    * The loading thread starts only in mode 0 and only when one of the first two sprites is
    * missing; otherwise loading is left unchanged.
    */
   public static final void enterLoading() {
      GameConstants.resetGame();
      HudState.init();
      if (HudState.mode == 0) {
         for(int i = 0; i < 2; ++i) {
            if (GameConstants.sprites[i] == null) {
               loading = true;
               startLoadingThread();
               return;
            }
         }
      }

   }

   public static final void resetState() {
      selectedIndex = homeIndex;
      screenMode = 0;
      loading = false;
   }

   public static final void updateLoading() {
      if (!loading) {
         HudState.update();
      }

   }

   /**
    * The percentage rises by 2 per paint regardless of real progress and stops at 99; it is only
    * shown while the thread has not cleared loading.
    */
   public static final void paintLoading(Graphics graphics) {
      GameConstants.clearScreen(graphics, 0);
      if (loading) {
         loadPercent += 2;
         if (loadPercent >= 100) {
            loadPercent = 99;
         }

         StringBuffer buffer = new StringBuffer("职业载入中");
         buffer.append(loadPercent > 100 ? 99 : loadPercent);
         buffer.append("%");
         TextDraw.drawText(graphics, buffer.toString(), 88, 190, 33, 16777215);
         // The bar is cropped to the percentage of its width, e.g. 50% of a 120-pixel bar draws 60
         // pixels, left edge centred at x 88.
         graphics.drawRegion(GameConstants.progressBar, 0, 0, loadPercent * GameConstants.progressBar.getWidth() / 100, GameConstants.progressBar.getHeight(), 0, 88 - GameConstants.progressBar.getWidth() / 2, 193, 20);
      } else {
         if (GameConstants.loadingImage != null) {
            GameConstants.drawLoadingImage(graphics);
            Effect.draw(graphics, 5);
         }

         HudState.paint(graphics);
      }

   }

   /**
    * Collects missing sprite indices in ascending order, e.g. {1} when only sprite 1 is absent,
    * which loadAnimation relies on while walking the file.
    */
   private static void startLoadingThread() {
      loadStage = 0;
      loadPercent = 0;
      int[] missing = new int[2];
      int count = 0;

      for(int i = 0; i < 2; ++i) {
         if (GameConstants.sprites[i] == null) {
            missing[count++] = i;
         }
      }

      pendingIndices = new int[count];
      System.arraycopy(missing, 0, pendingIndices, 0, count);
      (new Thread() {
         public final void run() {
            MenuScreen.loadAnimation("animation.bin", MenuScreen.pendingIndices, GameConstants.sprites, GameConstants.blocks);
         }
      }).start();
   }

   public static final void updateMainMenu() {
      // Input is ignored on the frame after a change so the new item is painted before the next
      // move.
      if (!menuDirty) {
         selectedIndex = selectNext(menuItems, selectedIndex);
         // 327680 combines the masks for key codes 5/53 and 6, so either confirms.
         if (KeyInput.isPressed(327680)) {
            switch (selectedIndex) {
               case 0:
                  // When emulatorCheck is set and an emulator is detected, starting is refused and
                  // only a message is printed.
                  if (!GameConstants.emulatorCheck || !GameConstants.isEmulator()) {
                     HudState.mode = 0;
                     homeIndex = 0;
                     screenMode = 1;
                     enterLoading();
                  } else {
                     System.out.println("请在真机上运行！");
                  }
                  break;
               case 1:
                  if (GameConstants.emulatorCheck && GameConstants.isEmulator()) {
                     System.out.println("请在真机上运行！");
                  } else {
                     HudState.mode = 1;
                     homeIndex = 1;
                     screenMode = 3;
                     enterLoading();
                  }
                  break;
               case 2:
                  try {
                     // Opens link 1 and then exits the game.
                     ShopMenu.openUrl(1);
                     GameConstants.exitGame();
                     break;
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               case 3:
                  break;
               case 4:
                  homeIndex = 4;
                  screenMode = 4;
                  enterList(GameConstants.helpText[0]);
                  break;
               case 5:
                  homeIndex = 5;
                  screenMode = 5;
                  enterList(GameConstants.aboutText[0]);
                  break;
               case 6:
                  homeIndex = 6;
                  screenMode = 6;
                  loadPages();
                  break;
               case 7:
                  homeIndex = 7;
                  screenMode = 7;
                  break;
               default:
                  break;
            }
         }

      }
   }

   public static final void paintMainMenu(Graphics graphics) {
      graphics.drawImage(background, 0, 0, 0);
      paintMenuText(graphics);
   }

   /**
    * Only the selected item is drawn, item 2 in a different colour; a dirty frame shows the
    * background alone and clears the flag.
    */
   private static void paintMenuText(Graphics graphics) {
      if (!menuDirty) {
         TextDraw.drawText(graphics, menuItems[selectedIndex], 88, 189, 3, selectedIndex == 2 ? 16711680 : 60159);
      }

      menuDirty = false;
   }

   /**
    * Wraps text at 156 pixels and groups six lines per page; selectedIndex is reused as the page
    * number, e.g. 13 lines give (12/6)+1 = 3 pages and 0 lines give 1 page.
    */
   public static final void enterList(String text) {
      GameConstants.textLines = null;
      GameConstants.textLines = DrawUtil.splitLines(text, Layout.font, 156);
      pageCount = (GameConstants.textLines.length - 1) / 6 + 1;
      selectedIndex = 0;
   }

   public static final void backToHome() {
      screenMode = 0;
      GameConstants.textLines = null;
      selectedIndex = homeIndex;
   }

   public static final void updateList() {
      // 131072 is the mask for key code 7; the page keys below are still checked on the same
      // frame.
      if (KeyInput.isPressed(131072)) {
         backToHome();
      }

      if (KeyInput.isPressed(8)) {
         if (selectedIndex < pageCount - 1) {
            ++selectedIndex;
         }
      } else if (KeyInput.isPressed(4) && selectedIndex > 0) {
         --selectedIndex;
      }

   }

   public static final void paintList(Graphics graphics) {
      GameConstants.clearScreen(graphics, 0);
      // Wraps any out-of-range page back into 0..pageCount-1.
      if (selectedIndex >= pageCount || selectedIndex < 0) {
         selectedIndex = (selectedIndex + pageCount) % pageCount;
      }

      int first = selectedIndex * 6;

      // The last page may hold fewer than six lines; the loop stops at the end of textLines.
      for(int line = 0; line < 6 && first + line < GameConstants.textLines.length; ++line) {
         DrawUtil.drawOutlinedText(graphics, GameConstants.textLines[first + line], 88, 34 + (Layout.fontHeight + 3) * line, 33, 16777215, -1);
      }

      // Arrows appear only when a previous or next page exists.
      if (selectedIndex != 0) {
         DrawUtil.drawOutlinedText(graphics, "<<", 88 - Layout.margin, 173, 40, 8421504, 16777215);
      }

      if (selectedIndex != pageCount - 1) {
         DrawUtil.drawOutlinedText(graphics, ">>", 88 + Layout.margin, 173, 36, 8421504, 16777215);
      }

      TextDraw.drawText(graphics, "返回", 176, 208, 40, 16777215);
   }

   public static final void resetToHome() {
      screenMode = 0;
      selectedIndex = homeIndex;
   }

   private static void updateExit() {
      // Confirm opens link 1 and then stops the main loop through GameConstants.running; if that
      // throws, the game keeps running.
      if (KeyInput.isPressed(327680)) {
         try {
            ShopMenu.openUrl(1);
            Thread.sleep(100L);
            GameConstants.running = false;
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      if (KeyInput.isPressed(131072)) {
         resetToHome();
      }
   }

   private static void paintExit(Graphics graphics) {
      GameConstants.clearScreen(graphics, 0);
      DrawUtil.drawOutlinedText(graphics, "是否退出游戏?", 88, 104, 33, 240895, -1);
      GameConstants.drawSoftKeys(graphics, "确定", "返回", 240895, -1);
   }

   /**
    * Mask 10 (key codes 4/54 or 2/56) moves forward and 5 (key codes 3/52 or 1/50) moves back,
    * skipping null or empty items with wrap-around, e.g. forward from 2 lands on 4 and back from 0
    * on 7. At least one item must be non-empty, otherwise the search never ends.
    */
   public static final int selectNext(String[] items, int index) {
      int next = index;
      if (KeyInput.isPressed(10)) {
         ++next;

         for(next %= items.length; items[next] == null || items[next].equals(""); next %= items.length) {
            ++next;
         }

         menuDirty = true;
      } else if (KeyInput.isPressed(5)) {
         --next;

         for(next = (next + items.length) % items.length; items[next] == null || items[next].equals(""); next %= items.length) {
            --next;
         }

         menuDirty = true;
      }

      return next;
   }

   public static final void paintOption(Graphics graphics, int layoutId) {
      paintExpandingBox(graphics, getLayout(layoutId)[0]);
   }

   public static final void paintSwitch(Graphics graphics, int layoutId) {
      int[] box = getLayout(layoutId)[1];
      switch(layoutId) {
         // Layout 327680 moves the slider toward 0 from the left and 327681 from the right.
         case 327680:
            if (arrowOffset == arrowLimit) {
               arrowOffset = -2;
            } else {
               ++arrowOffset;
               arrowOffset = (byte)(arrowOffset < 0 ? arrowOffset : 0);
            }
         default:
            break;
         case 327681:
            if (arrowOffset == arrowLimit) {
               arrowOffset = 2;
            } else {
               --arrowOffset;
               arrowOffset = (byte)(arrowOffset > 0 ? arrowOffset : 0);
            }
      }

      // The label is centred over the slider position; three black copies offset by one pixel
      // under the coloured copy give it a shadow edge.
      int halfWidth = box[3] >> 1;
      graphics.drawImage(GameConstants.arrowImage, box[1] + arrowOffset * halfWidth, box[2] + box[4] + 3, 36);
      TextDraw.drawText(graphics, GameConstants.optionLabel, box[1] + halfWidth + arrowOffset * halfWidth + 1, box[2], 17, 0);
      TextDraw.drawText(graphics, GameConstants.optionLabel, box[1] + halfWidth + arrowOffset * halfWidth, box[2] + 1, 17, 0);
      TextDraw.drawText(graphics, GameConstants.optionLabel, box[1] + halfWidth + arrowOffset * halfWidth + 1, box[2] + 1, 17, 0);
      TextDraw.drawText(graphics, GameConstants.optionLabel, box[1] + halfWidth + arrowOffset * halfWidth, box[2], 17, 16776960);
   }

   public static final int[][] getLayout(int layoutId) {
      switch(layoutId) {
         case 327680:
            return layouts[0];
         case 327681:
            return layouts[1];
         case 327682:
            return layouts[2];
         case 327683:
            return layouts[3];
         default:
            return null;
      }
   }

   /**
    * The box stays centred on the layout's vertical middle while it grows by 16 per paint, e.g.
    * height 60 goes 8, 24, 30, and animDone is set on the paint after the full size is reached.
    */
   public static final void paintExpandingBox(Graphics graphics, int[] box) {
      // boxColor carries alpha in its top byte; the two rectangles give a light outer and a dark
      // inner border.
      DrawUtil.fillAlphaRect(graphics, box[1] - 4, box[2] + box[4] / 2 - boxHalfHeight - 2, box[3] + 8, boxHalfHeight * 2, boxColor);
      graphics.setColor(borderLight);
      graphics.drawRect(box[1] - 4 - 1, box[2] + box[4] / 2 - boxHalfHeight - 2 - 1, box[3] + 8 + 1, boxHalfHeight * 2 + 1);
      graphics.setColor(borderDark);
      graphics.drawRect(box[1] - 4, box[2] + box[4] / 2 - boxHalfHeight - 2, box[3] + 8 - 1, boxHalfHeight * 2 - 1);
      if (boxHalfHeight < box[4] >> 1) {
         boxHalfHeight += 16;
         boxHalfHeight = boxHalfHeight < box[4] >> 1 ? boxHalfHeight : box[4] >> 1;
      } else {
         animDone = true;
      }

   }

   public static final void clearStory() {
      storyImage = null;
      storyStep = 0;
   }

   public static final void loadStory() {
      storyImage = DrawUtil.loadImageInto("story_1", storyImage);
      GameConstants.dialogCover = DrawUtil.loadImageInto("dialogCover", GameConstants.dialogCover);
      fadeAlpha = 255;
      fadeMode = 0;
   }

   public static final void updateStory() {
      // Mask 16 (key code 48) skips the story and triggers a fade.
      if (KeyInput.isPressed(16)) {
         fadeAlpha = 255;
         fadeMode = 1;
         storyScroll = 0;
         ++storyStep;
      }

      if (storyStep >= 1) {
         GameConstants.startLevel(0);
      }

   }

   /**
    * The story text scrolls up one pixel per paint from y 120 and ends once it has moved past its
    * height minus 80.
    */
   public static final void paintStory(Graphics graphics) {
      GameConstants.clearScreen(graphics, 0);
      switch(storyStep) {
         case 0:
            storyTextHeight = DrawUtil.drawScrollText(graphics, "自从上次挫败脑子博士的阴谋之后，纽约四侠已经过上了一段平静的日子，他们的老师也准备度过他的108岁生日，不过铁面侠和钢叉侠可不会闲着……", 120 - ++storyScroll, new short[]{-1, 20, 124, 136, 64}, 17, 16764536);
            if (GameConstants.dialogCover != null) {
               graphics.drawImage(GameConstants.dialogCover, 88, 124, 17);
               // A second copy of the cover is drawn rotated 180 degrees (transform 3) and
               // bottom-anchored as the lower frame.
               graphics.drawRegion(GameConstants.dialogCover, 0, 0, GameConstants.dialogCover.getWidth(), GameConstants.dialogCover.getHeight(), 3, 88, 188, 33);
            }

            if (storyScroll >= storyTextHeight - 80) {
               storyScroll = 0;
               storyStep = 1;
               fadeMode = 1;
            }

            graphics.drawImage(storyImage, 88, 52, 3);
            break;
         case 1:
            GameConstants.startLevel(0);
      }

      paintFade(graphics);
   }

   /**
    * Mode 1 darkens with a black overlay whose alpha falls by 10 each paint; from 255 it takes 26
    * paints to go negative, then mode -1 stops it.
    */
   public static final void paintFade(Graphics graphics) {
      switch(fadeMode) {
         case 1:
            fadeAlpha -= 10;
            if (fadeAlpha >= 0) {
               DrawUtil.fillAlphaRect(graphics, 0, 0, 176, 208, fadeAlpha << 24);
            } else {
               fadeMode = -1;
            }
      }

   }

   /**
    * A matching item gets the count added to values[2]; otherwise the new item is stored under its
    * id with the count, replacing any entry with that id. The result is true in every case.
    */
   public static final boolean addItemCount(Item item, int count) {
      Enumeration keys = loadedItems.keys();

      while(keys.hasMoreElements()) {
         String key = (String)keys.nextElement();
         Item existing = (Item)loadedItems.get(key);
         if (Item.matches(existing, item)) {
            existing.values[2] += count;
            return true;
         }
      }

      item.values[2] = (short)count;
      loadedItems.put(String.valueOf(item.getId()), item);
      return true;
   }

   /**
    * Storing under the id replaces any earlier item with the same id.
    */
   public static final boolean cacheItem(Item item) {
      queuedItems.put(String.valueOf(item.getId()), item);
      return true;
   }

   /**
    * Reads a file of: sprite count, block count, spriteCount+1 sprite offsets, sprite records,
    * blockCount+1 block offsets, block records. Offset differences give record lengths, so
    * unwanted records are skipped; loadStage rises once per finished phase.
    */
   public static final void loadAnimation(String fileName, int[] pending, Sprite[] sprites, Block[] blocks) {
      try {
         DataInputStream stream = GameConstants.openResource(fileName);
         long[] usedBlocks = new long[blocks.length / 64 + 1];
         short spriteCount = stream.readShort();
         short blockCount = stream.readShort();
         int[] spriteOffsets = new int[spriteCount + 1];

         for(int i = 0; i < spriteOffsets.length; ++i) {
            spriteOffsets[i] = stream.readInt();
         }

         ++loadStage;
         int pendingPos = 0;

         int index;
         int[] blockOffsets;
         for(index = 0; index < sprites.length; ++index) {
            // pendingPos advances through the ascending pending list; it is held at the last entry
            // so later indices compare against it.
            if (pending.length > 0 && index == pending[pendingPos]) {
               sprites[index] = Sprite.read(stream);
               ++pendingPos;
               if (pendingPos >= pending.length - 1) {
                  pendingPos = pending.length - 1;
               }
            } else if (index < spriteCount) {
               // Skipping assumes Sprite.read consumed exactly one record for the entries that
               // were read.
               stream.skip(spriteOffsets[index + 1] - spriteOffsets[index]);
            }
         }

         ++loadStage;
         blockOffsets = new int[blockCount + 1];

         for(index = 0; index < blockOffsets.length; ++index) {
            blockOffsets[index] = stream.readInt();
         }

         for(index = 0; index < sprites.length; ++index) {
            if (sprites[index] != null) {
               // Each loaded sprite sets one bit per block it uses, 64 blocks per long, e.g. block
               // 70 is bit 6 of word 1.
               sprites[index].markBlocks(usedBlocks);
            }
         }

         ++loadStage;

         // read only the blocks flagged as used by a loaded sprite
         for(index = 0; index < blocks.length && index < blockOffsets.length - 1; ++index) {
            if ((usedBlocks[index / 64] & 1L << index % 64) != 0L && blocks[index] == null) {
               blocks[index] = Block.read(stream);
            } else {
               stream.skip(blockOffsets[index + 1] - blockOffsets[index]);
            }
         }

         ++loadStage;
         // loading clears only after every phase finishes, which lets updateLoading hand over to
         // HudState.
         loading = false;
         stream.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}

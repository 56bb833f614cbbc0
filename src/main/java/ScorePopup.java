/*
 * Floating score or text labels that appear near the player and rise into place, show digits and
 * text in world coordinates, then either drift up for twelve frames or, for type 3, glide toward a
 * fixed screen height. The static liveCount staggers popups created while others are alive and
 * drops when render reports a popup finished, which it signals by returning true.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScorePopup {
   public int type;
   public int value;
   public String text = "";
   public int posX;
   public int posY;
   public int age;
   public int speedY = -5;
   public int accelY = 0;
   public static short riseSpeedLong = 15;
   public static short riseSpeed = 20;
   public int baseY;
   public static byte liveCount;
   public static Image digitImage = DrawUtil.loadImage("suzi", false);
   public static Image bubbleImage = DrawUtil.loadImage("tishiwenzi", false);
   public static short targetX = 280;
   public static short targetY = 23;
   public int moveStep;

   public final boolean isDone() {
      // Reports true unconditionally.
      return true;
   }

   public ScorePopup(int type, int value, int unused1, int unused2) {
      this.type = type;
      this.value = value;
      this.posX = GameConstants.player.params[8] - 25;
      this.baseY = GameConstants.player.params[9] - 55;
      // Each live popup pushes this one lower, e.g. with two alive it starts 40 pixels below baseY
      // and needs two hidden renders to rise.
      this.posY = this.baseY + liveCount * riseSpeed;
      ++liveCount;
   }

   public ScorePopup(int type, String text, int unused1, int unused2) {
      this.type = type;
      this.text = text;
      this.posX = GameConstants.player.params[8] - 60;
      this.baseY = GameConstants.player.params[9] - 55;
      this.posY = this.baseY + liveCount * riseSpeedLong;
      ++liveCount;
   }

   public final boolean render(Graphics graphics) {
      // While still below baseY the popup only moves up and draws nothing; type 13 rises by
      // riseSpeedLong, the rest by riseSpeed.
      if (this.posY > this.baseY) {
         if (this.type == 13) {
            this.posY -= riseSpeedLong;
         } else {
            this.posY -= riseSpeed;
         }

         return false;
      } else {
         if (this.type != 13) {
            graphics.drawRegion(bubbleImage, 0, 13 * this.type, 56, 13, 0, this.posX - GameConstants.cameraX, this.posY - GameConstants.cameraY, 0);
         }

         int remaining = this.value;

         // Digits are drawn right to left from the units digit in 7-pixel columns, so a value of 0
         // draws none; types 0 and 2 use the upper digit row.
         for(int digit = 0; remaining > 0; ++digit) {
            graphics.drawRegion(digitImage, 7 * (remaining % 10), this.type != 0 && this.type != 2 ? 10 : 0, 7, 10, 0, this.type != 6 && this.type != 7 ? this.posX + 47 - digit * 7 - GameConstants.cameraX : this.posX + 62 - digit * 7 - GameConstants.cameraX, this.posY + 2 - GameConstants.cameraY, 0);
            remaining /= 10;
         }

         if (!this.text.equals("")) {
            DrawUtil.drawOutlinedText(graphics, this.text, this.type != 4 && this.type != 5 ? this.posX + 34 - GameConstants.cameraX : this.posX + 58 - GameConstants.cameraX, this.posY - GameConstants.cameraY + 1, 0, this.type == 4 ? 16756217 : 11395071, this.type == 4 ? 6030647 : 334940);
         }

         if (this.type == 3) {
            return this.moveToTarget();
         } else {
            // With speedY -5 and accelY 0 the popup rises 5 pixels per frame for 12 frames, 60
            // pixels in all, before it finishes.
            ++this.age;
            if (this.age <= 12) {
               this.posY += this.speedY;
               if (this.speedY != -1) {
                  this.speedY += this.accelY;
               }

               return false;
            } else {
               --liveCount;
               return true;
            }
         }
      }
   }

   /**
    * Moves a fifth of the remaining screen distance each call, e.g. from screen y 123 toward 23 by
    * -20, and finishes within 5 pixels or once above the camera top.
    */
   public final boolean moveToTarget() {
      int screenY = this.posY - GameConstants.cameraY;
      int distanceY = Math.abs(screenY - targetY);
      boolean arrived = false;
      if (distanceY < 5 || this.posY < GameConstants.cameraY) {
         arrived = true;
      } else {
         this.moveStep = (targetY - screenY) / 5;
         this.posY += this.moveStep;
      }

      if (arrived) {
         --liveCount;
         return true;
      } else {
         return false;
      }
   }
}

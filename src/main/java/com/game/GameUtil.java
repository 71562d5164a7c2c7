/*
 * Static helpers for a MIDP game: image loading and drawing, text effects, geometry and motion
 * math, random numbers and saving to a record store. Most drawing helpers set a clip on the passed
 * Graphics and afterwards reset it to the fixed 240 by 320 area, so a caller's earlier clip is not
 * kept. Drawing helpers print a message and draw nothing when given a null image, which pairs with
 * loadImage returning null on failure. Record-store access goes through openStore and closeStore,
 * and readRecord and writeRecord always close the store in a finally block.
 */
package com.game;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class GameUtil {
   /**
    * Seeded from the current time and shared by randomRange and randomBelow, so sequences differ
    * between runs.
    */
   public static Random random = new Random(System.currentTimeMillis());

   /**
    * Returns null instead of throwing when the resource cannot be read, after printing the failing
    * path.
    */
   public static final Image loadImage(String path) {
      try {
         return Image.createImage(path);
      } catch (IOException e) {
         System.out.println(new StringBuffer().append("图片为空:").append(path).toString());
         return null;
      }
   }

   // Draws the four corners of the image into a box of the given size at (x, y).
   public static final void drawImageCorners(Image image, int x, int y, int w, int h, Graphics g) {
      // Each corner is taken as a half-box from the matching image corner. For example, a 10 by 10
      // box from a 20 by 20 image draws four 5 by 5 pieces, skipping the image's middle.
      int ww = image.getWidth();
      int hh = image.getHeight();
      int halfW = w >> 1;
      int halfH = h >> 1;

      drawClippedImage(image, 0, 0, halfW, halfH, x, y, g);
      drawClippedImage(image, 0, hh - halfH, halfW, halfH, x, y + halfH, g);
      drawClippedImage(image, ww - halfW, 0, halfW, halfH, x + halfW, y, g);
      drawClippedImage(image, ww - halfW, hh - halfH, halfW, halfH, x + halfW, y + halfH, g);
   }

   // Draws the string char by char, lifting the char at raisedIndex by 10 pixels.
   public static final void drawCharSpaced(String str, int x, int y, int color, int raisedIndex, Font font, Graphics g) {
      int len = str.length();
      g.setColor(color);
      g.setFont(font);

      for(int i = 0; i < len; ++i) {
         // Each char's x is the width of the prefix before it, so spacing matches drawing the
         // whole string at once. A raisedIndex outside 0..len-1 lifts nothing.
         if(i == raisedIndex)
            g.drawString(new StringBuffer().append("").append(str.charAt(i)).toString(), x + font.stringWidth(str.substring(0, i)), y - 10, 0);
         else
            g.drawString(new StringBuffer().append("").append(str.charAt(i)).toString(), x + font.stringWidth(str.substring(0, i)), y, 0);
      }
   }

   public static final double absDouble(double a) {
      return a < 0.0D ? -a : a;
   }

   public static final void tileImage(Image img, int width, int height, Graphics g) {
      if(img == null) {
         return;
      }
      int imgW = img.getWidth();
      int imgH = img.getHeight();

      // Rows and columns each get one extra tile so partial tiles fill the edge. For example,
      // 64-pixel tiles across a width of 240 give 240/64+1 = 4 columns, covering 256 pixels.
      for(int x = 0; x < height / imgH + 1; ++x) {
         for(int y = 0; y < width / imgW + 1; ++y)
            g.drawImage(img, y * imgW, x * imgH, 0);
      }
   }

   public static final double[] computeVelocity(double fromX, double fromY, double toX, double toY, double speed) {
      double velocity[] = new double[2];
      double dx = toX - fromX;
      double dy = toY - fromY;
      // This works out to speed*|dx|/distance. From (0,0) to (3,4) at speed 5: 16/9+1 = 25/9,
      // 25/(25/9) = 9, so vx = 3 and vy = sqrt(25-9) = 4. With dx zero and dy nonzero, vx becomes
      // 0. With both zero, the result is NaN.
      double velocityX = Math.sqrt((speed * speed) / (dy * dy / (dx * dx) + 1.0D));
      double velocityY = Math.sqrt(Math.abs(speed * speed - velocityX * velocityX));
      // The square roots are never negative, so signs are restored from the direction of travel.
      if(dx < 0.0D)
         velocityX = -velocityX;

      if(dy < 0.0D)  velocityY = -velocityY;

      velocity[0] = velocityX;
      velocity[1] = velocityY;
      return velocity;
   }

   public static final void fillBackground(int color, Graphics g) {
      g.setColor(color);
      g.fillRect(0, 0, 240, 320);
   }

   public static final void resetClip(Graphics g) {
      g.setClip(0, 0, 240, 320);
   }

   public static final void drawRoundRectBox(int x, int y, int w, int h, int color1, int color2, Graphics g) {
      g.setColor(color1);
      // A filled body in color1, then two nested outlines in color2 one pixel apart, which gives a
      // two-pixel border.
      g.fillRoundRect(x, y, w, h, 6, 6);
      g.setColor(color2);
      g.drawRoundRect(x, y, w, h, 6, 6);
      g.drawRoundRect(x + 1, y + 1, w - 2, h - 2, 5, 5);
   }

   public static final int absInt(int input) {
      return input < 0 ? -input : input;
   }

   public static final int scaleToUnits(int wholeMilliseconds) {
      // Multiplies by 20; for example, 1 becomes 20. The multiply comes before the divide, so
      // integer input loses nothing.
      return wholeMilliseconds * 1000 / 50;
   }

   public static final double scaleToUnits(double wholeMilliseconds) {
      return wholeMilliseconds * 1000.0D / 50.0D;
   }

   public static final void drawClippedImage(Image image, int clipX, int clipY, int clipWidth, int clipHeight, int targetX, int targetY, Graphics g) {
      if(image != null) {
         g.setClip(targetX, targetY, clipWidth, clipHeight);
         // Shifting the whole image by (-clipX, -clipY) lands the source point on the target, and
         // the clip shows only the clipWidth by clipHeight window.
         g.drawImage(image, targetX - clipX, targetY - clipY, 0);
         g.setClip(0, 0, 240, 320);
      }

   }

   public static final void drawImageOrWarn(Image image, int x, int y, Graphics g) {
      if(image != null)
         g.drawImage(image, x, y, 0);
      else
         System.out.println("图片为空");
   }

   public static final void drawImageWithAnchor(Image image, int x, int y, int anchor, Graphics g) {
      if(image != null)
         g.drawImage(image, x, y, anchor);
      else
         System.out.println("图片为空");
   }

   public static final void drawImageRegion(Image image, int clipX, int clipY, int clipWidth, int clipHeight, int targetX, int targetY, int action, Graphics g) {
      if(image != null) {
         g.setClip(targetX, targetY, 240, 320);
         // action is passed as the drawRegion transform, so the region can be mirrored or rotated.
         g.drawRegion(image, clipX, clipY, clipWidth, clipHeight, action, targetX, targetY, 0);
         g.setClip(0, 0, 240, 320);
      } else {
         System.out.println("图片为空");
      }

   }

   public static final boolean rectsIntersect(double rect1X, double rect1Y, double rect1Length, double rect1Height, double rect2X, double rect2Y, double rect2Length, double rect2Height) {
      // Uses strict comparisons, so rectangles that only share an edge count as intersecting. For
      // example, x 0 with length 10 against x 10 gives 0+10 < 10 false, so the result is true.
      return rect1X + rect1Length < rect2X?false:(rect1X > rect2X + rect2Length?false:(rect1Y + rect1Height < rect2Y?false:!(rect1Y > rect2Y + rect2Height)));
   }

   public static final boolean pointInRect(double pointX, double pointY, double rectX, double rectY, int rectLen, int rectHei) {
      // All four bounds are inclusive.
      return pointX >= rectX && pointX <= rectX + rectLen && pointY >= rectY && pointY <= rectY + rectHei;
   }

   public static final double distance(double x1, double y1, double x2, double y2) {
      return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
   }

   // Maps the direction between the two points to a 30-degree step.
   public static final double computeAngle(double centerX, double centerY, double pointX, double pointY) {
      double dx = centerX - pointX;
      double dy = centerY - pointY;
      // Replacing a zero dy with 1 avoids dividing by zero. The slope then becomes -dx, which is
      // zero only when the points share x.
      if(dy == 0.0D)
         dy = 1.0D;

      double m = dx / dy;
      double angle = 0.0D;
      double slope;
      // Points left of or level with the center map into 0..180, and points to the right into
      // 180..360. Within each half, 0.268, 1 and 3.732 are the tangents of 15, 45 and 75 degrees,
      // so each band is 30 degrees wide. For example, center (10,10) and point (0,0) give slope
      // -1, which is 120.
      if(centerX >= pointX) {
         slope = -m;
         if(slope == 0.0D) {
            if(dx <= 0.0D)
               angle = 0.0D;
            else
               angle = 180.0D;
         } else if(slope > 0.0D && slope <= 0.268D)
            angle = 0.0D;
         else if(slope > 0.268D && slope <= 1.0D)
            angle = 30.0D;
         else if(slope > 1.0D && slope <= 3.732D)
            angle = 60.0D;
         else if(slope > 3.732D || slope <= -3.732D)
            angle = 90.0D;
         else if(slope > -3.732D && slope <= -1.0D)
            angle = 120.0D;
         else if(slope > -1.0D && slope <= -0.268D)
            angle = 150.0D;
         else if(slope > -0.268D)
            angle = 180.0D;
      } else {
         slope = -m;
         if(slope == 0.0D) {
            if(dx <= 0.0D)
               angle = 0.0D;
            else
               angle = 180.0D;
         } else if(slope > 0.0D && slope <= 0.268D)
            angle = 180.0D;
         else if(slope > 0.268D && slope <= 1.0D)
            angle = 210.0D;
         else if(slope > 1.0D && slope <= 3.732D)
            angle = 240.0D;
         else if(slope > 3.732D || slope < -3.732D)
            angle = 270.0D;
         else if(slope > -3.732D && slope <= -1.0D)
            angle = 300.0D;
         else if(slope > -1.0D && slope <= -0.268D)
            angle = 330.0D;
         else if(slope > -0.28D)
            angle = 360.0D;
      }

      return angle;
   }

   public static final int randomRange(int small, int large) {
      // nextInt can be negative, so the remainder ranges over -(n-1)..n-1 and absInt folds it into
      // 0..n-1. For example, randomRange(3,5) uses n = 3 and returns 3, 4 or 5.
      return GameUtil.absInt(random.nextInt() % (large - small + 1)) + small;
   }

   public static final int randomBelow(int value) {
      // The sign follows nextInt, so the result lies in -(value-1)..value-1.
      return random.nextInt() % value;
   }

   // Draws a number from a strip of ten digit glyphs and returns the drawn width.
   public static final int drawDigits(Image image, int value, int x, int y, Graphics g) {
      int numDigits = 0;
      if(image != null && value >= 0) {
         // The strip is split into ten equal glyphs, where digit d sits at d times the glyph
         // width.
         int pictureLength = image.getWidth() / 10;
         int pictureHeight = image.getHeight();
         String strValue = new StringBuffer().append("").append(value).toString();

         for(int j = 0; j < strValue.length(); ++j) {
            g.setClip(x + j * pictureLength, y, pictureLength, pictureHeight);
            // The strip is shifted left by digit times glyph width under a one-glyph clip. For
            // value 42 and 8-pixel glyphs, the '4' draws the strip at x-32 and the '2' draws it at
            // x+8-16, and 16 is returned. A null image or a negative value draws nothing and
            // returns 0.
            g.drawImage(image, x + j * pictureLength -Integer.parseInt(strValue.substring(j, j + 1)) * pictureLength, y, 0);
         }

         numDigits = strValue.length() * pictureLength;
         g.setClip(0, 0, 240, 320);
      }

      return numDigits;
   }

   public static final void drawClock(Image clockDigits, int seconds, int x, int y, Graphics g) {
      if(clockDigits != null) {
         int digitWidth = clockDigits.getWidth() / 10;
         int digitHeight = clockDigits.getHeight();
         // The input is divided by scaleToUnits(1), that is 20, before splitting into minutes and
         // seconds. For example, 1500 gives 75, which draws "01:15".
         int minutes = seconds / scaleToUnits(1) / 60;
         seconds = seconds / scaleToUnits(1) % 60;
         drawClippedImage(clockDigits, digitWidth * (minutes / 10), 0, digitWidth, digitHeight, x, y, g);
         drawClippedImage(clockDigits, digitWidth * (minutes % 10), 0, digitWidth, digitHeight, x + digitWidth, y, g);
         g.setColor(0);
         // Two black 2 by 2 squares form the colon between the minute and second pairs. The
         // following shift of two digit widths plus 5 leaves room for them.
         g.fillRect(x + digitWidth * 2 + 1, y + 2, 2, 2);
         g.fillRect(x + digitWidth * 2 + 1, y + 5, 2, 2);
         x += (digitWidth << 1) + 5;
         drawClippedImage(clockDigits, digitWidth * (seconds / 10), 0, digitWidth, digitHeight, x, y, g);
         drawClippedImage(clockDigits, digitWidth * (seconds % 10), 0, digitWidth, digitHeight, x + digitWidth, y, g);
      }

   }

   public static final void drawOutlinedText(String str, int x, int y, int outline, int foreground, Font font, Graphics g) {
      g.setColor(outline);
      g.setFont(font);
      int fontHeight = font.getHeight();

      // The nine one-pixel offsets around the position, including the center, build the outline.
      // The foreground pass then covers the middle. y is the text's bottom, since anchor 0 places
      // the top-left corner at y minus the font height.
      for (int i = -1; i < 2; i++) {
        for (int j = -1; j < 2; j++) {
          g.drawString(str, x + i, y + j - fontHeight, 0x00000000);
        }
      }
   
      g.setColor(foreground);
      g.drawString(str, x, y - fontHeight, 0x00000000);
   }

   public static final void drawTriangleIndicator(int x, int y, int direction, int color, Graphics g) {
      g.setColor(color);
      // Five lines, each one pixel shorter at both ends. Direction 0 is widest at y, so it points
      // down. Direction 1 is widest at y+4, so it points up. Any other direction sets the color
      // and draws nothing.
      switch(direction) {
      case 0:
         g.drawLine(x, y, x + 9, y);
         g.drawLine(x + 1, y + 1, x + 9 - 1, y + 1);
         g.drawLine(x + 2, y + 2, x + 9 - 2, y + 2);
         g.drawLine(x + 3, y + 3, x + 9 - 3, y + 3);
         g.drawLine(x + 4, y + 4, x + 9 - 4, y + 4);
        
         break;
      case 1:
         g.drawLine(x, y + 4, x + 9, y + 4);
         g.drawLine(x + 1, y + 4 - 1, x + 9 - 1, y + 4 - 1);
         g.drawLine(x + 2, y + 4 - 2, x + 9 - 2, y + 4 - 2);
         g.drawLine(x + 3, y + 4 - 3, x + 9 - 3, y + 4 - 3);
         g.drawLine(x + 4, y + 4 - 4, x + 9 - 4, y + 4 - 4);
      }

   }

   public static final byte[] readRecord(String recordStoreName, int recordID) {
      // Returns null if the store cannot be opened, on any record-store exception, or when no
      // record is found.
      RecordStore rs = openStore(recordStoreName);
      byte[] buf = null;
      if(rs != null) {
         try {
            RecordEnumeration e = rs.enumerateRecords(null, null, false);
            int index = 0;
            if(recordID <= e.numRecords()) {
               while(e.hasNextElement()) {
                  byte[] record = e.nextRecord();
                  // index counts positions in enumeration order from 0, not record IDs.
                  if(index == recordID) {
                     buf = record;
                     break;
                  }

                  ++index;
               }
            }
            e.destroy();
         } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
         } catch (InvalidRecordIDException ex) {
            ex.printStackTrace();
         } catch (RecordStoreException ex) {
            ex.printStackTrace();
         } finally {
            closeStore(rs);
         }
      }

      return buf;
   }

   public static final int writeRecord(String recordStoreName, byte[] data) {
      RecordStore rs = openStore(recordStoreName);
      int id = -1;
      if(rs != null) {
         try {
            int count = rs.getNumRecords();
            // Keeps a single record. The first write adds it and returns its new ID, and later
            // writes overwrite record ID 1 and return 1. The result is -1 on failure.
            if(count == 0)
               id = rs.addRecord(data, 0, data.length);
            else {
               rs.setRecord(1, data, 0, data.length);
               id = 1;
            }
         } catch (RecordStoreNotOpenException ex) {
        	 ex.printStackTrace();
         } catch (RecordStoreException ex) {
        	 ex.printStackTrace();
         } finally {
            closeStore(rs);
         }
      }

      return id;
   }

   public static final RecordStore openStore(String recordStoreName) {
      RecordStore rs = null;
      // MIDP limits record store names to 32 characters, so longer names return null without
      // trying. Otherwise the store is created if missing, and any exception gives null. Each
      // non-null result must be passed to closeStore.
      if(recordStoreName.length() > 32)  return rs;
      else {
         try {
            rs = RecordStore.openRecordStore(recordStoreName, true);
         } catch (Exception ex) {
            return null;
         }

         return rs;
      }
   }

   public static final void closeStore(RecordStore rs) {
      // Exceptions are printed and not rethrown, so callers in a finally block are not
      // interrupted.
      try {
         rs.closeRecordStore();
      } catch (RecordStoreNotOpenException ex) {
    	  ex.printStackTrace();
      } catch (RecordStoreException ex) {
    	  ex.printStackTrace();
      }

   }

   public static final void deleteStore(String recordStoreName) {
      try {
         // Deleting a store that does not exist only prints the exception, and no result tells the
         // caller.
         RecordStore.deleteRecordStore(recordStoreName);
      } catch (RecordStoreNotFoundException ex) {
    	  ex.printStackTrace();
      } catch (RecordStoreException ex) {
    	  ex.printStackTrace();
      }

   }
}

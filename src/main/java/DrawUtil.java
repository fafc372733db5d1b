/*
 * Static helpers shared by the game. randomInt lazily creates one Random, and readResource loads a
 * classpath resource fully into a byte array. Every draw method paints on the Graphics stored by
 * setGraphics, so that call must come before any drawing. Text methods use the small system font
 * and, on first use, cache in charWidth that font's width of the character '我'.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DrawUtil {
   public static Random random;
   public static Graphics graphics;
   public static int charWidth = 0;

   /**
    * Returns 0..bound-1; bound must be positive, since 0 throws ArithmeticException. Math.abs
    * folds negative remainders, so 0, reached only from remainder 0, comes out about half as often
    * as each other value.
    */
   public static int randomInt(int bound) {
      if (random == null) {
         random = new Random();
      }

      return Math.abs(random.nextInt() % bound);
   }

   /**
    * Any failure returns null, including a missing resource (the null stream throws inside the
    * try). Callers must check. The stream is read to its end, as one read may return fewer bytes
    * than the resource holds.
    */
   public static byte[] readResource(String name) {
      try {
         InputStream stream = GameCanvas.instance.getClass().getResourceAsStream("/" + name);
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         byte[] chunk = new byte[1024];
         for (int n = stream.read(chunk); n != -1; n = stream.read(chunk)) {
            out.write(chunk, 0, n);
         }
         byte[] data = out.toByteArray();
         stream.close();
         System.gc();
         return data;
      } catch (Exception e) {
         return null;
      }
   }

   public static void setGraphics(Graphics newGraphics) {
      graphics = newGraphics;
   }

   /**
    * Draws the width by height region of the image whose top-left is (offsetX, offsetY) at (x, y).
    * It narrows the clip to the target box, shifts the image by the offset, then restores the
    * previous clip. Example: offset (16, 0) with width 16 shows the second 16 px cell of a strip.
    */
   public static void drawClippedImage(
      Image image, int x, int y, int width, int height, int offsetX, int offsetY
   ) {
      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      int clipWidth = graphics.getClipWidth();
      int clipHeight = graphics.getClipHeight();
      graphics.clipRect(x, y, width, height);
      graphics.drawImage(image, x - offsetX, y - offsetY, 0);
      graphics.setClip(clipX, clipY, clipWidth, clipHeight);
   }

   /**
    * length counts pixels, so the line ends at x + length - 1; zero or negative length draws
    * nothing.
    */
   public static void drawHLine(int x, int y, int length, int color) {
      if (length > 0) {
         graphics.setColor(color);
         graphics.drawLine(x, y, x + length - 1, y);
      }
   }

   public static void drawVLine(int x, int y, int length, int color) {
      if (length > 0) {
         graphics.setColor(color);
         graphics.drawLine(x, y, x, y + length - 1);
      }
   }

   /**
    * Graphics.drawRect outlines width + 1 by height + 1 pixels, so 1 is taken off each to outline
    * exactly width by height.
    */
   public static void drawRect(int x, int y, int width, int height, int color) {
      graphics.setColor(color);
      graphics.drawRect(x, y, width - 1, height - 1);
   }

   public static void fillRect(int x, int y, int width, int height, int color) {
      graphics.setColor(color);
      graphics.fillRect(x, y, width, height);
   }

   public static void setColor(int color) {
      graphics.setColor(color);
   }

   /**
    * The color argument is not used; the text is drawn in 0xFF0000 red, anchored top-right (TOP 16
    * + RIGHT 8 = 24).
    */
   public static void drawRedText(String text, int x, int y, int color) {
      Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      int red = 16711680;
      if (charWidth == 0) {
         charWidth = font.charWidth('我');
      }

      graphics.setFont(font);
      graphics.setColor(red);
      graphics.drawString(text, x, y, 24);
   }

   /**
    * Bold form of drawText, anchored by the text's top-left corner (anchor 0).
    */
   public static void drawBoldText(String text, int x, int y, int color) {
      Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
      if (charWidth == 0) {
         charWidth = font.charWidth('我');
      }

      graphics.setFont(font);
      graphics.setColor(color);
      graphics.drawString(text, x, y, 0);
   }

   /**
    * Anchor 24 (TOP | RIGHT) makes x the text's right edge.
    */
   public static void drawRightText(String text, int x, int y, int color) {
      Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      if (charWidth == 0) {
         charWidth = font.charWidth('我');
      }

      graphics.setFont(font);
      graphics.setColor(color);
      graphics.drawString(text, x, y, 24);
   }

   /**
    * Red like drawRedText, but anchored TOP | HCENTER (16 + 1 = 17), so x is the text's middle.
    */
   public static void drawRedCenteredText(String text, int x, int y, int color) {
      Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      int red = 16711680;
      if (charWidth == 0) {
         charWidth = font.charWidth('我');
      }

      graphics.setFont(font);
      graphics.setColor(red);
      graphics.drawString(text, x, y, 17);
   }

   public static void drawCenteredText(String text, int x, int y, int color) {
      Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      if (charWidth == 0) {
         charWidth = font.charWidth('我');
      }

      graphics.setFont(font);
      graphics.setColor(color);
      graphics.drawString(text, x, y, 17);
   }

   public static void drawText(String text, int x, int y, int color) {
      Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      if (charWidth == 0) {
         charWidth = font.charWidth('我');
      }

      graphics.setFont(font);
      graphics.setColor(color);
      graphics.drawString(text, x, y, 0);
   }
}

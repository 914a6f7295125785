import javax.microedition.lcdui.Graphics;

/**
 * <p/>
 * 文字显示类
 */
public final class TextRenderer {
  private static short scrollOffset = 0;
  private static int clipHeight;
  private static int clipWidth;
  private static int clipX;
  private static int clipY;
  private static String scrollText = "";
  private static final int CHAR_WIDTH = 12;
  private static final int LINE_SPACING = 15;

  public static final void drawScrollingText(Graphics graphics,
      final String text, final Area area, final int color,
      final int outlineColor) {
    if ((text == null) || (text == "")) {
      return;
    }

    // The scroll restarts only when the text changes. The offset starts at -width/2, so the text
    // first appears from mid-area.
    if (!scrollText.equals(text)) {
      scrollOffset = (short) (-(area.width / 2));
      scrollText = text;
    }
    TextRenderer.saveClip(graphics);
    // The clip is narrowed by 3 pixels on the right.
    graphics.setClip(area.x, area.y, area.width - 3, area.height);
    TextRenderer.drawString(graphics, text, area.x - scrollOffset + 1,
        area.y, Graphics.LEFT | Graphics.TOP, color, outlineColor);

    // Advances 3 px per call. Once the whole string has passed, the offset jumps to -width and the
    // text re-enters from the right edge.
    scrollOffset += 3;
    if (scrollOffset > FontResource.font.stringWidth(text)) {
      scrollOffset = (short) (-(area.width));
    }

    TextRenderer.restoreClip(graphics);

  }

  /**
   * 自动换行输出文本，遇到'&'强制换行
   * 
   * @param graphics
   * @param text
   * @param offsetY
   *          纵向偏移
   * @param x
   *          区域左上角x
   * @param y
   *          区域左上角y
   * @param width
   *          区域宽度
   * @param height
   *          区域高度
   * @param anchor
   *          锚点
   * @param color
   *          文字颜色
   * @param outlineColor
   *          描边颜色，-1 不描边
   * @return 输出文本的总高度
   */
  public static final int drawWrappedText(final Graphics graphics,
      final String text, final int offsetY, int x, int y, final int width, final int height,
      final int anchor, final int color, final int outlineColor) {
    // The clip is saved here and restored at the end, because each line sets its own clip.
    saveClip(graphics);

    String line = null;
    int charCount = 0;
    int lineX = x;
    int lineY = y;
    int k = 0;
    int lineStart = 0;

    for (k = 0; k < text.length(); k++) {
      // Every character counts as 12 px. With width 120, the 11th character (132 > 120) is
      // stepped back and carried to the next line, so each line holds 10.
      charCount += CHAR_WIDTH;

      // '&' ends the line and is itself not drawn.
      if (text.charAt(k) == '&') {
        line = text.substring(lineStart, k);
        lineStart = k + 1;
        charCount = 0;
      } else if (charCount > width) {
        k--;

        line = text.substring(lineStart, k + 1);

        charCount = 0;
        lineStart = k + 1;
      } else {
        // The last character flushes whatever remains of the text.
        if (k == text.length() - 1) {
          line = text.substring(lineStart, k + 1);
          charCount = 0;
        }
      }

      if (line != null) {
        graphics.setClip(x, y, width, height);

        // Only these two anchors draw. Any other anchor still advances lines without drawing.
        switch (anchor) {
          case Graphics.HCENTER | Graphics.TOP:
            lineX = x + (width >> 1);
            TextRenderer.drawString(graphics, line,
                lineX, lineY + offsetY, anchor, color, outlineColor);
            break;
          case Graphics.LEFT | Graphics.TOP:
            TextRenderer.drawString(graphics, line,
                lineX, lineY + offsetY, anchor, color, outlineColor);
            break;
        }

        // Each drawn line adds 15 px. The return value is the number of lines times 15.
        lineY += LINE_SPACING;
        line = null;
      }
    }

    TextRenderer.restoreClip(graphics);

    return lineY - y;
  }

  /**
   * 此方法根据给出的原始矩形,输出一个锚点坐标
   * 
   * @param rect
   *          源矩形 {x, y, 宽, 高}
   * @param anchor
   *          锚点
   * @param isCamera
   *          是否参照相机坐标
   * @return 锚点坐标
   */
  public static final short[] calcAnchoredPosition(
      short[] rect, final int anchor, final boolean isCamera) {
    // Only BOTTOM, HCENTER and RIGHT move the point. With none of them, the top-left corner is
    // returned.
    short[] result = new short[] { rect[0], rect[1], };
    if ((anchor & Graphics.BOTTOM) != 0) {
      result[1] += rect[3];
    }

    if ((anchor & Graphics.HCENTER) != 0) {
      result[0] += rect[2] >> 1;
    } else if ((anchor & Graphics.RIGHT) != 0) {
      result[0] += rect[2];
    }

    if (isCamera) {
      result[0] -= Camera.x;
      result[1] -= Camera.y;
    }

    return result;
  }

  public static final void restoreClip(final Graphics graphics) {
    graphics.setClip(clipX, clipY, clipWidth, clipHeight);
  }

  public static final void saveClip(final Graphics graphics) {
    clipX = graphics.getClipX();
    clipY = graphics.getClipY();
    clipWidth = graphics.getClipWidth();
    clipHeight = graphics.getClipHeight();
  }

  /**
   * Draws one line of text in FontResource.font, optionally with a 1 px outline. outlineColor -1
   * draws no outline; any other colour is drawn at the four 1 px offsets first.
   */
  public static final void drawString(Graphics g, String text, int x, int y, int anchor, int color, int outlineColor) {
    g.setFont(FontResource.font);
    if (outlineColor != -1) {
      g.setColor(outlineColor);
      g.drawString(text, x - 1, y, anchor);
      g.drawString(text, x + 1, y, anchor);
      g.drawString(text, x, y - 1, anchor);
      g.drawString(text, x, y + 1, anchor);
    }
    g.setColor(color);
    g.drawString(text, x, y, anchor);
  }

  public static final void drawText(Graphics g, String text, int x, int y, int anchor, int color) {
    drawString(g, text, x, y, anchor, color, -1);
  }
}

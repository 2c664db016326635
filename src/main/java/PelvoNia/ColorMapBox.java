/*
 * Draws a palette as a grid of rows by columns color swatches, with sixteen hex digits along the
 * top row and left column, and applies edits to spans of entries: ramps, sorts, hue rotation and
 * saturation or brightness scaling. Each edit rewrites the colors array and reports every changed
 * entry through parent.parent.setIndexAndColor, passing true only for the last one. It then
 * repaints and, when the selected index falls inside the span, sends that entry to
 * parent.colorEditor. Spans wrap: an end below its start is raised by the palette size and
 * positions are taken modulo it. A mouse press turns a pixel into a swatch index and hands it to
 * parent.
 */
package PelvoNia;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Grid geometry divides the size by columns + 1 and rows + 1, so the first column and the first
 * row of cells hold the hex labels.
 */
class ColorMapBox extends Canvas implements MouseListener {
  Color colors[];
  ColorMapEditor parent;
  int rows, columns;
  int height;
  int width;
  int rectWidth;
  int rectHeight;
  int numberOfColors = 1;
  int localColorMapIndex;
  String hex[] = { "0", "1", "2", "3", "4", "5", "6", "7",
                   "8", "9", "A", "B", "C", "D", "E", "F" };
  
  /**
   * A new Canvas has not been laid out, so width is normally 0 here; getIndexMouse and
   * getRowColMouse recompute rectWidth when they see a zero width. parent.colorEditor must already
   * exist.
   */
  ColorMapBox(ColorMapEditor parent, int rows, int columns, int height) {
    this.parent = parent;
    this.rows = rows;
    this.columns = columns;
    this.height = height;
    width = getBounds().width;
    rectWidth = width/(this.columns + 1);
    rectHeight = this.height/(this.rows + 1);
    numberOfColors = this.rows*this.columns;
    colors = new Color[numberOfColors];
    for (int i=0; i < numberOfColors; i++) colors[i] = Color.black;
    parent.colorEditor.setColor(colors[0]);
    addMouseListener(this);
  }
  
  /**
   * Fills only the entries strictly between index1 and index2; both ends keep their colors.
   * Example with 256 entries: index1 250, index2 5 becomes 261, steps is 11, and positions 251 to
   * 260 write entries 251 to 255 and then 0 to 4.
   */
  public void rampColors(int index1, Color c1, int index2, Color c2,
                         int index, boolean linear, boolean yinxue) {
    double steps;
    int r = c1.getRed();
    int g = c1.getGreen();
    int b = c1.getBlue();

    if (index1 > index2) index2 += numberOfColors;
    steps = index2 - index1;
    if (steps == 0) return;
    if (linear) {
      double rstep = (c2.getRed() - r)/steps;
      double gstep = (c2.getGreen() - g)/steps;
      double bstep = (c2.getBlue() - b)/steps;
      int step = 1;
      // Each step is truncated toward zero: red 0 to 255 over 3 steps gives rstep 85 and writes 85
      // and 170.
      for (int i=(index1 + 1); i < index2; i++,step++) {
        int ii = i%numberOfColors;
        int R = Math.max(0, Math.min(255, r + (int)(step*rstep)));
        int G = Math.max(0, Math.min(255, g + (int)(step*gstep)));
        int B = Math.max(0, Math.min(255, b + (int)(step*bstep)));
        colors[ii] = new Color(R, G, B);
        parent.parent.setIndexAndColor(ii, colors[ii], i == (index2 - 1));
      }
    }
    else {
      if (yinxue) {  /* hue increasing */
        float hsb1[] = Color.RGBtoHSB(r, g, b, new float[3]);
        float hsb2[] = Color.RGBtoHSB(c2.getRed(), c2.getGreen(), c2.getBlue(), 
                                      new float[3]);
        // The hue difference is wrapped into [0, 1) so hue always moves upward: h1 0.9 and h2 0.1
        // give -0.8 + 1 = 0.2 before it is divided by steps.
        double hstep = (hsb2[0] - hsb1[0]);                      /* 0 <= h <= 1 */
        if (hstep < 0.0) hstep += 1.0;
        hstep /= steps;
        double ystep = (hsb2[1] - hsb1[1])/steps;
        double bstep = (hsb2[2] - hsb1[2])/steps;
        int step = 1;
        for (int i=(index1 + 1); i < index2; i++,step++) {
          // Adding 2 keeps the dividend positive, so Java's % leaves a hue in [0, 1).
          float hue = (float)Math.max(0.0, Math.min(1.0, (2 + hsb1[0] + step*hstep)%1));
          float yin = (float)Math.max(0.0, Math.min(1.0, hsb1[1] + step*ystep));
          float val = (float)Math.max(0.0, Math.min(1.0, hsb1[2] + step*bstep));
          int ii = i%numberOfColors;
          colors[ii] = Color.getHSBColor(hue, yin, val);
          parent.parent.setIndexAndColor(ii, colors[ii], i == (index2 - 1));
        }
      }
      else {  /* hue decreasing */
        float hsb1[] = Color.RGBtoHSB(r, g, b, new float[3]);
        float hsb2[] = Color.RGBtoHSB(c2.getRed(), c2.getGreen(), c2.getBlue(), 
                                      new float[3]);
        // Mirrors the branch above with the difference taken the other way, so hue moves downward:
        // h1 0.1 and h2 0.9 give 0.2.
        double hstep = (hsb1[0] - hsb2[0]);                      /* 0 <= h <= 1 */
        if (hstep < 0.0) hstep += 1.0;
        hstep /= steps;
        double ystep = (hsb2[1] - hsb1[1])/steps;
        double bstep = (hsb2[2] - hsb1[2])/steps;
        int step = 1;
        for (int i=(index1 + 1); i < index2; i++,step++) {
          // Here step*hstep can reach 1, and the added 2 still keeps the % result from going
          // negative.
          float hue = (float)Math.max(0.0, Math.min(1.0, (2 + hsb1[0] - step*hstep)%1));
          float yin = (float)Math.max(0.0, Math.min(1.0, hsb1[1] + step*ystep));
          float val = (float)Math.max(0.0, Math.min(1.0, hsb1[2] + step*bstep));
          int ii = i%numberOfColors;
          colors[ii] = Color.getHSBColor(hue, yin, val);
          parent.parent.setIndexAndColor(ii, colors[ii], i == (index2 - 1));
        }
      }
    }
    repaint();
    if ((index1 <= index && index <= index2) || index <= (index2 - numberOfColors))
      parent.colorEditor.setColor(colors[index]);
  }
  
  /**
   * Sorts the span index1..index2, wrapping modulo 256, with cmp, writes the reordered colors
   * back, and returns a 256-entry map from each palette index to the index whose color now sits
   * there.
   */
  public int[] sortColors(int index1, int index2, Cmp cmp) {
  
    if (parent.debugP())
      System.out.println("ColorMapBox index1 = " + hex[index1/16] + hex[index1%16] +
                         "index2=" + hex[index2/16] + hex[index2%16]);
    // Example: index1 250 and index2 3 become 250..259, a span of ten entries.
    if (index2 < index1) index2 += 256;
    SortableVector sortedColors = new SortableVector((index2 - index1 + 1));
    for (int i=index1; i <= index2; i++) sortedColors.addElement(colors[i%256]);
    if (parent.debugP()) {
      for (int i=0; i < sortedColors.size(); i++)
        System.out.println("ColorMapBox sortedColors[" + i + "] is "
                           + sortedColors.elementAt(i)); 
    }
    int[] subMap = sortedColors.mappedQsort(cmp);    // sortedColors sorted/reordered
    if (parent.debugP()) {
      for (int i=0; i < sortedColors.size(); i++)
        System.out.println("  ColorMapBox sorted sortedColors[" + i + "] is "
                        + sortedColors.elementAt(i) + " and subMap=" + subMap[i]); 
    }
    int index = 0;                                  // for reading from sortedColors
    for (int i=index1; i <= index2; i++,index++) {  // stuff back into colors
      int ii = i%256;
      if (parent.debugP()) 
        System.out.println("ColorMapBox sortIndex=" + index + "'s color=" 
                         + sortedColors.elementAt(index)
                         + " put at location " + ii);
      colors[ii] = (Color)sortedColors.elementAt(index);
      parent.parent.setIndexAndColor(ii, colors[ii], i == index2);
    }
    repaint();

    // subMap positions are relative to the span; adding index1 and wrapping turns them into
    // palette indices, and entries outside the span map to themselves. Only a full span from 0
    // is already in palette indices.
    if (subMap.length < 256 || index1 != 0) {
      // With index1 250, position k of the span fills fullMap[(250 + k)%256] with (subMap[k] +
      // 250)%256; all other entries keep fullMap[i] = i.
      int[] fullMap = new int[256];
      for (int i=0; i < 256; i++) fullMap[i] = i;
      index = 0;  // start at beginning of subMap
      for (int i=index1; i <= index2; i++,index++) 
        fullMap[i%256] = (subMap[index] + index1)%256;
      if (parent.debugP()) {
        System.out.println("  ColorMapBox fullMap:");
        for (int i=0; i < sortedColors.size(); i++) {
          System.out.print(" [" + i + "] = " + fullMap[i]);
          if (i%16 == 0) System.out.println(".");
        }
        return fullMap;
      }
      else
        return fullMap;
    }
    else
      return subMap;
  }

  public void rotateHues(int index1, int index2, int index, int angle) {
    // A zero angle changes nothing; a span with equal ends turns its one entry.
    if (angle == 0) return;
    // Example: -90 gives -90%360 = -90, then 270, then 270 again, so rotateBy is 0.75.
    angle = ((angle%360) + 360)%360;       /* put in range [0, 359] */
    float rotateBy = angle/360f;           /* 0 <= rotateBy < 1 */
    float hsb[] = new float[3];
    if (index2 < index1) index2 += 256;
    for (int i=index1; i <= index2; i++) {
      int ii = i%256;
      hsb = Color.RGBtoHSB(colors[ii].getRed(), colors[ii].getGreen(),
                           colors[ii].getBlue(), new float[3]);
      // Entries with zero saturation or zero brightness have no meaningful hue and are left as
      // they are. The last entry is still reported so that the final true flag is sent.
      if (hsb[1] > 0.0f && hsb[2] > 0.0f) {
        colors[ii] = Color.getHSBColor
                       ((float)Math.max(0.0, Math.min(1.0, (hsb[0] + rotateBy)%1)), 
                        hsb[1], hsb[2]);
        parent.parent.setIndexAndColor(ii, colors[ii], i == index2);
      }
      else   /* gray color: no hue */
        if (i == index2)
          parent.parent.setIndexAndColor(ii, colors[ii], true);
    }
    repaint();
    if ((index1 <= index && index <= index2) || index <= (index2 - numberOfColors))
      parent.colorEditor.setColor(colors[index]);
  }

  /**
   * Scales the saturation of each entry in the span and reports it just as rotateHues does. A
   * factor of exactly 1 returns at once without repainting.
   */
  public void multiplySaturation(int index1, int index2, int index, double multiplyBy) {
    if (multiplyBy == 1.0) return;
    float hsb[] = new float[3];
    if (index2 < index1) index2 += 256;
    for (int i=index1; i <= index2; i++) {
      int ii = i%256;
      hsb = Color.RGBtoHSB(colors[ii].getRed(), colors[ii].getGreen(),
                           colors[ii].getBlue(), new float[3]);
      // The result is capped at 1 and made non-negative: 0.6 times 2 gives 1.0, and 0.6 times -0.5
      // gives 0.3.
      float yin = (float)Math.abs(Math.min(1.0, hsb[1]*multiplyBy));
      colors[ii] = Color.getHSBColor(hsb[0], yin, hsb[2]);
      parent.parent.setIndexAndColor(ii, colors[ii], i == index2);
    }
    repaint();
    if ((index1 <= index && index <= index2) || index <= (index2 - numberOfColors))
      parent.colorEditor.setColor(colors[index]);
  }
  /**
   * Same scheme as multiplySaturation, applied to HSB brightness, with one hsb array reused as the
   * output buffer of every RGBtoHSB call.
   */
  public void multiplyBrightness(int index1, int index2, int index,
                                 double multiplyBy) {
    if (multiplyBy == 1.0) return;
    float hsb[] = new float[3];
    if (index2 < index1) index2 += 256;
    for (int i=index1; i <= index2; i++) {
      int ii = i%256;
      hsb = Color.RGBtoHSB(colors[ii].getRed(), colors[ii].getGreen(),
                           colors[ii].getBlue(), hsb);
      // Example: brightness 0.8 times 1.5 gives 1.2, capped at 1.0.
      float val = (float)Math.abs(Math.min(1.0, hsb[2]*multiplyBy));
      colors[ii] = Color.getHSBColor(hsb[0], hsb[1], val);
      parent.parent.setIndexAndColor(ii, colors[ii], i == index2);
    }
    repaint();
    if ((index1 <= index && index <= index2) || index <= (index2 - numberOfColors))
      parent.colorEditor.setColor(colors[index]);
  }
  
  /**
   * Maps a pixel to a swatch index in row-major order. Only width is recomputed when it is zero;
   * rectHeight keeps its value from the constructor or from the last paint.
   */
  int getIndexMouse(int x, int y) {
    if (width == 0) {
      width = getBounds().width;
      rectWidth = width/(columns + 1);
      System.out.println("ColorMapBox.getIndexMouse reset rectWidth to " +
                         rectWidth);
    }
    // The -1 skips the label row. With rectHeight 20 and y 45, floor(2.25) is 2, so row 1; the
    // clamp keeps clicks on the labels or beyond the grid inside the edge rows and columns.
    int row = Math.max(Math.min((int)Math.floor((double)y/rectHeight) - 1, rows - 1), 0);
    int col = Math.max(Math.min((int)Math.floor((double)x/rectWidth)  - 1, columns - 1), 0);
    return Math.min(row*columns + col, numberOfColors);
  }
  
  /**
   * Returns a pixel origin packed into a Dimension: width holds x and height holds y.
   */
  Dimension getRowColMouse(int index) {
    if (width == 0) {
      width = getBounds().width;
      rectWidth = width/(columns + 1);
    }
    int row = index/columns;
    // The added 1 skips the label column. With 16 columns and index 18: row 1, col 3, origin
    // (3*rectWidth, 2*rectHeight).
    int col = 1 + index - row*columns;
    return new Dimension(col*rectWidth, (row+1)*rectHeight);
  }
  
  /**
   * Always draws 16 labels, whatever rows and columns are. The top labels start one cell right of
   * x = 2 and step across the row; the left labels start at 2*rectHeight - 3 and step down.
   */
  void paintHex(Graphics g) {
    int y = rectHeight-3;
    int x = 2;
    int y16 = rectHeight-2;
    int x16 = 2;
    for (int i=0; i < 16; i++) {
      y += rectHeight;
      x16 += rectWidth;
      g.drawString(hex[i], x16, y16);
      g.drawString(hex[i], x,   y);
    }
  }
  
  /**
   * Takes the cell sizes from the current bounds on every paint, so the single-cell fills in
   * setColor and setColorAt use the latest layout.
   */
  public void paint(Graphics g) {
    width = getBounds().width;
    int height = getBounds().height;
    rectWidth = width/(columns + 1);
    rectHeight = height/(rows + 1);
    paintHex(g);
    for (int i=0; i < numberOfColors; i++) {
      g.setColor(colors[i]);
      Dimension rowcol = getRowColMouse(i);
      // Drawing each cell 2 pixels smaller than its slot leaves a gap between swatches.
      g.fillRect(rowcol.width, rowcol.height, rectWidth - 2, rectHeight - 2);
    }
  }
  
  /* MouseListener Methods */
  
  public void mouseClicked(MouseEvent e) {}
  
  /**
   * Reports to the editor (parent, not parent.parent), offset by offsetIntoColorMap, which lets
   * this grid show a window into a larger color map.
   */
  public void mousePressed(MouseEvent e) {
    int index = getIndexMouse(e.getX(), e.getY());
    parent.setIndexAndColor(index + parent.offsetIntoColorMap,
                            colors[index], true);
  }
  
  public void mouseReleased(MouseEvent e) {}
  
  public void mouseEntered(MouseEvent e) {}
  
  public void mouseExited(MouseEvent e) {}

  /* end of MouseListener Methods */

  public void setColor(Color c) {
    // Redraws only the swatch at localColorMapIndex instead of repainting the whole grid.
    colors[localColorMapIndex] = c;
    Dimension rowcol = getRowColMouse(localColorMapIndex);
    Graphics g = getGraphics();
    if (g == null) {
      repaint();   // no graphics context yet, so repaint the whole thing
      return;
    }    
    g.setColor(colors[localColorMapIndex]);
    g.fillRect(rowcol.width, rowcol.height, rectWidth - 2, rectHeight - 2);
    // getGraphics returns a fresh context, and it is released here after one fill.
    g.dispose();
  }
  
  /**
   * Same single-swatch update as setColor, but for an index chosen by the caller.
   */
  void setColorAt(int index, Color c) {
    colors[index] = c;
    Dimension rowcol = getRowColMouse(index);
    Graphics g = getGraphics();
    if (g == null) {
      repaint();   // no graphics context yet, so repaint the whole thing
      return;
    }    
    g.setColor(colors[index]);
    g.fillRect(rowcol.width, rowcol.height, rectWidth - 2, rectHeight - 2);
    g.dispose();
  }
  
  /**
   * Fixed 5-pixel margin on every side.
   */
  public Insets insets() {
    return new Insets(5, 5, 5, 5);
  }
  
  /**
   * Width is fixed at 290 pixels; height is the value given to the constructor.
   */
  public Dimension getMinimumSize() {
    return new Dimension(290, height);
  }
  
  public Dimension getPreferredSize() {
    return new Dimension(290, height);
  }
  
}

/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves. Only the members the
 * game calls are here.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {

  public static DirectGraphics getDirectGraphics(Graphics g) {
    return new DirectGraphics(g);
  }

  /** A mutable image of the given size, filled with the given colour (its alpha is dropped). */
  public static Image createImage(int width, int height, int argbColor) {
    Image image = Image.createImage(width, height);
    Graphics g = image.getGraphics();
    // A colour with transparency gives an opaque fill here, where the Nokia method makes
    // transparent pixels.
    g.setColor(argbColor & 0x00FFFFFF);
    g.fillRect(0, 0, width, height);
    return image;
  }
}

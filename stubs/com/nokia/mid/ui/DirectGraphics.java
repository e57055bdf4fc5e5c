/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves. It wraps a MIDP
 * Graphics; MIDP Graphics has no alpha, so setARGBColor sets the colour and drops the alpha.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * A class here, while the Nokia UI API declares DirectGraphics as an interface; this stub carries
 * only setARGBColor.
 */
public class DirectGraphics {
  private final Graphics graphics;

  DirectGraphics(Graphics graphics) {
    this.graphics = graphics;
  }

  public void setARGBColor(int argbColor) {
    graphics.setColor(argbColor & 0x00FFFFFF);
  }
}

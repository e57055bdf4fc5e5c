/*
 * Stand-in for the Nokia UI API's Sound, which no registry serves. There is no phone speaker
 * here, so play makes no sound.
 */
package com.nokia.mid.sound;

public class Sound {

  /**
   * Data and type are dropped here; the Nokia class keeps them to play.
   */
  public Sound(byte[] data, int type) {
  }

  public void play(int loop) {
  }
}

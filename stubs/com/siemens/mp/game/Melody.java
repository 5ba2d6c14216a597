/*
 * Stand-in for a melody on the Siemens phone (com.siemens.mp.game.Melody), which no registry
 * serves: play stands in for the phone's speaker and prints what it would play.
 */
package com.siemens.mp.game;

import java.util.Vector;

public class Melody {
  private Vector notes;
  private int bpm;

  Melody(Vector notes, int bpm) {
    this.notes = notes;
    this.bpm = bpm;
  }

  public void play() {
    System.out.println("Melody: " + notes.size() + " notes at " + bpm + " bpm");
  }
}

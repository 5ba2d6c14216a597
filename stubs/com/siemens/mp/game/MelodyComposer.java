/*
 * Stand-in for the Siemens phone's melody composer (com.siemens.mp.game.MelodyComposer), which no
 * registry serves: it keeps the tempo and the notes it is given for the Melody it makes.
 */
package com.siemens.mp.game;

import java.util.Vector;

public class MelodyComposer {
  private int bpm;
  private Vector notes = new Vector();

  public void setBPM(int bpm) {
    this.bpm = bpm;
  }

  public void appendNote(int note, int length) {
    notes.addElement(new int[] { note, length });
  }

  public void resetMelody() {
    notes = new Vector();
  }

  public Melody getMelody() {
    return new Melody(notes, bpm);
  }
}

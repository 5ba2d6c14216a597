/*
 * Stand-in for the Siemens phone's vibration motor (com.siemens.mp.game.Vibrator), which no
 * registry serves: it prints what the phone would do.
 */
package com.siemens.mp.game;

public class Vibrator {
  public static void triggerVibrator(int duration) {
    System.out.println("Vibrator: vibrates for " + duration + " ms");
  }
}

/*
 * Stand-in for the Siemens phone's backlight (com.siemens.mp.game.Light), which no registry
 * serves: it prints what the phone would do.
 */
package com.siemens.mp.game;

public class Light {
  public static void setLightOn() {
    System.out.println("Light: backlight on");
  }

  public static void setLightOff() {
    System.out.println("Light: backlight off");
  }
}

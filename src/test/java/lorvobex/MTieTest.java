/*
 * Drives the Mobile Tie MIDlet: the MtieDisplayable list of knots, and the KnotsDisplayable that
 * shows a knot's steps one at a time. open() selects a knot in choiceGroup1 and issues OK. In the
 * shareware copy, Next stops with a "Please Register" alert, after which only Finish and Abort
 * lead back to the list.
 */
package lorvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.Before;
import org.junit.Test;

import phone.Phone;

public class MTieTest {
  private Phone phone;
  private MtieDisplayable list;

  @Before
  public void start() {
    phone = new Phone("lorvobex.MTie");
    list = phone.await(MtieDisplayable.class);
  }

  private KnotsDisplayable open(int knot) {
    // Selects the knot the way a user's choice would, before OK opens it.
    list.choiceGroup1.setSelectedIndex(knot, true);
    phone.command("OK");
    return phone.await(KnotsDisplayable.class);
  }

  @Test
  public void startListsTheFiveKnots() {
    assertEquals("Mobile Tie Knots", list.getTitle());
    String[] knots = {"Simpel", "Old German", "Simple Windsor", "Windsor", "Manhatten"};
    assertEquals(knots.length, list.choiceGroup1.size());
    for (int i = 0; i < knots.length; i++) {
      assertEquals(knots[i], list.choiceGroup1.getString(i));
      assertNotNull(list.choiceGroup1.getImage(i));
    }
    assertEquals("Quit;OK;About;", phone.commands());
  }

  @Test
  public void okWalksThroughTheKnotsStepsWithNext() {
    KnotsDisplayable knot = open(3);
    assertEquals("Knot:Windsor", knot.getTitle());
    assertEquals("Step 1/8", knot.imageItem1.getLabel());
    assertNotNull(knot.imageItem1.getImage());
    phone.command("Next");
    assertEquals("Step 2/8", knot.imageItem1.getLabel());
    assertNotNull(knot.imageItem1.getImage());
    // On the step screen, the list's commands give way to Next, About and Abort.
    assertEquals("Next;About;Abort;", phone.commands());
  }

  @Test
  public void theUnregisteredCopyStopsTwoStepsBeforeTheEnd() {
    // With shareware set, Simpel's four steps stop at step 2 of 4, two steps before the end.
    assertTrue(list.shareware);
    KnotsDisplayable knot = open(0);
    phone.command("Next");
    assertEquals("Step 2/4", knot.imageItem1.getLabel());
    assertEquals("Please Register", phone.await(Alert.class).getTitle());
    phone.command("OK");
    assertSame(knot, phone.await(KnotsDisplayable.class));
    // After the alert, Next is gone and Finish is offered.
    assertEquals("About;Abort;Finish;", phone.commands());
  }

  @Test
  public void finishAndAbortReturnToTheListAndOkStartsAgain() {
    open(1);
    phone.command("Abort");
    assertSame(list, phone.await(MtieDisplayable.class));
    KnotsDisplayable knot = open(1);
    assertEquals("Step 1/4", knot.imageItem1.getLabel());
    phone.command("Next");
    phone.await(Alert.class);
    phone.command("OK");
    phone.await(KnotsDisplayable.class);
    phone.command("Finish");
    assertSame(list, phone.await(MtieDisplayable.class));
    // Opening the same knot again starts from step 1.
    assertEquals("Step 1/4", open(1).imageItem1.getLabel());
  }

  @Test
  public void aboutShowsTheSharewareTextOnBothScreens() {
    phone.command("About");
    Alert about = phone.await(Alert.class);
    assertTrue(about.getString().startsWith("Mobile Tie is shareware !"));
    assertNotNull(about.getImage());
    phone.command("OK");
    open(2);
    phone.command("About");
    about = phone.await(Alert.class);
    assertTrue(about.getString().startsWith("Mobile Tie is shareware !"));
    assertNotNull(about.getImage());
  }

  @Test
  public void quitEndsTheMidlet() {
    assertFalse(phone.ended());
    phone.command("Quit");
    assertTrue(phone.ended());
  }
}

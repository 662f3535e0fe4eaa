/*
 * A single test covers the squad rules: it swaps two slots on screen 11 and then makes
 * substitutions from the edit mode of screen 9. First a locked reserve is refused, then an open
 * one is chosen and confirmed. The test relies on the squad and reserve layout the game starts
 * with, and it shares static state with the other test class.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class TeamTest {
  @Test
  public void swapAndSubstitutionFollowTheSquadRules() throws Exception {
    Phone.boot();
    Phone.home();
    // Main item 1 opens screen 9, and item 0 of screen 9 is (3, 11, 0), which opens screen 11
    // without edit mode.
    Phone.select(1);
    Phone.select(0);
    assertEquals(11, MenuScreen.currentScreen);
    assertFalse(MenuScreen.inEditMode);
    // Окно игрока открывается и закрывается стрелками
    Phone.press(Canvas.RIGHT);
    assertTrue(MenuScreen.subMenuOpen);
    Phone.press(Canvas.LEFT);
    assertFalse(MenuScreen.subMenuOpen);
    // Обмен слотов 0 и 2
    Phone.press(Canvas.FIRE);
    Phone.press(Canvas.DOWN, 2);
    Phone.press(Canvas.FIRE);
    assertEquals(2, FootballCanvas.squad[0]);
    assertEquals(0, FootballCanvas.squad[2]);

    Phone.press(Phone.SOFT_RIGHT);
    assertEquals(9, MenuScreen.currentScreen);
    // Item 1 of screen 9 carries command 14 and opens screen 11 in edit mode.
    Phone.select(1);
    assertTrue(MenuScreen.inEditMode);
    // Закрытый запасной (игрок 11) не выходит на замену
    Phone.press(Canvas.DOWN);
    Phone.press(Canvas.FIRE);
    assertEquals(1, MenuScreen.subMode);
    // subMode 1 is the refusal state; this FIRE closes it and leaves slot 1 and the reserves
    // unchanged.
    Phone.press(Canvas.FIRE);
    assertEquals(0, MenuScreen.subMode);
    assertEquals(1, FootballCanvas.squad[1]);
    assertEquals(11, FootballCanvas.reserves[1]);
    // Открытый запасной (игрок 10): выбор, окно подтверждения, замена
    Phone.press(Canvas.FIRE);
    Phone.press(Canvas.UP);
    Phone.press(Canvas.FIRE);
    assertEquals(2, MenuScreen.subMode);
    Phone.press(Canvas.FIRE);
    assertEquals(0, MenuScreen.subMode);
    assertEquals(10, FootballCanvas.squad[1]);
    assertEquals(1, FootballCanvas.reserves[0]);
    Phone.press(Phone.SOFT_RIGHT);
    assertEquals(9, MenuScreen.currentScreen);
    assertFalse(MenuScreen.inEditMode);
  }
}

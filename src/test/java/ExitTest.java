/*
 * Checks the exit path. Choosing menu item 5 switches to mode 8, and one more frame destroys the
 * midlet. The test changes the squad, a shot counter and the won fields, then clears them; a new
 * MenuScreen must read the changed values back from the save.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
  @Test
  public void exitSavesAndEndsTheMidlet() throws Exception {
    Phone.boot();
    Phone.home();
    FootballCanvas.squad[0] = 5;
    FootballCanvas.squad[5] = 0;
    FootballCanvas.shotsByPlayer[5] = 3;
    MenuScreen.wonFields = 1 << 20;
    assertNotNull(MIDletBridge.getMIDletContext(FootballCanvas.midlet));
    Phone.select(5);
    assertEquals(8, FootballCanvas.screenMode);
    Phone.frames(1);
    assertNull(MIDletBridge.getMIDletContext(FootballCanvas.midlet));
    // Следующий запуск читает сохранение
    FootballCanvas.squad[0] = 0;
    FootballCanvas.shotsByPlayer[5] = 0;
    MenuScreen.wonFields = 0;
    // Creating a new MenuScreen should load the saved state again.
    new MenuScreen(MenuScreen.game);
    assertEquals(5, FootballCanvas.squad[0]);
    assertEquals(3, FootballCanvas.shotsByPlayer[5]);
    assertEquals(1 << 20, MenuScreen.wonFields);
  }
}

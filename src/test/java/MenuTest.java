/*
 * These tests drive the booted game through the Phone helpers, which press keys and step frames,
 * and then check the static state of MenuScreen and FootballCanvas. Every test first calls
 * Phone.home to return to the main menu, because boot runs only once and the static fields carry
 * over between tests. assertItems and text read the packed menuData table directly. They find
 * entries with getEntryOffset or getSubOffset, then read a header, 4-byte item records, and
 * strings stored as a length byte followed by bytes from offset + 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
  @BeforeClass
  public static void boot() throws Exception {
    // Phone.boot does nothing when MenuScreen.game is already set, so a second call from another
    // test class is harmless.
    Phone.boot();
  }

  @Test
  public void startShowsMainMenu() {
    Phone.home();
    assertEquals(0, FootballCanvas.screenMode);
    assertEquals(0, MenuScreen.currentScreen);
    assertEquals(6, MenuScreen.itemCount);
    // Кадр нарисован в изображение холста: заголовок на красной плашке
    int[] pixel = new int[1];
    // This reads the single pixel at (2, 2), and the mask drops the alpha byte before the colour
    // is compared.
    FootballCanvas.frameImage.getRGB(pixel, 0, 1, 2, 2, 1, 1);
    assertEquals(0x990000, pixel[0] & 0xFFFFFF);
  }

  @Test
  public void optionsAreKeptAcrossReloadOfTheSave() {
    Phone.home();
    Phone.select(3);
    assertEquals(1, MenuScreen.currentScreen);
    assertEquals(1, MenuScreen.lineLengths[0]);  // звук включён при первом запуске
    // These keys change the first three option rows, and SOFT_RIGHT leaves the screen, which is
    // expected to store the options.
    Phone.press(Canvas.RIGHT);
    Phone.press(Canvas.DOWN);
    Phone.press(Canvas.LEFT);
    Phone.press(Canvas.DOWN);
    Phone.press(Canvas.LEFT);
    Phone.press(Phone.SOFT_RIGHT);
    assertEquals(0, MenuScreen.currentScreen);
    // The fields are set to 7 before MenuScreen is rebuilt, so the values checked next must come
    // from the stored save and not from the old fields.
    MenuScreen.soundOption = 7;
    MenuScreen.vibrationOption = 7;
    MenuScreen.difficultyOption = 7;
    new MenuScreen(MenuScreen.game);
    assertEquals(0, MenuScreen.soundOption);
    assertEquals(1, MenuScreen.vibrationOption);
    assertEquals(2, MenuScreen.difficultyOption);
  }

  @Test
  public void helpTopicOpensItsTextAndScrolls() {
    Phone.home();
    Phone.select(4);
    assertEquals(2, MenuScreen.currentScreen);
    Phone.select(1);
    assertEquals(3, MenuScreen.currentScreen);
    assertEquals(43, MenuScreen.menuData[MenuScreen.getEntryOffset(3, 2) + 18]);
    // With more than 7 lines of text, one DOWN press can move topLine to 7.
    assertTrue(MenuScreen.lineCount > 7);
    Phone.press(Canvas.DOWN);
    assertEquals(7, MenuScreen.topLine);
    Phone.press(Phone.SOFT_RIGHT);
    assertEquals(2, MenuScreen.currentScreen);
  }

  @Test
  public void recordsCountWhatIsOpen() {
    Phone.home();
    Phone.select(2);
    assertEquals(14, MenuScreen.currentScreen);
    assertEquals(11, MenuScreen.summaryStats[3]);
    assertEquals(3, MenuScreen.summaryStats[4]);
    Phone.press(Canvas.DOWN);
    assertEquals(2, MenuScreen.scrollOffset);
  }

  // Пункты экрана: вид, экран или запись, команда
  static void assertItems(int screen, int[] expected) {
    // The item table starts after an 18-byte header plus 4 bytes for each unit counted in
    // menuData[off]; if that byte is 2, the table starts at off + 26. Only bytes 1 to 3 of each
    // record are compared, masked to unsigned.
    int off = MenuScreen.getEntryOffset(screen, 2);
    int count = MenuScreen.menuData[off + 1];
    int table = off + 18 + MenuScreen.menuData[off] * 4;
    assertEquals("items of screen " + screen, expected.length / 3, count);
    for (int i = 0; i < count; i++) {
      for (int k = 0; k < 3; k++) {
        assertEquals("screen " + screen + " item " + i, expected[i * 3 + k],
            MenuScreen.menuData[table + i * 4 + 1 + k] & 0xFF);
      }
    }
  }

  @Test
  public void screenPlanWalksFromTheMainMenu() {
    Phone.home();
    // Each triple is kind, target and command: main item 0 is (3, 10, 0) and leads to screen 10,
    // which the key walk below also expects.
    assertItems(0, new int[] {3, 10, 0, 3, 9, 0, 3, 14, 0, 3, 1, 0, 3, 2, 0, 0, 0, 13});
    assertItems(1, new int[] {4, 0, 0, 4, 0, 0, 4, 1, 0});
    assertItems(2, new int[] {3, 3, 6, 3, 3, 7, 3, 3, 8, 3, 3, 9, 3, 3, 10, 3, 3, 11, 3, 3, 12});
    assertItems(5, new int[] {3, 16, 0, 3, 9, 0, 3, 10, 5});
    assertItems(8, new int[] {3, 7, 0, 3, 9, 0, 3, 15, 0, 3, 0, 16});
    assertItems(9, new int[] {3, 11, 0, 3, 11, 14, 3, 0, 5});
    int[] cup = new int[30];
    int[] squad = new int[30];
    int first = 0;
    // Cup rows are built as (9, 2 + k, 17 + k) and squad rows as (10, 0, 27 + k). The first string
    // of each sub-record must equal the running total of the getSubCount values before it, and
    // those counts must add up to 22.
    for (int k = 0; k < 10; k++) {
      cup[k * 3] = 9;
      cup[k * 3 + 1] = 2 + k;
      cup[k * 3 + 2] = 17 + k;
      squad[k * 3] = 10;
      squad[k * 3 + 2] = 27 + k;
      // Первая строка ряда — номер его первого поля
      assertEquals(first, Integer.parseInt(text(MenuScreen.getSubOffset(2 + k, 0))));
      first += MenuScreen.getSubCount(2 + k);
    }
    assertEquals(22, first);
    assertItems(10, cup);
    assertItems(11, squad);
    assertEquals("Locked", text(MenuScreen.getSubOffset(12, 23)));
    assertEquals("MAN U", text(MenuScreen.getSubOffset(13, 22)));
    assertEquals("RED CARD", text(MenuScreen.getSubOffset(17, 3)));
    // Переходы по клавишам
    int[][] walk = {{0, 10}, {1, 9}, {2, 14}, {3, 1}, {4, 2}};
    for (int i = 0; i < walk.length; i++) {
      Phone.home();
      Phone.select(walk[i][0]);
      assertEquals(walk[i][1], MenuScreen.currentScreen);
      Phone.press(Phone.SOFT_RIGHT);
      assertEquals(0, MenuScreen.currentScreen);
    }
    // Item 1 opens screen 9, and item 1 of screen 9 is (3, 11, 14), so the result is screen 11.
    Phone.select(1);
    Phone.select(1);
    assertEquals(11, MenuScreen.currentScreen);
    assertEquals(10, MenuScreen.menuData[MenuScreen.rowsOffset + 4]);  // заголовок «Substitutes»
    Phone.press(Phone.SOFT_RIGHT);
    Phone.press(Phone.SOFT_RIGHT);
    // Item 0 opens screen 10, and FIRE there reaches screen 5, whose item 0 leads to screen 16.
    Phone.select(0);
    Phone.press(Canvas.FIRE);
    assertEquals(5, MenuScreen.currentScreen);
    Phone.select(0);
    assertEquals(16, MenuScreen.currentScreen);
    // Screen 16 is expected to change to 17 without any key press, so the loop steps up to 200
    // frames.
    for (int i = 0; i < 200 && MenuScreen.currentScreen == 16; i++) {
      Phone.frames(1);
    }
    assertEquals(17, MenuScreen.currentScreen);
  }

  static String text(int offset) {
    int len = MenuScreen.menuData[offset] & 0xFF;
    return new String(MenuScreen.menuData, offset + 2, len);
  }
}

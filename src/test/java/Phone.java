import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Запускает MIDlet в MicroEmulator внутри JVM теста, останавливает цикл
 * кадров и ведёт игру сам: клавиши и кадры по одному.
 */
class Phone {
  static final int SOFT_LEFT = -6;
  static final int SOFT_RIGHT = -7;

  static void boot() throws Exception {
    // MenuScreen.game is set after the first start, so a second test class calling boot reuses the
    // running MIDlet.
    if (MenuScreen.game == null) {
      Headless.main(new String[] {"--usesystemclassloader", "MANUFOOTBALLNV"});
      while (FootballCanvas.thread == null) {
        Thread.sleep(10);
      }
      // Join blocks until the frame loop's thread has ended, so from here on only the test thread
      // draws frames.
      Thread loop = FootballCanvas.thread;
      FootballCanvas.thread = null;
      loop.join();
      frames(2);
    }
  }

  /** Нажимает и отпускает клавишу: игровое действие Canvas или код софт-клавиши. */
  static void key(int action) {
    // Soft keys have negative codes and are sent as they are; other values are Canvas game actions
    // and are mapped to key codes first.
    int code = action < 0 ? action : MenuScreen.game.getKeyCode(action);
    MenuScreen.game.keyPressed(code);
    MenuScreen.game.keyReleased(code);
  }

  static void press(int action) {
    key(action);
    frames(2);
  }

  static void press(int action, int times) {
    for (int i = 0; i < times; i++) {
      press(action);
    }
  }

  static void frames(int n) {
    for (int i = 0; i < n; i++) {
      FootballCanvas.frame();
    }
  }

  /** Главное меню заново, как после запуска. */
  static void home() {
    FootballCanvas.setScreen(0);
    MenuScreen.loadAssets();
    frames(2);
  }

  static void select(int item) {
    // The item must be reachable by moving down, or this loop never ends.
    while (MenuScreen.cursor != item) {
      press(Canvas.DOWN);
    }
    press(Canvas.FIRE);
  }
}

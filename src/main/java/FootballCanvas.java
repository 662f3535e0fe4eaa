/*
 * Runs the game on a MIDP canvas: a thread calls frame about every 70 ms, key events become
 * bitmasks, and screenMode picks the menu (MenuScreen), match setup, the match or exit. The match
 * keeps all of its state in static fields. Two teams of six players are int arrays in 1/256-pixel
 * fixed point, and the ball either moves with its own velocity or follows its holder. A gameState
 * machine moves between kickoff, goal, foul, play and full time. resetMatch and startKickoff set
 * this state up. Each match frame, playMatch advances the clock, steers the user's player (team 0)
 * from the keys, moves the others by simple rules and then the ball. drawMatch then renders into a
 * 128×128 image that paint centres on the screen. Counters go to MenuScreen.stats and to arrays
 * indexed by player number.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

/**
 * Главный холст игры: цикл кадров, клавиши, переходы между меню и матчем,
 * сам матч (поле, игроки, мяч, правила, время) и общие данные команды.
 * Кадр рисуется в собственное изображение 128×128.
 */
class FootballCanvas extends Canvas implements Runnable {

  // ── Режимы холста ────────────────────────────────────────────────────────
  public static int screenMode;        // 0 — меню, 4 — подготовка матча, 5 — матч, 8 — выход
  /**
   * Read once screenMode 4 has copied the squad stats and built the pitch.
   */
  public static int targetScreen;      // Режим после подготовки
  public static Thread thread;         // Поток цикла кадров (null — остановлен)
  public static MANUFOOTBALLNV midlet;
  public static Image frameImage;      // Кадр 128×128
  public static Graphics frameGraphics;
  /**
   * frame reads this mask and clears it at the start of each frame, so each press is seen by one
   * frame, even if the key is released first.
   */
  public static int pressedKeys;       // Нажатия с прошлого кадра
  public static int heldKeys;          // Клавиши, которые удерживаются

  // ── Шрифт и значки ───────────────────────────────────────────────────────
  public static Font font;
  /**
   * Indexed by unsigned byte value; codes below 32 keep width 0, so control bytes take no space in
   * drawText.
   */
  public static int[] fontData = new int[270];  // Ширины символов, [269] — высота
  public static ScrollingImage icons;           // Значки ролей (0–3) и энергии (4)
  /**
   * State of the linear congruential generator in nextRandom. A fixed value makes a match repeat
   * exactly.
   */
  public static int randomSeed;

  // ── Состав и счётчики игроков ────────────────────────────────────────────
  public static byte[] squad = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
  public static byte[] reserves = {10, 11, 12, 13, 14, 15, 16, 17, 18, 19};
  /**
   * These counters and energy are indexed by player number 0–19, the value held in
   * players[t][i][32], not by pitch slot.
   */
  public static int[] shotsByPlayer = new int[20];
  public static int[] tacklesByPlayer = new int[20];
  public static int[] ballWinsByPlayer = new int[20];
  public static int[] energy = new int[20];     // 65536 — полная
  public static byte[] rolesByPlayer = new byte[20];
  /**
   * Role 0–3 of each team-0 slot, used as an index into ROLE_X; slot 0 is always placed as keeper.
   */
  public static byte[] playerRoles = new byte[6];
  /**
   * Indexed [team][slot][field]. Team 0 is the user's side, and slot 0 is the keeper.
   */
  public static int[][][] players = new int[2][6][33];  // [32] — номер игрока состава
  public static int[][] teamState = new int[2][5];      // [4] — голы

  // ── Поля игрока на поле (координаты × 256) ───────────────────────────────
  static final int X = 0, Y = 1, SPOT_X = 2, SPOT_Y = 3, FACE_X = 4, FACE_Y = 5;
  static final int SPEED = 6, SHOT = 7, TACKLE = 8, STAMINA = 9;
  /**
   * CARDS counts yellow cards, and OFF is 1 once sent off. WAIT counts frames a player stands
   * still. MOVED marks a player that moved this frame.
   */
  static final int CARDS = 10, OFF = 11, WAIT = 12, MOVED = 13;

  // ── Поле в пикселях ──────────────────────────────────────────────────────
  static final int PITCH_L = 4, PITCH_R = 124, PITCH_T = 16, PITCH_B = 98, MID_Y = 57, POST = 10;
  /**
   * Team 1 is mirrored as 128 − x, so role 0 sits at x 20 for team 0 and at x 108 for team 1.
   */
  static final int[] ROLE_X = {20, 26, 42, 52};        // Место по роли (команда 0)
  static final int[] SLOT_Y = {57, 32, 82, 44, 70, 57};
  /**
   * Fixed roles for the rival slots; the slot-0 entry is never read, because the keeper always
   * gets x 10.
   */
  static final byte[] RIVAL_ROLES = {0, 1, 1, 2, 2, 3};

  // ── Матч ─────────────────────────────────────────────────────────────────
  public static int gameState = 7;     // 0 начало, 1 гол, 2 фол, 3 игра, 5 конец, 7 нет матча
  /**
   * A half ends at 2,700,000 ms (45 minutes) and the match at 5,400,000. At msPerTick 12000 a half
   * lasts 225 play frames.
   */
  public static int elapsedTicks;      // Время матча, мс
  public static int msPerTick;         // Время матча за кадр игры
  public static boolean kickoffDone;
  public static int stateTimer;        // Кадров до конца паузы состояния
  public static int homeTeam;          // Команда хозяев
  public static int nextKickoff;       // Команда, начинающая после гола
  public static int half;
  public static boolean halfLabel;     // Показать надпись тайма
  public static int message = -1;      // Сообщение из записи 17
  public static int messageTimer;
  public static int ballX, ballY, ballVX, ballVY;
  /**
   * For example, 11 is team 1, slot 5.
   */
  public static int ballOwner = -1;    // team * 6 + слот или -1
  public static int lastTouch = -1;    // Команда, последней коснувшаяся мяча
  public static int kicker = -1;       // Кто ударил (не может сразу подобрать)
  public static int kickCooldown;
  /**
   * Set to 20 on every pickup, but counted down only while a keeper holds the ball.
   */
  public static int holdTimer;         // Вратарь держит мяч
  public static int steered = 1;       // Слот игрока пользователя
  public static Image pitchImage;
  public static byte[] scoreText = new byte[24];
  public static int scoreLength;
  /**
   * Room for up to two digits and the minute mark.
   */
  public static byte[] minuteText = new byte[4];

  static {
    // Every player starts at full energy.
    for (int i = 0; i < 20; i++) {
      energy[i] = 65536;
    }
  }

  public FootballCanvas(MANUFOOTBALLNV m) {
    midlet = m;
    setFullScreenMode(true);
    // Seeds the generator from the clock, so matches differ between runs.
    randomSeed = (int) System.currentTimeMillis();
    font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    // Measures each character once, so drawText can size byte strings without asking the font.
    for (int c = 32; c < 256; c++) {
      fontData[c] = font.charWidth((char) c);
    }
    fontData[269] = font.getHeight();
    icons = new ScrollingImage();
    icons.loadScrolled("/icons.png", 10, 12, 0, 0, 0, 0);
    frameImage = Image.createImage(128, 128);
    frameGraphics = frameImage.getGraphics();
    new MenuScreen(this);
    MenuScreen.loadAssets();
  }

  /**
   * Запускает цикл кадров; повторный вызов после паузы ничего не меняет.
   */
  public void start() {
    // A null thread means stopped; the loop in run checks the same field.
    if (thread == null) {
      thread = new Thread(this);
      thread.start();
    }
  }

  public void run() {
    while (thread != null) {
      long begin = System.currentTimeMillis();
      frame();
      repaint();
      // serviceRepaints waits until paint has copied frameImage, so the next frame does not
      // overwrite it mid-copy, and the timing below includes painting.
      serviceRepaints();
      // Aims at 70 ms per frame. A frame taking 50 ms sleeps 20 ms; a frame taking 90 ms still
      // sleeps 5 ms.
      long wait = 70 - (System.currentTimeMillis() - begin);
      try {
        Thread.sleep(wait > 5 ? wait : 5);
      } catch (InterruptedException e) {
      }
    }
  }

  public void paint(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, getWidth(), getHeight());
    // Centres the 128×128 frame; on a 176×208 screen it lands at (24, 40).
    g.drawImage(frameImage, (getWidth() - 128) >> 1, (getHeight() - 128) >> 1, Graphics.TOP | Graphics.LEFT);
  }

  protected void keyPressed(int code) {
    int bit = keyBit(code);
    // Presses collect here until the next frame, and heldKeys stays set until release for
    // continuous movement.
    pressedKeys |= bit;
    heldKeys |= bit;
  }

  protected void keyReleased(int code) {
    heldKeys &= ~keyBit(code);
  }

  /**
   * Код клавиши → бит маски меню: 1 влево, 2 вправо, 4 вверх, 8 вниз,
   * 16 огонь, 32 правая софт-клавиша, 64 левая.
   */
  int keyBit(int code) {
    if (code == -6) {
      return 64;
    }
    if (code == -7) {
      return 32;
    }
    switch (getGameAction(code)) {
      case LEFT: return 1;
      case RIGHT: return 2;
      case UP: return 4;
      case DOWN: return 8;
      case FIRE: return 16;
    }
    return 0;
  }

  /**
   * Один кадр игры в текущем режиме холста.
   */
  public static void frame() {
    // Takes and clears the presses first, so keys pressed while this frame runs go to the next
    // one.
    int keys = pressedKeys;
    pressedKeys = 0;
    if (screenMode == 0) {
      MenuScreen.renderFrame(frameGraphics, keys);
    } else if (screenMode == 4) {
      // Способности команды из plrstats.bin, пока меню ещё загружено
      for (int i = 0; i < 6; i++) {
        int[] p = players[0][i];
        for (int a = 0; a < 4; a++) {
          // Each player has a 5-byte record, and bytes 1–4 fill SPEED, SHOT, TACKLE and STAMINA
          // (fields 6–9). For player 3, that is bytes 16–19.
          p[SPEED + a] = MenuScreen.playerStats[p[32] * 5 + 1 + a];
        }
      }
      // Done after the copy, because playerStats belongs to the menu assets.
      MenuScreen.unloadAssets();
      buildPitch();
      screenMode = targetScreen;
    } else if (screenMode == 5) {
      playMatch(keys);
      // playMatch may leave mode 5 by pausing or at full time, and releaseAssets has then cleared
      // pitchImage, which drawMatch would draw.
      if (screenMode == 5) {
        drawMatch(frameGraphics);
      }
    } else if (screenMode == 8) {
      // Clearing the thread ends the run loop after this frame.
      thread = null;
      midlet.notifyDestroyed();
    }
  }

  public static void setScreen(int mode) {
    screenMode = mode;
  }

  /**
   * Читает ресурс в массив заданного размера.
   */
  public static byte[] readResource(String name, int size) {
    byte[] data = new byte[size];
    // Any failure, or a stream shorter than size, leaves the rest of the array zero instead of
    // throwing.
    try {
      InputStream in = midlet.openResource(name);
      int n = 0;
      int r;
      // read may return fewer bytes than asked, so this loops until the array is full or read
      // returns 0 or −1.
      while (n < size && (r = in.read(data, n, size - n)) > 0) {
        n += r;
      }
      in.close();
    } catch (Exception e) {
    }
    return data;
  }

  public static int nextRandom() {
    // Returns bits 16–30 of the state, 0–32767. Callers take % n, so nextRandom() % 41 − 20 gives
    // −20 to 20.
    randomSeed = randomSeed * 1103515245 + 12345;
    return (randomSeed >>> 16) & 0x7FFF;
  }

  /**
   * Рисует байты как текст до нулевого байта; байты меньше 32 не рисуются.
   */
  public static void drawText(Graphics g, byte[] data, int off, int len, int x, int y, int anchor) {
    g.setFont(font);
    int end = off;
    int width = 0;
    // First pass measures the width up to len or a zero byte, so the anchor can shift the start.
    while (end < off + len && data[end] != 0) {
      width += fontData[data[end] & 0xFF];
      end++;
    }
    // For example, a 30 px string drawn RIGHT at x 126 starts at x 96.
    if ((anchor & Graphics.HCENTER) != 0) {
      x -= width >> 1;
    } else if ((anchor & Graphics.RIGHT) != 0) {
      x -= width;
    }
    for (int i = off; i < end; i++) {
      int c = data[i] & 0xFF;
      if (c >= 32) {
        g.drawChar((char) c, x, y, Graphics.TOP | Graphics.LEFT);
        x += fontData[c];
      }
    }
  }

  // ── Матч ─────────────────────────────────────────────────────────────────

  /**
   * Новый матч: счёт, время и карточки обнулены, соперник по силе поля
   * и сложности, начинают хозяева.
   */
  public static void resetMatch(int home, int away, int userIsAway) {
    // Team 0 is always the user. homeTeam says which team index plays at home, so a user playing
    // away makes homeTeam 1.
    homeTeam = userIsAway;
    int rival = userIsAway == 1 ? home : away;
    // Strength 200 on difficulty 2 gives 200 × 2 / 5 + 12 = 92 for each rival skill. Team 0 keeps
    // the skills copied from plrstats.bin.
    int ability = (MenuScreen.rivalStrength[rival] & 0xFF) * 2 / 5 + (MenuScreen.difficultyOption - 1) * 12;
    for (int t = 0; t < 2; t++) {
      teamState[t][4] = 0;
      for (int i = 0; i < 6; i++) {
        int[] p = players[t][i];
        p[CARDS] = 0;
        p[OFF] = 0;
        if (t == 1) {
          p[SPEED] = ability;
          p[SHOT] = ability;
          p[TACKLE] = ability;
        }
      }
    }
    elapsedTicks = 0;
    half = 0;
    halfLabel = true;
    // The home team starts the first half, and the other team starts the second half.
    startKickoff(homeTeam);
  }

  /**
   * Мяч в центре у нападающего команды team, обе команды на местах.
   */
  public static void startKickoff(int team) {
    gameState = 0;
    // Play starts after 20 frames of kickoff pause.
    stateTimer = 20;
    showMessage(0);
    ballX = 64 << 8;
    ballY = MID_Y << 8;
    ballVX = 0;
    ballVY = 0;
    // Gives the ball to the highest slot not sent off, searching from 5 down; the search stops at
    // slot 1.
    int k = 5;
    while (k > 1 && players[team][k][OFF] != 0) {
      k--;
    }
    ballOwner = team * 6 + k;
    lastTouch = team;
    // ballOwner is set first so that setFormation can put the holder behind the ball.
    setFormation(0, true);
    setFormation(1, true);
    playSound(76);
  }

  /**
   * Места команды: вратарь в воротах, полевые по ролям; при kickOff игроки
   * ставятся на места, владелец мяча — к мячу.
   */
  public static void setFormation(int team, boolean kickOff) {
    for (int i = 0; i < 6; i++) {
      int[] p = players[team][i];
      int x = i == 0 ? 10 : ROLE_X[team == 0 ? playerRoles[i] : RIVAL_ROLES[i]];
      // Team 1 is mirrored, so its keeper spot is x 118.
      p[SPOT_X] = (team == 0 ? x : 128 - x) << 8;
      p[SPOT_Y] = SLOT_Y[i] << 8;
      if (kickOff) {
        p[X] = p[SPOT_X];
        p[Y] = p[SPOT_Y];
        // Team 0 faces right and team 1 faces left.
        p[FACE_X] = 1 - 2 * team;
        p[FACE_Y] = 0;
        p[WAIT] = 0;
      }
    }
    if (kickOff && ballOwner >= 0 && ballOwner / 6 == team) {
      int[] p = players[team][ballOwner % 6];
      // Places the holder 3 px (768) behind the ball, matching the offset moveBall keeps while it
      // holds the ball.
      p[X] = ballX - p[FACE_X] * 768;
      p[Y] = ballY;
    }
  }

  /**
   * Строка счёта: хозяева, голы хозяев-голы гостей, гости.
   */
  public static void formatScoreText() {
    int n = copyName(0, 0);
    scoreText[n++] = ' ';
    n = putNumber(scoreText, n, teamState[homeTeam][4]);
    scoreText[n++] = '-';
    n = putNumber(scoreText, n, teamState[1 - homeTeam][4]);
    scoreText[n++] = ' ';
    scoreLength = copyName(1, n);
  }

  /**
   * Team names are length-prefixed: byte 0 is the count.
   */
  static int copyName(int slot, int n) {
    byte[] name = MenuScreen.teamNames[slot];
    for (int k = 1; k <= (name[0] & 0xFF); k++) {
      scoreText[n++] = name[k];
    }
    return n;
  }

  static int putNumber(byte[] buf, int n, int value) {
    // Writes only the last two digits, so 7 gives "7" and 12 gives "12".
    if (value >= 10) {
      buf[n++] = (byte) ('0' + value / 10 % 10);
    }
    buf[n++] = (byte) ('0' + value % 10);
    return n;
  }

  /**
   * Освобождает поле; matchOver — матч окончен.
   */
  public static void releaseAssets(boolean matchOver) {
    pitchImage = null;
    if (matchOver) {
      // State 7 marks that no match is in progress.
      gameState = 7;
    }
    System.gc();
  }

  /**
   * The static pitch is drawn once, and each match frame only copies it.
   */
  static void buildPitch() {
    pitchImage = Image.createImage(128, 128);
    Graphics g = pitchImage.getGraphics();
    g.setColor(0);
    g.fillRect(0, 0, 128, 128);
    g.setColor(0x1E8C1E);
    g.fillRect(PITCH_L, PITCH_T, PITCH_R - PITCH_L, PITCH_B - PITCH_T);
    g.setColor(0xFFFFFF);
    g.drawRect(PITCH_L, PITCH_T, PITCH_R - PITCH_L, PITCH_B - PITCH_T);
    g.drawLine(64, PITCH_T, 64, PITCH_B);
    // A circle of radius 10 around (64, MID_Y).
    g.drawArc(54, MID_Y - 10, 20, 20, 0, 360);
    g.drawRect(PITCH_L, MID_Y - 20, 16, 40);
    g.drawRect(PITCH_R - 16, MID_Y - 20, 16, 40);
    g.setColor(0xC0C0C0);
    // The goal posts are drawn 3 px outside each goal line, 20 px tall.
    g.fillRect(PITCH_L - 3, MID_Y - POST, 3, POST * 2);
    g.fillRect(PITCH_R + 1, MID_Y - POST, 3, POST * 2);
  }

  static void showMessage(int m) {
    message = m;
    // Shown for 20 frames.
    messageTimer = 20;
  }

  static void playSound(int note) {
    if (MenuScreen.soundOption == 1) {
      try {
        // A 150 ms tone at volume 60. Errors are ignored, so a device without tones still plays.
        Manager.playTone(note, 150, 60);
      } catch (Exception e) {
      }
    }
  }

  /**
   * Кадр матча: паузы состояний, время, игроки, мяч.
   */
  static void playMatch(int keys) {
    // 96 is both soft keys (32 | 64). There is no pause at full time.
    if ((keys & 96) != 0 && gameState != 5) {
      // Пауза: меню 8
      if (gameState == 1) {
        startKickoff(nextKickoff);
      }
      // Drops the pitch image and runs the collector before the menu assets load, so both are not
      // held at once.
      releaseAssets(false);
      MenuScreen.loadAssets();
      MenuScreen.enterScreen(8, 0);
      screenMode = 0;
      return;
    }
    if (messageTimer > 0) {
      messageTimer--;
    }
    // Kickoff (0), goal (1), foul (2) and full time (5) wait out stateTimer. The clock and the
    // players are frozen until then.
    if (gameState != 3) {
      if (--stateTimer <= 0) {
        if (gameState == 1) {
          startKickoff(nextKickoff);
        } else if (gameState == 5) {
          releaseAssets(true);
          MenuScreen.loadAssets();
          MenuScreen.commitScore();
          screenMode = 0;
        } else {
          // After a kickoff or foul pause, play resumes.
          gameState = 3;
        }
      }
      return;
    }
    elapsedTicks += msPerTick;
    if (half == 0 && elapsedTicks >= 2700000) {
      half = 1;
      halfLabel = true;
      startKickoff(1 - homeTeam);
      return;
    }
    if (elapsedTicks >= 5400000) {
      gameState = 5;
      stateTimer = 30;
      showMessage(5);
      playSound(72);
      return;
    }
    if (lastTouch >= 0) {
      // Possession is counted per frame for the team that last touched the ball, including while
      // it rolls free.
      MenuScreen.stats[10 + lastTouch]++;
    }
    // The user steers the holder if it is a team-0 field player, otherwise the field player
    // nearest the ball; the keeper is never steered.
    steered = ballOwner > 0 && ballOwner < 6 ? ballOwner : nearest(0);
    int chaser = nearest(1);
    for (int t = 0; t < 2; t++) {
      for (int i = 0; i < 6; i++) {
        int[] p = players[t][i];
        // Cleared first, so the energy step below sees only this frame's movement.
        p[MOVED] = 0;
        if (p[OFF] == 0) {
          if (p[WAIT] > 0) {
            p[WAIT]--;
          } else if (gameState == 3) {
            movePlayer(t, i, t == 0 ? steered : chaser, keys);
          }
        }
      }
    }
    if (gameState == 3) {
      moveBall();
    }
    // Энергия: бег отнимает, отдых и скамейка возвращают
    for (int s = 0; s < 20; s++) {
      // Everyone gains 160, and team-0 players on the pitch then swap that for their own change. A
      // moving player with STAMINA 60 loses 3 × 80 = 240 per frame, so full energy lasts about 273
      // frames of running. A standing player gains 40, and the bench gains 160.
      energy[s] += 160;
    }
    for (int i = 0; i < 6; i++) {
      int[] p = players[0][i];
      if (p[OFF] == 0) {
        energy[p[32]] += (p[MOVED] != 0 ? -3 * (140 - p[STAMINA]) : 40) - 160;
      }
    }
    for (int s = 0; s < 20; s++) {
      energy[s] = clamp(energy[s], 0, 65536);
    }
  }

  /**
   * Ближайший к мячу полевой игрок команды.
   */
  static int nearest(int t) {
    // Starts at slot 1, so slot 1 is returned when every field player is off. Distance is the
    // Manhattan distance in fixed point.
    int best = 1;
    int bestDist = Integer.MAX_VALUE;
    for (int i = 1; i < 6; i++) {
      int[] p = players[t][i];
      int d = Math.abs(p[X] - ballX) + Math.abs(p[Y] - ballY);
      if (p[OFF] == 0 && d < bestDist) {
        best = i;
        bestDist = d;
      }
    }
    return best;
  }

  static boolean near(int[] a, int[] b, int px) {
    // A square box of ±px pixels, not a circle.
    return Math.abs(a[X] - b[X]) <= px << 8 && Math.abs(a[Y] - b[Y]) <= px << 8;
  }

  static int speedOf(int t, int[] p) {
    // In 1/256 px per frame, so SPEED 50 gives 260, about 1 px per frame.
    int speed = 160 + 2 * p[SPEED];
    if (t == 0) {
      // Full energy gives (131072 >> 8) = 512, and × 512 >> 9 keeps the speed; empty energy gives
      // 256, which halves it.
      speed = speed * ((65536 + energy[p[32]]) >> 8) >> 9;  // Усталость замедляет
    }
    return speed;
  }

  /**
   * Ход игрока: пользователь, вратарь, владелец мяча, игрок за мячом
   * (active) или место в построении, сдвинутое к мячу.
   */
  static void movePlayer(int t, int i, int active, int keys) {
    int[] p = players[t][i];
    int speed = speedOf(t, p);
    boolean own = ballOwner == t * 6 + i;
    if (t == 0 && i == steered) {
      if ((keys & 16) != 0) {
        if (own) {
          MenuScreen.stats[2]++;
          shotsByPlayer[p[32]]++;
          // Shoots at a point 64 px ahead in the facing direction, or diagonally when both facing
          // parts are set.
          kick(0, i, (ballX >> 8) + p[FACE_X] * 64, (ballY >> 8) + p[FACE_Y] * 64);
          return;
        }
        // Tries a tackle only on a rival holder within 8 px.
        if (ballOwner >= 6 && near(p, players[1][ballOwner - 6], 8)) {
          tackle(0, i, players[1][ballOwner - 6]);
          return;
        }
      }
      // Includes this frame's presses, so a tap released before the frame still moves one step.
      int held = heldKeys | keys;
      if ((held & 15) != 0) {
        // Bits 0/1 are left/right and bits 2/3 are up/down; the target is 8 px (2048) away in that
        // direction.
        int dx = ((held >> 1) & 1) - (held & 1);
        int dy = ((held >> 3) & 1) - ((held >> 2) & 1);
        moveToward(p, p[X] + dx * 2048, p[Y] + dy * 2048, speed);
        return;
      }
      // With the ball and no keys, the user's player stands still instead of falling through to
      // the computer rules.
      if (own) {
        return;
      }
    }
    if (i == 0) {
      // Вратарь держит мяч и выбивает его, иначе следит за мячом на линии
      if (own) {
        // The keeper holds the ball for holdTimer frames and then clears it to the centre line at
        // a random height within 20 px of the middle.
        if (--holdTimer <= 0) {
          kick(t, 0, 64, MID_Y + nextRandom() % 41 - 20);
        }
        return;
      }
      // Without the ball, the keeper stays on his spot line and follows the ball's height, but
      // only within 4 px of centre.
      moveToward(p, p[SPOT_X], clamp(ballY, (MID_Y - 4) << 8, (MID_Y + 4) << 8), speed);
    } else if (own) {
      // Соперник с мячом бежит к воротам и бьёт с близкого расстояния
      if (p[X] < 40 << 8) {
        MenuScreen.stats[3]++;
        // Shoots at the left goal, the one team 0 defends, from within 40 px of it; the aim height
        // is random within 12 px of centre.
        kick(1, i, PITCH_L - 4, MID_Y + nextRandom() % 25 - 12);
      } else {
        moveToward(p, PITCH_L << 8, MID_Y << 8, speed);
      }
    } else if (i == active && ballOwner / 6 != t) {
      moveToward(p, ballX, ballY, speed);
      // The rival tackles a team-0 holder within 6 px, with a 1-in-6 chance per frame.
      if (t == 1 && ballOwner >= 0 && ballOwner < 6 && near(p, players[0][ballOwner], 6) && nextRandom() % 6 == 0) {
        tackle(1, i, players[0][ballOwner]);
      }
    } else {
      // Formation shifts by half the ball's horizontal offset from centre and a third of its
      // vertical offset; a ball at x 104 moves everyone 20 px right.
      moveToward(p, p[SPOT_X] + ((ballX - (64 << 8)) >> 1), p[SPOT_Y] + (ballY - (MID_Y << 8)) / 3, speed);
    }
  }

  static void moveToward(int[] p, int tx, int ty, int speed) {
    int dx = tx - p[X];
    int dy = ty - p[Y];
    int ax = Math.abs(dx);
    int ay = Math.abs(dy);
    int dist = distance(dx, dy);
    // Snaps to the target when it is within one step, so the player never overshoots.
    if (dist <= speed) {
      p[X] = tx;
      p[Y] = ty;
    } else {
      p[X] += dx * speed / dist;
      p[Y] += dy * speed / dist;
    }
    // Facing and MOVED change only for moves over half a pixel (128), so standing on a spot keeps
    // the facing and costs no energy.
    if (dist > 128) {
      // An axis counts when it exceeds half the other. dx 10, dy 4 gives facing (1, 0), while dx
      // 10, dy 6 gives a diagonal (1, 1).
      p[FACE_X] = ax * 2 > ay ? (dx > 0 ? 1 : -1) : 0;
      p[FACE_Y] = ay * 2 > ax ? (dy > 0 ? 1 : -1) : 0;
      p[MOVED] = 1;
    }
    p[X] = clamp(p[X], PITCH_L << 8, PITCH_R << 8);
    p[Y] = clamp(p[Y], PITCH_T << 8, PITCH_B << 8);
  }

  static int clamp(int v, int min, int max) {
    return v < min ? min : v > max ? max : v;
  }

  // Расстояние без корня: больший катет плюс половина меньшего
  static int distance(int dx, int dy) {
    int ax = Math.abs(dx);
    int ay = Math.abs(dy);
    return ax > ay ? ax + (ay >> 1) : ay + (ax >> 1);
  }

  /**
   * Удар к точке (tx, ty) в пикселях с силой удара игрока.
   */
  static void kick(int t, int i, int tx, int ty) {
    // SHOT 50 gives 800, about 3 px per frame. With friction removing 1/16 per frame, the ball
    // travels about 16 × 800 / 256 = 50 px.
    int power = 600 + 4 * players[t][i][SHOT];
    int dx = (tx << 8) - ballX;
    int dy = (ty << 8) - ballY;
    // The +1 keeps the division defined when the target is the ball's own position.
    int dist = distance(dx, dy) + 1;
    ballVX = dx * power / dist;
    ballVY = dy * power / dist;
    ballOwner = -1;
    kicker = t * 6 + i;
    // For 8 frames the kicker cannot pick the ball up again.
    kickCooldown = 8;
    lastTouch = t;
  }

  /**
   * Отбор: удача по отбору против скорости владельца, иначе фол
   * (штрафной, карточка, вторая жёлтая — удаление) или промах.
   */
  static void tackle(int t, int i, int[] carrier) {
    int[] p = players[t][i];
    // TACKLE 60 against SPEED 59 gives 6000 / 120 = 50%. Rolls 50–74 are fouls and 75–99 are
    // misses.
    int chance = p[TACKLE] * 100 / (p[TACKLE] + carrier[SPEED] + 1);
    int roll = nextRandom() % 100;
    if (roll < chance) {
      countTackle(t, i);
      ballOwner = t * 6 + i;
      lastTouch = t;
    } else if (roll < chance + (100 - chance) / 2) {
      p[WAIT] = 20;
      // The fouler is pushed 10 px back toward his own goal, and the holder keeps the ball for a
      // free kick.
      p[X] = clamp(p[X] + (t == 0 ? -2560 : 2560), PITCH_L << 8, PITCH_R << 8);
      int m = 2;
      // Half of fouls give a yellow card. A second card sends the player off, with message 3
      // instead of 4.
      if ((nextRandom() & 1) == 0) {
        p[CARDS]++;
        m = 4;
        if (p[CARDS] >= 2) {
          p[OFF] = 1;
          m = 3;
        }
      }
      gameState = 2;
      stateTimer = 15;
      showMessage(m);
      playSound(76);
    } else {
      p[WAIT] = 12;
    }
  }

  static void countTackle(int t, int i) {
    // Team tackle totals go to stats 4 and 5, but per-player counts exist only for the user's
    // team.
    MenuScreen.stats[4 + t]++;
    if (t == 0) {
      tacklesByPlayer[players[0][i][32]]++;
    }
  }

  /**
   * Мяч: у владельца или катится с трением; край поля останавливает его,
   * между штангами — гол; свободный мяч берёт первый, кто рядом.
   */
  static void moveBall() {
    if (kickCooldown > 0) {
      kickCooldown--;
    }
    if (ballOwner >= 0) {
      int[] p = players[ballOwner / 6][ballOwner % 6];
      // While held, the ball sits 3 px ahead of the holder's facing.
      ballX = p[X] + p[FACE_X] * 768;
      ballY = p[Y] + p[FACE_Y] * 768;
    } else {
      ballX += ballVX;
      ballY += ballVY;
      ballVX -= ballVX >> 4;
      ballVY -= ballVY >> 4;
    }
    if (ballX < PITCH_L << 8 || ballX > PITCH_R << 8) {
      // This also applies to a held ball, since it sits 3 px ahead of a holder at the edge.
      // Crossing the left goal line scores for team 1, and the right for team 0.
      if (Math.abs(ballY - (MID_Y << 8)) <= POST << 8) {
        goal(ballX < PITCH_L << 8 ? 1 : 0);
        return;
      }
      // Outside the posts, the ball stops on the line instead of bouncing.
      ballX = clamp(ballX, PITCH_L << 8, PITCH_R << 8);
      ballVX = 0;
      ballVY = 0;
    }
    if (ballY < PITCH_T << 8 || ballY > PITCH_B << 8) {
      ballY = clamp(ballY, PITCH_T << 8, PITCH_B << 8);
      ballVX = 0;
      ballVY = 0;
    }
    if (ballOwner >= 0) {
      return;
    }
    // A random team is checked first, so neither side always wins a tie for a loose ball.
    int first = nextRandom() & 1;
    for (int n = 0; n < 12; n++) {
      int t = (first + n / 6) & 1;
      int i = n % 6;
      int[] p = players[t][i];
      // The keeper reaches 4 px sideways but only 3 px vertically.
      boolean reach = Math.abs(p[X] - ballX) <= 4 << 8 && Math.abs(p[Y] - ballY) <= (i == 0 ? 3 : 4) << 8;
      if (reach && p[OFF] == 0 && p[WAIT] == 0 && (kickCooldown == 0 || kicker != t * 6 + i)) {
        if (lastTouch != t) {
          // Мяч отнят у соперника; ловля вратаря считается его отбором
          if (i == 0) {
            countTackle(t, 0);
          } else {
            MenuScreen.stats[6 + t]++;
            if (t == 0) {
              ballWinsByPlayer[p[32]]++;
            }
          }
        }
        ballOwner = t * 6 + i;
        lastTouch = t;
        holdTimer = 20;
        return;
      }
    }
  }

  /**
   * The conceding team restarts after a 25-frame pause, and the score text is rebuilt here.
   */
  static void goal(int t) {
    teamState[t][4]++;
    MenuScreen.stats[t]++;
    formatScoreText();
    gameState = 1;
    stateTimer = 25;
    nextKickoff = 1 - t;
    ballOwner = -1;
    ballVX = 0;
    ballVY = 0;
    showMessage(1);
    playSound(84);
    if (MenuScreen.vibrationOption == 1) {
      Display.getDisplay(midlet).vibrate(300);
    }
  }

  /**
   * Рисует поле, игроков, мяч, счёт, минуту, имя игрока и сообщения.
   */
  static void drawMatch(Graphics g) {
    g.setClip(0, 0, 128, 128);
    // Copying the full pitch image also clears the previous frame.
    g.drawImage(pitchImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    for (int t = 0; t < 2; t++) {
      for (int i = 0; i < 6; i++) {
        int[] p = players[t][i];
        if (p[OFF] == 0) {
          int x = p[X] >> 8;
          int y = p[Y] >> 8;
          g.setColor(t == 0 ? (i == 0 ? 0x00E0E0 : 0xE00000) : (i == 0 ? 0x202020 : 0x2040FF));
          g.fillRect(x - 2, y - 3, 5, 6);
          if (t == 0 && i == steered) {
            g.setColor(0xFFFF00);
            g.drawRect(x - 3, y - 4, 6, 7);
          }
        }
      }
    }
    g.setColor(0xFFFFFF);
    g.fillRect((ballX >> 8) - 1, (ballY >> 8) - 1, 3, 3);
    drawText(g, scoreText, 0, scoreLength, 2, 1, Graphics.TOP | Graphics.LEFT);
    // The minute is ms / 60000, so 2,700,000 shows 45'.
    int n = putNumber(minuteText, 0, elapsedTicks / 60000);
    minuteText[n++] = '\'';
    drawText(g, minuteText, 0, n, 126, 1, Graphics.TOP | Graphics.RIGHT);
    MenuScreen.drawLabel(g, steered);
    if (gameState == 0 && halfLabel) {
      // Half labels are length-prefixed, so the text starts at byte 1.
      drawText(g, MenuScreen.halfLabels[half], 1, MenuScreen.halfLabels[half][0] & 0xFF, 64, 24, Graphics.TOP | Graphics.HCENTER);
    }
    if (messageTimer > 0) {
      // Match messages sit 8 entries into the message table.
      MenuScreen.drawMessage(g, 8 + message, 0);
    }
  }
}

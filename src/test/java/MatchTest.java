/*
 * Plays matches against field 19 with a fixed random seed, so each run repeats exactly. The tests
 * place players and the ball, press keys and advance frames. They then check goals, tackles and
 * cards, keeper catches, the clock and halves, possession and energy, and pausing. Progress after
 * full time is checked too: the summary screen, win streaks and opened fields.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class MatchTest {
  static int[][][] players = FootballCanvas.players;

  @BeforeClass
  public static void boot() throws Exception {
    Phone.boot();
  }

  /** Матч против поля 19, как после жеребьёвки (вход на экран 6). */
  static void kickOff() {
    Phone.home();
    MenuScreen.opponent = 19;
    MenuScreen.tossSide = 0;
    MenuScreen.enterScreen(6, 17);
    FootballCanvas.randomSeed = 1;
    Phone.frames(1);
    while (FootballCanvas.gameState != 3) {
      Phone.frames(1);
    }
  }

  static void place(int[] p, int x, int y, int faceX) {
    // Converts pixels to fixed point and clears WAIT, so the player acts on the next frame.
    p[FootballCanvas.X] = x << 8;
    p[FootballCanvas.Y] = y << 8;
    p[FootballCanvas.FACE_X] = faceX;
    p[FootballCanvas.FACE_Y] = 0;
    p[FootballCanvas.WAIT] = 0;
  }

  static void giveBall(int team, int slot) {
    int[] p = players[team][slot];
    FootballCanvas.ballOwner = team * 6 + slot;
    FootballCanvas.lastTouch = team;
    // Puts the ball 3 px ahead of the holder, the same offset moveBall keeps.
    FootballCanvas.ballX = p[FootballCanvas.X] + p[FootballCanvas.FACE_X] * 768;
    FootballCanvas.ballY = p[FootballCanvas.Y];
  }

  /** Свободный мяч, последним его коснулся соперник. */
  static void looseBall(int x, int y, int speedX) {
    FootballCanvas.ballOwner = -1;
    // The rival touched it last, so a team-0 pickup counts as winning the ball.
    FootballCanvas.lastTouch = 1;
    FootballCanvas.ballX = x << 8;
    FootballCanvas.ballY = y << 8;
    FootballCanvas.ballVX = speedX;
    FootballCanvas.ballVY = 0;
  }

  @Test
  public void wholeMatchRunsToFullTimeAndCountsTheResult() {
    kickOff();
    assertEquals(5, FootballCanvas.screenMode);
    assertEquals(0, FootballCanvas.homeTeam);
    assertEquals("MAN U 0-0 ELMST", new String(FootballCanvas.scoreText, 0, FootballCanvas.scoreLength));
    // At 12000 ms per frame, 90 minutes is 450 play frames plus the pauses, well within 3000.
    for (int i = 0; i < 3000 && FootballCanvas.screenMode == 5; i++) {
      Phone.frames(1);
    }
    assertEquals(0, FootballCanvas.screenMode);
    assertEquals(7, FootballCanvas.gameState);
    // The time ends exactly at 5,400,000, because 12000 divides both half lengths.
    assertEquals(5400000, FootballCanvas.elapsedTicks);
    assertEquals(15, MenuScreen.currentScreen);
    assertEquals(FootballCanvas.teamState[0][4], MenuScreen.stats[0]);
    assertEquals(FootballCanvas.teamState[1][4], MenuScreen.stats[1]);
    assertTrue(MenuScreen.stats[3] > 0);  // соперник атакует и бьёт
    assertEquals(100, MenuScreen.stats[8] + MenuScreen.stats[9]);
    Phone.press(Phone.SOFT_RIGHT);
    assertEquals(18, MenuScreen.currentScreen);
    // Текст итога с переводом строки (строка 43) выводится по словам до конца
    MenuScreen.menuData[MenuScreen.getEntryOffset(18, 2) + 18] = 43;
    MenuScreen.layoutItems();
    MenuScreen.revealLine = 0;
    MenuScreen.revealWords = 0;
    int shown = Math.min(MenuScreen.lineCount, 128 / (MenuScreen.fontHeights[MenuScreen.currentFont] + 1));
    for (int i = 0; i < 200 && MenuScreen.revealLine < shown; i++) {
      // Moving the last reveal time a second into the past lets each frame reveal the next word
      // without real waiting.
      MenuScreen.lastRevealTime = (int) System.currentTimeMillis() - 1000;
      Phone.frames(1);
    }
    assertTrue(shown > 3);
    assertEquals(shown, MenuScreen.revealLine);
    Phone.press(Canvas.FIRE);
    assertEquals(10, MenuScreen.currentScreen);
  }

  @Test
  public void userGoalCountsAndTheConcederKicksOff() {
    kickOff();
    int[] me = players[0][5];
    int shots = FootballCanvas.shotsByPlayer[me[32]];
    // From x 116 facing right, the shot aims at (180, 65). The ball starts near x 119, 8 px below
    // centre, so it crosses the right goal line between the posts.
    place(me, 116, 65, 1);
    giveBall(0, 5);
    Phone.key(Canvas.FIRE);
    for (int i = 0; i < 10 && FootballCanvas.gameState == 3; i++) {
      Phone.frames(1);
    }
    assertEquals(1, FootballCanvas.gameState);
    assertEquals(1, FootballCanvas.message);
    assertEquals(1, FootballCanvas.teamState[0][4]);
    assertEquals(1, MenuScreen.stats[0]);
    assertEquals(1, MenuScreen.stats[2]);
    assertEquals(shots + 1, FootballCanvas.shotsByPlayer[me[32]]);
    assertEquals("MAN U 1-0 ELMST", new String(FootballCanvas.scoreText, 0, FootballCanvas.scoreLength));
    // The 25-frame goal pause ends with team 1, which conceded, kicking off from the centre.
    Phone.frames(25);
    assertEquals(0, FootballCanvas.gameState);
    assertEquals(1, FootballCanvas.ballOwner / 6);
    assertEquals(64 << 8, FootballCanvas.ballX);
  }

  @Test
  public void tacklesWinTheBallOrFoulWithCards() {
    kickOff();
    int[] me = players[0][3];
    int[] him = players[1][5];
    int won = 0;
    int fouls = 0;
    int yellow = 0;
    for (int i = 0; i < 500 && me[FootballCanvas.OFF] == 0; i++) {
      // Forces play each round, so a foul pause from the previous round does not block the tackle.
      FootballCanvas.gameState = 3;
      place(him, 90, 40, -1);
      // 4 px apart, inside the 8 px tackle range, with the user facing the rival holder.
      place(me, 86, 40, 1);
      giveBall(1, 5);
      int tackles = MenuScreen.stats[4];
      int cards = me[FootballCanvas.CARDS];
      Phone.key(Canvas.FIRE);
      Phone.frames(1);
      // WAIT 20 marks a foul, 12 a miss, and anything else a won ball.
      if (me[FootballCanvas.WAIT] == 20) {
        fouls++;
        assertEquals(2, FootballCanvas.gameState);
        // 11 is team 1, slot 5: the fouled holder keeps the ball.
        assertEquals(11, FootballCanvas.ballOwner);  // штрафной у сбитого
        if (FootballCanvas.message == 4) {
          yellow++;
          assertEquals(1, me[FootballCanvas.CARDS]);
        } else if (FootballCanvas.message == 3) {
          assertEquals(2, me[FootballCanvas.CARDS]);
        } else {
          assertEquals(2, FootballCanvas.message);
          assertEquals(cards, me[FootballCanvas.CARDS]);
        }
      } else if (me[FootballCanvas.WAIT] != 12) {
        won++;  // мяч отобран (соперник мог тут же пойти в отбор сам)
        assertEquals(tackles + 1, MenuScreen.stats[4]);
      }
    }
    assertEquals(1, me[FootballCanvas.OFF]);
    // Exactly one yellow, because the second card sends the player off.
    assertEquals(1, yellow);
    assertTrue(won > 0 && fouls > 2);
    assertEquals(won, FootballCanvas.tacklesByPlayer[me[32]]);
    assertTrue(FootballCanvas.nearest(0) != 3);  // удалённый больше не играет
  }

  @Test
  public void keeperCatchesAShotAndClearsIt() {
    kickOff();
    int[] keeper = players[0][0];
    int catches = FootballCanvas.tacklesByPlayer[keeper[32]];
    // The ball starts at x 30 on the centre line, rolling left at 3 px per frame into the keeper
    // at x 10.
    looseBall(30, 57, -768);
    for (int i = 0; i < 40 && FootballCanvas.ballOwner < 0; i++) {
      Phone.frames(1);
    }
    assertEquals(0, FootballCanvas.ballOwner);
    assertEquals(0, FootballCanvas.teamState[1][4]);
    assertEquals(1, MenuScreen.stats[4]);
    assertEquals(catches + 1, FootballCanvas.tacklesByPlayer[keeper[32]]);
    // 20 frames use up holdTimer, and the keeper clears the ball, becoming the kicker.
    Phone.frames(20);
    assertEquals(0, FootballCanvas.kicker);
    assertTrue(FootballCanvas.ballOwner != 0);
  }

  @Test
  public void clockGivesHalfTimeAndFullTimeWithTheWinCounted() {
    kickOff();
    // One 12000 ms frame before half time.
    FootballCanvas.elapsedTicks = 2700000 - 12000;
    Phone.frames(1);
    assertEquals(1, FootballCanvas.half);
    assertEquals(0, FootballCanvas.gameState);
    assertEquals(1, FootballCanvas.ballOwner / 6);  // второй тайм начинают гости
    int time = FootballCanvas.elapsedTicks;
    while (FootballCanvas.gameState != 3) {
      Phone.frames(1);
    }
    // The clock stays frozen through the kickoff pause.
    assertEquals(time, FootballCanvas.elapsedTicks);
    Phone.frames(1);
    assertEquals(time + 12000, FootballCanvas.elapsedTicks);

    // With fields 20 and 21 already won, winning field 19 completes its row.
    MenuScreen.wonFields = (1 << 20) | (1 << 21);
    int streak = MenuScreen.summaryStats[1];
    FootballCanvas.teamState[0][4] = 2;
    FootballCanvas.teamState[1][4] = 0;
    // One frame before full time, at 2–0 for the user.
    FootballCanvas.elapsedTicks = 5400000 - 12000;
    Phone.frames(1);
    assertEquals(5, FootballCanvas.gameState);
    assertEquals(5, FootballCanvas.message);
    for (int i = 0; i < 40 && FootballCanvas.screenMode == 5; i++) {
      Phone.frames(1);
    }
    assertEquals(15, MenuScreen.currentScreen);
    assertTrue(MenuScreen.testBit(MenuScreen.wonFields, 19));
    assertEquals(streak + 1, MenuScreen.summaryStats[1]);
    Phone.press(Phone.SOFT_RIGHT);
    assertEquals(60, MenuScreen.menuData[MenuScreen.rowsOffset]);  // «A win!»
    Phone.press(Canvas.FIRE);
    assertEquals(10, MenuScreen.currentScreen);
    // Ряд 19–21 выигран целиком: открыты поля 16–18 и игрок 11
    assertEquals(7 << 16, MenuScreen.openFields & (7 << 16));
    assertTrue(MenuScreen.testBit(MenuScreen.openPlayers, 11));
  }

  @Test
  public void ballWinsPossessionAndEnergyAreCounted() {
    kickOff();
    int[] me = players[0][1];
    int wins = FootballCanvas.ballWinsByPlayer[me[32]];
    place(me, 40, 30, 1);
    // The ball is 2 px from the player, inside the 4 px reach, so the first frame picks it up.
    looseBall(40, 32, 0);
    Phone.frames(1);
    assertEquals(1, FootballCanvas.ballOwner);
    assertEquals(1, MenuScreen.stats[6]);
    assertEquals(wins + 1, FootballCanvas.ballWinsByPlayer[me[32]]);
    int possession = MenuScreen.stats[10];
    int speed = FootballCanvas.speedOf(0, me);
    int bench = FootballCanvas.squad[6];
    // A bench player gains 160 per frame, so this value must rise.
    FootballCanvas.energy[bench] = 1000;
    // Bit 2 holds right for 10 frames.
    FootballCanvas.heldKeys = 2;
    Phone.frames(10);
    FootballCanvas.heldKeys = 0;
    assertEquals(possession + 10, MenuScreen.stats[10]);
    assertTrue(me[FootballCanvas.X] > 45 << 8);
    assertTrue(FootballCanvas.energy[me[32]] < 65536);
    assertTrue(FootballCanvas.speedOf(0, me) < speed);
    assertTrue(FootballCanvas.energy[bench] > 1000);
    // Экран статистики считает доли владения
    Phone.press(Phone.SOFT_LEFT);
    Phone.select(2);
    assertEquals(15, MenuScreen.currentScreen);
    int total = MenuScreen.stats[10] + MenuScreen.stats[11];
    assertEquals(MenuScreen.stats[10] * 100 / total, MenuScreen.stats[8]);
  }

  @Test
  public void pauseLetsTheTeamChangeThenResumeOrQuit() {
    kickOff();
    Phone.press(Phone.SOFT_LEFT);
    assertEquals(0, FootballCanvas.screenMode);
    assertEquals(8, MenuScreen.currentScreen);
    assertNull(FootballCanvas.pitchImage);
    // Слот 1 меняется со скамейкой (слот 6)
    Phone.select(1);
    Phone.select(0);
    Phone.press(Canvas.DOWN);
    Phone.press(Canvas.FIRE);
    Phone.press(Canvas.DOWN, 5);
    Phone.press(Canvas.FIRE);
    int player = FootballCanvas.squad[1];
    Phone.press(Phone.SOFT_RIGHT);
    Phone.press(Phone.SOFT_RIGHT);
    assertEquals(8, MenuScreen.currentScreen);
    Phone.select(0);
    // One frame passes through mode 4, which copies the new squad stats and rebuilds the pitch.
    Phone.frames(1);
    assertEquals(5, FootballCanvas.screenMode);
    assertEquals(3, FootballCanvas.gameState);
    assertEquals(player, players[0][1][32]);
    assertEquals(FootballCanvas.readResource("/plrstats.bin", 100)[player * 5 + 1], players[0][1][FootballCanvas.SPEED]);
    Phone.press(Phone.SOFT_RIGHT);
    // Menu item 3 quits the match, and state 7 shows no match in progress.
    Phone.select(3);
    assertEquals(0, MenuScreen.currentScreen);
    assertEquals(7, FootballCanvas.gameState);
    Phone.frames(3);
    assertEquals(0, FootballCanvas.screenMode);
  }
}

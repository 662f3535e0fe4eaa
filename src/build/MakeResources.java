/*
 * Builds the game's binary resource files in the folder named by the first argument, mostly by
 * appending little-endian fields to one shared in-memory buffer. menu() writes a header of four
 * section ids with offsets, then the strings, records, screens and layouts sections. Each section
 * begins with a count and an offset table that is reserved as zeros and patched once the entries'
 * positions are known. All offsets are absolute positions in the buffer, and string() reuses the
 * offset of any text already written, so the buffer and its map must start empty and menu() runs
 * once. main then writes menu.bin, refusing it above 6888 bytes, and three small fixed tables of
 * player stats and image frame rectangles.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Создаёт ресурсы игры: menu.bin (строки, записи, экраны и раскладки меню в
 * том виде, в каком их читает MenuScreen), plrstats.bin, tf.bin и ct.bin.
 * Запускается сборкой Maven перед упаковкой jar; аргумент — папка вывода.
 */
class MakeResources {

  // ── Строки секции 0 (индексы 9, 10, 42–48 и 59–64 заданы кодом) ──────────
  static final String[] STRINGS = {
    "", "Play", "Team", "Records", "Options", "Help", "Exit", "Back", "OK",
    "Swap players", "Substitutes", "Sound", "Vibration", "Difficulty",
    "MAN U FOOTBALL", "Cup map", "Kick off", "Match", "Continue", "Statistics",
    "Quit match", "Pause", "Fields won", "Winning streak", "Best streak",
    "Players", "Fields open", "Goals", "Shots", "Tackles", "Ball wins",
    "Possession", "Toss", "How to play", "Controls", "The cup", "Your squad",
    "Tackles and fouls", "Time and cards", "Progress", "", "Full time",
    // 42–48: тексты справки
    "Six-a-side football: your club plays the cup against 22 clubs. Score more"
        + " goals than the other side in 90 minutes to win a field.",
    "Arrows move your player, the one with the ball or the one nearest to it."
        + "\nFire with the ball shoots the way he faces; fire without it tackles."
        + "\nA soft key pauses the match.",
    "The cup map has ten rows of fields. Left and right pick a field of a row."
        + " Win every field of a row and the row above opens, with one more player.",
    "Team: swap two of your ten players, or bring in a reserve with"
        + " Substitutes. Left and right show a player's shots, tackles and energy.",
    "A tackle wins the ball by your player's tackling against the runner's"
        + " speed. A failed one may be a foul: a free kick, and perhaps a card.",
    "A match lasts 90 minutes, with half time at 45. Two yellow cards make a red"
        + " card, and the player leaves the pitch.",
    "Records show the fields won, your winning streaks and what is unlocked."
        + " Progress is saved on the phone.",
    "", "", "", "", "", "", "", "", "", "",
    // 59–64: итог матча, от крупной победы до крупного поражения
    "What a match! A huge win for your club, and the fans sing all the way home.",
    "A win! The field is yours. On to the next one.",
    "A draw with goals at both ends. Not enough to win the field.",
    "A goalless draw. Nobody could find the net today.",
    "A defeat. Rest the players and try again.",
    "A heavy defeat. The team needs a new plan for this field."
  };

  /**
   * Twenty-two clubs, copied in order into the first 22 entries of the fields record built in
   * menu().
   */
  static final String[] CLUBS = {
    "Northgate United", "Castleford Athletic", "Riverside Rangers",
    "Westbury Wanderers", "Eastport Town", "Highfield Albion",
    "Stonebridge City", "Oakwood Rovers", "Brookvale FC", "Millbank Athletic",
    "Redcliffe United", "Ashby Town", "Greenhill Rovers", "Fairport City",
    "Longmoor FC", "Hollowell Town", "Marston Villa", "Seaton Athletic",
    "Ridgeway United", "Elmstead FC", "Barford Town", "Crowley Rovers"
  };
  /**
   * Written as a record of its own; it holds one entry more than CLUBS, so its last entry has no
   * club beside it.
   */
  static final String[] SHORT = {
    "NORTH", "CASTL", "RIVER", "WESTB", "EASTP", "HIGHF", "STONE", "OAKWD",
    "BROOK", "MILLB", "REDCL", "ASHBY", "GREEN", "FAIRP", "LONGM", "HOLLO",
    "MARST", "SEATN", "RIDGE", "ELMST", "BARFD", "CROWL", "MAN U"
  };
  /**
   * Paired index by index with LAST in menu(), so both arrays need at least 20 entries.
   */
  static final String[] FIRST = {
    "Tom", "Rob", "Sam", "Dan", "Pat", "Lee", "Max", "Gary", "Andy", "Chris",
    "Ben", "Eddie", "Kev", "Nick", "Owen", "Jack", "Fred", "Harry", "Will", "Vic"
  };
  static final String[] LAST = {
    "Hale", "Fenwick", "Kerr", "Moss", "Quinn", "Sharpe", "Doyle", "Lowe",
    "Reid", "Walsh", "Nolan", "Price", "Royle", "Ford", "Hurst", "Pike",
    "Doran", "Byrne", "Lyle", "Marsh"
  };
  // Роль (0 вратарь, 1 защитник, 2 полузащитник, 3 нападающий),
  // затем скорость, удар, отбор, выносливость
  static final int[] PLAYERS = {
    0, 55, 45, 75, 70,   1, 60, 50, 80, 75,   1, 58, 48, 78, 70,
    2, 70, 65, 62, 80,   2, 68, 70, 60, 72,   3, 80, 85, 45, 70,
    0, 50, 40, 70, 65,   1, 55, 45, 72, 68,   2, 65, 62, 58, 70,
    3, 75, 80, 42, 66,   2, 62, 60, 56, 64,   3, 78, 82, 40, 62,
    1, 60, 46, 84, 72,   2, 72, 68, 64, 78,   3, 85, 88, 44, 74,
    1, 66, 52, 88, 80,   2, 76, 74, 70, 84,   3, 90, 92, 50, 80,
    0, 60, 50, 90, 85,   3, 96, 99, 55, 90
  };
  /**
   * Ten rows adding up to 22 fields; menu() turns them into ten records of consecutive field
   * numbers, so sizes 1, 2, 2 give "0", then "1" "2", then "3" "4", and the last row holds "19"
   * "20" "21".
   */
  static final int[] ROW_SIZES = {1, 2, 2, 2, 2, 2, 2, 3, 3, 3};

  /**
   * Every writer helper appends here, so a position taken from out.size() is an offset from the
   * start of menu.bin.
   */
  static ByteArrayOutputStream out = new ByteArrayOutputStream();
  /**
   * Maps each text already written to its offset; like out, it is never cleared.
   */
  static Map<String, Integer> stored = new HashMap<>();

  static void int32(int v) {
    for (int i = 0; i < 4; i++) {
      // Takes the low byte of each shift, giving little-endian order: 0x12345678 becomes 78 56 34
      // 12, and -1 becomes FF FF FF FF.
      out.write(v >> (i * 8));
    }
  }

  static void bytes(int... b) {
    for (int v : b) {
      // write(int) keeps only the low 8 bits, so each value should be 0 to 255; 256 would be
      // stored as 0.
      out.write(v);
    }
  }

  static void patch(int at, int v) {
    // Overwrites four already written bytes at offset at, in the same order as int32, by copying
    // the whole buffer, changing the copy and writing it back; at + 3 must be below out.size() or
    // the array index throws.
    byte[] b = out.toByteArray();
    for (int i = 0; i < 4; i++) {
      b[at + i] = (byte) (v >> (i * 8));
    }
    // reset sets the size to zero, so writing b back restores the same length with only the four
    // bytes changed.
    out.reset();
    out.write(b, 0, b.length);
  }

  // Строка: 2 байта длины и символы; одинаковые строки хранятся один раз
  static int string(String s) {
    // A hit returns the earlier offset and writes nothing, so every "Locked" entry in the records
    // points at one copy.
    Integer at = stored.get(s);
    if (at == null) {
      at = out.size();
      // The length counts chars and goes low byte first, so only strings up to 65535 chars fit the
      // two bytes.
      bytes(s.length() & 0xFF, s.length() >> 8);
      for (char c : s.toCharArray()) {
        // Each char is stored as its low 8 bits, one byte per char.
        out.write(c);
      }
      // The offset of the length prefix is what callers patch into their tables.
      stored.put(s, at);
    }
    return at;
  }

  // Секция: число записей и таблица смещений, заполняемая при записи
  static int table(int count) {
    // Returns the offset of the count; slot i of the offset table is then at at + 4 + i * 4, which
    // is how menu() patches it.
    int at = out.size();
    int32(count);
    for (int i = 0; i < count; i++) {
      int32(0);
    }
    return at;
  }

  // Область раскладки: фон, текст, выделение, привязка, шрифт, x, y, w, h
  static void area(int bg, int text, int sel, int anchor, int font, int x, int y, int w, int h) {
    // Each area takes 18 bytes, three 4-byte colours and then six single bytes, so position and
    // size must stay within 0 to 255.
    int32(bg);
    int32(text);
    int32(sel);
    bytes(anchor, font, x, y, w, h);
  }

  static void title() {
    // The title band: full 128 width and 18 high at the origin.
    area(0x990000, 0xFFFFFF, 0xFFFFFF, 17, 2, 0, 0, 128, 18);
  }

  static void list(int font, int y, int h) {
    // A list spanning the 128 width from y down h pixels, with background -1 written as FF FF FF
    // FF.
    area(-1, 0xFFFFFF, 0xFFCC00, 17, font, 0, y, 128, h);
  }

  /**
   * Экран: раскладка, область пунктов, ячейки по областям, софт-клавиши
   * (строка, действие, экран, команда), затем ячейки и пункты по 4 байта.
   */
  static void screen(int layout, int itemArea, int[] perArea, int[] left, int[] right, int[][] cells, int[][] items) {
    // A screen takes 14 header bytes and then 4 per cell and item, e.g. screen 0 with one cell and
    // six items is 14 + 28 = 42 bytes; in every call shown the perArea bytes add up to the number
    // of cells.
    bytes(cells.length, items.length, layout, itemArea, 0, 0);
    bytes(perArea[0], perArea[1], perArea[2], perArea[3]);
    bytes(left);
    bytes(right);
    // Cells are written before items, each row as given, so every row must already hold four
    // values.
    for (int[] c : cells) {
      bytes(c);
    }
    for (int[] i : items) {
      bytes(i);
    }
  }

  /**
   * BACK's first byte lines up with "Back" at index 7 of STRINGS.
   */
  static final int[] NONE = {255, 255, 0, 0};
  static final int[] FIRE = {255, 8, 0, 0};
  static final int[] BACK = {7, 3, 0, 5};

  static int[][] cells(int... c) {
    // Groups the arguments four at a time; integer division drops a leftover of one to three
    // values, e.g. 10 values give two rows.
    int[][] r = new int[c.length / 4][];
    for (int i = 0; i < r.length; i++) {
      r[i] = new int[] {c[i * 4], c[i * 4 + 1], c[i * 4 + 2], c[i * 4 + 3]};
    }
    return r;
  }

  static int[] areas(int... a) {
    // Fills the first two per-area counts and zeros the rest: areas(1, 10) gives {1, 10, 0, 0}.
    return new int[] {a[0], a.length > 1 ? a[1] : 0, 0, 0};
  }

  static void screens(int[] at) {
    int[][] none = {};
    // Offsets are recorded for all 19 slots, unused ones included, so every entry of the screen
    // table gets a real offset.
    for (int s = 0; s < 19; s++) {
      at[s] = out.size();
      switch (s) {
        case 0:
          // The first byte of each cell and item lines up with a STRINGS index, e.g. 11, 12 and 13
          // on screen 1 are Sound, Vibration and Difficulty.
          screen(0, 1, areas(1), FIRE, NONE, cells(14, 0, 0, 0),
              cells(1, 3, 10, 0, 2, 3, 9, 0, 3, 3, 14, 0, 4, 3, 1, 0, 5, 3, 2, 0, 6, 0, 0, 13));
          break;
        case 1:
          screen(1, 1, areas(1), NONE, BACK, cells(4, 0, 0, 0),
              cells(11, 4, 0, 0, 12, 4, 0, 0, 13, 4, 1, 0));
          break;
        case 2:
          screen(1, 1, areas(1), FIRE, BACK, cells(5, 0, 0, 0),
              cells(33, 3, 3, 6, 34, 3, 3, 7, 35, 3, 3, 8, 36, 3, 3, 9, 37, 3, 3, 10, 38, 3, 3, 11, 39, 3, 3, 12));
          break;
        case 3:
          // One cell per area; layout 2 lists its text area before the title, matching the help
          // text cell 42 coming before cell 5, Help.
          screen(2, 0, areas(1, 1), NONE, BACK, cells(42, 1, 0, 0, 5, 0, 0, 0), none);
          break;
        case 5:
          screen(1, 1, areas(1), FIRE, new int[] {7, 3, 10, 5}, cells(17, 0, 0, 0),
              cells(16, 3, 16, 0, 2, 3, 9, 0, 7, 3, 10, 5));
          break;
        case 6:
          screen(1, 1, areas(1), NONE, NONE, cells(16, 0, 0, 0), none);
          break;
        case 7:
          screen(1, 1, areas(1), NONE, NONE, cells(18, 0, 0, 0), none);
          break;
        case 8:
          screen(1, 1, areas(1), FIRE, NONE, cells(21, 0, 0, 0),
              cells(18, 3, 7, 0, 2, 3, 9, 0, 19, 3, 15, 0, 20, 3, 0, 16));
          break;
        case 9:
          screen(1, 1, areas(1), FIRE, BACK, cells(2, 0, 0, 0),
              cells(9, 3, 11, 0, 10, 3, 11, 14, 7, 3, 0, 5));
          break;
        case 10: {
          // Последняя ячейка: её аргумент читается как индекс записи (12)
          int[][] rows = new int[10][];
          // Item k names record 2 + k, the k-th row of field numbers built in menu(), and its last
          // byte runs from 17 to 26.
          for (int k = 0; k < 10; k++) {
            rows[k] = new int[] {0, 9, 2 + k, 17 + k};
          }
          screen(3, 1, areas(1), FIRE, BACK, cells(15, 0, 12, 0), rows);
          break;
        }
        case 11: {
          int[][] slots = new int[10][];
          for (int k = 0; k < 10; k++) {
            // Ten items whose last bytes run 27 to 36; the right key carries 37.
            slots[k] = new int[] {0, 10, 0, 27 + k};
          }
          screen(4, 1, areas(2), FIRE, new int[] {7, 1, 0, 37}, cells(0, 2, 1, 0, 9, 0, 0, 0), slots);
          break;
        }
        case 14:
          // Eleven cells, one for the title and ten for the second area as areas(1, 10) says: five
          // pairs of a label and a cell ending 41 to 45, in step with layout 5 scrolling by 2.
          screen(5, 0, areas(1, 10), NONE, BACK,
              cells(3, 0, 0, 0, 22, 0, 0, 0, 0, 0, 0, 41, 23, 0, 0, 0, 0, 0, 0, 42,
                  24, 0, 0, 0, 0, 0, 0, 43, 25, 0, 0, 0, 0, 0, 0, 44, 26, 0, 0, 0, 0, 0, 0, 45), none);
          break;
        case 15:
          // Same shape as screen 14, with last bytes 46 to 50.
          screen(5, 0, areas(1, 10), new int[] {255, 3, 0, 15}, new int[] {8, 3, 0, 15},
              cells(19, 0, 0, 0, 27, 0, 0, 0, 0, 0, 0, 46, 28, 0, 0, 0, 0, 0, 0, 47,
                  29, 0, 0, 0, 0, 0, 0, 48, 30, 0, 0, 0, 0, 0, 0, 49, 31, 0, 0, 0, 0, 0, 0, 50), none);
          break;
        case 16:
          screen(1, 1, areas(1, 1), NONE, NONE, cells(32, 0, 0, 0, 0, 0, 0, 51), none);
          break;
        case 17:
          screen(1, 1, areas(1, 1), new int[] {8, 3, 6, 0}, NONE, cells(32, 0, 0, 0, 0, 0, 0, 52), none);
          break;
        case 18:
          // Layout 6 lists the result area before the title, matching string 59, the first outcome
          // text, coming before 41, Full time.
          screen(6, 0, areas(1, 1), new int[] {8, 3, 10, 0}, NONE, cells(59, 1, 0, 53, 41, 0, 0, 0), none);
          break;
        default:  // экраны 4, 12, 13 не используются
          screen(1, 1, areas(1), NONE, NONE, cells(0, 0, 0, 0), none);
      }
    }
  }

  static void layouts(int[] at) {
    // Every layout holds two areas, so each takes 4 + 4 + 2 * 18 = 44 bytes.
    for (int l = 0; l < 7; l++) {
      at[l] = out.size();
      int32(2);
      // флаги, шаг прокрутки, прокручиваемая область, не используется
      bytes(0, l == 5 ? 2 : 1, l == 5 ? 1 : 255, 0);
      switch (l) {
        case 0:  // главное меню
          title();
          list(0, 20, 107);
          break;
        case 1:  // заголовок и список
          title();
          list(0, 18, 95);
          break;
        case 2:  // текст справки
          // Written before the title, so here the text is area 0 and the title area 1; layout 6
          // does the same.
          area(-1, 0xFFFFFF, 0xFFFFFF, 20, 0, 2, 20, 124, 92);
          title();
          break;
        case 3:  // карта кубка: четыре ряда
          title();
          list(0, 30, 64);
          break;
        case 4:  // состав: четыре игрока
          title();
          area(-1, 0xFFFFFF, 0xFFCC00, 20, 2, 15, 36, 110, 72);
          break;
        case 5:  // рекорды и статистика
          title();
          list(0, 20, 92);
          break;
        case 6:  // итог матча
          area(-1, 0, 0, 20, 0, 8, 30, 112, 45);
          title();
          break;
      }
    }
  }

  static byte[] menu() {
    // A section count, then an id and a zero offset per section, which puts the four offsets at 8,
    // 16, 24 and 32.
    int32(4);
    int[] sections = {0, 1, 2, 4};
    for (int id : sections) {
      int32(id);
      int32(0);
    }
    // Строки
    patch(8, out.size());
    // The 65 string offsets are reserved together, ahead of all string data.
    int strings = table(STRINGS.length);
    for (int i = 0; i < STRINGS.length; i++) {
      patch(strings + 4 + i * 4, string(STRINGS[i]));
    }
    // Записи
    List<String[]> records = new ArrayList<>();
    records.add(new String[] {"Off", "On"});
    records.add(new String[] {"Easy", "Normal", "Hard"});
    // Carries the next field number from one row to the next.
    int first = 0;
    for (int size : ROW_SIZES) {
      String[] row = new String[size];
      for (int k = 0; k < size; k++) {
        row[k] = String.valueOf(first + k);
      }
      records.add(row);
      first += size;
    }
    // fields holds the 22 clubs plus two extra entries; match and window hold 20 player names plus
    // Locked at index 20.
    String[] fields = new String[24];
    String[] match = new String[21];
    String[] window = new String[21];
    for (int i = 0; i < 22; i++) {
      fields[i] = CLUBS[i];
    }
    fields[22] = "";
    fields[23] = "Locked";
    for (int i = 0; i < 20; i++) {
      // char plus String concatenates, so match gets an initial, a dot, a space and the surname,
      // and window the full name.
      match[i] = FIRST[i].charAt(0) + ". " + LAST[i];
      window[i] = FIRST[i] + " " + LAST[i];
    }
    match[20] = "Locked";
    window[20] = "Locked";
    records.add(fields);
    records.add(SHORT);
    records.add(match);
    records.add(window);
    records.add(new String[] {"Home game", "Away game"});
    records.add(new String[] {"KICK OFF", "GOAL!", "FOUL", "RED CARD", "YELLOW CARD", "FULL TIME"});
    records.add(new String[] {"1ST HALF", "2ND HALF"});
    records.add(new String[] {"Substitute", "with", "Shots", "Ball wins", "Tackles"});
    patch(16, out.size());
    // All record tables are reserved first, back to back, and their strings are appended only in
    // the next loop; recAt keeps each table's offset for that pass.
    int recs = table(records.size());
    int[] recAt = new int[records.size()];
    for (int r = 0; r < records.size(); r++) {
      recAt[r] = table(records.get(r).length);
    }
    for (int r = 0; r < records.size(); r++) {
      patch(recs + 4 + r * 4, recAt[r]);
      String[] items = records.get(r);
      for (int k = 0; k < items.length; k++) {
        patch(recAt[r] + 4 + k * 4, string(items[k]));
      }
    }
    // Экраны
    patch(24, out.size());
    // Screens follow their table directly, and their offsets are patched in once all are written.
    int scr = table(19);
    int[] at = new int[19];
    screens(at);
    for (int s = 0; s < 19; s++) {
      patch(scr + 4 + s * 4, at[s]);
    }
    // Раскладки
    patch(32, out.size());
    int lay = table(7);
    at = new int[7];
    layouts(at);
    for (int l = 0; l < 7; l++) {
      patch(lay + 4 + l * 4, at[l]);
    }
    return out.toByteArray();
  }

  static void write(File dir, String name, byte[] data) throws IOException {
    FileOutputStream f = new FileOutputStream(new File(dir, name));
    f.write(data);
    f.close();
  }

  public static void main(String[] args) throws IOException {
    // Without args[0] the array access throws before anything is written.
    File dir = new File(args[0]);
    dir.mkdirs();
    byte[] menu = menu();
    // The check comes before writing, so an oversized menu leaves no new menu.bin.
    if (menu.length > 6888) {
      throw new IllegalStateException("menu.bin: " + menu.length + " bytes, more than 6888");
    }
    write(dir, "menu.bin", menu);
    // PLAYERS holds 20 players of 5 values, exactly 100, all below 128, so the byte cast keeps
    // each as written.
    byte[] stats = new byte[100];
    for (int i = 0; i < 100; i++) {
      stats[i] = (byte) PLAYERS[i];
    }
    write(dir, "plrstats.bin", stats);
    // Кадры полей: 24×12 в tf.png (5 в ряд); кадры карточки: 20×30 в ct.png
    byte[] tf = new byte[60];
    // Frame i sits at column i % 5 and row i / 5: frame 7 is at x 48, y 12, and the largest
    // offsets, 96 and 24, fit a signed byte.
    for (int i = 0; i < 15; i++) {
      tf[i * 4] = 24;
      tf[i * 4 + 1] = 12;
      tf[i * 4 + 2] = (byte) (i % 5 * 24);
      tf[i * 4 + 3] = (byte) (i / 5 * 12);
    }
    write(dir, "tf.bin", tf);
    // Two frames of 20 by 30, side by side at x 0 and x 20.
    write(dir, "ct.bin", new byte[] {20, 30, 0, 0, 20, 30, 20, 0});
  }
}

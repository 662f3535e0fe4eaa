import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Управляет экранами меню: составом команды, выбором поля, статистикой и
 * сохранением прогресса. Экраны описаны в бинарном ресурсе menu.bin и
 * отрисовываются в области 128×128.
 */
class MenuScreen {

  // ── Графические ресурсы ──────────────────────────────────────────────────
  public static Image backgroundImage;    // Изображение фона
  public static Image foregroundImage;    // Изображение переднего плана
  public static Image specialImage;       // Дополнительное графическое изображение
  public static Image pointerImage;       // Стрелки прокрутки
  public static Image[] hudImages;        // [0] = hd.png, [1] = bgs.png

  // ── Данные меню ──────────────────────────────────────────────────────────
  public static byte[] menuData;          // Таблица меню (menu.bin)
  public static byte[] playerStats;       // Характеристики игроков (plrstats.bin)
  public static byte[] textBuffer;        // Буфер текста чисел
  public static byte[] digitBuffer;       // Буфер цифр числа
  public static char[] charBuffer;        // Буфер символов для вывода
  public static int[] lineLengths;        // Длины строк после переноса (бит 0x10000 — перевод строки)

  // ── Состояние экрана ─────────────────────────────────────────────────────
  public static int currentScreen;     // Идентификатор текущего экрана
  public static int scrollX;           // Горизонтальная прокрутка в пикселях
  public static int maxScroll;         // Максимальная горизонтальная прокрутка
  public static boolean wrapCursor;    // Переход курсора с первого пункта на последний
  public static boolean allowNext;     // Флаг из описания экрана (бит 2)
  public static boolean refreshPending;  // Нужно пересоздать матч в следующем кадре
  public static int animOffset;        // Высота подброшенной карточки
  public static int animVelocity;      // Скорость карточки
  public static int tossSide = 0;  // Выпавшая сторона карточки
  public static int cardFlips = 0;   // Число переворотов карточки после падения
  public static boolean cardLanded = false;  // Карточка упала
  public static boolean animDone = false;  // Жеребьёвка завершена
  public static boolean pendingNav;    // Не перезаписывать экран возврата при переходе

  public static byte[][] labelTexts;   // Имена игроков состава (6 × 17)
  public static byte[][] messageTexts; // Сообщения матча из записи 17 (6 × 16)
  public static byte[][] teamNames;    // Названия команд матча (2 × 6)
  public static byte[][] halfLabels;   // Надписи таймов из записи 18 (2 × 16)
  public static int userTeam;          // Индекс команды игрока
  public static int opponent;          // Выбранный соперник
  public static FootballCanvas game;   // Главный холст

  // ── Шрифты ───────────────────────────────────────────────────────────────
  public static Font[] fonts;          // [0], [1] = мелкий, [2] = жирный
  public static int[] fontHeights;     // Кэш высот шрифтов

  // ── Навигация ────────────────────────────────────────────────────────────
  public static int returnScreen;      // Экран возврата
  public static int firstVisibleItem;  // Первый видимый пункт списка
  public static int cursor;            // Выбранный пункт списка
  public static int scrollOffset;      // Вертикальная прокрутка области без пунктов
  public static int overflowFlag;      // Содержимое не помещается — показать стрелки
  public static int nextScreen;        // Экран, на который выполняется переход
  public static int itemCount;         // Количество пунктов списка
  public static int itemTableOffset;   // Смещение таблицы пунктов списка
  public static int listArea;          // Индекс области со списком пунктов
  public static int listAreaOffset;    // Смещение описания области списка
  public static int maxWidth;          // Ширина самого широкого пункта
  public static short[] itemOffsets;   // Координаты Y пунктов списка
  public static int rowCount;          // Количество ячеек областей
  public static int rowsOffset;        // Смещение таблицы ячеек областей
  public static int topLine;           // Первая видимая строка текста
  public static int lineCount;         // Количество строк текста
  public static int dirtyFlag;         // Сколько кадров ещё перерисовывать
  public static int frameCounter;      // Задержка перед переходом после жеребьёвки

  // ── Статистика ───────────────────────────────────────────────────────────
  /**
   * Статистика матча парами значений двух команд;
   * [8], [9] — доли владения по значениям [10], [11] в процентах
   */
  public static int[] stats;
  /**
   * [0] — процент полей из wonFields, [1] — текущая серия побед,
   * [2] — рекорд серии побед, [3] — число битов openPlayers,
   * [4] — число битов openFields
   */
  public static int[] summaryStats;
  public static int soundOption;       // Звук: 0 — выкл., 1 — вкл.
  public static int vibrationOption;   // Вибрация: 0 — выкл., 1 — вкл.
  public static int difficultyOption;  // Сложность (0–2)

  // ── Таблицы ──────────────────────────────────────────────────────────────
  public static byte[] fieldFrames     // Кадр tf.png каждого из 22 полей
      = {12, 0, 7, 12, 5, 7, 3, 10, 7, 6, 12, 3, 9, 5, 4, 11, 4, 3, 13, 14, 8, 1};
  public static byte[] rivalStrength   // Сила соперника на каждом поле
      = {(byte) 200, (byte) 195, (byte) 190, (byte) 185, (byte) 180, (byte) 175, (byte) 170, (byte) 168, (byte) 165, (byte) 165, (byte) 158, (byte) 155, (byte) 152, (byte) 151, (byte) 150, (byte) 148, (byte) 146, (byte) 144, (byte) 130, (byte) 125, (byte) 125, (byte) 125};

  public static int openFields = 0;    // Открытые поля (22 бита)
  public static int wonFields = 0;     // Поля, на которых одержана победа
  public static int openPlayers = 0;   // Открытые игроки (20 битов)

  // ── Спрайты ──────────────────────────────────────────────────────────────
  public static ProgressBar hudBar;
  public static ImageWidget scrollTrack;     // sb.png
  public static ImageWidget scrollThumb;     // sbb.png
  public static ImageWidget highlightSprite; // fgh.png
  public static ImageWidget menuGlow;        // mghl.png
  public static ImageWidget tickSprite;      // tk.png
  public static ScrollingImage sgSprite;     // sg.png
  public static ScrollingImage syBar;        // sy.png
  public static ScrollingImage barRight;     // sbr.png
  public static ScrollingImage popupFrame;   // pup.png
  public static ScrollingImage panelFrame;   // p_ins.png
  public static AnimatedSprite thirdTable;
  public static AnimatedSprite tfTable;      // tf.png
  public static AnimatedSprite cardTable;    // ct.png

  // ── Редактирование состава ───────────────────────────────────────────────
  public static boolean inEditMode;    // Обмен с запасными
  public static boolean subMenuOpen;   // Открыто окно характеристик игрока
  public static boolean promptPending; // Ожидается выбор первого слота
  public static boolean hasItem;       // Выбранное поле открыто
  public static int subMode;           // Шаг обмена с запасными (0–2)
  public static int cursorSlot;        // Первый выбранный слот
  public static int selectedSlot;      // Второй выбранный слот
  public static int pendingAction = 0;
  public static int revealWords;       // Число показанных слов текущей строки
  public static int revealLine;        // Строка, выводимая сейчас
  public static int lastRevealTime;    // Время последнего шага вывода текста
  static int tickStart = 0;
  static int currentFont;              // Индекс шрифта текущей области

  public MenuScreen(FootballCanvas canvas) {
    fonts = new Font[3];
    fontHeights = new int[3];
    stats = new int[14];
    summaryStats = new int[5];
    labelTexts = new byte[6][17];
    messageTexts = new byte[6][16];
    halfLabels = new byte[2][16];
    teamNames = new byte[2][6];
    game = canvas;
    userTeam = 22;
    hasItem = false;

    fonts[0] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
        Font.SIZE_SMALL);
    fonts[1] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
        Font.SIZE_SMALL);
    fonts[2] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
        Font.SIZE_MEDIUM);

    for (int i = 0; i < 3; i++) {
      fontHeights[i] = fonts[i].getHeight();  // Кэш высоты каждого шрифта
    }

    System.gc();

    summaryStats[1] = 0;  // текущая серия побед
    summaryStats[2] = 0;  // рекорд серии побед
    soundOption = 1;
    loadSave();           // загружаем сохранение, если оно есть

    openFields = setBit(openFields, 21, 1);
    openFields = setBit(openFields, 20, 1);
    openFields = setBit(openFields, 19, 1);

    for (int i = 0; i < 11; i++) {
      openPlayers = setBit(openPlayers, i, 1);  // Первые 11 игроков открыты
    }
  }

  public static void loadAssets() {
    System.gc();
    try {
      menuData = game.readResource("/menu.bin", 6888);

      playerStats = game.readResource("/plrstats.bin", 100);
      for (int i = 0; i < 20; i++) {
        FootballCanvas.rolesByPlayer[i] = playerStats[i * 5 + 0];
      }

      createSprites();

      itemOffsets = new short[100];
      lineLengths = new int[100];

      hudImages = new Image[2];

      charBuffer = new char[128];
      textBuffer = new byte[32];
      digitBuffer = new byte[16];

      backgroundImage = Image.createImage("/bg.png");
      pointerImage = Image.createImage("/mys.png");
      hudImages[0] = Image.createImage("/hd.png");
      hudImages[1] = Image.createImage("/bgs.png");
      foregroundImage = Image.createImage("/fge.png");
      specialImage = Image.createImage("/spe.png");
      System.gc();

      FootballCanvas.icons.backColor = 0;
      enterScreen(0, 0);

      System.gc();
    } catch (Exception e) {
    }
  }

  public static void unloadAssets() {
    menuData = null;
    playerStats = null;
    // Удаляем картинки
    backgroundImage = null;
    pointerImage = null;
    hudImages[0] = null;
    hudImages[1] = null;
    hudImages = null;
    // Удаляем массивы
    itemOffsets = null;
    lineLengths = null;
    // Удаляем буферы
    charBuffer = null;
    textBuffer = null;
    digitBuffer = null;
    foregroundImage = null;
    specialImage = null;

    releaseSprites();

    System.gc();
  }

  /**
   * Освобождает все 14 спрайтов меню.
   */
  public static void releaseSprites() {
    sgSprite.reset();
    syBar.reset();
    hudBar.reset();
    thirdTable.reset();
    menuGlow.reset();
    tfTable.reset();
    barRight.reset();
    scrollThumb.reset();
    scrollTrack.reset();
    highlightSprite.reset();
    tickSprite.reset();
    cardTable.reset();
    panelFrame.reset();
    popupFrame.reset();
    sgSprite = null;
    syBar = null;
    hudBar = null;
    thirdTable = null;
    menuGlow = null;
    tfTable = null;
    barRight = null;
    scrollThumb = null;
    scrollTrack = null;
    highlightSprite = null;
    tickSprite = null;
    cardTable = null;
    panelFrame = null;
    popupFrame = null;
    System.gc();
  }

  public static void createSprites() {
    hudBar = new ProgressBar();
    menuGlow = new ImageWidget();
    scrollThumb = new ImageWidget();
    scrollTrack = new ImageWidget();
    highlightSprite = new ImageWidget();
    tickSprite = new ImageWidget();
    panelFrame = new ScrollingImage();
    popupFrame = new ScrollingImage();
    barRight = new ScrollingImage();
    sgSprite = new ScrollingImage();
    syBar = new ScrollingImage();
    cardTable = new AnimatedSprite();
    tfTable = new AnimatedSprite();
    thirdTable = new AnimatedSprite();
    System.gc();
    hudBar.setup(75, 5, 49, 24, 16769792, 14979605, 0);
    menuGlow.loadImage("/mghl.png", 26, 36, 0, 0, -1);
    barRight.loadScrolled("/sbr.png", 9, 9, 0, 0, 0, -1);
    scrollTrack.loadImage("/sb.png", 5, 8, 0, 0, -1);
    scrollThumb.loadImage("/sbb.png", 7, 18, 0, 0, -1);
    // Рамка выделения поля
    highlightSprite.loadImage("/fgh.png", 28, 16, 0, 0, -1);
    // Галка
    tickSprite.loadImage("/tk.png", 14, 10, 0, 0, -1);
    panelFrame.loadScrolled("/p_ins.png", 8, 4, 0, 0, 0, -1);
    popupFrame.loadScrolled("/pup.png", 8, 4, 0, 0, 0, -1);
    sgSprite.loadScrolled("/sg.png", 5, 13, 0, 0, 0, -1);
    syBar.loadScrolled("/sy.png", 5, 13, 0, 0, 0, -1);
    tfTable.loadSprite("/tf.png", "/tf.bin", 60, 24, 12, 0, 0, 0, -1);
    cardTable.loadSprite("/ct.png", "/ct.bin", 8, 20, 30, 0, 0, 0, -1);
  }

  /**
   * Рисует сообщение матча (8 + номер в записи 17); красная и жёлтая
   * карточки (11 и 12) — на цветной плашке.
   */
  public static void drawMessage(Graphics g, int messageId, int unused) {
    int textY = 64 - (FootballCanvas.fontData[269] + 2);

    if (messageId == 11 || messageId == 12) {
      if (messageId == 11) {
        g.setColor(0xFF0000);
      } else {
        g.setColor(0xFFFF00);
      }
      g.setClip(0, 0, 128, 128);
      textY += 35;
      g.fillRoundRect(49, 44, 30, 40, 10, 10);
    }

    FootballCanvas.drawText(g, messageTexts[messageId - 8], 1, messageTexts[messageId - 8][0] & 255, 64, textY, Graphics.HCENTER | Graphics.TOP);
  }

  /**
   * Копирует строку из таблицы меню в массив; в dest[0] записывается длина.
   *
   * @param parentOffset индекс записи-родителя
   * @param childIdx     индекс дочерней записи
   * @param dest         массив назначения
   */
  public static void copyRecord(int parentOffset, int childIdx, byte[] dest) {
    int offset = getSubOffset(parentOffset, childIdx);
    int length = (menuData[offset + 0] & 0xFF) | ((menuData[offset + 1] & 0xFF) << 8);
    System.arraycopy(menuData, offset + 2, dest, 1, length);
    dest[0] = (byte) length;
  }

  /**
   * Читает 4‑байтное целое число с порядком байтов «от младшего к старшему»
   * из данных меню по указанному смещению.
   *
   * @param offset смещение чтения внутри массива menuData
   * @return прочитанное значение
   */
  public static int readInt(int offset) {
    return (menuData[offset] & 0xFF) | ((menuData[offset + 1] & 0xFF) << 8) | ((menuData[offset + 2] & 0xFF) << 16) | ((menuData[offset + 3] & 0xFF) << 24);
  }

  /**
   * Находит смещение нужной секции по таблице в начале файла меню.
   *
   * @param sectionId идентификатор секции
   * @return смещение секции или -1, если секция не найдена
   */
  public static int findChunk(int sectionId) {
    int count = readInt(0);
    int pos = 4;
    for (int i = 0; i < count; i++) {
      if (readInt(pos) == sectionId) {
        return readInt(pos + 4);
      }
      pos += 8;
    }
    return -1;
  }

  /**
   * Возвращает смещение записи по индексу в заданной секции.
   *
   * @param idx       индекс записи
   * @param sectionId идентификатор секции
   * @return смещение записи или -1
   */
  public static int getEntryOffset(int idx, int sectionId) {
    int sect = findChunk(sectionId);
    return idx < readInt(sect + 0) ? readInt(sect + (idx << 2) + 4) : -1;
  }

  /**
   * Возвращает смещение подзаписи внутри записи секции 1.
   *
   * @param parentIdx индекс родительской записи
   * @param idx       индекс дочерней записи
   * @return смещение дочерней записи или -1
   */
  public static int getSubOffset(int parentIdx, int idx) {
    int sub = getEntryOffset(parentIdx, 1);
    return idx < readInt(sub + 0) ? readInt(sub + (idx << 2) + 4) : -1;
  }

  /**
   * Возвращает количество подзаписей в записи секции 1.
   *
   * @param idx индекс родительской записи
   * @return число дочерних записей
   */
  public static int getSubCount(int idx) {
    return readInt(getEntryOffset(idx, 1) + 0);
  }

  /**
   * Ищет среди ячеек четырёх областей экрана последнюю текстовую ячейку
   * (тип 1). Описание области занимает 18 байтов: 0 — цвет фона,
   * 4 — цвет текста, 8 — цвет выделения, 12 — привязка текста,
   * 13 — индекс шрифта, 14–17 — X, Y, ширина и высота.
   *
   * @param entryOff смещение описания экрана в menu.bin
   * @return (индекс ячейки << 16) | смещение описания области, или -1
   */
  public static int findTextCell(int entryOff) {
    int result = -1;
    int linearIdx = 0;
    for (int r = 0; r < 4; r++) {
      int count = menuData[entryOff + 6 + r] & 0xFF;
      for (int c = 0; c < count; c++, linearIdx++) {
        if ((menuData[rowsOffset + (linearIdx << 2) + 1] & 0xFF) == 1) {
          result = linearIdx << 16
              | getEntryOffset(menuData[entryOff + 2] & 0xFF, 4)
              + 8 + r * 18;
        }
      }
    }
    return result;
  }

  /**
   * Переходит на экран: запоминает позицию курсора на прежнем экране,
   * читает описание нового экрана и раскладывает его содержимое.
   *
   * @param screen     идентификатор нового экрана
   * @param fromScreen идентификатор прежнего экрана
   */
  public static void enterScreen(int screen, int fromScreen) {
    // Сохраняем курсор прежнего экрана и запоминаем экран возврата
    int prevOff = getEntryOffset(fromScreen, 2);
    menuData[prevOff + 5] = (byte) cursor;

    int screenOff = getEntryOffset(screen, 2);
    if (!pendingNav) {
      menuData[screenOff + 4] = (byte) fromScreen;
    }
    returnScreen = menuData[screenOff + 4];

    // Сброс состояний для нового экрана
    currentScreen = screen;
    cursor = 0;
    topLine = 0;
    firstVisibleItem = 0;
    scrollOffset = 0;
    scrollX = 0;
    maxScroll = 0;

    // Читаем описание экрана
    int f3 = getEntryOffset(screen, 2);
    rowCount = menuData[f3 + 0] & 0xFF;  // Количество ячеек областей
    rowsOffset = f3 + 18;  // Таблица ячеек областей
    itemCount = menuData[f3 + 1] & 0xFF;  // Количество пунктов списка
    itemTableOffset = f3 + 18 + rowCount * 4;  // Таблица пунктов списка
    listArea = menuData[f3 + 3] & 0xFF;  // Область со списком

    int listStart = getEntryOffset(menuData[f3 + 2] & 0xFF, 4) + 8;

    wrapCursor = true;
    allowNext = true;
    if ((menuData[listStart - 4] & 1) != 0) {
      wrapCursor = false;
    }
    if ((menuData[listStart - 4] & 2) != 0) {
      allowNext = false;
    }
    listAreaOffset = listStart + listArea * 18;

    dirtyFlag = 1;

    for (int i = 0; i < 100; i++) {
      lineLengths[i] = 0;
    }
    onEvent(screen, 2);

    layoutItems();
    pendingNav = false;
  }

  /**
   * Разбивает текст экрана на строки и вычисляет позиции пунктов списка,
   * отмечая переполнение областей.
   */
  public static void layoutItems() {
    overflowFlag = 0;
    lineCount = 0;

    // Перенос строк текстовой ячейки
    int d1 = findTextCell(getEntryOffset(currentScreen, 2));
    if (d1 >= 0) {
      int slot = d1 >> 16;
      int entryOff = d1 & 0xFFFF;
      wrapLines(
          fonts[menuData[entryOff + 13]],
          getEntryOffset(menuData[rowsOffset + (slot << 2)] & 0xFF, 0),
          menuData[entryOff + 16] & 0xFF
      );
      int visibleLines = (menuData[entryOff + 17] & 0xFF)
          / (fontHeights[menuData[entryOff + 13]] + 1);
      if (lineCount > visibleLines) {
        overflowFlag = 1;
      }
    }

    // Позиции пунктов списка
    int runningY = 0;
    int widest = 0;    // Ширина самого широкого пункта

    byte footerFont = menuData[listAreaOffset + 13];
    for (int row = 0; row < itemCount; row++) {
      int width = measureEntry(fonts[footerFont],
          getEntryOffset(menuData[itemTableOffset + (row << 2) + 0]
              & 0xFF, 0));
      if (width > widest) {
        widest = width;
      }

      itemOffsets[row] = (short) runningY;

      // Пункт-селектор занимает две строки
      if ((menuData[itemTableOffset + (row << 2) + 1] & 0xFF) == 4) {
        runningY += fontHeights[footerFont];
      }

      runningY += fontHeights[footerFont] + 4;
    }

    if (runningY > (menuData[listAreaOffset + 17] & 0xFF) + 1) {
      overflowFlag = 1;
    }
    maxWidth = widest;
    itemOffsets[itemCount] = (short) runningY;  // Конечное смещение
  }

  /**
   * Рисует текст из байтов до нулевого байта или заданной длины.
   *
   * @param g    целевой графический контекст
   * @param data исходные байты текста
   * @param off  смещение в data
   * @param len  количество символов
   * @param x    позиция X
   * @param y    позиция Y
   * @param anch флаги привязки
   */
  public static void drawText(Graphics g, byte[] data, int off, int len, int x, int y, int anch) {
    int i;
    for (i = 0; i < len; i++) {
      if (data[off] == 0) {
        len = i; // Устанавливаем конец строки
        break;
      }
      charBuffer[i] = (char) (data[off] & 255);
      off++;
    }
    if (len > 0) {
      g.drawChars(charBuffer, 0, len, x, y, anch);
    }
  }

  /**
   * Рисует строку меню по её индексу в секции 0.
   *
   * @param g      цель рендеринга
   * @param idx    индекс записи
   * @param x      позиция X
   * @param y      позиция Y
   * @param anchor флаги привязки
   */
  public static void drawEntryText(Graphics g, int idx, int x, int y, int anchor) {
    drawEntry(g, getEntryOffset(idx, 0), x, y, anchor);
  }

  /**
   * Рисует строку меню по смещению записи.
   *
   * @param entryOff смещение начала записи в menu.bin
   */
  public static void drawEntry(Graphics g, int entryOff, int x, int y, int anch) {
    int len = (menuData[entryOff + 0] & 0xFF) | ((menuData[entryOff + 1] & 0xFF) << 8);
    drawText(g, menuData, entryOff + 2, len, x, y, anch);
  }

  /**
   * Измеряет ширину текста в пикселях.
   *
   * @param font  шрифт для измерения
   * @param data  исходные байты текста
   * @param off   смещение в data
   * @param len   количество символов
   * @return ширина в пикселях
   */
  public static int measureText(Font font, byte[] data, int off, int len) {
    int i;
    for (i = 0; i < len; i++) {
      if (data[off] == 0) {
        len = i; // Устанавливаем конец строки
        break;
      }
      charBuffer[i] = (char) (data[off] & 255);
      off++;
    }
    return font.charsWidth(charBuffer, 0, len);
  }

  /**
   * Вычисляет ширину строки меню в пикселях.
   *
   * @param font      шрифт для измерения
   * @param entryOff  смещение записи
   * @return ширина в пикселях
   */
  public static int measureEntry(Font font, int entryOff) {
    int len = (menuData[entryOff + 0] & 0xFF) | ((menuData[entryOff + 1] & 0xFF) << 8);
    return measureText(font, menuData, entryOff + 2, len);
  }

  /**
   * Рисует треугольную стрелку из вертикальных полос.
   */
  public static void drawArrow(Graphics g, int x, int y, int len, int dir) {
    for (; len > 0; len -= 2) {
      g.drawRect(x, y, 1, len);
      x += dir;
      y++;
    }
  }

  /**
   * Разбивает строку меню на строки, помещающиеся в заданную ширину;
   * длины строк записываются в lineLengths.
   *
   * @param font      шрифт для измерения
   * @param entryOff  смещение записи
   * @param w         доступная ширина в пикселях
   */
  public static void wrapLines(Font font, int entryOff, int w) {
    w -= 2;
    int len = (menuData[entryOff + 0] & 0xFF) | ((menuData[entryOff + 1] & 0xFF) << 8);
    int dataOff = entryOff + 2;

    int lineStart = 0; int lastSpace = -1; int lineCount = 0;  // Сколько строк разделено
    boolean shouldSplit = false;    // Флаг разделения строки
    for (int i = 0; i < len; i++) {
      char ch = (char) (menuData[dataOff + i] & 255);
      // На пробеле, переводе строки и в конце текста проверяем ширину строки
      if (i == len - 1 || ch == ' ' || ch == '\n') {
        int w2 = font.charsWidth(charBuffer, 0, i - lineStart);
        if (i == len - 1) {
          if (w2 >= w) {
            shouldSplit = true;
          }
        } else {
          if (w2 < w) {
            lastSpace = i;
          } else {
            shouldSplit = true;
          }
        }
      }

      if (ch == '\n') {
        shouldSplit = true;
      }

      charBuffer[i - lineStart] = ch;

      if (shouldSplit) {
        if (lastSpace == -1) {
          int w3 = font.charsWidth(charBuffer, 0, i - lineStart + 1);
          while (w3 >= w) {
            i--;
            w3 = font.charsWidth(charBuffer, 0, i - lineStart + 1);
          }
          lastSpace = i;
        }

        lineLengths[lineCount] = lastSpace - lineStart + 1;  // Сохраняем длину текущей строки

        if (ch == '\n') {
          lineLengths[lineCount] |= 0x10000;
        }         // Устанавливаем маркер разрыва

        lineStart = lastSpace + 1;
        i = lastSpace;

        lineCount++;
        lastSpace = -1;
        shouldSplit = false;
      }
    }
    // Добавляем последнюю строку, если остался текст
    if (len - lineStart > 0) {
      lineLengths[lineCount] = len - lineStart;
      lineCount++;
    }

    MenuScreen.lineCount = lineCount;
  }

  /**
   * Рисует текущий экран в области 128×128.
   */
  public static void drawScreen(Graphics g) {
    if (dirtyFlag > 0) {
      dirtyFlag--;

      int screenOff = getEntryOffset(currentScreen, 2);

      // Закрашиваем буфер чёрным и рисуем фон
      g.setClip(0, 0, 128, 128);
      g.setColor(0);
      g.fillRect(0, 0, 128, 128);
      g.drawImage(backgroundImage, 0, 20, Graphics.TOP | Graphics.LEFT);

      // Рисуем области экрана
      int listOff = getEntryOffset(menuData[screenOff + 2] & 0xFF, 4);
      int numRows = readInt(listOff);
      listOff += 8;
      int scrolledRow = menuData[listOff - 2];   // Область с вертикальной прокруткой

      int rowPtr = rowsOffset;
      for (int row = 0; row < numRows; row++) {
        int kind = menuData[listOff + 12] & 0xFF;   // Привязка текста
        currentFont = menuData[listOff + 13] & 0xFF;
        int fontIdx = menuData[listOff + 13] & 0xFF;   // Индекс шрифта
        int clipX = menuData[listOff + 14] & 0xFF;   // Прямоугольник области
        int clipY = menuData[listOff + 15] & 0xFF;
        int clipW = menuData[listOff + 16] & 0xFF;
        int clipH = menuData[listOff + 17] & 0xFF;

        // Фон и цвет текста области
        g.setClip(clipX, clipY, clipW, clipH);
        int bg = readInt(listOff + 0);
        if (bg >= 0) {
          g.setColor(bg);
          g.fillRect(clipX, clipY, clipW, clipH);
        }
        g.setColor(readInt(listOff + 4));
        g.setFont(fonts[fontIdx]);

        // Позиция X по привязке
        int textX = clipX;
        if (kind == (Graphics.HCENTER | Graphics.TOP)) {
          textX += clipW >> 1;
        } else if (kind == (Graphics.RIGHT | Graphics.TOP)) {
          textX += clipW;
        } else {
          textX += 1;
        }
        int textY = clipY + 1;    // Изначальная позиция Y
        int cellCount = menuData[screenOff + 6 + row] & 0xFF;
        textX -= scrollX;    // Горизонтальная прокрутка
        for (int cell = 0; cell < cellCount; cell++) {
          if (textY > clipH) {
            overflowFlag = 1;
          }    // Устанавливаем флаг выхода за границы
          if (row != scrolledRow || cell >= scrollOffset)     // В прокручиваемой области пропускаем верхние ячейки
          {
            int cellKind = menuData[rowPtr + 1] & 0xFF;
            int cellArg = menuData[rowPtr + 2] & 0xFF;
            int entryOff = getEntryOffset(menuData[rowPtr + 0] & 0xFF, 0);
            int rc = drawRow(g, currentScreen,
                menuData[rowPtr + 3] & 0xFF, entryOff, textX, textY, false);

            if (cellKind == 1) // Многострочный текст
            {
              if (rc == 0) {
                for (int k = 0; k < topLine;
                     k++) // Пропускаем строки выше видимой области
                {
                  entryOff += lineLengths[k] & 0xFFFF;
                }
                int visLines = clipH / (fontHeights[fontIdx] + 1);
                int line = topLine;
                while (line < lineCount && visLines != 0) {
                  int lineLen = lineLengths[line];
                  if ((lineLen & 0x10000) != 0) {
                    lineLen = (lineLen & 0xFFFF) - 1;
                  }   // Не выводим символ перевода строки
                  drawText(g, menuData, entryOff + 2, lineLen,
                      textX, textY, kind);
                  entryOff += lineLengths[line] & 0xFFFF;
                  textY += fontHeights[fontIdx] + 1;
                  line++;
                  visLines--;
                }
              }
            } else if (cellKind == 2) // Изображение
            {
              if (rc == 0) {
                if (cellArg == 0) {
                  // Изображение 0 повторяется по всей ширине экрана
                  int width = hudImages[cellArg].getWidth();
                  int patternWidth = 128;
                  int widthMul;
                  if (width > 0) {
                    widthMul = patternWidth / width;
                  } else {
                    widthMul = patternWidth / 1;
                  }
                  widthMul++;
                  g.setClip(0, 1, 128, hudImages[cellArg].getHeight() + 1);
                  textX = 0;
                  for (cell = 0; cell < widthMul; cell++) {
                    g.drawImage(hudImages[cellArg],
                        textX + cell * width, textY, kind);
                  }
                } else {
                  g.drawImage(hudImages[cellArg],
                      textX, textY, kind);
                }
              }
            } else   // Однострочный текст
            {
              if (rc == 0) {
                g.setColor(readInt(listOff + 4));
                drawEntry(g, entryOff, textX, textY, kind);
              }
              textY += fontHeights[fontIdx] + 1;
            }
          }
          rowPtr += 4;
        }
        // Рисуем пункты списка
        if (row == listArea) {
          int itemPtr = itemTableOffset + (firstVisibleItem << 2);
          for (int item = firstVisibleItem; item < itemCount; item++) {
            int itemKind = menuData[itemPtr + 1] & 0xFF;
            int itemArg = menuData[itemPtr + 0] & 0xFF;
            int itemArg2 = menuData[itemPtr + 2] & 0xFF;
            int hiColor;   // Смещение цвета в описании области
            if (item == cursor) {
              g.setColor(0xDD0000);
              hiColor = 8;
            } else {
              hiColor = 4;
            }
            int lineH = fontHeights[fontIdx];
            if (itemKind == 4) {
              lineH *= 2;
            }
            boolean drawSelector = (item == cursor);
            if (itemKind == 9) {
              itemArg = getSubOffset(itemArg2, 0);
            }

            int rc = drawRow(g, currentScreen, menuData[itemPtr + 3] & 0xFF,
                itemArg, textX, textY, drawSelector);

            if (rc == 0 && itemKind != 9 && itemKind != 10) {
              // Текст пункта с тенью
              g.setColor(0);
              drawEntryText(g, itemArg, textX + 1, textY + 1,
                  kind);
              g.setColor(readInt(listOff + hiColor));
              drawEntryText(g, itemArg, textX, textY, kind);
            }

            // Значение селектора со стрелками по бокам
            if (rc == 0 && (itemKind == 4 || itemKind == 9)) {
              if (itemKind == 4) {
                textY += fontHeights[fontIdx];
              }
              g.setColor(readInt(listOff + hiColor));
              int curIdx = lineLengths[item];
              int subOff = getSubOffset(itemArg2, curIdx);
              int arrowSpan = measureEntry(fonts[fontIdx], subOff)
                  + fonts[fontIdx].stringWidth("x");
              drawEntry(g, subOff, textX, textY + 1, Graphics.HCENTER | Graphics.TOP);

              g.setGrayScale(255);
              drawArrow(g, textX - ((arrowSpan >> 1) + 2),
                  textY + (fontHeights[fontIdx] - 7) / 2, 7, -1);
              drawArrow(g, textX + ((arrowSpan >> 1) + 1),
                  textY + (fontHeights[fontIdx] - 7) / 2, 7, 1);
            }

            g.setClip(clipX, clipY, clipW, clipH);

            textY += fontHeights[fontIdx] + 4;
            if (textY > clipY + clipH) {
              break;
            }

            itemPtr += 4;
          }
        }

        listOff += 18;    // Следующее описание области
      }

      // Стрелки прокрутки
      g.setClip(0, 0, 128, 128);
      if (overflowFlag != 0) {
        if (maxScroll == 0) {
          g.setClip(59, 0, 9, 128);
        }
        g.drawImage(pointerImage, 64, 128, Graphics.BOTTOM | Graphics.HCENTER);
        g.setClip(0, 0, 128, 128);
      }

      // Подписи левой и правой софт-клавиш
      g.setColor(255, 255, 255);
      g.setFont(fonts[0]);
      for (int i = 0; i < 2; i++) {
        byte b2 = menuData[screenOff + 10 + (i << 2)];
        if (b2 >= 0) {
          if (i == 0) {
            drawEntryText(g, b2, 1, 127,
                Graphics.BOTTOM | Graphics.LEFT);
          } else {
            drawEntryText(g, b2, 127, 127,
                Graphics.BOTTOM | Graphics.RIGHT);
          }
        }
      }
    }
  }

  /**
   * Выполняет действие записи (софт-клавиши или выбранного пункта).
   *
   * @param screen индекс экрана
   * @param entry  смещение записи действия
   */
  public static void activateItem(int screen, int entry) {
    byte actionKind = menuData[entry + 1];
    if (actionKind >= 0) {
      if (actionKind == 8) // действие выбранного пункта списка
      {
        entry = itemTableOffset + (cursor << 2);
        actionKind = menuData[entry + 1];
      }
      int arg = menuData[entry + 3] & 0xFF;
      if (actionKind == 3) // переход на другой экран
      {
        nextScreen = menuData[entry + 2];
        handleInput(screen, arg, 0, 0);
        onEvent(screen, 3);
        enterScreen(nextScreen, screen);
      } else {
        handleInput(screen, arg, 0, 0);
        dirtyFlag = 1;
      }
    }
  }

  /**
   * Обрабатывает нажатия клавиш на текущем экране.
   *
   * @param keys битовая маска нажатых клавиш
   */
  public static void handleKeys(int keys) {
    int screenOff = getEntryOffset(currentScreen, 2);
    if ((keys & 80) != 0) {
      activateItem(currentScreen, screenOff + 10);
    }
    if ((keys & 32) != 0) {
      activateItem(currentScreen, screenOff + 14);
    }
    if (maxScroll > 0) {
      if ((keys & 1) != 0) {
        scrollX -= 64;
        if (scrollX < 0) {
          scrollX = 0;
        }
        dirtyFlag = 1;
      }
      if ((keys & 2) != 0) {
        scrollX += 64;
        if (scrollX > maxScroll) {
          scrollX = maxScroll;
        }
        dirtyFlag = 1;
      }
    }

    if (itemCount == 0) {
      // Пунктов нет — прокручиваем текст или область
      int target = findTextCell(screenOff);
      if (target >= 0) {
        int entryOff = target & 0xFFFF;
        int visLines = (menuData[entryOff + 17] & 0xFF)
            / (fontHeights[menuData[entryOff + 13]] + 1);
        if ((keys & 4) != 0 && topLine > 0) {
          topLine -= visLines;
          dirtyFlag = 1;
        }
        if ((keys & 8) != 0 && topLine < lineCount - visLines) {
          topLine += visLines;
          dirtyFlag = 1;
        }
      } else {
        int maxTop = 0;
        int listOff = getEntryOffset(menuData[screenOff + 2] & 0xFF, 4);
        int numRows = readInt(listOff);
        listOff += 8;
        int stepX = menuData[listOff - 3];   // Шаг прокрутки
        int scrolledRow = menuData[listOff - 2];   // Область с прокруткой
        for (int row = 0; row < numRows; row++) {
          int fontIdx = menuData[listOff + 13] & 0xFF;
          int visHeight = menuData[listOff + 17] & 0xFF;
          int cellCount = menuData[screenOff + 6 + row] & 0xFF;
          if (row == scrolledRow) {
            maxTop = cellCount - (visHeight / (fontHeights[fontIdx] + 1));
            if (maxTop < 0) {
              maxTop = 0;
            }
          }
          listOff += 18;
        }
        if ((keys & 4) != 0) {
          scrollOffset -= stepX;
          dirtyFlag = 1;
        }
        if ((keys & 8) != 0) {
          scrollOffset += stepX;
          dirtyFlag = 1;
        }
        if (scrollOffset < 0) {
          scrollOffset = 0;
        }
        if (scrollOffset > maxTop) {
          scrollOffset = maxTop;
        }
      }
    } else {
      int entryOff = itemTableOffset + (cursor << 2);
      // Влево/вправо меняют значение пункта-селектора
      if ((menuData[entryOff + 1] & 0xFF) == 4
          || (menuData[entryOff + 1] & 0xFF) == 9) {
        int subCount = getSubCount(menuData[entryOff + 2] & 0xFF);
        int selected = menuData[entryOff + 3] & 0xFF;
        if ((keys & 1) != 0) {
          lineLengths[cursor]--;
          if (lineLengths[cursor] < 0) {
            lineLengths[cursor] = subCount - 1;
          }
          handleInput(currentScreen, selected, 1, lineLengths[cursor]);
          dirtyFlag = 1;
        }
        if ((keys & 2) != 0) {
          lineLengths[cursor]++;
          if (lineLengths[cursor] >= subCount) {
            lineLengths[cursor] = 0;
          }
          handleInput(currentScreen, selected, 4, lineLengths[cursor]);
          dirtyFlag = 1;
        }
      }

      int first;
      int last;
      if (wrapCursor) {
        first = itemCount - 1;
        last = 0;
      } else {
        first = 0;
        last = itemCount - 1;
      }

      if ((keys & 0xC) != 0) {
        if ((keys & 4) != 0) {
          cursor--;
          if (cursor < 0) {
            cursor = first;
          }
        } else {
          cursor++;
          if (cursor > itemCount - 1) {
            cursor = last;
          }
        }

        if (cursor < firstVisibleItem) {
          firstVisibleItem = cursor;
        }
        while (itemOffsets[cursor + 1] - itemOffsets[firstVisibleItem]
            > (menuData[listAreaOffset + 17] & 0xFF) + 1) {
          firstVisibleItem++;
        }
        dirtyFlag = 1;
      }
    }

    // На экране 11 влево/вправо открывают и закрывают окно игрока
    if ((keys & 3) != 0 && currentScreen == 11 && subMode != 2) {
      subMenuOpen = !subMenuOpen;
      dirtyFlag = 1;
    }
  }

  /**
   * Один такт меню: отрисовка, обработка клавиш и, при необходимости,
   * пересоздание матча.
   */
  public static void renderFrame(Graphics g, int keys) {
    FootballCanvas.nextRandom();
    drawScreen(g);
    handleKeys(keys);
    if (refreshPending) {
      resetState(true);
    }
  }

  /**
   * Готовит подписи и состав команд; при restart дополнительно сбрасывает
   * статистику и создаёт новый матч.
   */
  public static void resetState(boolean restart) {
    int isLow;
    int src;
    int dst;
    if (tossSide == 1) {
      isLow = 1;
      src = opponent;
      dst = userTeam;
    } else {
      isLow = 0;
      src = userTeam;
      dst = opponent;
    }
    for (int i = 0; i < 6; i++) {
      copyRecord(17, i, messageTexts[i]);
      for (int j = 0; j < 17; j++) {
        labelTexts[i][j] = 0;
      }
      copyRecord(14, FootballCanvas.squad[i], labelTexts[i]);
      FootballCanvas.playerRoles[i] = FootballCanvas.rolesByPlayer[FootballCanvas.squad[i]];
      FootballCanvas.players[0][i][32] = FootballCanvas.squad[i];
    }

    if (restart) {
      for (int i = 13; i >= 0; i--) {
        stats[i] = 0;
      }  // очищаем статистику
      FootballCanvas.kickoffDone = true;
      FootballCanvas.msPerTick = 12000;
      FootballCanvas.resetMatch(src, dst, isLow);       // Сброс матча
      // Названия команд
      for (int i = 0; i < 5; i++) {
        teamNames[0][i] = (byte) 32;
      }
      copyRecord(13, src, teamNames[0]);
      copyRecord(13, dst, teamNames[1]);
      FootballCanvas.formatScoreText();
      for (int i = 0; i < 2; i++) {
        copyRecord(18, i, halfLabels[i]);
      }
      FootballCanvas.targetScreen = 5;
      FootballCanvas.setScreen(4);
    }
    FootballCanvas.setFormation(0, true);
    FootballCanvas.setFormation(1, true);
    refreshPending = false;
  }

  /**
   * Возвращает {@code true}, если бит {@code bit} установлен в {@code bits}.
   *
   * @param bits   целевое int-поле
   * @param bit    индекс бита
   * @return {@code true} если бит установлен
   */
  public static boolean testBit(int bits, int bit) {
    return (bits & 1 << bit) == 1 << bit;
  }

  /**
   * Возвращает {@code bits | (flag << shift)}.
   *
   * @param bits      целевое int-поле
   * @param shift     номер бита
   * @param flag      значение для установки
   * @return поле с установленным битом
   */
  public static int setBit(int bits, int shift, int flag) {
    return bits |= flag << shift;
  }

  /**
   * Обработчик событий экрана.
   * phase == 2: при входе на экран
   * phase == 3: при уходе с экрана по переходу
   *
   * @param event     идентификатор экрана
   * @param phase     фаза вызова
   */
  public static void onEvent(int event, int phase) {
    if (phase == 2) {
      if (event == 1) {
        lineLengths[0] = soundOption;
        lineLengths[1] = vibrationOption;
        lineLengths[2] = difficultyOption;
      }

      // Создание нового матча
      if (event == 6) {
        resetState(true);
      }

      if (event == 7) {
        resetState(false);
        FootballCanvas.gameState = 3;
        FootballCanvas.setScreen(4);
      }

      if (event == 10) {
        returnScreen = 0;
        firstVisibleItem = 6;
        cursor = 9;
      }

      // Сброс жеребьёвки
      if (event == 16) {
        animOffset = 0;
        animVelocity = 0;
        cardLanded = false;
        animDone = false;
        tossSide = 0;
      }

      if (event == 5 || event == 8 || event == 9) {
        subMode = 0;
        subMenuOpen = false;
      }

      if (event == 11) {
        promptPending = true;
        int sub;
        if (inEditMode) {
          sub = 10;
        } else {
          sub = 9;
        }
        int entry = getEntryOffset(11, 2);
        menuData[entry + 18 + 0 + 4] = (byte) sub;
      }

      // Подсчёт открытых полей, побед и игроков
      if (event == 14) {
        int bits1Count = 0;
        for (int i = 0; i < 22; i++) if (testBit(openFields, i)) bits1Count++;
        summaryStats[4] = bits1Count;
        int bits2Count = 0;
        for (int i = 0; i < 22; i++) if (testBit(wonFields, i)) bits2Count++;
        summaryStats[0] = (bits2Count << 16) / 22 * 100 >> 16;  // процент полей с победой
        int bits3Count = 0;
        for (int i = 0; i < 20; i++) if (testBit(openPlayers, i)) bits3Count++;
        summaryStats[3] = bits3Count;
      }

      // Доли владения мячом
      if (event == 15) {
        int total = stats[10] + stats[11];
        if (total > 0) {
          if (FootballCanvas.elapsedTicks <= 0) {
            if (!FootballCanvas.kickoffDone) {
              stats[8] = 0;
              stats[9] = 0;
            } else {
              stats[8] = stats[10] * 100 / total;
              stats[9] = 100 - stats[8];
            }
          } else {
            stats[8] = stats[10] * 100 / total;
            stats[9] = 100 - stats[8];
          }
        } else {
          stats[8] = 0;
          stats[9] = 0;
        }
      }

      // Итог матча: текст выбирается по разнице голов
      if (event == 18) {
        int cmpResult = FootballCanvas.teamState[0][4] - FootballCanvas.teamState[1][4];
        int index;
        if (cmpResult < 0) {
          if (cmpResult <= -5) {
            index = 5;
          }
          else {
            index = 4;
          }
        } else if (cmpResult == 0) {
          if (FootballCanvas.teamState[0][4] == 0) {
            index = 3;
          } else {
            index = 2;
          }
        } else if (cmpResult > 5) {
          index = 0;
        } else {
          index = 1;
        }

        returnScreen = 0;
        revealWords = 0;
        revealLine = 0;
        lastRevealTime = (int) System.currentTimeMillis();
        int entry = getEntryOffset(18, 2);
        menuData[entry + 18 + 0] = (byte) (59 + index);
      }
    }
    if (phase == 3) {
      if (event == 1) {
        soundOption = lineLengths[0];
        vibrationOption = lineLengths[1];
        difficultyOption = lineLengths[2];
        saveProgress();
      }
    }
  }

  /**
   * Выполняет команду меню.
   *
   * @param screen текущий экран
   * @param key    код команды
   * @param type   0 — выбор, 1 — селектор влево, 4 — селектор вправо
   * @param arg    новое значение селектора
   */
  public static void handleInput(int screen, int key, int type, int arg) {
    if (type == 0) {
      if (key == 15 || key == 5) {
        if (screen == 11 && subMenuOpen) {
          subMenuOpen = false;
          return;
        } else {
          nextScreen = returnScreen;  // Возврат на предыдущий экран
          pendingNav = true;
        }
      } else if (key == 37) // Назад
      {
        if (subMenuOpen) {
          subMenuOpen = false;
        } else if (subMode > 0) {
          if (screen == 13 && subMode == 1) {
            nextScreen = 12;
            pendingNav = true;
            enterScreen(nextScreen, screen);
          }
          subMode -= 1;
        } else {
          pendingNav = true;
          enterScreen(returnScreen, screen);
          inEditMode = false;
        }
        promptPending = true;
      } else if (key == 13) {
        saveProgress();
        FootballCanvas.setScreen(8);
      } else if (key >= 27 && key <= 36) // Слоты состава
      {
        boolean isEnd = false;    // Выполнить обмен
        if (inEditMode) {
          if (subMode == 0) {
            cursorSlot = key - 27;
          } else if (subMode == 1) {
            if (!testBit(openPlayers, FootballCanvas.reserves[key - 27])) {
              isEnd = false;
              subMenuOpen = false;
              subMode = -1;       // Закрытый игрок — начинаем заново
            }
            selectedSlot = key - 27;
          }
          subMode++;
          if (subMode > 2) {
            isEnd = true;
            subMode = 0;
          }
          else if (subMode == 2) {
            subMenuOpen = false;
          }
          dirtyFlag = 1;
        } else {
          if (promptPending) {
            promptPending = false;
            cursorSlot = key - 27;
          } else {
            selectedSlot = key - 27;
            promptPending = true;
            isEnd = true;
          }
        }

        if (isEnd) {
          if (inEditMode) {
            int tmp = FootballCanvas.squad[cursorSlot];    // обмен с запасным
            FootballCanvas.squad[cursorSlot] = FootballCanvas.reserves[selectedSlot];
            FootballCanvas.reserves[selectedSlot] = (byte) tmp;
          } else {
            int tmp = FootballCanvas.squad[cursorSlot];    // обмен слотами
            FootballCanvas.squad[cursorSlot] = FootballCanvas.squad[selectedSlot];
            FootballCanvas.squad[selectedSlot] = (byte) tmp;
          }
        }
      } else if (key == 14) {
        inEditMode = true;
      } else if (key == 16) {
        FootballCanvas.releaseAssets(true);
        nextScreen = 0;
        FootballCanvas.gameState = 7;
      } else if (key >= 17 && key <= 26) // Поля
      {
        if (hasItem) {
          enterScreen(5, screen);
        }
      } else if (key >= 6 && key <= 12) {
        returnScreen = 2;
        int screenOff = getEntryOffset(3, 2);
        menuData[screenOff + 18 + 0] = (byte) (42 + (key - 6));
      }
    }

    if ((type == 1) || (type == 4)) {
      if (key == 38) {
        lineLengths[1] = lineLengths[0];
      } else if (key == 39) {
        lineLengths[0] = lineLengths[1];
      }
    }
  }

  /**
   * Рисует особую ячейку или пункт экрана.
   *
   * @param screen   текущий экран
   * @param kind     тип ячейки
   * @param entry    смещение записи в menu.bin
   * @param x        позиция X
   * @param y        позиция Y
   * @param selected пункт выбран
   * @return 1, если ячейка нарисована здесь, иначе 0
   */
  public static int drawRow(Graphics g, int screen, int kind, int entry, int x, int y, boolean selected) {
    boolean allSet = true;  // Все поля ряда пройдены
    boolean handled = false;

    // Построчный вывод текста
    if (kind == 53) {
      g.setClip(0, 0, 128, 128);
      g.setColor(0);
      g.fillRoundRect(x - 4, y - 4, 128 - ((x - 4) << 1), fontHeights[0] * 3 + 8, 5, 5);
      g.setColor(0xFFFFFF);
      g.fillRoundRect(x - 2, y - 2, 128 - ((x - 2) << 1), fontHeights[0] * 3 + 4, 5, 5);
      g.setColor(0x000000);
      g.drawImage(specialImage, 35, (fontHeights[0] * 3) + y + 2, Graphics.TOP | Graphics.LEFT);
      g.drawImage(foregroundImage, 0, 80, Graphics.TOP | Graphics.LEFT);
      // Каждые 200 мс добавляется слово
      int nowMs = (int) System.currentTimeMillis();
      if (nowMs - lastRevealTime > 200) {
        revealWords++;
        lastRevealTime = nowMs;
      }
      for (int k = 0; k < topLine; k++) {
        entry += lineLengths[k] & 0xFFFF;
      }   // Пропуск скрытых строк
      int visLines = g.getClipHeight() / (fontHeights[currentFont] + 1);
      int line = topLine;
      int lineIdx = 0;
      while (line < lineCount && visLines != 0) {
        int rawLen = lineLengths[line];
        int shownLen; // Длина отрисовываемой части строки
        if (line == revealLine) {
          int spaces = 0;
          shownLen = rawLen & 0x10000;  // Бит перевода строки сохраняется
          for (int j = 0; j < (rawLen & 0xFFFF) && spaces <= revealWords; j++) {
            shownLen++;
            if (menuData[entry + 2 + j] == ' ') {
              spaces++;
            }
            if (j == (rawLen & 0xFFFF) - 1) // Строка выведена целиком
            {
              revealWords = -1;
              revealLine++;
            }
          }
        } else if (line < revealLine) {
          shownLen = rawLen;    // Отрисовываем полную строку
        } else {
          shownLen = 0;  // Не рисуем следующие строки
        }
        if ((shownLen & 0x10000) != 0) {
          shownLen = (shownLen & 0xFFFF) - 1;
        }
        // Видны только три последние строки
        if (lineIdx > revealLine - 3 && lineIdx <= revealLine) {
          drawText(g, menuData, entry + 2, shownLen, x, y, Graphics.TOP | Graphics.LEFT);
          y += fontHeights[currentFont] + 1;
        }
        entry += lineLengths[line] & 0xFFFF;
        line++;
        visLines--;
        lineIdx++;
      }

      dirtyFlag = 2;
      handled = true;
    }

    // Слоты состава
    if (kind >= 27 && kind <= 36) {
      int height = fontHeights[2];
      int slotStyle = -1;
      if ((kind > 32 && (!inEditMode)) || (inEditMode && (subMode == 1 || subMode == 2))) {
        slotStyle = 0;
      }    // запасные
      g.setColor(0);
      g.setClip(2, y - 1, 124, height + 3);
      g.fillRect(2, y - 1, 124, height + 3);
      ScrollingImage bar;
      int edgeColor;
      int innerColor;
      if (slotStyle == 0) {
        bar = syBar;
        edgeColor = 16574612;
        innerColor = 15374592;
      } else {
        bar = sgSprite;
        edgeColor = 15527148;
        innerColor = 10724259;
      }
      g.setColor(edgeColor);
      g.fillRect(3, y, 122, height + 1);
      g.setColor(innerColor);
      g.fillRect(4, y + 1, 120, height - 1);
      // Рамка слота
      bar.offset = 0;
      bar.setPosition(3, y);
      bar.paint(g);
      bar.offset = 1;
      int ip = 3;
      do {
        bar.setPosition(ip, y);
        bar.paint(g);
        ip += 5;
      } while (ip <= 118);
      bar.offset = 2;
      bar.setPosition(118, y);
      bar.paint(g);
      // Имя игрока
      g.setColor(selected ? 0xFF0000 : 0);
      if (!promptPending && cursorSlot == kind - 27) {
        g.setColor(0xFFFF00);
      }
      g.setFont(fonts[0]);
      g.setClip(x - 14, y - 1, 126, height + 2);
      int slotVal;
      if (inEditMode && ((subMode != 0))) {
        slotVal = FootballCanvas.reserves[kind - 27];
      } else {
        slotVal = FootballCanvas.squad[kind - 27];
      }
      // Закрытый игрок показывается строкой 20
      if (slotVal != -1 && testBit(openPlayers, slotVal)) {
        drawEntry(g, getSubOffset(14, slotVal), x, y + (((height - fontHeights[0]) >> 1) + 4), Graphics.TOP | Graphics.LEFT);
      } else {
        drawEntry(g, getSubOffset(14, 20), x, y + (((height - fontHeights[0]) >> 1) + 4), Graphics.TOP | Graphics.LEFT);
      }
      FootballCanvas.icons.setVisible(true);
      FootballCanvas.icons.offset = FootballCanvas.rolesByPlayer[slotVal];
      FootballCanvas.icons.setPosition(112, y + (((height >> 1) - 6)));
      FootballCanvas.icons.paint(g);
      // Стрелки и полоса выбранного игрока
      if (selected) {
        hudBar.setValue(FootballCanvas.energy[slotVal] * 100 >> 16);
        g.setClip(100, y + (height >> 1) - 3, 6, 7);
        g.drawImage(pointerImage, 100, y + (height >> 1) - 5, Graphics.TOP | Graphics.LEFT);
        g.setClip(106, y + (height >> 1) - 3, 6, 7);
        g.drawImage(pointerImage, 92, y + (height >> 1) - 5, Graphics.TOP | Graphics.LEFT);
      }
      // После нижнего или последнего слота — верхняя панель и окна
      if ((112 - y - 0) < height << 1 || kind - 27 == itemCount - 1) {
        g.setClip(0, 0, 128, 128);
        drawFrame(g, panelFrame, 35, 20, 8, 4, 93, 14, 11211059);
        FootballCanvas.icons.setVisible(false);
        FootballCanvas.icons.offset = 4;
        FootballCanvas.icons.setPosition(37, 22);
        FootballCanvas.icons.paint(g);
        hudBar.paint(g);
        // Окно подтверждения обмена
        if (subMode == 2) {
          int rowY = (128 - (fontHeights[0] + 1) * 6) >> 1;
          drawFrame(g, popupFrame, 10, rowY, 8, 4, 108, (fontHeights[0] + 1) * 6, 11211059);
          g.setColor(0xFFFFFF);
          g.setFont(fonts[0]);
          drawEntry(g, getSubOffset(19, 0), 64, rowY + (fontHeights[0] + 1) * 1, Graphics.HCENTER | Graphics.TOP);
          drawEntry(g, getSubOffset(15, FootballCanvas.squad[cursorSlot]), 64, rowY + (fontHeights[0] + 1) * 2, Graphics.HCENTER | Graphics.TOP);
          drawEntry(g, getSubOffset(15, FootballCanvas.reserves[selectedSlot]), 64, rowY + (fontHeights[0] + 1) * 4, Graphics.HCENTER | Graphics.TOP);
          drawEntry(g, getSubOffset(19, 1), 64, rowY + (fontHeights[0] + 1) * 3, Graphics.HCENTER | Graphics.TOP);
        }
        // Окно характеристик игрока
        if (subMenuOpen) {
          int rowY = (128 - (fontHeights[0] + 1) * 5) >> 1;
          drawFrame(g, popupFrame, 10, rowY, 8, 4, 108, (fontHeights[0] + 1) * 5, 11211059);
          g.setColor(0xFFFFFF);
          g.setFont(fonts[0]);
          int secondaryStat = 0;
          int primaryStat = 0;
          int fidx = 0;
          if (inEditMode && subMode != 0) {
            if (subMode == 1) {
              fidx = FootballCanvas.reserves[cursor];
              if (cursor == 0) {
                primaryStat = FootballCanvas.tacklesByPlayer[fidx];
              } else {
                primaryStat = FootballCanvas.shotsByPlayer[fidx];
              }
              secondaryStat = FootballCanvas.ballWinsByPlayer[fidx];
            }
          } else {
            fidx = FootballCanvas.squad[cursor];
            if (cursor == 0) {
              primaryStat = FootballCanvas.tacklesByPlayer[fidx];
            } else {
              primaryStat = FootballCanvas.shotsByPlayer[fidx];
            }
            secondaryStat = FootballCanvas.ballWinsByPlayer[fidx];
          }
          if (!testBit(openPlayers, fidx))  // закрытый игрок
          {
            fidx = 20;
          }
          drawEntry(g, getSubOffset(15, fidx), 64, rowY + (fontHeights[0] + 1) * 1, Graphics.HCENTER | Graphics.TOP);
          g.drawString(new StringBuffer().append(" ").append(primaryStat).toString(), 92, rowY + (fontHeights[0] + 1) * 2, Graphics.HCENTER | Graphics.TOP);
          g.drawString(new StringBuffer().append(" ").append(secondaryStat).toString(), 92, rowY + (fontHeights[0] + 1) * 3, Graphics.HCENTER | Graphics.TOP);
          int statLabel;
          if (cursor == 0) {
            statLabel = 4;
          } else {
            statLabel = 2;
          }
          drawEntry(g, getSubOffset(19, statLabel), 32, rowY + (fontHeights[0] + 1) * 2, Graphics.TOP | Graphics.LEFT);
          drawEntry(g, getSubOffset(19, 3), 32, rowY + (fontHeights[0] + 1) * 3, Graphics.TOP | Graphics.LEFT);
        }
      }
      handled = true;
    }

    // Ряды полей
    if (kind >= 17 && kind <= 26) {
      int itemY = 32;
      int firstSlot = menuData[itemTableOffset + (firstVisibleItem << 2) + 3] & 0xFF;  // Первый видимый ряд
      int subCount = getSubCount(menuData[itemTableOffset + ((kind - 17) << 2) + 2] & 0xFF);
      int slotY = 32 + 5 + (kind - firstSlot) * 15;
      int endX = 118;
      int gap = ((endX - 72) >> 2);
      int startX = ((endX) >> 1) - (((subCount * 24) + ((subCount - 1) * gap)) >> 1);

      if ((kind - firstSlot) > 3) {
        return 1;
      }
      // Полоса прокрутки справа
      do {
        if (kind == firstSlot) {
          scrollTrack.setPosition(119, itemY);
          scrollTrack.paint(g);
        }
        itemY += 8;
      } while (itemY < 32 + 65);
      if (kind == firstSlot) {
        barRight.offset = 0;
        barRight.setPosition(117, 32 - 9);
        barRight.paint(g);
        barRight.offset = 1;
        barRight.setPosition(117, itemY);
        barRight.paint(g);
      }
      // Номер первого поля ряда записан в тексте записи (1–2 цифры)
      int entrlen = (menuData[entry + 0] & 0xFF) | (menuData[entry + 1] & 0xFF) << 8;
      int cellId = menuData[entry + 2] - 48;
      if (entrlen > 1) {
        cellId = cellId * 10 + (menuData[entry + 3] - 48);
      }

      if (selected) {
        scrollThumb.setPosition(118, (kind - 17) * ((itemY - 9 + 1 - 32 - 8) / 9) + 32);
        scrollThumb.paint(g);

        drawFrame(g, panelFrame, 4, 101, 8, 4, 110, fontHeights[0] + 2, 11211059);
        g.setColor(0xFFFFFF);
        g.setFont(fonts[0]);
        g.setClip(0, 0, 128, 128);
        if (!testBit(openFields, cellId + lineLengths[kind - 17])) {
          drawEntry(g, getSubOffset(12, 23), 64 - 5, 96 + 5 + (fontHeights[0] >> 1) - 1, Graphics.HCENTER | Graphics.TOP);
        } else {
          drawEntry(g, getSubOffset(12, cellId + lineLengths[kind - 17]), 64 - 5, 96 + 5 + (fontHeights[0] >> 1) - 1, Graphics.HCENTER | Graphics.TOP);
        }
        opponent = cellId + lineLengths[kind - 17];
      }
      for (int cellIdx = 0; cellIdx < subCount; cellIdx++) {
        boolean isAvailable;
        if (testBit(openFields, cellId)) {
          isAvailable = true;
        } else {
          isAvailable = false;
        }
        allSet &= testBit(wonFields, cellId);
        tfTable.frame = isAvailable ? fieldFrames[cellId] : 2;
        tfTable.setPosition(startX + cellIdx * (24 + gap), slotY);
        tfTable.paint(g);
        if (selected && lineLengths[kind - 17] == cellIdx) {
          hasItem = isAvailable;
          highlightSprite.setPosition((startX + cellIdx * (24 + gap) - 2), (slotY - 2));
          highlightSprite.paint(g);
        }
        if (testBit(wonFields, cellId)) {
          tickSprite.setPosition((startX + cellIdx * (24 + gap) + 10 + 1), (slotY + 2 + 1 + 0));
          tickSprite.paint(g);
        }
        cellId++;
      }
      if (allSet) {
        unlockNextRow(kind - 17 - 1, entry);
      } // все поля ряда пройдены
      handled = true;
    }

    // Жеребьёвка подбрасыванием карточки
    if (kind == 51 || kind == 52) {
      int cardFrame = cardTable.frame;
      if (!animDone) {
        animOffset += animVelocity--;
        if (animVelocity < 0 && animOffset <= 30) {
          animOffset = 30;
          if (!cardLanded) {
            cardFlips = (FootballCanvas.nextRandom() & 1);
          }
          cardLanded = true;
          // Отскок с затуханием
          if ((animVelocity * animVelocity) < 16) {
            animVelocity = 0;
          } else {
            animVelocity = -((animVelocity * 73) >> 8);
          }
        }
        if (cardLanded) {
          if (cardFlips-- < 0 && (cardFrame == 0 || cardFrame == 4)) {
            animDone = true;
            cardTable.frame = (FootballCanvas.nextRandom() & 1);
            tossSide = cardTable.frame;
            frameCounter = 0;
          } else {
            cardTable.frame = (FootballCanvas.nextRandom() & 1);
          }
        } else {
          cardTable.frame = Math.abs(animVelocity) & 1;
        }
        dirtyFlag = 2;
      }
      cardTable.setPosition(46, 110 - animOffset);
      cardTable.paint(g);
      // Результат жеребьёвки
      if (animDone) {
        dirtyFlag = 2;
        if (--frameCounter < 0 && kind == 51) {
          enterScreen(17, screen);
          frameCounter = 2;
        } else {
          int rowY = (128 - (fontHeights[0] + 1) * 5) >> 1;
          drawFrame(g, popupFrame, 5, rowY, 8, 4, 118, fontHeights[0] * 5, 11211059);
          g.setColor(0xFFFFFF);
          g.setClip(0, 0, 128, 128);
          drawEntry(g, getSubOffset(16, tossSide), 64, rowY + fontHeights[0] * 2, Graphics.HCENTER | Graphics.TOP);
        }
      }
      handled = true;
    }

    // Итоговые значения
    if (kind >= 41 && kind <= 45) {
      g.setGrayScale(255);
      int idx = (kind - 41);
      int textX = 128 >> 1;
      int len = writeNumber(summaryStats[idx], 0, 3, false, false);
      if (kind == 41) {
        textBuffer[len] = '%';
        len++;
      }
      if (kind == 44) {
        textBuffer[len++] = '/';
        len = writeNumber(20, len, 3, false, false);
      }
      if (kind == 45) {
        textBuffer[len++] = '/';
        len = writeNumber(22, len, 3, false, false);
      }
      drawText(g, textBuffer, 0, len, textX, y, Graphics.HCENTER | Graphics.TOP);
      handled = true;
    }

    // Статистика матча: два значения и полоса соотношения
    if (kind >= 46 && kind <= 50) {
      g.setGrayScale(255);
      int pair = (kind - 46) << 1;
      for (int side = 0; side < 2; side++) {
        int len = writeNumber(stats[pair + side], 0, 3, false, false);
        if (kind == 50) {
          textBuffer[len] = '%';
          len++;
        }
        int baseX = 27;
        int anchor;
        if (side == 0) {
          anchor = Graphics.TOP | Graphics.RIGHT;
        } else {
          anchor = Graphics.TOP | Graphics.LEFT;
        }
        drawText(g, textBuffer, 0, len, baseX + (side << 1) * baseX + side * 5 * 4, y - 2, anchor);
      }
      g.setColor(8786210);
      g.fillRect(31, y - 1, 32 + 34, fontHeights[1] + 2);
      g.setColor(0xFFFFFF);
      g.fillRect(32, y, 32 + 32, fontHeights[1]);
      g.setColor(16755217);
      if (stats[pair + 0] == stats[pair + 1]) {
        g.fillRect(32, y, 32, fontHeights[1]);
      } else {
        int ratio;
        if (pair != 5) {
          int total = stats[pair + 0] + stats[pair + 1];
          ratio = (((stats[pair + 0] * 100 / total) << 8)) / 100;
        }
        else {
          ratio = (((stats[pair + 0]) << 8)) / 100;
        }
        g.fillRect(32, y, (ratio * 64) >> 8, fontHeights[1]);
      }
      handled = true;
    }

    return handled ? 1 : 0;
  }

  /**
   * Записывает число цифрами в textBuffer с позиции pos и завершает нулём.
   *
   * @return позиция нулевого байта
   */
  public static int writeNumber(int value, int pos, int digits, boolean trailingSpace, boolean started) {
    if (value < 0) {
      textBuffer[pos++] = '-';
      value = -value;
    }
    for (int digit = 0; digit < digits; digit++) {
      digitBuffer[digits - 1 - digit] = (byte)(value % 10);
      value /= 10;
    }
    for (int digit = 0; digit < digits; digit++) {
      if (started || digitBuffer[digit] > 0 || digit == digits - 1) {
        textBuffer[pos++] = (byte)(digitBuffer[digit] + '0');
        started = true;
      }
    }
    if (trailingSpace) {
      textBuffer[pos++] = ' ';
    }
    textBuffer[pos] = 0;
    return pos;
  }

  /**
   * Открывает поля следующего ряда и игрока за пройденный ряд.
   *
   * @param row   индекс ряда
   * @param entry смещение записи ряда
   */
  public static void unlockNextRow(int row, int entry) {
    int subCount = getSubCount(menuData[itemTableOffset + (row << 2) + 2] & 0xFF);
    int entrlen = (menuData[entry + 0] & 0xFF) | ((menuData[entry + 1] & 0xFF) << 8);
    int cellId = menuData[entry + 2] - 48;
    if (entrlen > 1) {
      cellId = cellId * 10 + (menuData[entry + 3] - 48);
    }

    for (int cellIdx = 0; cellIdx < subCount; cellIdx++) {
      if ((cellId - 1 - subCount) >= 0 || row == 0) {
        openFields = setBit(openFields, (cellId - subCount), 1);
        dirtyFlag = 1;
      }
      cellId++;
    }
    openPlayers = setBit(openPlayers, 19 - row, 1);
  }

  /** Читает 4 байта из {@code data} начиная с {@code off}, big-endian. */
  public static int readIntBE(byte[] data, int off) {
    return ((data[off + 0] & 0xff) << 24) | ((data[off + 1] & 0xff) << 16) | ((data[off + 2] & 0xff) << 8)  | (((data[off + 3] << 0) & 0xff));
  }

  /** Записывает 4 байта {@code value} в {@code data} с {@code off}, big-endian. */
  public static void writeIntBE(byte[] data, int off, int value) {
    data[off + 0] = (byte) (value >> 24 & 0xff);
    data[off + 1] = (byte) (value >> 16 & 0xff);
    data[off + 2] = (byte) (value >>  8 & 0xff);
    data[off + 3] = (byte) (value >>  0 & 0xff);
  }

  /**
   * Загружает сохранённые данные из RecordStore.
   *
   * Раскладка записи (292 байта):
   * [0–9]     squad
   * [10–19]   reserves
   * [20–99]   shotsByPlayer    (20 × int)
   * [100–179] tacklesByPlayer  (20 × int)
   * [180–259] ballWinsByPlayer (20 × int)
   * [260–291] soundOption, vibrationOption, difficultyOption, openFields, wonFields,
   *           openPlayers, summaryStats[1], summaryStats[2]
   *
   * @return 1, если хранилище удалось открыть, иначе 0
   */
  public static int loadSave() {
    RecordStore store = null;
    try {
      store = RecordStore.openRecordStore("manufb", false);
      byte[] tmp = new byte[292];
      store.getRecord(store.enumerateRecords(null, null, false).nextRecordId(),
          tmp, 0);
      int offset = 0;
      System.arraycopy(tmp, offset, FootballCanvas.squad, 0, 10);
      offset += 10;
      System.arraycopy(tmp, offset, FootballCanvas.reserves, 0, 10);
      offset += 10;
      for (int i = 0; i < 20; i++) {
        FootballCanvas.shotsByPlayer[i] = readIntBE(tmp, offset);
        offset += 4;
      }
      for (int i = 0; i < 20; i++) {
        FootballCanvas.tacklesByPlayer[i] = readIntBE(tmp, offset);
        offset += 4;
      }
      for (int i = 0; i < 20; i++) {
        FootballCanvas.ballWinsByPlayer[i] = readIntBE(tmp, offset);
        offset += 4;
      }
      soundOption = readIntBE(tmp, offset + 0x00);
      vibrationOption = readIntBE(tmp, offset + 0x04);
      difficultyOption = readIntBE(tmp, offset + 0x08);
      openFields = readIntBE(tmp, offset + 0x0c);
      wonFields = readIntBE(tmp, offset + 0x10);
      openPlayers = readIntBE(tmp, offset + 0x14);
      summaryStats[1] = readIntBE(tmp, offset + 0x18);
      summaryStats[2] = readIntBE(tmp, offset + 0x1c);
    } catch (Exception e) {
    }
    if (store != null) {
      try { store.closeRecordStore(); } catch (Exception e) { }
      return 1;
    }

    return 0;
  }

  /**
   * Сохраняет прогресс игрока в RecordStore: удаляет старое хранилище и
   * записывает одну запись в раскладке loadSave.
   */
  public static void saveProgress() {
    RecordStore store = null;
    System.gc();

    byte[] tmp = new byte[292];
    int offset = 0;
    System.arraycopy(FootballCanvas.squad, 0, tmp, offset, 10);
    offset += 10;
    System.arraycopy(FootballCanvas.reserves, 0, tmp, offset, 10);
    offset += 10;
    for (int i = 0; i < 20; i++) {
      writeIntBE(tmp, offset, FootballCanvas.shotsByPlayer[i]);
      offset += 4;
    }
    for (int i = 0; i < 20; i++) {
      writeIntBE(tmp, offset, FootballCanvas.tacklesByPlayer[i]);
      offset += 4;
    }
    for (int i = 0; i < 20; i++) {
      writeIntBE(tmp, offset, FootballCanvas.ballWinsByPlayer[i]);
      offset += 4;
    }
    writeIntBE(tmp, offset + 0x00, soundOption);
    writeIntBE(tmp, offset + 0x04, vibrationOption);
    writeIntBE(tmp, offset + 0x08, difficultyOption);
    writeIntBE(tmp, offset + 0x0c, openFields);
    writeIntBE(tmp, offset + 0x10, wonFields);
    writeIntBE(tmp, offset + 0x14, openPlayers);
    writeIntBE(tmp, offset + 0x18, summaryStats[1]);
    writeIntBE(tmp, offset + 0x1c, summaryStats[2]);

    offset += 32;

    // Удаляем прежнее хранилище
    try { RecordStore.deleteRecordStore("manufb"); } catch (Exception e) { }

    // Записываем новое
    try {
      store = RecordStore.openRecordStore("manufb", true);
      store.addRecord(tmp, 0, offset);
    } catch (Exception e) {
    }
    if (store != null) { try { store.closeRecordStore(); } catch (Exception e) {} }
  }

  /**
   * Рисует имя игрока состава внизу экрана.
   *
   * @param row    индекс игрока (0–5)
   */
  public static void drawLabel(Graphics g, int row) {
    int length = 0;
    // ищем нулевой байт в конце имени
    do {
    }
    while (labelTexts[row][length++] != 0);
    FootballCanvas.drawText(g, labelTexts[row], 0, length - 1, 64, (128 - (14 + FootballCanvas.fontData[269])), Graphics.HCENTER | Graphics.TOP);
  }

  /**
   * Рисует рамку из фрагментов спрайта и заполняет её сплошным цветом.
   *
   * @param g     целевой графический контекст
   * @param frame спрайт с восемью фрагментами рамки
   * @param x     x позиции начала рамки
   * @param y     y позиции начала рамки
   * @param wd    ширина фрагмента рамки
   * @param ht    высота фрагмента рамки
   * @param width ширина рамки в пикселях
   * @param height высота рамки в пикселях
   * @param color     цвет для заливки внутренней области
   */
  public static void drawFrame(Graphics g,
                               ScrollingImage frame, int x, int y, int wd, int ht,
                               int width, int height, int color) {
    x--;
    for (int k = 0; k <= 7; k++) {
      frame.offset = k;
      switch (k) {
        case 0:
          frame.setPosition(x, y);
          frame.paint(g);
          break;

        case 1: {
          int xx = x + wd;
          int xx1 = (x + (width - wd));
          do {
            frame.setPosition(xx, y);
            frame.paint(g);
          } while ((xx += wd) < xx1);
          frame.setPosition(xx1 - wd, y);
          frame.paint(g);
        }
        break;

        case 2:
          frame.setPosition((x + (width - wd)), y);
          frame.paint(g);
          break;

        case 3: {
          int yy = (y + ht);
          int yy1 = (y + (height - ht));
          do {
            frame.setPosition(x, yy);
            frame.paint(g);
          } while ((yy += ht) < yy1);
          frame.setPosition(x, yy1 - ht);
          frame.paint(g);
        }
        break;

        case 4: {
          int yy = (y + ht);
          int xx1 = (x + (width - wd));
          int yy1 = (y + (height - ht));
          do {
            frame.setPosition(xx1, yy);
            frame.paint(g);
          } while ((yy += ht) < yy1);
          frame.setPosition(xx1, yy1 - ht);
          frame.paint(g);
        }
        break;

        case 5:
          frame.setPosition(x, (y + (height - ht)));
          frame.paint(g);
          break;

        case 6: {
          int xx = (x + wd);
          int yy1 = (y + (height - ht));
          int xx1 = (x + (width - wd));
          do {
            frame.setPosition(xx, yy1);
            frame.paint(g);
          } while ((xx += wd) < xx1);
          frame.setPosition(xx1 - wd, yy1);
          frame.paint(g);
        }
        break;

        case 7:
          frame.setPosition((x + (width - wd)), (y + (height - ht)));
          frame.paint(g);
          break;
      }
    }
    g.setClip((x + wd + 1), (y + ht + 1), (width - (wd << 1)),
        (height - (ht << 1)));
    g.setColor(color);
    g.fillRect((x + wd + 1), (y + ht + 1), (width - (wd << 1)),
        (height - (ht << 1)));
  }

  /**
   * Учитывает результат матча: отмечает победу на поле и серию побед,
   * затем переходит на экран итогов и сохраняет прогресс.
   */
  public static void commitScore() {
    if (FootballCanvas.teamState[0][4] > FootballCanvas.teamState[1][4]) {
      wonFields = setBit(wonFields, opponent, 1);
      summaryStats[1]++;
      if (summaryStats[1] > summaryStats[2]) {
        summaryStats[2] = summaryStats[1];
      }
    } else {
      summaryStats[1] = 0;
    }
    pendingNav = false;
    enterScreen(15, 18);
    saveProgress();
  }
}

/*
 * Runs one tower-defence level on a 240 × 320 screen: staged resource loading, wave spawning,
 * tower placement, upgrade and sale, item use, the HUD, and the lose, win, result and ending
 * screens. update() is the per-frame entry point. It sets music for the current screenState, then
 * either advances loading or runs the simulation (updateWaves, then updateObjects) depending on
 * that state, and always finishes with handleInput, which moves between states through
 * GameManager. paint() switches on the same screenState to layer the map, arrows, objects, cursor,
 * overlays and bars. startLevel reads two data resources that supply the tile and collision grids,
 * wave lists, paths and arrow decorations; collisionMap is then shared by placement, sale, tower
 * lookup and element drawing. Towers, monsters, bullets, effects and banners live in Vectors here,
 * and each Tower, Monster, Banner and Effect is built with this scene as an argument.
 */
package com.view;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import com.game.GameCanvas;
import com.game.GameConfig;
import com.game.GameUtil;
import com.game.Sprite;
import com.obritor.Banner;
import com.obritor.Effect;
import com.obritor.Monster;
import com.obritor.Bullet;
import com.obritor.Projectile;
import com.obritor.StatUnit;
import com.obritor.Tower;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every image and per-level collection is a field, so loading, drawing and input all read the same
 * state; screenState, stateTimer, cameraX, cameraY, levelIndex, itemCounts and the key flags are
 * inherited rather than declared here.
 */
public final class GameScene extends Camera {
  private Image mapImage;
  private Image cursorImage;
  private Image cursorImage2;
  public Image[] towerImages;
  public Image bulletImage2;
  public Image bulletImage6;
  public Image blastImage1;
  public Image blastImage2;
  public Image blastImage3;
  public Image blastImage5;
  public Image planeImage;
  public Image skillTalkImage;
  public Image levelImage;
  public Image levelNumImage;
  public Image[] enemyImages;
  public Image topRimImage;
  public Image bottomRimImage;
  public Image numberImage4;
  public Image numberImage3;
  public Image winImage;
  public Image buttonImage5;
  public Image towerChoiceImage;
  public Image upgradeImage;
  public Image buttonBackImage;
  public Image comeTipImage;
  public Image arrowImage2;
  public Image frameImage;
  public Image newEnemyInfoImage;
  public Image countBackImage;
  public Image signImage;
  public Image gradeImage;
  public Image[] elementImages;
  public Image timeImage;
  public Image enemyInfoImage;
  public Image againOkBackImage;
  public Image buttonBackImage2;
  public Image moneyImage;
  public Image sysMenuImage;
  public Image sysMenuBackImage;
  public Image[] effectImages;
  public Image passAllImage;
  public Image levelShowImage;
  public Image arrowImage4;
  public Image upWordImage;
  public Image upWordBackImage;
  public Image wordImage37;
  public Image wordImage36;
  public Image wordImage35;
  public Image wordImage24;
  public Image wordImage25;
  public Image wordImage26;
  public Image wordImage27;
  public Image wordImage32;
  public Image wordImage29;
  public Image wordImage28;
  public Image wordImage33;
  public Image wordImage6;
  public Image wordImage7;
  public Image wordImage0;
  public Image wordImage30;
  public Image wordImage34;
  public Image wordImage31;
  public Image wordImage2;
  public Image wordImage1;
  public Image wordImage11;
  public Image alphaRectImage;
  /**
   * Tile numbers by row and column, read byte by byte in loadMap; drawMap treats each one as a
   * 1-based index into the tile sheet.
   */
  int[][] mapData = null;
  /**
   * Per-tile occupancy with the same size as mapData: canPlace needs 0, placeTower writes 2,
   * sellTower writes 0 back, and drawElement draws the values 3 to 7 and 10.
   */
  public int[][] collisionMap = null;
  /**
   * Rows of (direction, world x, world y) read from the level file and drawn by drawArrows.
   */
  int[][] decorations = null;
  /**
   * Each element is an int[pointCount][2] of world points; a Monster starts at the first point of
   * the path it is given.
   */
  Vector pathList;
  /**
   * Index into pathList of the last path used for a spawn; it is reset to 0 when a wave starts, so
   * the wave's first spawn takes path 1 modulo the path count.
   */
  int pathIndex;
  /**
   * Columns in the current tile sheet, set per level in startLevel and used to turn a tile index
   * into a sheet column and row.
   */
  int tilesPerRow;
  /**
   * Frame counter advanced only in screenState 4; the cursor blink and animated elements take
   * their frame from it.
   */
  int tick;
  /**
   * World pixel position of the cursor tile's top-left corner; moveCursor changes it in steps of
   * 25.
   */
  public int cursorX;
  public int cursorY;
  /**
   * Kept ordered by y through addTower, so towers lower on the map are drawn over those above
   * them.
   */
  public Vector towers;
  public Vector enemies;
  public Vector bullets;
  public Vector hitEffects;
  public Vector extraEffects;
  public Vector items;
  public Vector enemySprites;
  /**
   * Selection index shared by the system menu (0 to 4), the tower choice (tower type, which
   * placement then uses) and the tower menu (0 or 1); each way into those states resets or sets
   * it.
   */
  public int selectedIndex;
  /**
   * First tower type shown in the three-slot window of the tower choice panel.
   */
  public int scrollOffset;
  public int towerTypeCount;
  public int waveIndex;
  public int lives;
  /**
   * One int[] per wave, listing the enemy type of each spawn in order.
   */
  public int[][] waveData = null;
  /**
   * Number shown on the wave panel: the next wave's size while counting down, and 0 once a wave
   * starts spawning.
   */
  public int waveEnemyCount;
  /**
   * Frames left before the next wave starts; also drawn as a clock on the wave panel.
   */
  public int waveTimer;
  /**
   * The last level index is levelCount - 1; finishing that level leads to the pass-all ending
   * instead of the win screen.
   */
  public int levelCount;
  /**
   * Number of waves read from the level file.
   */
  public int waveTotal;
  public Tower selectedTower;
  /**
   * Spawn and wave intervals as read from the level file; each use converts them to frame counts
   * with GameUtil.scaleToUnits.
   */
  public int spawnIntervalBase;
  /**
   * Frames until the next spawn while phase is 1.
   */
  public int spawnTimer;
  public int waveIntervalBase;
  /**
   * Rows of (1-based wave number, enemy type) that getWaveInfoEnemy uses to open an enemy info
   * popup when that wave starts.
   */
  public int[][] levelTable;
  /**
   * Enemy type shown in the info popup; the left and right keys move it between 0 and 16.
   */
  public int infoIndex;
  // the state to go back to when the enemy-info popup closes
  public int prevScreen;
  /**
   * Description text for infoIndex, or null while the popup is closed.
   */
  public String infoText;
  
  /**
   * Spawns done so far in the current wave, and the wave's length; equal values mean the wave is
   * fully spawned.
   */
  public int spawnedCount;
  public int waveSize;

  /**
   * Wave state machine: 0 counts down to the next wave, 1 spawns the wave, 2 waits for the last
   * wave to be cleared.
   */
  public int phase;

  /**
   * Horizontal offset of the wave panel, slid between 0 (shown) and -80 (hidden) by updatePanel.
   */
  public int panelOffsetY;
  /**
   * Frames left on the blinking incoming-wave hint.
   */
  public int hintTimer;
  /**
   * Inputs to getScore and to the result screen; startLevel resets them together with damageDealt.
   */
  public int killCount = 0;
  public int specialKills = 0;
  public int damageDealt = 0;
  /**
   * Frames counted in phase 2 after the field is clear.
   */
  public int phaseTimer;

  public GameScene(GameCanvas canvas) {
    super(canvas);
  }

  /**
   * Creates empty object lists and clears the selection and tick; startLevel creates the lists
   * again, and both run in loading stage 0.
   */
  public final void init() {
    this.levelCount = 6;
    this.towers = new Vector();
    this.enemies = new Vector();
    this.bullets = new Vector();
    this.hitEffects = new Vector();
    this.extraEffects = new Vector();
    this.items = new Vector();
    this.selectedTower = null;
    this.tick = 0;
    this.infoText = null;
  }

  /**
   * Loads one group of resources per call, keyed by stateTimer, then advances stateTimer, so
   * loading is spread over many frames while screenState is 0. Stage 0 builds the level, the
   * unlisted stages 1, 18 and 19 only pass a frame, and stage 20 moves on to the level intro.
   * Stage 16 builds enemy sprites from enemyImages, so it relies on stage 3 having run first.
   */
  public final void loadResources() {
    switch (stateTimer) {
      case 0:
        init();
        startLevel();
        break;
      case 14:
        this.moneyImage = GameUtil.loadImage("/money.png");
        break;
      case 2:
        this.cursorImage = GameUtil.loadImage("/cursor.png");
        this.cursorImage2 = GameUtil.loadImage("/cursor2.png");
        break;
      case 15:
        wordImage24 = GameUtil.loadImage("/word24.png");
        wordImage25 = GameUtil.loadImage("/word25.png");
        wordImage26 = GameUtil.loadImage("/word26.png");
        wordImage27 = GameUtil.loadImage("/word27.png");
        wordImage32 = GameUtil.loadImage("/word32.png");
        wordImage29 = GameUtil.loadImage("/word29.png");
        wordImage28 = GameUtil.loadImage("/word28.png");
        wordImage33 = GameUtil.loadImage("/word33.png");
        wordImage6 = GameUtil.loadImage("/word6.png");
        wordImage7 = GameUtil.loadImage("/word7.png");
        wordImage0 = GameUtil.loadImage("/word0.png");
        wordImage30 = GameUtil.loadImage("/word30.png");
        wordImage34 = GameUtil.loadImage("/word34.png");
        wordImage31 = GameUtil.loadImage("/word31.png");
        wordImage2 = GameUtil.loadImage("/word2.png");
        wordImage1 = GameUtil.loadImage("/word1.png");
        wordImage11 = GameUtil.loadImage("/word11.png");
        break;
      case 20:
        GameManager.startTransition(20, 2);
        break;
      case 17:
        this.comeTipImage = GameUtil.loadImage("/comeTip.png");
        break;
      case 13:
        this.upWordImage = GameUtil.loadImage("/upWord.png");
        this.upWordBackImage = GameUtil.loadImage("/upWordBack.png");
        this.levelImage = GameUtil.loadImage("/lv.png");
        this.levelNumImage = GameUtil.loadImage("/lvNum.png");
        break;
      case 3:
        // One image per tower type, so towerTypeCount follows the config table; each file name is
        // the number i + 1 followed by a 0.
        this.towerTypeCount = GameConfig.towerStats.length;
        this.towerImages = new Image[this.towerTypeCount];
        for (int i = 0; i < this.towerTypeCount; i++)
          this.towerImages[i] = GameUtil.loadImage(new StringBuffer().append("/tower/tower").append(i + 1).append(0).append(".png").toString());
        // Enemy images are fixed at 21, the same range that getEnemyFrameGrid covers.
        this.enemyImages = new Image[21];
        for (int i = 0; i < 21; i++)
          this.enemyImages[i] = GameUtil.loadImage(new StringBuffer().append("/enemy/enemy").append(i + 1).append(".png").toString());
        break;
      case 4:
        this.topRimImage = GameUtil.loadImage("/top_rim.png");
        this.bottomRimImage = GameUtil.loadImage("/bottom_rim.png");
        GameUtil.loadImage("/num.png");
        this.numberImage4 = GameUtil.loadImage("/num4.png");
        this.numberImage3 = GameUtil.loadImage("/num3.png");
        break;
      case 5:
        this.planeImage = GameUtil.loadImage("/plane.png");
        this.upgradeImage = GameUtil.loadImage("/upgrade.png");
        this.newEnemyInfoImage = GameUtil.loadImage("/newEnemyInfo.png");
        break;
      case 6:
        this.bulletImage2 = GameUtil.loadImage("/buttle2.png");
        this.bulletImage6 = GameUtil.loadImage("/buttle6.png");
        this.blastImage1 = GameUtil.loadImage("/blast1.png");
        this.blastImage2 = GameUtil.loadImage("/blast2.png");
        this.blastImage3 = GameUtil.loadImage("/blast3.png");
        this.blastImage5 = GameUtil.loadImage("/blast5.png");
        break;
      case 7:
        this.skillTalkImage = GameUtil.loadImage("/skillTalk.png");
        this.winImage = GameUtil.loadImage("/win.png");
        this.countBackImage = GameUtil.loadImage("/countBack.png");
        this.buttonImage5 = GameUtil.loadImage("/button5.png");
        break;
      case 8:
        this.towerChoiceImage = GameUtil.loadImage("/towerChoice.png");
        this.buttonBackImage = GameUtil.loadImage("/buttonBack.png");
        this.arrowImage2 = GameUtil.loadImage("/arrow2.png");
        this.frameImage = GameUtil.loadImage("/kuang.png");
        break;
      case 9:
        this.elementImages = new Image[6];
        for (int i = 0; i < 6; i++)
          this.elementImages[i] = GameUtil.loadImage(new StringBuffer().append("/element/").append(i + 1).append(".png").toString());
        this.againOkBackImage = GameUtil.loadImage("/againOKBack.png");
        this.wordImage37 = GameUtil.loadImage("/word37.png");
        this.wordImage36 = GameUtil.loadImage("/word36.png");
        this.wordImage35 = GameUtil.loadImage("/word35.png");
        this.buttonBackImage2 = GameUtil.loadImage("/buttonBack2.png");
        break;
      case 16:
        // Each .sprite file is paired with the enemy image already loaded at the same index.
        this.enemySprites = new Vector();
        for (int i = 0; i < this.enemyImages.length; i++)
          this.enemySprites.addElement(new Sprite(new StringBuffer().append("/enemy/e").append(i + 1).append(".sprite").toString(), this.enemyImages[i]));
        break;
      case 10:
        this.signImage = GameUtil.loadImage("/fuhao.png");
        this.gradeImage = GameUtil.loadImage("/grade.png");
        this.timeImage = GameUtil.loadImage("/time.png");
        this.enemyInfoImage = GameUtil.loadImage("/enemyInfo.png");
        this.arrowImage4 = GameUtil.loadImage("/arrow4.png");
        break;
      case 11:
        this.sysMenuImage = GameUtil.loadImage("/sysMenu.png");
        this.sysMenuBackImage = GameUtil.loadImage("/sysMenuBack.png");
        this.levelShowImage = GameUtil.loadImage("/levelShow.png");
        break;
      case 12:
        this.effectImages = new Image[10];
        for (int i = 0; i < this.effectImages.length; i++)
          this.effectImages[i] = GameUtil.loadImage(new StringBuffer().append("/effect/e").append(i).append(".png").toString());
        break;
      default:
        break;
    }
    // Incremented after every stage, including unlisted ones, so each call moves on to the next
    // stage.
    stateTimer = (1 + stateTimer);
  }

  public final void showComeTip() {
    // Starts the blinking hint for one scaled time unit; updatePanel calls this when the wave
    // panel finishes sliding out.
    this.hintTimer = GameUtil.scaleToUnits(1);
  }

  public final void drawComeTip(Graphics graphics) {
    // hintTimer / 2 % 2 shows the image for two frames and hides it for two: timers 7 and 6 give 3
    // % 2 = 1 (hidden), while 5 and 4 give 0 (shown).
    if ((this.hintTimer > 0) && (this.hintTimer / 2 % 2 == 0))
      GameUtil.drawImageOrWarn(this.comeTipImage, 5, 220, graphics);
  }

  public final void updateComeTip() {
    if (this.hintTimer > 0)
      --this.hintTimer;
  }

  /**
   * Drops every image and level list so they can be collected, then asks the VM to run a
   * collection; handleInput's result case calls this just before the view changes.
   */
  public final void freeResources() {
    this.mapImage = null;
    this.cursorImage = null;
    this.cursorImage2 = null;
    // towerImages is cleared up to towerTypeCount and enemyImages up to 21, the sizes they were
    // given in stage 3.
    for (int i = 0; i < this.towerTypeCount; i++)
      this.towerImages[i] = null;
    for (int i = 0; i < 21; i++)
      this.enemyImages[i] = null;
    this.topRimImage = null;
    this.bottomRimImage = null;
    this.numberImage4 = null;
    this.numberImage3 = null;
    this.planeImage = null;
    this.upgradeImage = null;
    this.newEnemyInfoImage = null;
    this.bulletImage2 = null;
    this.bulletImage6 = null;
    this.blastImage1 = null;
    this.blastImage2 = null;
    this.blastImage3 = null;
    this.blastImage5 = null;
    this.skillTalkImage = null;
    this.winImage = null;
    this.countBackImage = null;
    this.buttonImage5 = null;
    this.towerChoiceImage = null;
    this.buttonBackImage = null;
    this.arrowImage2 = null;
    this.frameImage = null;
    for (int i = 0; i < this.elementImages.length; i++)
      this.elementImages[i] = null;
    this.againOkBackImage = null;
    this.buttonBackImage2 = null;
    this.signImage = null;
    this.gradeImage = null;
    this.timeImage = null;
    this.enemyInfoImage = null;
    this.arrowImage4 = null;
    this.sysMenuImage = null;
    this.sysMenuBackImage = null;
    this.levelShowImage = null;
    for (int i = 0; i < this.effectImages.length; i++)
      this.effectImages[i] = null;
    this.upWordImage = null;
    this.upWordBackImage = null;
    this.levelImage = null;
    this.levelNumImage = null;
    this.wordImage37 = null;
    this.wordImage36 = null;
    this.wordImage35 = null;
    this.wordImage24 = null;
    this.wordImage25 = null;
    this.wordImage26 = null;
    this.wordImage27 = null;
    this.wordImage32 = null;
    this.wordImage29 = null;
    this.wordImage28 = null;
    this.wordImage33 = null;
    this.wordImage6 = null;
    this.wordImage7 = null;
    this.wordImage0 = null;
    this.wordImage30 = null;
    this.wordImage34 = null;
    this.wordImage31 = null;
    this.wordImage2 = null;
    this.wordImage1 = null;
    this.wordImage11 = null;
    this.mapData = null;
    this.collisionMap = null;
    this.decorations = null;
    this.pathList = null;
    this.towers = null;
    this.enemies = null;
    this.bullets = null;
    this.hitEffects = null;
    this.extraEffects = null;
    this.items = null;
    this.enemySprites = null;
    this.selectedTower = null;
    this.levelTable = null;
    this.waveData = null;
    this.infoText = null;
    System.gc();
  }

  /**
   * Draws monsters from back to front by screen y, so lower ones overlap higher ones, without
   * changing the order of the enemies Vector.
   */
  public final void drawEnemies(Graphics graphics) {
    if (this.enemies.isEmpty())
      return;
    int count = this.enemies.size();
    int[][] order = new int[count][2];
    for (int j = 0; j < count; ++j) {
      StatUnit unit = (Monster)this.enemies.elementAt(j);
      order[j][0] = j;
      order[j][1] = (int)unit.getY();
    }
    // sort by y, largest first, so enemies lower on screen are drawn last
    for (int k = 0; k < count; k++) {
      // Each pass finds the smallest y among the first count - k entries and swaps it to position
      // count - k - 1; for ys 40, 10, 30 the array ends as 40, 30, 10.
      int m = 0;
      for (int n = 0; n < count - k - 1; n++) {
        if (order[m][1] > order[(n + 1)][1]) {
          m = n + 1;
        }
      }
      int[] swap = { order[m][0], order[m][1] };
      order[m][0] = order[(count - k - 1)][0];
      order[m][1] = order[(count - k - 1)][1];
      order[(count - k - 1)][0] = swap[0];
      order[(count - k - 1)][1] = swap[1];
    }
    // Walking from the end draws the smallest y first, so in that example the monster at y 10 is
    // drawn first and the one at 40 last.
    for (int k = count - 1; k >= 0; k--) {
      Monster monster = (Monster)this.enemies.elementAt(order[k][0]);
      monster.draw(graphics);
    }
    order = (int[][])null;
  }

  /**
   * Layers towers, then enemies, bullets, hit effects and banners; paint draws the extra effects
   * separately, after the bars.
   */
  public final void drawObjects(Graphics graphics) {
    for (int i = 0; i < this.towers.size(); ++i) {
      Tower tower = (Tower)this.towers.elementAt(i);
      tower.draw(graphics);
    }
    drawEnemies(graphics);
    for (int i = 0; i < this.bullets.size(); ++i) {
      Bullet bullet = (Bullet)this.bullets.elementAt(i);
      bullet.paint(graphics);
    }
    for (int i = 0; i < this.hitEffects.size(); ++i) {
      Projectile hitEffect = (Projectile)this.hitEffects.elementAt(i);
      hitEffect.paint(graphics);
    }
    for (int i = 0; i < this.items.size(); ++i) {
      Banner banner = (Banner)this.items.elementAt(i);
      banner.draw(graphics);
    }
  }

  /**
   * Advances each list once per frame in a fixed order; every loop reads size() on each pass, so
   * an element added during a pass, such as a new bullet, is also updated in that frame.
   */
  public final void updateObjects() {
    for (int i = 0; i < this.towers.size(); ++i) {
      Tower tower = (Tower)this.towers.elementAt(i);
      tower.act();
    }
    for (int i = 0; i < this.enemies.size(); ++i) {
      Monster monster = (Monster)this.enemies.elementAt(i);
      monster.update();
    }
    for (int i = 0; i < this.bullets.size(); ++i) {
      Bullet bullet = (Bullet)this.bullets.elementAt(i);
      bullet.update();
    }
    for (int i = 0; i < this.hitEffects.size(); ++i) {
      Projectile hitEffect = (Projectile)this.hitEffects.elementAt(i);
      hitEffect.update();
    }
    for (int i = 0; i < this.extraEffects.size(); ++i) {
      Projectile extraEffect = (Projectile)this.extraEffects.elementAt(i);
      extraEffect.update();
    }
    for (int i = 0; i < this.items.size(); ++i) {
      Banner banner = (Banner)this.items.elementAt(i);
      banner.tick();
    }
  }

  /**
   * Chooses layers by screenState: 14 is the lose screen, 21 the win banner over the map, 22 the
   * result tally, 27 the enemy info over the frozen field and 25 the ending, while the play states
   * share one stack with state-specific overlays. Soft-key labels are drawn last in every state.
   */
  public final void paint(Graphics graphics) {
    switch (screenState) {
      case 0:
        drawLoading(graphics);
        break;
      case 14:
        GameUtil.drawImageOrWarn(this.againOkBackImage, 0, 0, graphics);
        GameUtil.drawImageWithAnchor(this.wordImage37, 120, 160, 3, graphics);
        GameUtil.drawImageWithAnchor(this.buttonBackImage2, 0, 320, 36, graphics);
        GameUtil.drawImageWithAnchor(this.wordImage36, 2, 320, 36, graphics);
        GameUtil.drawImageWithAnchor(this.buttonBackImage2, 240, 320, 40, graphics);
        GameUtil.drawImageWithAnchor(this.wordImage35, 238, 320, 40, graphics);
        break;
      case 21:
        drawMap(cameraX, cameraY, graphics);
        drawTopBar(graphics);
        drawBottomBar(0, 320 - this.bottomRimImage.getHeight(), graphics);
        // + and - bind tighter than >>, so this is (240 - width) / 2: a 200-pixel image lands at x
        // 20.
        GameUtil.drawImageOrWarn(this.winImage, 240 - this.winImage.getWidth() >> 1, 320 - this.winImage.getHeight() >> 1, graphics);
        break;
      case 22:
        drawResult(graphics);
        break;
      case 4:
      case 5:
      case 7:
      case 8:
      case 12:
      case 13:
      case 20:
      case 24:
        // Overlays such as the placement ghost, level intro and tower menu go before the bars; the
        // system menu, tower choice, upgrade and sell dialogs come after the extra effects, so
        // they cover everything else.
        drawMap(cameraX, cameraY, graphics);
        drawArrows(graphics);
        drawObjects(graphics);
        drawCursor(this.cursorX, this.cursorY, graphics);
        if (screenState == 7)
          drawPlacement(graphics);
        if (screenState == 20)
          drawLevelShow(graphics);
        if (screenState == 12)
          drawTowerMenu(graphics);
        drawComeTip(graphics);
        drawTopBar(graphics);
        drawBottomBar(0, 320 - this.bottomRimImage.getHeight(), graphics);

        int count = this.extraEffects.size();
        for (int j = 0; j < count; j++) {
          Projectile extraEffect = (Projectile)this.extraEffects.elementAt(j);
          extraEffect.paint(graphics);
        }
        if (screenState == 5)
          drawSystemMenu(graphics);
        if (screenState == 8)
          drawTowerChoice(15, 20, graphics);
        if (screenState == 13)
          drawUpgradeInfo(graphics);
        if (screenState == 24)
          drawSellConfirm(graphics);
        break;
      case 27:
        drawMap(cameraX, cameraY, graphics);
        drawObjects(graphics);
        drawTopBar(graphics);
        drawBottomBar(0, 320 - this.bottomRimImage.getHeight(), graphics);
        drawEnemyInfo(30, 50, graphics);
        break;
      case 25:
        GameUtil.drawImageOrWarn(this.passAllImage, 0, 0, graphics);
        GameUtil.tileImage(this.alphaRectImage, 240, 320, graphics);
        // The same precedence centres the message: (240 - text width) >> 1.
        GameUtil.drawOutlinedText(GameConfig.gatePassMessage, 240 - stringWidth(GameConfig.gatePassMessage) >> 1, 50, 0, 16101664, getFont(), graphics);
        graphics.setColor(16776960);
        GameManager.textRenderer.draw(30, 60, graphics);
        graphics.setColor(9278349);
        graphics.drawString(GameConfig.continuePrompt, 120, 310, 33);
        break;
      default:
        break;
    }
    drawSoftKeys(graphics);
  }

  /**
   * Shows each score term as value, operator, factor and result, then the total from getScore and
   * the grade from getRank; the rank bonus line appears only while the level is not yet unlocked,
   * which matches when addScore counts.
   */
  public final void drawResult(Graphics graphics) {
    GameUtil.drawImageOrWarn(this.countBackImage, 0, 0, graphics);
    GameUtil.drawImageOrWarn(this.wordImage24, 70, 47, graphics);
    GameUtil.drawImageOrWarn(this.wordImage25, 30, 80, graphics);
    drawBonusLine(this.killCount, 0, 100, 30, 95, graphics);
    GameUtil.drawImageOrWarn(this.wordImage26, 30, 115, graphics);
    drawBonusLine(this.specialKills, 0, 1000, 30, 130, graphics);
    GameUtil.drawImageOrWarn(this.wordImage27, 30, 150, graphics);
    // damageDealt is rounded down to a multiple of 10 and divided by 10 (operator 4), so 1234
    // shows as 1230 / 10 = 123, the same term that getScore adds.
    drawBonusLine(this.damageDealt / 10 * 10, 4, 10, 30, 165, graphics);
    GameUtil.drawImageOrWarn(this.wordImage32, 30, 180, graphics);
    drawBonusLine(this.lives, 0, 1000, 30, 195, graphics);
    GameUtil.drawImageOrWarn(this.wordImage29, 30, 230, graphics);
    GameUtil.drawDigits(this.numberImage3, getScore(), 80, 227, graphics);
    GameUtil.drawImageOrWarn(this.wordImage28, 30, 255, graphics);
    drawGrade(new StringBuffer().append("").append(getRank()).toString(), 65, 250, graphics);
    
    if (!GameManager.isUnlocked(levelIndex)) {
      GameUtil.drawImageOrWarn(this.wordImage33, 130, 255, graphics);
      drawSign(1, 155, 252, graphics);
      GameUtil.drawDigits(this.numberImage3, getRankScore(), 168, 252, graphics);
    }
    int i = this.buttonImage5.getWidth() >> 1;
    int j = this.buttonImage5.getHeight();
    // buttonImage5 holds two frames side by side; frameCount / 2 % 2 swaps them every two frames,
    // and the button is centred along the bottom edge.
    GameUtil.drawClippedImage(this.buttonImage5, GameManager.frameCount / 2 % 2 * i, 0, i, j, 240 - i >> 1, 320 - j, graphics);
  }

  /**
   * gradeImage is a strip of three letter frames; each character is mapped through gradeIndex and
   * placed one frame width to the right of the previous one, so "ss" draws frame 2 twice.
   */
  public final void drawGrade(String grade, int x, int y, Graphics graphics) {
    int letterWidth = this.gradeImage.getWidth() / 3;
    int letterHeight = this.gradeImage.getHeight();
    int length = grade.length();
    for (int index = 0; index < length; index++) {
      int frame = gradeIndex(grade.charAt(index));
      GameUtil.drawClippedImage(this.gradeImage, frame * letterWidth, 0, letterWidth, letterHeight, x + index * letterWidth, y, graphics);
    }
  }

  /**
   * Maps 'a' to frame 0, 'b' to 1 and 's' to 2; any other character also gives frame 0.
   */
  public final int gradeIndex(char letter) {
    int frame = 0;
    switch (letter) {
      case 's':
        frame = 2;
        break;
      case 'a':
        frame = 0;
        break;
      case 'b':
        frame = 1;
        break;
      default:
        break;
    }
    return frame;
  }

  /**
   * Lays out value, operator sign, factor, sign frame 2 and result from left to right; each next x
   * is the previous x plus the width the last draw call returned. Operator 0 multiplies and any
   * other operator divides, so value 12, operator 0 and factor 100 end with 1200.
   */
  public final void drawBonusLine(int value, int operator, int factor, int x, int y, Graphics graphics) {
    int signX = x + GameUtil.drawDigits(this.numberImage3, value, x, y, graphics);
    int factorX = signX + drawSign(operator, signX, y, graphics);
    int equalsX = factorX + GameUtil.drawDigits(this.numberImage3, factor, factorX, y, graphics);
    int resultX = equalsX + drawSign(2, equalsX, y, graphics);
    if (operator == 0)
      GameUtil.drawDigits(this.numberImage3, value * factor, resultX, y, graphics);
    else
      GameUtil.drawDigits(this.numberImage3, value / factor, resultX, y, graphics);
  }

  /**
   * signImage holds five equal frames; index picks one, and the frame width is returned so callers
   * can advance x.
   */
  public final int drawSign(int index, int x, int y, Graphics graphics) {
    int signWidth = this.signImage.getWidth() / 5;
    int signHeight = this.signImage.getHeight();
    GameUtil.drawClippedImage(this.signImage, signWidth * index, 0, signWidth, signHeight, x, y, graphics);
    return signWidth;
  }

  public final void drawLevelShow(Graphics graphics) {
    // Blinks using stateTimer, two frames on and two off.
    if (stateTimer % 4 >= 2)
      return;
    // levelShowImage holds eight frames; it draws frame 0, then the frame for levelIndex + 2, then
    // frame 1, centred as a strip three frames wide, so level 0 shows frame 2 in the middle.
    int frameWidth = this.levelShowImage.getWidth() >> 3;
    int frameHeight = this.levelShowImage.getHeight();
    int left = 240 - frameWidth * 3 >> 1;
    int top = 320 - frameHeight >> 1;
    GameUtil.drawClippedImage(this.levelShowImage, 0, 0, frameWidth, frameHeight, left, top, graphics);
    GameUtil.drawClippedImage(this.levelShowImage, (levelIndex + 2) * frameWidth, 0, frameWidth, frameHeight, left + frameWidth, top, graphics);
    GameUtil.drawClippedImage(this.levelShowImage, frameWidth, 0, frameWidth, frameHeight, left + (frameWidth << 1), top, graphics);
  }

  public final void drawSellConfirm(Graphics graphics) {
    int boxHeight = 3 * getLineHeight();
    // The amount shown is 30% of the tower's cost with integer division, the same amount sellTower
    // pays: a cost of 250 shows 75.
    String refundText = new StringBuffer().append("Phá bỏ pháo tháp thu về ").append(this.selectedTower.cost * 3 / 10).toString();
    String confirmText = "Xác nhận hủy đi ?";

    // The box is three text lines tall: two message lines, with the soft-key labels along its
    // bottom edge.
    GameUtil.drawRoundRectBox(0, 100, 240, boxHeight, 8306925, 5273231, graphics);
    graphics.setColor(0);
    graphics.drawString(refundText, 120, 103, 17);
    graphics.drawString(confirmText, 120, 103 + getLineHeight(), 17);
    GameUtil.drawOutlinedText("Xác định", 10, 100 + boxHeight - 2, 0, -1, getFont(), graphics);
    GameUtil.drawOutlinedText("Hủy bỏ", 240 - stringWidth("Hủy bỏ") - 10, 100 + boxHeight - 2, 0, -1, getFont(), graphics);
  }

  /**
   * Truncates the new total to int, so losing 1.5 from 10 leaves 8; at 0 or below it targets
   * screen 14 and stops the music.
   */
  public final void loseLives(double damage) {
    this.lives = ((int)(this.lives - damage));
    if (this.lives <= 0) {
      GameManager.setTargetScreen(14);
      GameManager.soundManager.stop();
    }
  }

  public final void updateMusic() {
    // Called every frame: it stops the music on the loading, lose, win and result screens, and
    // requests track 2 with -1 in the play states.
    switch (screenState) {
      case 14:
      case 0:
      case 21:
      case 22:
        GameManager.soundManager.stop();
        break;
      case 4:
      case 5:
      case 7:
      case 8:
      case 12:
      case 13:
      case 20:
      case 24:
        GameManager.soundManager.play(2, -1);
        break;
      default:
        break;
    }
  }

  /**
   * Places the upgrade/sell popup above the selected tower, centred over its 25 × width footprint,
   * then clamps it to the screen width and vertically between scoreThresholds[1] and
   * scoreThresholds[1] + scoreThresholds[3]. For a one-tile tower at x 100 with cameraX 0 and a
   * 60-pixel popup, the left edge is 100 + (-35 >> 1) = 82.
   */
  public final void drawTowerMenu(Graphics graphics) {
    int i = this.upWordBackImage.getWidth();
    int j = this.upWordBackImage.getHeight();
    int k = getTowerWidth(this.selectedTower.kind);
    int m = (int)this.selectedTower.x - cameraX + (25 * k - i >> 1);
    int n = (int)this.selectedTower.y - j - cameraY;
    if (m < 0)
      m = 0;
    else if (m + i > 240)
      m = 240 - i;
    if (n < GameConfig.scoreThresholds[1])
      n = GameConfig.scoreThresholds[1];
    else if (n + j > GameConfig.scoreThresholds[1] + GameConfig.scoreThresholds[3])
      n = GameConfig.scoreThresholds[1] + GameConfig.scoreThresholds[3] - j;
    GameUtil.drawImageOrWarn(this.upWordBackImage, m, n, graphics);
    // upWordImage is a 2 × 2 grid: row 0 is the first option and row 1 the second, and column 1
    // marks the option that selectedIndex points at.
    int wordW = this.upWordImage.getWidth() >> 1;
    int wordH = this.upWordImage.getHeight() >> 1;
    GameUtil.drawClippedImage(this.upWordImage, (this.selectedIndex == 0 ? 1 : 0) * wordW, 0, wordW, wordH, m + 1, n + 2, graphics);
    GameUtil.drawClippedImage(this.upWordImage, (this.selectedIndex == 0 ? 0 : 1) * wordW, wordH, wordW, wordH, m + 1, n + wordH + 6, graphics);
  }

  /**
   * Shows the current and next values for level, attack, range and speed, then the price of the
   * next level from towerPrices[kind][level + 1]. Levels are shown 1-based, so a tower at level 0
   * shows 1→2.
   */
  public final void drawUpgradeInfo(Graphics graphics) {
    int i = 0;
    int j = 0;
    int k = this.selectedTower.kind;
    int m = (int)this.selectedTower.level + 1;
    GameUtil.drawImageOrWarn(this.upgradeImage, 0, 0, graphics);
    int[] frames = getTowerFrames(k);
    int n = this.towerImages[k].getWidth() / frames[0];
    int frameH = this.towerImages[k].getHeight() / frames[1];
    GameUtil.drawImageWithAnchor(this.wordImage6, 120, 30, 3, graphics);
    GameUtil.drawClippedImage(this.towerImages[k], 0, 0, n, frameH, 120 - (n >> 1), 85 - frameH, graphics);
    GameUtil.drawOutlinedText(GameConfig.towerNames[k], 240 - stringWidth(GameConfig.towerNames[k]) >> 1, 110, 16776960, 255, getFont(), graphics);
    graphics.setColor(0);
    graphics.drawString(new StringBuffer().append("Cấp bậc ：").append(m).append("→").append(m + 1).toString(), 45, 120, 0);
    graphics.drawString(new StringBuffer().append("Lực công kích ：").append((int)this.selectedTower.baseAttack).append("→").append((int)(this.selectedTower.baseAttack + GameConfig.unitStats[k][0])).toString(), 45, 140, 0);
    // The next range value is the current one plus unitStats[kind][3] tiles at 25 pixels each.
    graphics.drawString(new StringBuffer().append("Phạm vi tác dụng ：").append((int)this.selectedTower.baseCooldown).append("→").append((int)(this.selectedTower.baseCooldown + GameConfig.unitStats[k][3] * 25.0D)).toString(), 45, 160, 0);
    // The next speed value is towerStats[kind][4] × (100 - (level + 1) × 15) / 100, shown × 100: a
    // base of 1.0 at level 0 gives 85.
    graphics.drawString(new StringBuffer().append("Tốc độ công kích ：").append((int)(this.selectedTower.baseArmor * 100.0D)).append("→").append((int)(GameConfig.towerStats[k][4] * (100.0D - (this.selectedTower.level + 1.0D) * 15.0D) / 100.0D * 100.0D)).toString(), 45, 180, 0);
    graphics.drawString("Thăng cấp cần ：", 45, 220, 0);
    graphics.drawString(new StringBuffer().append("Tiền ：").append(GameConfig.towerPrices[this.selectedTower.kind][((int)this.selectedTower.level + 1)]).append("  Vinh dự ：").append(0).toString(), 45, 240, 0);
    GameUtil.drawImageWithAnchor(this.buttonBackImage, 0, 320, 36, graphics);
    GameUtil.drawImageWithAnchor(this.wordImage7, 0, 319, 36, graphics);
    GameUtil.drawImageWithAnchor(this.buttonBackImage, 240, 320, 40, graphics);
    GameUtil.drawImageWithAnchor(this.wordImage0, 240, 319, 40, graphics);
  }

  public final void drawSoftKeys(Graphics graphics) {
    // Only states 4 and 5 have soft-key labels here; the other states draw their own buttons or
    // none.
    switch (screenState) {
      case 4:
        GameUtil.drawImageOrWarn(this.wordImage30, 5, 288, graphics);
        GameUtil.drawImageOrWarn(this.wordImage34, 193, 288, graphics);
        break;
      case 0:
        break;
      case 5:
        GameUtil.drawImageOrWarn(this.wordImage31, 5, 288, graphics);
        GameUtil.drawImageOrWarn(this.wordImage0, 192, 288, graphics);
        break;
      case 7:
      default:
        break;
    }
  }

  /**
   * sysMenuImage holds five rows in two columns, and the selected row uses the right column; rows
   * are 33 pixels apart, starting 23 pixels below the panel top.
   */
  public final void drawSystemMenu(Graphics graphics) {
    int i = 240 - this.sysMenuBackImage.getWidth() >> 1;
    int j = 320 - this.sysMenuBackImage.getHeight() >> 1;
    int k = this.sysMenuImage.getWidth() >> 1;
    int m = this.sysMenuImage.getHeight() / 5;
    GameUtil.drawImageOrWarn(this.sysMenuBackImage, i, j, graphics);
    for (int n = 0; n < 5; n++)
      if (this.selectedIndex == n)
        GameUtil.drawClippedImage(this.sysMenuImage, k, n * m, k, m, 240 - k >> 1, j + 23 + n * 33, graphics);
      else
        GameUtil.drawClippedImage(this.sysMenuImage, 0, n * m, k, m, 240 - k >> 1, j + 23 + n * 33, graphics);
  }

  /**
   * Shows three tower types starting at scrollOffset, leaving out slots past towerTypeCount, each
   * with its base price. The animated frame sits over slot selectedIndex - scrollOffset. The two
   * arrows move inward by 0 to 2 pixels with the same three-step animation, and the right arrow is
   * drawn with transform 2. The name and description always follow selectedIndex.
   */
  public final void drawTowerChoice(int x, int y, Graphics graphics) {
    int i = 240 - this.towerChoiceImage.getWidth() >> 1;
    int j = 320 - this.towerChoiceImage.getHeight() >> 1;
    GameUtil.drawImageOrWarn(this.towerChoiceImage, i, j, graphics);
    GameUtil.drawImageOrWarn(this.wordImage2, i + 65, j + 25, graphics);
    for (int k = 0; k < 3; k++)
      if (this.scrollOffset + k < this.towerTypeCount) {
        int[] frames = getTowerFrames(this.scrollOffset + k);
        int m = this.towerImages[(this.scrollOffset + k)].getWidth() / frames[0];
        int n = this.towerImages[(this.scrollOffset + k)].getHeight() / frames[1];
        GameUtil.drawClippedImage(this.towerImages[(this.scrollOffset + k)], 0, 0, m, n, i + 62 + k * 44 - (m >> 1), j + 90 - n, graphics);
        // Price kind 1 draws the right half of moneyImage.
        drawPrice(1, GameConfig.towerPrices[(this.scrollOffset + k)][0], i + 40 + k * 45 + 20, j + 101, graphics);
      }
    int k = this.frameImage.getWidth() / 3;
    int m = this.frameImage.getHeight();
    GameUtil.drawClippedImage(this.frameImage, GameManager.frameCount / 3 % 3 * k, 0, k, m, i + 43 + (this.selectedIndex - this.scrollOffset) * 43, j + 58, graphics);
    int n = this.arrowImage2.getWidth() / 3;
    int arrowH = this.arrowImage2.getHeight();
    GameUtil.drawClippedImage(this.arrowImage2, GameManager.frameCount / 3 % 3 * n, 0, n, arrowH, i + 25 + GameManager.frameCount / 3 % 3, j + 67, graphics);
    GameUtil.drawImageRegion(this.arrowImage2, GameManager.frameCount / 3 % 3 * n, 0, n, arrowH, i + 170 - GameManager.frameCount / 3 % 3, j + 67, 2, graphics);
    graphics.setColor(16776960);
    graphics.drawString(GameConfig.towerNames[this.selectedIndex], i + 105, j + 123, 17);
    graphics.setColor(0);
    GameManager.textRenderer.drawText(GameConfig.towerDescriptions[this.selectedIndex], i + 40, j + 150, 140, 0, getFont(), graphics);
    GameUtil.drawImageOrWarn(this.buttonBackImage, i + 5, j + 235, graphics);
    GameUtil.drawImageOrWarn(this.wordImage1, i + 5, j + 236, graphics);
    GameUtil.drawImageOrWarn(this.buttonBackImage, i + 165, j + 235, graphics);
    GameUtil.drawImageOrWarn(this.wordImage0, i + 166, j + 236, graphics);
  }

  /**
   * Centres an icon plus digits on x. The total width is half of moneyImage plus the digit count
   * times one tenth of numberImage4's width: for price 150, a 16-pixel icon half and a 100-pixel
   * digit strip, that is 16 + 30 = 46, so the icon starts at x - 23. Kind 0 uses the left half of
   * the icon, kind 1 the right half, and other kinds draw nothing.
   */
  public final void drawPrice(int kind, int price, int x, int y, Graphics graphics)
  {
    int i = this.moneyImage.getWidth() >> 1;
    int j = this.moneyImage.getHeight();
    int k = i + new StringBuffer().append("").append(price).toString().length() * this.numberImage4.getWidth() / 10;
    switch (kind) {
      case 0:
        GameUtil.drawClippedImage(this.moneyImage, 0, 0, i, j, x - (k >> 1), y, graphics);
        GameUtil.drawDigits(this.numberImage4, price, x + i - (k >> 1), y, graphics);
        break;
      case 1:
        GameUtil.drawClippedImage(this.moneyImage, i, 0, i, j, x - (k >> 1), y, graphics);
        GameUtil.drawDigits(this.numberImage4, price, x + i - (k >> 1), y, graphics);
        break;
      default:
        break;
    }
  }

  /**
   * Returns the column and row counts of each tower type's sprite sheet for types 0 to 7, which
   * callers divide the image size by to get one frame; any other type returns {0, 0}.
   */
  public final int[] getTowerFrames(int type)
  {
    int[] frames = new int[2];
    switch (type) {
      case 0:
        frames[0] = 6;
        frames[1] = 8;
        break;
      case 1:
        frames[0] = 5;
        frames[1] = 8;
        break;
      case 2:
        frames[0] = 6;
        frames[1] = 1;
        break;
      case 3:
        frames[0] = 1;
        frames[1] = 1;
        break;
      case 4:
        frames[0] = 8;
        frames[1] = 8;
        break;
      case 5:
        frames[0] = 3;
        frames[1] = 1;
        break;
      case 6:
        frames[0] = 3;
        frames[1] = 1;
        break;
      case 7:
        frames[0] = 9;
        frames[1] = 1;
        break;
      default:
        break;
    }
    return frames;
  }

  public final void drawElements(Graphics graphics) {
    // Draws each collisionMap cell through drawElement at its tile position minus the camera;
    // unlike the tile map, rows are shifted down by 25 - scoreThresholds[1].
    if (this.collisionMap != null) {
      int i = this.collisionMap.length;
      int j = this.collisionMap[0].length;
      for (int k = 0; k < i; k++)
        for (int m = 0; m < j; m++)
          drawElement(this.collisionMap[k][m], m * 25 - cameraX, k * 25 - cameraY + (25 - GameConfig.scoreThresholds[1]), graphics);
    }
  }

  /**
   * Centres the info panel, draws the chosen frame of the enemy's sheet centred horizontally
   * inside it, and wraps infoText 148 pixels wide when it is present.
   */
  public final void drawEnemyInfo(int x, int y, Graphics graphics)
  {
    int i = 240 - this.newEnemyInfoImage.getWidth() >> 1;
    int j = 320 - this.newEnemyInfoImage.getHeight() >> 1;
    GameUtil.drawImageOrWarn(this.newEnemyInfoImage, i, j, graphics);
    GameUtil.drawImageWithAnchor(this.wordImage11, 120, j, 17, graphics);
    int[] frame = getEnemyFrame(this.infoIndex);
    int[] grid = getEnemyFrameGrid(this.infoIndex);
    int k = this.enemyImages[this.infoIndex].getWidth() / grid[0];
    int m = this.enemyImages[this.infoIndex].getHeight() / grid[1];
    GameUtil.drawClippedImage(this.enemyImages[this.infoIndex], frame[0] * k, frame[1] * m, k, m, i + (this.newEnemyInfoImage.getWidth() - k >> 1), j + 55 - (m >> 1), graphics);
    
    if (this.infoText != null) GameManager.textRenderer.drawText(this.infoText, i + 17, j + 125, 148, 16776960, getFont(), graphics); 
  }

  /**
   * Gives the column and row of the frame used as the enemy's picture in the info popup; types 16
   * and above fall through to {0, 0}.
   */
  public final int[] getEnemyFrame(int type) {
    int[] frame = new int[2];
    switch (type) {
      case 0:
      case 1:
      case 2:
        frame[0] = 0;
        frame[1] = 0;
        break;
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 10:
      case 12:
      case 13:
      case 14:
        frame[0] = 0;
        frame[1] = 1;
        break;
      case 9:
        frame[0] = 0;
        frame[1] = 3;
        break;
      case 11:
      case 15:
        frame[0] = 1;
        frame[1] = 0;
        break;
      default:
        break;
    }
    return frame;
  }

  /**
   * Values 3 to 7 pick elementImages[0] to [4], centred in the 25-pixel tile and resting on its
   * bottom edge. Value 10 animates elementImages[5] as four frames, moving on every two ticks.
   * Other values, including 0 and the tower marker 2, draw nothing.
   */
  public final void drawElement(int type, int x, int y, Graphics graphics) {
    switch (type) {
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
        int i = this.elementImages[(type - 3)].getWidth();
        int j = this.elementImages[(type - 3)].getHeight();
        GameUtil.drawImageOrWarn(this.elementImages[(type - 3)], x + (25 - i >> 1), y + 25 - j, graphics);
        break;
      case 10:
        int k = this.elementImages[5].getWidth() >> 2;
        int m = this.elementImages[5].getHeight();
        GameUtil.drawClippedImage(this.elementImages[5], this.tick / 2 % 4 * k, 0, k, m, x + (25 - k >> 1), y + 25 - m, graphics);
        break;
      default:
        break;
    }
  }

  /**
   * Gives the columns and rows of each enemy sheet; every type from 0 to 20, the range loaded in
   * stage 3, has an entry.
   */
  public final int[] getEnemyFrameGrid(int type) {
    int[] grid = new int[2];
    switch (type) {
      case 3:
        grid[0] = 3;
        grid[1] = 4;
        break;
      case 4:
        grid[0] = 4;
        grid[1] = 4;
        break;
      case 7:
      case 8:
      case 10:
      case 12:
      case 13:
        grid[0] = 2;
        grid[1] = 4;
        break;
      case 11:
      case 15:
        grid[0] = 4;
        grid[1] = 1;
        break;
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
        grid[0] = 3;
        grid[1] = 4;
        break;
      case 0:
      case 1:
      case 2:
      case 5:
      case 6:
      case 9:
      case 14:
        grid[0] = 4;
        grid[1] = 4;
        break;
      default:
        break;
    }
    return grid;
  }

  /**
   * Types 10, 12, 13, 14, 15 and 20 return true; updateWaves consults this only on level index 5.
   */
  public final boolean usesSecondPath(int type) {
    boolean result = false;
    switch (type) {
      case 10:
      case 12:
      case 13:
      case 14:
      case 15:
      case 20:
        result = true;
        break;
      default:
        break;
    }
    return result;
  }

  /**
   * Draws the first frame of the chosen tower at the cursor, resting on the tile's bottom edge and
   * centred over its footprint, then a range circle that is green where canPlace allows a tower
   * and red otherwise.
   */
  public final void drawPlacement(Graphics graphics) {
    int[] frames = getTowerFrames(this.selectedIndex);
    int i = getTowerWidth(this.selectedIndex);
    int j = this.towerImages[this.selectedIndex].getWidth() / frames[0];
    int k = this.towerImages[this.selectedIndex].getHeight() / frames[1];
    GameUtil.drawClippedImage(this.towerImages[this.selectedIndex], 0, 0, j, k, this.cursorX + (25 * i - j >> 1) - cameraX, this.cursorY - k + 25 - cameraY, graphics);
    if (canPlace(this.selectedIndex, this.cursorX, this.cursorY))
      graphics.setColor(65280);
    else {
      graphics.setColor(16711680);
    }
    // The radius is towerStats[type][3] tiles × 25: a value of 2 gives a 50-pixel radius and a
    // 100-pixel circle, centred horizontally on the footprint and 12 pixels below the cursor's
    // top.
    double d = GameConfig.towerStats[this.selectedIndex][3] * 25.0D;
    graphics.drawArc(this.cursorX - (int)d + (25 * getTowerWidth(this.selectedIndex) >> 1) - cameraX, this.cursorY - (int)d + 12 - cameraY, (int)d << 1, (int)d << 1, 0, 360);
  }

  /**
   * Resets the per-level counters and lists, then reads dat/m<n>.dat and dat/e<n>.dat with n =
   * levelIndex + 1. loadLevelData must run before the wave timer and count are set, because it
   * fills waveIntervalBase and waveData. Level index 6 shares the first tile sheet.
   */
  public final void startLevel() {
    // A fresh item count array is made before the saved state is loaded; useItem and drawBottomBar
    // read it as Camera.itemCounts.
    itemCounts = new int[4];
    GameManager.loadGameState();
    GameManager.loadGameInfo(GameManager.gameInfoKey);
    GameManager.loadOpenState();
    this.damageDealt = 0;
    this.panelOffsetY = 0;
    this.waveIndex = 0;
    this.killCount = 0;
    this.specialKills = 0;
    this.towers = new Vector();
    this.enemies = new Vector();
    this.bullets = new Vector();
    this.hitEffects = new Vector();
    this.extraEffects = new Vector();
    this.items = new Vector();
    loadMap(new StringBuffer().append("dat/m").append(levelIndex + 1).append(".dat").toString());
    loadLevelData(new StringBuffer().append("dat/e").append(levelIndex + 1).append(".dat").toString());
    this.waveTimer = GameUtil.scaleToUnits(this.waveIntervalBase);
    this.waveEnemyCount = this.waveData[this.waveIndex].length;
    this.spawnedCount = 0;
    this.waveSize = 0;
    this.phase = 0;
    switch (levelIndex) {
      case 0:
      case 1:
      case 6:
        this.tilesPerRow = 4;
        this.mapImage = GameUtil.loadImage("/map/map0.png");
        break;
      case 2:
      case 3:
        this.tilesPerRow = 4;
        this.mapImage = GameUtil.loadImage("/map/map1.png");
        break;
      case 4:
        this.tilesPerRow = 4;
        this.mapImage = GameUtil.loadImage("/map/map2.png");
        break;
      case 5:
        this.tilesPerRow = 8;
        this.mapImage = GameUtil.loadImage("/map/map3.png");
        break;
      default:
        break;
    }
    // The cursor starts 100 pixels right of and below the camera's origin.
    resetCamera(levelIndex);
    this.cursorX = cameraX + 100;
    this.cursorY = cameraY + 100;
  }

  /**
   * Sets the starting camera for the current levelIndex.
   */
  public final void resetCamera(int level) {
    switch (levelIndex) {
      case 0:
        cameraX = 125;
        cameraY = -20;
        break;
      case 1:
        cameraX = 75;
        cameraY = -20;
        break;
      case 2:
        cameraX = 0;
        cameraY = -20;
        break;
      case 3:
        cameraX = 0;
        cameraY = -20;
        break;
      case 4:
        cameraX = 125;
        cameraY = 205;
        break;
      case 5:
        cameraX = 150;
        cameraY = 305;
        break;
      case 6:
        cameraX = 0;
        cameraY = -20;
        break;
      default:
        break;
    }
  }

  public final boolean isLevelCleared()
  {
    // True once the last wave has been reached and no monster is left; updateWaves checks this
    // only in phase 2, after the last spawn.
    if ((isLastWave()) && (this.enemies.isEmpty())) {
      return true;
    }
    return false;
  }

  /**
   * Opens the enemy popup only while the level is not yet unlocked, and remembers the current
   * state so that closing the popup returns to it.
   */
  public final void showEnemyInfo(int index) {
    if (!GameManager.isUnlocked(levelIndex)) {
      prevScreen = screenState;
      GameManager.setTargetScreen(27);
      this.infoIndex = index;
      this.infoText = GameManager.getEnemyInfo(this.infoIndex);
    }
  }

  /**
   * Drives the wave cycle once per simulated frame, sliding the wave panel first. Phase 0 counts
   * waveTimer down and starts the wave, phase 1 spawns one monster each time spawnTimer runs out,
   * and phase 2 waits for the field to clear before ending the level.
   */
  public final void updateWaves() {
    updatePanel();
    switch (this.phase) {
      case 0:
        this.waveTimer -= 1;
        if (this.waveTimer <= 0)
        {
          // On the first level, when wave index 1 is due and the saved flag is not set, this
          // switches screens through GameManager with ConfirmView item type 0 and returns before
          // any of the wave's setup.
          if ((levelIndex == 0) && (this.waveIndex == 1) && (!GameManager.readSavedFlag())) {
            GameManager.changeScreenWithFade(7, 0);
            ConfirmView.setItemType(0);
            GameManager.restartCurrentView();
            return;
          }
          this.waveTimer = 0;
          this.spawnedCount = 0;
          this.waveSize = this.waveData[this.waveIndex].length;
          this.phase = 1;
          this.waveEnemyCount = 0;
          this.spawnTimer = 0;
          this.pathIndex = 0;
          
          // Starting a wave pays waveIndex × 200 gold, capped at 99999: wave index 3 pays 600, and
          // the first wave pays nothing.
          GameConfig.gold += this.waveIndex * 200;
          if (GameConfig.gold > 99999)
            GameConfig.gold = 99999;
          int enemyType;
          // phase is already 1 here, so when the info popup opens, the wave resumes spawning once
          // it closes.
          if ((enemyType = getWaveInfoEnemy(this.waveIndex)) != -1) {
            showEnemyInfo(enemyType);
            return;
          }
        }
        break;
      case 1:
        // spawnTimer is 0 when a wave starts, so the pre-decrement makes the first monster appear
        // on the first spawn frame.
        if (!isWaveSpawned() && --this.spawnTimer <= 0)
        {
          this.spawnTimer = GameUtil.scaleToUnits(this.spawnIntervalBase);
          int pathCount = this.pathList.size();
          if (levelIndex == 5) {
            // on this level path 1 is kept for the special enemy types
            this.pathIndex = ((this.pathIndex + 1) % pathCount);
            // With three paths and pathIndex 0, a normal type moves to 1 and then skips on to 2,
            // while a type for which usesSecondPath is true goes to 1 in every case.
            if (usesSecondPath(this.waveData[this.waveIndex][this.spawnedCount]))
              this.pathIndex = 1;
            else if (this.pathIndex == 1)
              this.pathIndex = ((this.pathIndex + 1) % pathCount);
          }
          else {
            // Round robin: a wave's first spawn takes path 1 (or 0 when there is one path), then 2
            // and so on, wrapping back to 0.
            this.pathIndex = ((this.pathIndex + 1) % pathCount);
          }
          int[][] path = (int[][])this.pathList.elementAt(this.pathIndex);
          // The monster starts at the first point of its path, and its type comes from the wave
          // list.
          this.enemies.addElement(new Monster(path[0][0], path[0][1], this.waveData[this.waveIndex][this.spawnedCount], 0, path, this));
          this.spawnedCount += 1;
          // After the last spawn of a wave, addWaveBonus pays out; then either the next wave's
          // countdown begins, or on the last wave phase 2 starts.
          if (isWaveSpawned()) {
            addWaveBonus();
            if (!isLastWave()) {
              this.waveIndex += 1;
              this.waveTimer = GameUtil.scaleToUnits(this.waveIntervalBase);
              this.waveEnemyCount = this.waveData[this.waveIndex].length;
              this.phase = 0;
              return;
            }
            
            this.phase = 2;
            this.waveTimer = 0;
            this.waveEnemyCount = 0;
            this.phaseTimer = 0;
            return;
          }
        }
        break;
      case 2:
        // phaseTimer only counts while isLevelCleared is true, because && skips the increment
        // otherwise; the level ends once it passes two scaled units.
        if (isLevelCleared() && this.phaseTimer++ > GameUtil.scaleToUnits(2)) {
          // levelCount is 6, so only level index 5 goes to the ending; other levels go to win
          // screen 21.
          if (levelIndex == this.levelCount - 1) {
            showPassAll();
            return;
          }
          GameManager.setTargetScreen(21);
        }
        break;
      default:
        break;
    }
  }

  /**
   * Starts the transition to state 25, loads its two images on first use only, and puts the ending
   * text into the shared text renderer that paint draws in state 25.
   */
  public final void showPassAll() {
    GameManager.startTransition(25, 2);
    if (this.passAllImage == null)
      this.passAllImage = GameUtil.loadImage("/passAll.png");
    if (this.alphaRectImage == null)
      this.alphaRectImage = GameUtil.loadImage("/alpaRect.png");
    GameManager.textRenderer.setText(GameConfig.endingText, 180, 0, 3, getFont());
  }

  public final boolean isLastWave()
  {
    // waveIndex counts from 0, so with 5 waves the last is index 4; any higher index also counts
    // as last.
    if (this.waveIndex >= this.waveTotal - 1) {
      return true;
    }
    return false;
  }

  public final boolean isWaveSpawned() {
    // waveSize is set to the wave's length when the wave starts; at the start of a level both are
    // 0, which also counts as spawned.
    if (this.spawnedCount == this.waveSize) {
      return true;
    }
    return false;
  }

  /**
   * Checks the row at y / 25 and width tiles rightwards from column x / 25; any nonzero cell,
   * whether a tower marker, an element or another map value, blocks placement.
   */
  public final boolean canPlace(int type, int x, int y) {
    int i = getTowerWidth(type);
    boolean free = true;
    for (int k = 0; k < i; k++) {
      if (this.collisionMap[(y / 25)][(x / 25 + k)] != 0) {
        free = false;
        break;
      }
    }
    return free;
  }

  /**
   * Adds the tower in y order and marks each tile of its footprint with 2 so that canPlace and
   * findTower see it, then charges the base price towerPrices[type][0]; the tower choice checked
   * gold before placement opened.
   */
  public final void placeTower(int type, int x, int y)
  {
    int i = getTowerWidth(type);
    addTower(new Tower(x, y, type, this));
    for (int j = 0; j < i; j++)
      this.collisionMap[(y / 25)][(x / 25 + j)] = 2;
    GameConfig.gold -= GameConfig.towerPrices[type][0];
  }

  // a pressed key moves the cursor one tile; a held key repeats after a short delay
  public final void moveCursor() {
    // Keys are read in the priority left, right, up, down; a left press or left repeat stops the
    // others from being read that frame. Moving toward an edge also scrolls the camera one tile
    // once the cursor nears that side of the view, as long as the camera has room.
    if ((keyLeft != 1) && (key4Pressed != 1)) {
      if (leftHeld > 0) {
        // The held counter is compared before it is incremented, so repeating starts once it is
        // above 5 and then moves one tile every frame.
        if (leftHeld++ > 5 && this.cursorX > 0) {
          if ((cameraX >= 25) && (this.cursorX < cameraX + 50)) {
            cameraX -= 25;
          }
          this.cursorX -= 25;
        }
      }
      else if (key4Held > 0) {
        if (key4Held++ > 5 && this.cursorX > 0) {
          if ((cameraX >= 25) && (this.cursorX < cameraX + 50)) {
            cameraX -= 25;
          }
          this.cursorX -= 25;
        }
      }
      else if ((keyRight != 1) && (key6Pressed != 1)) {
        if (rightHeld > 0) {
          // The cursor stops at mapWidth - 50 (x 450 on a 500-pixel map); the camera follows once
          // the cursor reaches the last tile column of the 240-pixel view, up to mapWidth - 240.
          if (rightHeld++ > 5 && this.cursorX < getMapWidth() - 50) {
            this.cursorX += 25;
            if ((this.cursorX >= cameraX + 240 - 25) && (cameraX < getMapWidth() - 240))
              cameraX += 25;
          }
        }
        else if (key6Held > 0) {
          if (key6Held++ > 5 && this.cursorX < getMapWidth() - 50) {
            this.cursorX += 25;
            if ((this.cursorX >= cameraX + 240 - 25) && (cameraX < getMapWidth() - 240))
              cameraX += 25;
          }
        }
        else if ((keyUp != 1) && (key2Pressed != 1)) {
          if (upHeld > 0) {
            if (upHeld++ > 5 && this.cursorY > 25) {
              // Upward scrolling stops with the camera at -scoreThresholds[1] and follows when the
              // cursor comes within two tiles of the play area's top.
              if ((cameraY > -GameConfig.scoreThresholds[1]) && (this.cursorY < cameraY + 50 + GameConfig.scoreThresholds[1])) {
                cameraY -= 25;
              }
              this.cursorY -= 25;
            }
          }
          else if (key2Held > 0) {
            if (key2Held++ > 5 && this.cursorY > 25) {
              if ((cameraY > -GameConfig.scoreThresholds[1]) && (this.cursorY < cameraY + 50 + GameConfig.scoreThresholds[1])) {
                cameraY -= 25;
              }
              this.cursorY -= 25;
            }
          }
          else if ((keyDown != 1) && (key8Pressed != 1)) {
            if (downHeld > 0) {
              if (downHeld++ > 5 && this.cursorY < getMapHeight() - 50) {
                this.cursorY += 25;
                // Downward scrolling follows when the cursor passes two tiles above the play
                // area's bottom, while the camera is still short of the map height less the bar
                // sizes and one tile.
                if ((cameraY < getMapHeight() - GameConfig.scoreThresholds[3] - GameConfig.scoreThresholds[1] - 25) && (this.cursorY > cameraY + GameConfig.scoreThresholds[3] - 50))
                  cameraY += 25;
              }
            }
            else if ((key8Held > 0) && 
              (key8Held++ > 5) && (this.cursorY < getMapHeight() - 50)) {
              this.cursorY += 25;
              if ((cameraY < getMapHeight() - GameConfig.scoreThresholds[3] - GameConfig.scoreThresholds[1] - 25) && (this.cursorY > cameraY + GameConfig.scoreThresholds[3] - 50))
                cameraY += 25;
            }
          }
          else if (this.cursorY < getMapHeight() - 50) {
            this.cursorY += 25;
            if ((cameraY < getMapHeight() - GameConfig.scoreThresholds[3] - GameConfig.scoreThresholds[1] - 25) && (this.cursorY > cameraY + GameConfig.scoreThresholds[3] - 50))
              cameraY += 25;
          }
        }
        else if (this.cursorY > 25) {
          if ((cameraY > -GameConfig.scoreThresholds[1]) && (this.cursorY < cameraY + 50 + GameConfig.scoreThresholds[1])) {
            cameraY -= 25;
          }
          this.cursorY -= 25;
        }
      }
      else if (this.cursorX < getMapWidth() - 50) {
        this.cursorX += 25;
        if (this.cursorX >= cameraX + 240 - 25)
        {
          if (cameraX < getMapWidth() - 240) cameraX += 25;
        }
      }
    }
    else if (this.cursorX > 0) {
      if ((cameraX >= 25) && (this.cursorX < cameraX + 50)) {
        cameraX -= 25;
      }
      this.cursorX -= 25;
    }
  }

  /**
   * Reads the key flags for the current screenState and moves between states through GameManager;
   * it runs every frame after update's own work, including states where the simulation is paused.
   */
  public final void handleInput() {
    switch (screenState) {
      case 4:
        moveCursor();
        // Fire on a tower opens its menu with the first option selected; fire on an empty tile
        // opens the tower choice at type 0.
        if (keyFire == 1) {
          this.selectedTower = findTower(this.cursorX, this.cursorY);
          if (this.selectedTower != null) {
            GameManager.setTargetScreen(12);
            this.selectedIndex = 0;
          }
          else {
            GameManager.setTargetScreen(8);
            resetTowerChoice();
          }
        } else if (keyLeftSoft == 1) {
          GameManager.setTargetScreen(5);
          this.selectedIndex = 0;
        } else if (rightSoftKey == 1) {
          // The right soft key leaves the level for another view.
          GameManager.changeScreen(2, 6, 2);
          GameManager.restartCurrentView();
        } else if (key0Pressed == 1) {
          // Keys 0, *, # and 2 are consumed here with no effect, while keys 1, 3, 7 and 9 use
          // items 0 to 3.
          return;
        } else if (key1Pressed == 1) {
          useItem(0);
        } else if (key3Pressed == 1) {
          useItem(1);
        } else if (key7Pressed == 1) {
          useItem(2);
        } else if (key9Pressed == 1) {
          useItem(3);
        } else {
          if (starPressed == 1)
            return;
          if (poundPressed == 1)
            return;
          if (key2Pressed == 1)
            return;
        }
        break;
      case 5:
        // The five menu rows wrap around in both directions.
        if ((keyUp == 1) || (key2Pressed == 1)) {
          this.selectedIndex -= 1;
          if (this.selectedIndex < 0)
            this.selectedIndex = 4;
        }
        else if ((keyDown == 1) || (key8Pressed == 1)) {
          this.selectedIndex += 1;
          if (this.selectedIndex > 4)
            this.selectedIndex = 0;
        }
        else if ((keyLeftSoft == 1) || (keyFire == 1) || (key5Pressed == 1)) {
          // Option 0 returns to play, option 3 restarts the level through restartLevel, and
          // options 1 and 2 hand over to other views.
          switch (this.selectedIndex) {
            case 0:
              GameManager.setTargetScreen(4);
              break;
            case 1:
              GameManager.changeScreen(3, 29, 0);
              GameManager.restartCurrentView();
              break;
            case 2:
              GameManager.changeScreen(3, 28, 0);
              GameManager.restartCurrentView();
              break;
            case 3:
              restartLevel();
              break;
            case 4:
              GameManager.setScreen(4);
              break;
            default:
              break;
            }

        }
        else if (rightSoftKey == 1)
          GameManager.setTargetScreen(4);
        break;
      case 8:
        // Moving left scrolls the three-slot window when the selection reaches its first slot;
        // moving right scrolls when it reaches the third slot, keeping the window within
        // towerTypeCount.
        if (keyLeft == 1) {
          if (this.selectedIndex <= 0)
            return;
          this.selectedIndex -= 1;
          if ((this.selectedIndex - this.scrollOffset == 0) && (this.scrollOffset > 0))
            this.scrollOffset -= 1;
        }
        else if (keyRight == 1) {
          int i = 0;
          if (this.selectedIndex >= this.towerTypeCount - 1)
            return;
          this.selectedIndex += 1;
          // With eight types, offset 0 and selection 1, pressing right selects 2, which is the
          // third slot, so the window moves to types 1 to 3.
          if ((this.selectedIndex - this.scrollOffset == 2) && (this.scrollOffset < this.towerTypeCount - 3))
            this.scrollOffset += 1;
        }
        else if ((keyFire == 1) || (key5Pressed == 1) || (keyLeftSoft == 1)) {
          // Only the base price is checked here; placeTower deducts it when the tower is placed.
          if (GameConfig.gold >= GameConfig.towerPrices[this.selectedIndex][0]) {
            GameManager.setTargetScreen(7);
          }
          else
            GameManager.setScreen(2);
        }
        else if (rightSoftKey == 1)
          GameManager.setTargetScreen(4);
        break;
      case 7:
        moveCursor();
        if (keyFire == 1) {
          // Fire on a blocked tile does nothing, and placement stays open.
          if (canPlace(this.selectedIndex, this.cursorX, this.cursorY)) {
            placeTower(this.selectedIndex, this.cursorX, this.cursorY);
            GameManager.setTargetScreen(4);
          }
        }
        else if (rightSoftKey == 1)
          GameManager.setTargetScreen(4);
        break;
      case 13:
        if (keyLeftSoft == 1) {
          // range2 is the limit compared against level, and the next price is
          // towerPrices[kind][level + 1].
          if (this.selectedTower.level < this.selectedTower.range2) {
            if (GameConfig.gold >= GameConfig.towerPrices[this.selectedTower.kind][((int)this.selectedTower.level + 1)]) {
              this.selectedTower.levelUp();
              GameManager.setTargetScreen(4);
            }
            else
              GameManager.setScreen(2);
          }
        }
        else if (rightSoftKey == 1)
          GameManager.setTargetScreen(4);
        break;
      case 24:
        if (keyLeftSoft == 1) {
          sellTower(this.selectedTower);
          GameManager.setTargetScreen(4);
        }
        else if (rightSoftKey == 1)
          GameManager.setTargetScreen(4);
        break;
      case 12:
        // Two options, clamped rather than wrapped.
        if ((key2Pressed == 1) || (keyUp == 1)) {
          if (this.selectedIndex > 0)
            this.selectedIndex -= 1;
        }
        else if ((key8Pressed == 1) || (keyDown == 1)) {
          if (this.selectedIndex < 1)
            this.selectedIndex += 1;
        } else if ((key5Pressed == 1) || (keyFire == 1)) {
          switch (this.selectedIndex) {
            case 0:
              // A tower at its limit goes to screen 16 instead of the upgrade page.
              if (this.selectedTower.level < this.selectedTower.range2)
                GameManager.setTargetScreen(13);
              else
                GameManager.setScreen(16);
              break;
            case 1:
              // Passes the 30% refund along with the screen change.
              GameManager.setScreenWithAmount(14, this.selectedTower.cost * 3 / 10);
              break;
            default:
              break;
          }
        }
        else if (rightSoftKey == 1) {
          GameManager.setTargetScreen(4);
        }
        break;
      case 27:
        // Any confirm or soft key closes the popup and returns to the state that showEnemyInfo
        // saved.
        if ((keyFire == 1) || (rightSoftKey == 1) || (keyLeftSoft == 1) || (key5Pressed == 1)) {
          GameManager.setTargetScreen(prevScreen);
          this.infoText = null;
          return;
        } if (keyRight == 1) {
          // Browsing stops at type 16 on the right and at 0 on the left.
          if (this.infoIndex >= 16) {
            return;
          }
          this.infoIndex += 1;
          this.infoText = GameManager.getEnemyInfo(this.infoIndex); } else {
          if (keyLeft != 1) break;
          if (this.infoIndex <= 0)
            return;
          this.infoIndex -= 1;
          this.infoText = GameManager.getEnemyInfo(this.infoIndex);
        }
        return;
      case 14:
        // From the lose screen, left soft restarts the level and right soft leaves to another
        // view.
        if (keyLeftSoft == 1)
          restartLevel();
        else if (rightSoftKey == 1) {
          GameManager.changeScreen(0, 3, 2);
          GameManager.restartCurrentView();
        }
        break;
      case 22:
        if ((key5Pressed == 1) || (keyFire == 1)) {
          // Commits the results: the rank bonus goes to addScore and the full score to addKills,
          // and both count only while the level is not yet unlocked. Levels below index 5 are then
          // marked unlocked and saved, and resources are freed only after saving.
          addScore(getRankScore());
          addKills(getScore());
          if ((levelIndex < 5) && (!GameManager.unlockFlags[levelIndex])) {
            GameManager.unlockFlags[levelIndex] = true;
            GameManager.saveOpenState();
          }
          GameManager.saveGameInfo();
          freeResources();
          GameManager.changeScreen(5, 0, 2);
          StageSelectView.gameMode = 1;
        } break;
      case 25:
        if (anyKeyPressed == 1) {
          GameManager.changeScreen(0, 3, 2);
          GameManager.restartCurrentView();
        } break;
      case 0:
      default:
        break;
    }
  }

  /**
   * Refunds 30% of the cost, rounded down, removes the tower, and clears every tile of its
   * footprint back to 0 so a new tower can go there.
   */
  public final void sellTower(Tower tower) {
    GameConfig.gold += tower.cost * 3 / 10;
    this.towers.removeElement(tower);
    int i = getTowerWidth(tower.kind);
    for (int j = 0; j < i; j++)
      this.collisionMap[((int)tower.y / 25)][((int)tower.x + j * 25) / 25] = 0;
  }

  public final void restartLevel()
  {
    // Rebuilds the level from its data files, then shows the level intro (state 20).
    startLevel();
    GameManager.startTransition(20, 2);
  }

  /**
   * Matches a tower whose stored x and y equal the given tile corner exactly; returns null when
   * the list is empty or the tile is not marked.
   */
  public final Tower findTower(int x, int y) {
    if (this.towers.isEmpty())
      return null;
    int i = this.towers.size();
    for (int j = 0; j < i; j++) {
      Tower tower = (Tower)this.towers.elementAt(j);
      if ((tower.x == x) && (tower.y == y)) {
        return tower;
      }
    }
    // the right half of a wide tower points back to the tile on its left
    if (this.collisionMap[(y / 25)][(x / 25)] == 2) {
      return findTower(x - 25, y);
    }
    return null;
  }

  public final int getWaveBonus()
  {
    // Can be negative: wave index 0 gives -200, which addWaveBonus clamps to 0, and index 3 gives
    // 400.
    return 200 * (this.waveIndex - 1);
  }

  public final void addWaveBonus() {
    int i = getWaveBonus();
    GameConfig.gold += (i >= 0 ? i : 0);
  }

  /**
   * Inserts before the first tower with a larger y, so the list stays ordered by y and a tower at
   * the same y as existing ones goes after them.
   */
  public final void addTower(Tower tower) {
    if (this.towers.isEmpty()) {
      this.towers.addElement(tower);
      return;
    }
    int i = this.towers.size();
    for (int j = 0; j < i; j++) {
      Tower other = (Tower)this.towers.elementAt(j);
      if (other.y > tower.y) {
        this.towers.insertElementAt(tower, j);
        return;
      }
    }
    this.towers.addElement(tower);
  }

  public final void resetTowerChoice() {
    this.scrollOffset = (this.selectedIndex = 0);
  }

  /**
   * Each item is used only while its count in Camera.itemCounts is positive, and each use lowers
   * that count by one. Item 0 adds a banner only if none is active; item 1 attaches effect 8 to
   * every tower for 30 scaled units; item 2 adds a life; item 3 attaches effect 9 to every monster
   * for 10 scaled units.
   */
  public final void useItem(int item) {
    switch (item) {
      case 0:
        if ((this.items.isEmpty()) && (Camera.itemCounts[0] > 0)) {
          this.items.addElement(new Banner(0, this));
          Camera.itemCounts[0] -= 1;
        }
        break;
      case 1:
        if (Camera.itemCounts[1] > 0) {
          for (int i = 0; i < this.towers.size(); i++) {
            Tower tower = (Tower)this.towers.elementAt(i);
            tower.attachEffect(new Effect(tower, 50.0D, GameUtil.scaleToUnits(30), 8, this));
          }
          Camera.itemCounts[1] -= 1;
        }
        break;
      case 2:
        if (Camera.itemCounts[2] > 0) {
          this.lives += 1;
          Camera.itemCounts[2] -= 1;
        }
        break;
      case 3:
        if (Camera.itemCounts[3] > 0) {
          for (int i = 0; i < this.enemies.size(); i++) {
            Monster monster = (Monster)this.enemies.elementAt(i);
            monster.attachEffect(new Effect((StatUnit)monster, 50.0D, GameUtil.scaleToUnits(10), 9, this));
          }
          Camera.itemCounts[3] -= 1;
        }
        break;
      default:
        break;
    }
  }

  /**
   * Per-frame step: music for the state, then the state's own work, then input. Only state 4
   * advances tick; states 7 and 12 keep waves and objects running without it, and the remaining
   * states freeze the field.
   */
  public final void update() {
    updateMusic();
    switch (screenState) {
      case 0:
        loadResources();
        break;
      case 4:
        this.tick += 1;
        updateWaves();
        updateObjects();
        updateComeTip();
        break;
      case 7:
      case 12:
        updateWaves();
        updateObjects();
        updateComeTip();
        break;
      case 20:
        // The level intro lasts 20 frames of stateTimer before play starts with track 2.
        stateTimer += 1;
        if (stateTimer > 20) {
          GameManager.setTargetScreen(4);
          GameManager.soundManager.play(2, -1);
        }
        break;
      case 21:
        // The win screen lasts 20 frames before the transition to the result screen (22).
        stateTimer += 1;
        if (stateTimer > 20) {
          GameManager.startTransition(22, 2);
        }
        break;
      case 25:
        GameManager.soundManager.play(0, -1);
        // stateTimer is post-incremented, so the ending holds for scaleToUnits(5) + 1 frames
        // before returning.
        if (stateTimer++ >= GameUtil.scaleToUnits(5)) {
          GameManager.soundManager.stop();
          GameManager.changeScreen(0, 3, 0);
          GameManager.restartCurrentView();
        }break;
      default:
        break;
    }

    handleInput();
  }

  public final void drawTopBar(Graphics graphics) {
    // Digits are placed so that their bottom edge sits 14 pixels down; the wave panel is drawn at
    // its sliding x offset, at y 220.
    int i = this.numberImage4.getHeight();
    GameUtil.drawImageOrWarn(this.topRimImage, 0, 0, graphics);
    GameUtil.drawDigits(this.numberImage4, GameConfig.gold, 21, 14 - i, graphics);
    GameUtil.drawDigits(this.numberImage4, GameConfig.score, 122, 14 - i, graphics);
    GameUtil.drawDigits(this.numberImage4, GameConfig.kills, 185, 14 - i, graphics);
    GameUtil.drawDigits(this.numberImage4, this.lives, 72, 14 - i, graphics);
    drawWavePanel(this.panelOffsetY, 220, graphics);
  }

  /**
   * Phase 0 slides the wave panel in by 10 pixels a frame until it reaches 0, and phases 1 and 2
   * slide it out until -80. Landing exactly on -80, eight frames from fully shown, starts the
   * incoming hint once.
   */
  public final void updatePanel() {
    switch (this.phase) {
      case 0:
        this.panelOffsetY += 10;
        if (this.panelOffsetY > 0) {
          this.panelOffsetY = 0;
        }
        break;
      case 1:
      case 2:
        if (this.panelOffsetY <= -80) break;
        this.panelOffsetY -= 10;
        if (this.panelOffsetY != -80)
          break;
        showComeTip();
        break;
      default:
        break;
    }
  }

  /**
   * x is the panel's slide offset; the panel shows waveEnemyCount and shows waveTimer as a clock.
   */
  public final void drawWavePanel(int x, int y, Graphics graphics) {
    GameUtil.drawImageOrWarn(this.enemyInfoImage, x, y, graphics);
    GameUtil.drawDigits(this.numberImage4, this.waveEnemyCount, x + 25, y + 5, graphics);
    GameUtil.drawImageOrWarn(this.timeImage, x, y + 25, graphics);
    GameUtil.drawClock(this.numberImage4, this.waveTimer, x + 18, y + 30, graphics);
  }

  /**
   * Draws the four item counts 33 pixels apart, starting at x 68 on the bottom bar.
   */
  public final void drawBottomBar(int x, int y, Graphics graphics) {
    GameUtil.drawImageOrWarn(this.bottomRimImage, x, y, graphics);
    for (int i = 0; i < 4; i++)
      GameUtil.drawDigits(this.numberImage4, Camera.itemCounts[i], 68 + i * 33, y, graphics);
  }

  /**
   * First fills a 12 × 16 grid of 25-pixel cells (300 × 400, covering the 240 × 320 screen) with
   * sheet tile 12, not offset by the camera; then draws mapData shifted by the offset, with the
   * elements on top.
   */
  public final void drawMap(int offsetX, int offsetY, Graphics graphics)
  {
    for (int i = 0; i < 16; i++)
      for (int j = 0; j < 12; j++) {
        GameUtil.drawClippedImage(this.mapImage, 12 % this.tilesPerRow * 25, 12 / this.tilesPerRow * 25, 25, 25, j * 25, i * 25, graphics);
      }
    for (int i = 0; i < this.mapData.length; i++)
      for (int j = 0; j < this.mapData[i].length; j++) {
        // Tile value v uses sheet index v - 1: with four tiles per row, value 6 is index 5, which
        // is source column 1 and row 1, at (25, 25).
        GameUtil.drawClippedImage(this.mapImage, (this.mapData[i][j] - 1) % this.tilesPerRow * 25, (this.mapData[i][j] - 1) / this.tilesPerRow * 25, 25, 25, j * 25 - offsetX, i * 25 - offsetY, graphics);
      }
    drawElements(graphics);
  }

  public final void drawArrows(Graphics graphics) {
    // Decorations are stored in world coordinates and drawn relative to the camera.
    if (this.decorations != null) {
      int i = this.decorations.length;
      for (int j = 0; j < i; j++)
        drawArrow(this.decorations[j][0], this.decorations[j][1] - cameraX, this.decorations[j][2] - cameraY, graphics);
    }
  }

  /**
   * Directions 0 to 3 draw the same arrow image with different transform codes and anchor offsets,
   * all based on the image's stored width and height: 0 sits above the point, 1 starts at it, 2
   * ends at it horizontally and 3 starts at it, with 2 and 3 centred vertically.
   */
  public final void drawArrow(int direction, int x, int y, Graphics graphics) {
    int i = this.arrowImage4.getWidth();
    int j = this.arrowImage4.getHeight();
    switch (direction) {
      case 0:
        GameUtil.drawImageRegion(this.arrowImage4, 0, 0, i, j, x, y - j, 3, graphics);
        break;
      case 1:
        GameUtil.drawImageRegion(this.arrowImage4, 0, 0, i, j, x, y, 0, graphics);
        break;
      case 2:
        GameUtil.drawImageRegion(this.arrowImage4, 0, 0, i, j, x - i, y - (j >> 1), 5, graphics);
        break;
      case 3:
        GameUtil.drawImageRegion(this.arrowImage4, 0, 0, i, j, x, y - (j >> 1), 6, graphics);
        break;
      default:
        break;
    }
  }

  /**
   * Hidden during the intro. During placement it shows the two-tile cursor for a wide tower;
   * elsewhere it frames the tower under the cursor using that tower's own position, so a wide
   * tower is framed whole even from its right tile. Both cursor images hold two blink frames
   * chosen by tick / 2 % 2.
   */
  public final void drawCursor(int x, int y, Graphics graphics) {
    if (screenState == 20) {
      return;
    }
    int i = this.cursorImage2.getWidth() >> 1;
    int j = this.cursorImage2.getHeight();
    if (screenState == 7) {
      int k;
      if ((k = getTowerWidth(this.selectedIndex)) == 1) {
        int w = this.cursorImage.getWidth() >> 1;
        int h = this.cursorImage.getHeight();
        GameUtil.drawClippedImage(this.cursorImage, this.tick / 2 % 2 * w, 0, w, h, x + (25 - w >> 1) - cameraX, y - cameraY + (25 - h >> 1), graphics);
        return;
      }
      // The wide cursor is centred on x + 25, the boundary between its two tiles.
      GameUtil.drawClippedImage(this.cursorImage2, this.tick / 2 % 2 * i, 0, i, j, x + 25 - (i >> 1) - cameraX, y - cameraY + (25 - j >> 1), graphics);
      return;
    }

    Tower tower;
    if ((tower = findTower(x, y)) != null) {
      int k;
      if ((k = getTowerWidth(tower.kind)) == 1) {
        int w = this.cursorImage.getWidth() >> 1;
        int h = this.cursorImage.getHeight();
        GameUtil.drawClippedImage(this.cursorImage, this.tick / 2 % 2 * w, 0, w, h, x + (25 - w >> 1) - cameraX, y - cameraY + (25 - h >> 1), graphics);
        return;
      }
      GameUtil.drawClippedImage(this.cursorImage2, this.tick / 2 % 2 * i, 0, i, j, (int)tower.x + 25 - (i >> 1) - cameraX, (int)tower.y - cameraY + (25 - j >> 1), graphics);
      return;
    }
    int w = this.cursorImage.getWidth() >> 1;
    int h = this.cursorImage.getHeight();
    GameUtil.drawClippedImage(this.cursorImage, this.tick / 2 % 2 * w, 0, w, h, x + (25 - w >> 1) - cameraX, y - cameraY + (25 - h >> 1), graphics);
  }

  /**
   * Pixel width of the loaded map; needs loadMap to have run.
   */
  public final int getMapWidth() {
    return this.mapData[0].length * 25;
  }

  /**
   * Pixel height of the loaded map; needs loadMap to have run.
   */
  public final int getMapHeight() {
    return this.mapData.length * 25;
  }

  /**
   * Footprint in tiles, cast to int from column 7 of towerStats.
   */
  public final int getTowerWidth(int type) {
    return (int)GameConfig.towerStats[type][7];
  }

  /**
   * For example, 20 kills, 1 special kill, 1234 damage and 8 lives give 2000 + 1000 + 123 + 8000 =
   * 11123.
   */
  public final int getScore() {
    return this.killCount * 100 + this.specialKills * 1000 + this.damageDealt / 10 + this.lives * 1000;
  }

  /**
   * Lives give a bonus of 50 at 10 or more, 30 at 8 or 9, 10 at 6 or 7, and 0 below 6.
   */
  public final int getRankScore() {
    int i = 0;
    if (this.lives >= 10)
      i = 50;
    else if (this.lives > 7)
      i = 30;
    else if (this.lives > 5)
      i = 10;
    else if (this.lives >= 3) {
      i = 0;
    }
    else
      i = 0;
    return i;
  }

  /**
   * Grade letters follow the same lives thresholds, with 3 to 5 lives giving "a" and fewer giving
   * "b"; drawGrade then draws each letter.
   */
  public final String getRank()
  {
    String str = null;
    if (this.lives >= 10)
      str = "sss";
    else if (this.lives > 7)
      str = "ss";
    else if (this.lives > 5)
      str = "s";
    else if (this.lives >= 3)
      str = "a";
    else {
      str = "b";
    }
    return str;
  }

  /**
   * Hit effects are drawn with the objects, under the bars; extra effects are painted after the
   * bars.
   */
  public final void addHitEffect(Projectile effect) {
    this.hitEffects.addElement(effect);
  }

  public final void addExtraEffect(Projectile effect) {
    this.extraEffects.addElement(effect);
  }

  /**
   * Reads the map resource as unsigned bytes: rows, columns, then rows × cols tile numbers
   * followed by the same count of collision values, row by row. Each value is at most 255, and
   * read() gives -1 past the end of the stream. An IOException is printed, and whatever was
   * assigned before it is kept.
   */
  public final void loadMap(String name) {
    try {
      InputStream input;
      int rows = (input = getClass().getResourceAsStream(new StringBuffer().append("/").append(name).toString())).read();
      int cols = input.read();
      this.mapData = new int[rows][cols];
      for (int k = 0; k < rows; k++)
        for (int m = 0; m < cols; m++)
          this.mapData[k][m] = input.read();
      this.collisionMap = new int[rows][cols];
      for (int k = 0; k < rows; k++)
        for (int m = 0; m < cols; m++)
          this.collisionMap[k][m] = input.read();
      input.close();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns the enemy type from the first levelTable row whose first column equals wave + 1, or -1
   * when no row matches.
   */
  public final int getWaveInfoEnemy(int wave) {
    int i = -1;
    int j = this.levelTable.length;
    for (int k = 0; k < j; k++) {
      if (this.levelTable[k][0] == wave + 1) {
        i = this.levelTable[k][1];
        break;
      }
    }

    return i;
  }

  /**
   * Reads big-endian ints in a fixed order: starting gold, lives, wave count, then each wave as a
   * length and its enemy types; the spawn and wave intervals; the level table as rows, columns and
   * values; the paths as a count, then point counts and x, y pairs; and the decorations as a count
   * and triples. Starting gold and lives also add upgrade values 3 and 5.
   */
  public final void loadLevelData(String name) {
    try {
      InputStream input = getClass().getResourceAsStream(new StringBuffer().append("/").append(name).toString());
      DataInputStream data = new DataInputStream(input);
      GameConfig.gold = data.readInt() + GameManager.getUpgradeValue(3);
      this.lives = (data.readInt() + GameManager.getUpgradeValue(5));
      this.waveTotal = data.readInt();
      this.waveData = new int[this.waveTotal][];
      int i = 0;
      for (int j = 0; j < this.waveTotal; j++) {
        int k = data.readInt();
        this.waveData[j] = new int[k];
        for (int m = 0; m < k; m++) {
          this.waveData[j][m] = data.readInt();
        }
      }
      this.spawnIntervalBase = data.readInt();
      this.waveIntervalBase = data.readInt();
      i = data.readInt();
      int m = data.readInt();
      this.levelTable = new int[i][m];
      for (int n = 0; n < i; n++) {
        for (int col = 0; col < m; col++) {
          this.levelTable[n][col] = data.readInt();
        }
      }
      this.pathList = new Vector();
      int pathCount = data.readInt();
      for (int p = 0; p < pathCount; p++) {
        int pointCount = data.readInt();
        int[][] path = new int[pointCount][2];
        for (int q = 0; q < pointCount; q++) {
          path[q][0] = data.readInt();
          path[q][1] = data.readInt();
        }
        this.pathList.addElement(path);
      }
      int decorationCount = data.readInt();
      this.decorations = new int[decorationCount][3];
      for (int d = 0; d < decorationCount; d++) {
        this.decorations[d][0] = data.readInt();
        this.decorations[d][1] = data.readInt();
        this.decorations[d][2] = data.readInt();
      }
      input.close();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Counts only on a level not yet unlocked: adds the amount plus upgrade value 4 and caps the
   * total at 999.
   */
  public final void addScore(int amount)
  {
    if (!GameManager.isUnlocked(levelIndex)) {
      GameConfig.score += amount + GameManager.getUpgradeValue(4);
      if (GameConfig.score > 999) {
        GameConfig.score = 999;
      }
    }
  }

  /**
   * Pays count × currentLevel plus upgrade value 2, capped at 99999: count 5 at level 3 with an
   * upgrade value of 2 pays 17.
   */
  public final void addGold(int count) {
    GameConfig.gold += count * GameConfig.currentLevel + GameManager.getUpgradeValue(2);
    if (GameConfig.gold > 99999) {
      GameConfig.gold = 99999;
    }
  }

  /**
   * Counts only while the level is not yet unlocked.
   */
  public final void addKills(int amount) {
    if (!GameManager.isUnlocked(levelIndex)) {
      GameConfig.kills += amount;
    }
  }
}

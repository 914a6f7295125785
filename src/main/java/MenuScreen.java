/*
 * Runs the title screen of a 240x320 canvas game as a static state machine. updateState reads keys
 * and changes `scene`, and drawState paints the matching scene, so both must agree on the SCENE_*
 * values. Main-menu choices lead to loading, sound settings, paged help and about text, a prompt
 * to open an external page, and an exit dialog. These scenes share menuIndex, and lastMenuIndex
 * restores it on return. A new game starts a thread that reads sprites and their resource entries
 * from a packed file while drawLoading shows progress until isLoading clears. The class also runs
 * the intro story, keeps the inventory and equipped tables, and draws an animated focus box.
 */
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {

    /**
     * Row 0 means sound on and row 1 means off; updateSettings and setSettingsIndex depend on this
     * order.
     */
    private static final String[] soundOptions = {
        "声音开启", "声音关闭"
    };

    /**
     * Indexes into menuItem, in the same order; updateMainMenu switches on them.
     */
    private static final int MENU_START = 0;
    private static final int MENU_CONTINUE = 1;
    private static final int MENU_MORE = 2;
    private static final int MENU_SETTINGS = 3;
    private static final int MENU_HELP = 4;
    private static final int MENU_ABOUT = 5;
    private static final int MENU_EXIT = 6;

    /**
     * Values of `scene`. drawState and updateState both dispatch on them, and any other value
     * draws and updates nothing.
     */
    private static final byte SCENE_MAIN_MENU = 0;
    private static final byte SCENE_LOADING_NEW = 1;
    private static final byte SCENE_LOADING_CONTINUE = 2;
    private static final byte SCENE_DOWNLOAD_PROMPT = 3;
    private static final byte SCENE_SETTINGS = 4;
    private static final byte SCENE_HELP = 5;
    private static final byte SCENE_ABOUT = 6;
    private static final byte SCENE_EXIT_DIALOG = 7;

    /**
     * Percent added to loadProgress on each drawLoading call while loading.
     */
    private static final int ANIM_SPEED = 2;


    /**
     * Each row holds int[5] layouts whose fields 1 to 4 are read as x, y, width and height.
     * getLayout maps codes 327680 to 327683 onto rows 0 to 3. drawLayoutBox uses a row's first
     * layout and drawMenuButton its second; row 3 has only the first.
     */
    private static int[][][] layoutTable = new int[][][]{
        {{-1, 8, 258, 224, 60}, {-1, 2, 240, 86, 16}},
        {{-1, 8, 258, 224, 60}, {-1, 128, 240, 110, 16}},
        {{-1, 0, 262, 240, 58}, {-1, 0, 246, 16, 16}},
        {{-1, 14, 120, 212, 80}}
    };

    private static String storyPart1 = "如同深邃的黑暗中，一旦发现光芒，蛾子就会飞过去。" +
        "然而，这是已经跟蛾子自身的意识无关，它已经无法逃脱这光芒。" +
        "而对那些生活在海上的海贼们来说，这光芒来自于大海的尽头，来自于那个叫“黄金之城”的地方，同时也来自于一种名为梦想的东西。";
    private static String storyPart2 = "而到达“黄金之城”的钥匙掌握在一个的男人手中！这个男人就是人们称之为“海盗之王”“四海的主人”的摩根船长！他以四海为家，发誓绝不踏上大陆！「当我在海上驰骋时，大家叫我船长摩根。当我在海上驰骋时，抗拒着上帝的法则。当我在海上驰骋时，四处游荡，找寻猎物。有一天我累了，于是我就在了这里！」最终摩根厌倦了海上的永无休止的厮杀，留在了诺亚海港，谁知在这里他被手下出卖，被皇家的海盗搜捕队攻击，摩根被捕后被处以绞刑。";
    private static String storyPart3 = "两个年轻人在自己成年之时决定为了各自理想，踏上了去寻找海盗王摩根留下的黄金之城的道路。邪恶的红胡子海盗团，性格怪异的沙漠狮王，面善的剑豪，还有一些未知的朋友一些未知的世界。那是一片一望无际的大海，那是男人展示自己力量和胆量的舞台。";
    /**
     * Alpha of the black overlay in drawStory. It is a short so it can step once past 0 or 255
     * before a fade ends.
     */
    private static short fadeAlpha = 255;
    public static byte scene;
    public static boolean isLoading;
    /**
     * When set, updateMainMenu ignores keys and drawMenuTitle hides the title. drawMenuTitle
     * clears it on the next draw, so each navigation step costs one frame of input.
     */
    private static boolean skipTitle = false;
    public static int menuIndex;
    /**
     * drawMenuButton slide offset in half-button widths. Setting it to maxScroll restarts the
     * slide.
     */
    public static byte scrollOffset = 0;
    public static byte maxScroll = 100;
    private static String confirmText;
    public static boolean isActive = false;
    private static boolean exitSelected = false;
    private static boolean isConfirming = false;
    /**
     * Ascending indexes of the roleSprites slots that were null when loading began, in the order
     * loadResources needs.
     */
    public static int[] loadIndexes;
    /**
     * Counted 0 to 4 by loadResources as it passes each stage of the file.
     */
    public static byte loadStage;
    /**
     * Shown percent. drawLoading advances it by time, not by loadStage, and holds it at 99.
     */
    public static byte loadProgress;
    private static Image menuBgImg = null;
    public static String[] menuItem = {"开始游戏", "继续游戏", "更多游戏", "设置", "帮助", "关于", "退出"};
    /**
     * Number of six-line pages in DisplayCanvas.textLines, set by loadTextPage.
     */
    private static int pageCount = 0;
    /**
     * Row to restore when a sub-scene returns to the main menu.
     */
    public static int lastMenuIndex;
    /**
     * Fade state in drawStory: 1 fades in, 2 fades out, -1 lets the phase's content run, 0 means
     * faded out so the next call moves on.
     */
    private static byte transitionFlag;
    /**
     * Keyed by the item code as a String, so a second item with the same code replaces the first.
     */
    public static Hashtable equipped = new Hashtable();
    public static Hashtable inventory = new Hashtable();
    /**
     * Frames spent in the current story phase; in the scrolling phases it is also the scroll
     * distance in pixels.
     */
    private static int introCounter;
    private static byte introPhase;
    /**
     * Height returned by the most recent drawWrappedText call, which the next scrolling phase uses
     * for its limit.
     */
    private static int textHeight = 0;
    private static Image story1Image = null;
    private static Image story2Image = null;


    /**
     * Paints only the current scene; key handling happens in updateState.
     */
    public static final void drawState(Graphics g) {
        switch (MenuScreen.scene) {
            default:
                break;
            case SCENE_MAIN_MENU:
                drawMainMenu(g);
                break;
            case SCENE_LOADING_NEW:
            case SCENE_LOADING_CONTINUE:
                drawLoading(g);
                break;
            case SCENE_DOWNLOAD_PROMPT:
                drawVisitPrompt(g);
                break;
            case SCENE_SETTINGS:
                drawSettings(g);
                break;
            case SCENE_HELP:
            case SCENE_ABOUT:
                drawListPage(g);
                break;
            case SCENE_EXIT_DIALOG:
                drawExitDialog(g);
                break;
        }
    }

    /**
     * layoutIndex is a layout code accepted by getLayout, not a menu row.
     */
    public static final void drawLayoutBox(Graphics g, int layoutIndex) {
        drawFocusBox(g, getLayout(layoutIndex)[0]);
    }

    /**
     * For codes 327680 and 327681 it also steps the slide. From maxScroll, 327680 sets -2 and then
     * counts up to 0 (-2, -1, 0), while 327681 sets 2 and counts down to 0. With row 0's button
     * {-1,2,240,86,16}, the half width is 43, so x goes -84, -41, 2. The image's bottom-left sits
     * at y 256, and the label is centred above it with its top at y 240.
     */
    public static final void drawMenuButton(Graphics g, int layoutIndex) {
        int[] layout = getLayout(layoutIndex)[1];
        switch (layoutIndex) {
            case 327680:
                if (MenuScreen.scrollOffset == MenuScreen.maxScroll) {
                    MenuScreen.scrollOffset = -2;
                } else {
                    MenuScreen.scrollOffset++;
                    // The clamp keeps the offset from passing 0, so once the button arrives it
                    // stays put.
                    MenuScreen.scrollOffset = MenuScreen.scrollOffset < 0 ? MenuScreen.scrollOffset : 0;
                }
                break;
            case 327681:
                if (MenuScreen.scrollOffset == MenuScreen.maxScroll) {
                    MenuScreen.scrollOffset = 2;
                } else {
                    MenuScreen.scrollOffset--;
                    // Same clamp from the other side.
                    MenuScreen.scrollOffset = MenuScreen.scrollOffset > 0 ? MenuScreen.scrollOffset : 0;
                }
                break;
            default:
                break;
        }

        int width = layout[3] >> 1;
        // Anchor 36 is BOTTOM|LEFT, so the image's bottom edge sits at layout y plus height.
        g.drawImage(DisplayCanvas.buttonImage, layout[1] + (MenuScreen.scrollOffset * width), layout[2] + layout[4], 36);
        TextRenderer.drawText(g, DisplayCanvas.buttonLabel, layout[1] + (width) + (MenuScreen.scrollOffset * width), layout[2], 17, DisplayCanvas.buttonTextColor);
    }

    /**
     * Help and About only page through text, so both use moveSelection.
     */
    public static final void updateState() {
        switch (MenuScreen.scene) {
            case SCENE_MAIN_MENU:
                updateMainMenu();
                break;
            case SCENE_SETTINGS:
                updateSettings();
                break;
            case SCENE_DOWNLOAD_PROMPT:
                updateVisitPrompt();
                break;
            case SCENE_EXIT_DIALOG:
                updateExitDialog();
                break;
            case SCENE_LOADING_NEW:
            case SCENE_LOADING_CONTINUE:
                updateLoading();
                break;
            case SCENE_HELP:
            case SCENE_ABOUT:
                moveSelection();
                break;
        }
    }

    /**
     * Game updates are held back while the loader thread runs. When startLoading found nothing to
     * load, or in continue mode, isLoading stays false and the game updates at once.
     */
    public static final void updateLoading() {
        if (!MenuScreen.isLoading) {
            GameFlow.update();
        }
    }


    /**
     * Always returns true, and a later item with the same code replaces the stored one.
     */
    public static final boolean registerEquipped(Equipment item) {
        MenuScreen.equipped.put(String.valueOf(item.getCode()), item);
        return true;
    }

    /**
     * Merges by name, not by code. On a match, count is added to the existing item's state[2] and
     * the new item is not stored. Otherwise count is cut to short and becomes the new item's
     * state[2].
     */
    public static final boolean placeItem(Equipment item, int count) {
        Enumeration enumeration = MenuScreen.inventory.keys();
        Equipment existingItem;

        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            existingItem = (Equipment) MenuScreen.inventory.get(key);
            if (Equipment.sameName(existingItem, item)) {

                // Adds with no upper bound: an existing count of 5 plus 3 gives 8.
                existingItem.state[2] += count;
                return true;
            }
        }
        item.state[2] = (short) count;
        // Stored under its code, so an item with a different name but the same code replaces the
        // old entry.
        MenuScreen.inventory.put(String.valueOf(item.getCode()), item);

        return true;

    }


    /**
     * Two stages. While exitSelected is true, which showExitDialog sets, 65536 goes back to the
     * menu row that was saved and 131072 moves on to the second stage. In the second stage both
     * keys clear DisplayCanvas.running, and only 65536 also opens moreGamesUrl.
     */
    private static void updateExitDialog() {
        if (exitSelected) {
            if (KeyInput.isJustPressed(65536)) {
                MenuScreen.scene = SCENE_MAIN_MENU;
                menuIndex = MenuScreen.lastMenuIndex;

            }
            if (KeyInput.isJustPressed(131072)) {
                exitSelected = false;
            }
            return;
        }
        if (KeyInput.isJustPressed(65536)) {
            DisplayCanvas.running = false;
            try {
                // platformRequest is the MIDlet call that hands a URL to the platform. A failure
                // is printed, and running stays cleared.
                CMIDlet.instance.platformRequest(ScreenManager.moreGamesUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        } else if (KeyInput.isJustPressed(131072)) {
            DisplayCanvas.running = false;
        }
    }

    /**
     * Accepting clears DisplayCanvas.running before opening the URL. Backing out keeps menuIndex
     * on MENU_MORE, since that choice never set lastMenuIndex.
     */
    private static void updateVisitPrompt() {
        if (KeyInput.isJustPressed(65536)) {
            DisplayCanvas.running = false;
            try {
                CMIDlet.instance.platformRequest(ScreenManager.moreGamesUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (KeyInput.isJustPressed(131072)) {
            MenuScreen.scene = MenuScreen.SCENE_MAIN_MENU;
        }
    }


    /**
     * Pages stay in 0..pageCount-1 and do not wrap here. With 3 pages, key 8 on page 2 does
     * nothing.
     */
    public static final void moveSelection() {
        if (KeyInput.isJustPressed(131072)) {
            returnToMenu();
        }
        if (KeyInput.isJustPressed(8)) {
            if (MenuScreen.menuIndex < MenuScreen.pageCount - 1) {
                MenuScreen.menuIndex++;
            }
        } else if (KeyInput.isJustPressed(4)) {
            if (MenuScreen.menuIndex > 0) {
                MenuScreen.menuIndex--;
            }
        }
    }

    /**
     * Key 16 skips to the next phase, which begins with a fresh fade-in. Past phase 4 the game
     * state switches to 0.
     */
    public static final void advanceStory() {
        if (KeyInput.isJustPressed(16)) {
            fadeAlpha = 255;
            transitionFlag = 1;
            introCounter = 0;
            introPhase++;
        }
        if (introPhase >= 5) {
            DisplayCanvas.setState(0);
        }
    }

    /**
     * 327680 confirms the highlighted row. `scene` is set before startLoading so the loading
     * screen draws during the load. MENU_MORE does not touch lastMenuIndex.
     */
    public static final void updateMainMenu() {
        if (skipTitle) {
            return;
        }
        MenuScreen.menuIndex = navigateIndex(menuItem, MenuScreen.menuIndex);
        if (KeyInput.isJustPressed(327680)) {
            switch (MenuScreen.menuIndex) {
                case MENU_START:
                    if (DisplayCanvas.requireDevice && DisplayCanvas.isEmulator()) {
                        // On an emulator, when a device is required, the message is printed and
                        // the menu stays as it is.
                        System.out.println("请在真机上运行！");
                        return;
                    } else {
                        GameFlow.startMode = 0;
                        MenuScreen.lastMenuIndex = MENU_START;

                        MenuScreen.scene = MenuScreen.SCENE_LOADING_NEW;
                        startLoading();
                        break;
                    }
                case MENU_CONTINUE:
                    if (DisplayCanvas.requireDevice && DisplayCanvas.isEmulator()) {
                        System.out.println("请在真机上运行！");
                        return;
                    } else {
                        GameFlow.startMode = 1;
                        MenuScreen.lastMenuIndex = MENU_CONTINUE;

                        MenuScreen.scene = MenuScreen.SCENE_LOADING_CONTINUE;
                        startLoading();
                        break;
                    }
                case MENU_MORE:
                    MenuScreen.scene = MenuScreen.SCENE_DOWNLOAD_PROMPT;
                    // Loads promptImage, which drawVisitPrompt draws.
                    ScreenManager.loadPrompt();
                    break;
                case MENU_SETTINGS:
                    MenuScreen.lastMenuIndex = MENU_SETTINGS;
                    MenuScreen.scene = MenuScreen.SCENE_SETTINGS;
                    setSettingsIndex();
                    break;
                case MENU_HELP:
                    lastMenuIndex = MENU_HELP;
                    MenuScreen.scene = MenuScreen.SCENE_HELP;
                    loadTextPage(DisplayCanvas.helpFiles[0]);
                    break;
                case MENU_ABOUT:
                    lastMenuIndex = MENU_ABOUT;
                    MenuScreen.scene = MenuScreen.SCENE_ABOUT;
                    loadTextPage(DisplayCanvas.aboutFiles[0]);
                    break;
                case MENU_EXIT:
                    lastMenuIndex = MENU_EXIT;
                    // Puts the dialog in its first stage before the scene switches to it.
                    showExitDialog();
                    MenuScreen.scene = MenuScreen.SCENE_EXIT_DIALOG;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * When the confirm stage is accepted, soundOn takes the highlighted row (row 0 means on) and
     * playback is resumed or stopped. Backing out of either stage leaves soundOn as it was.
     */
    public static final void updateSettings() {
        if (!isConfirming) {

            // Reuses menu navigation over the two sound rows, with menuIndex as the highlighted
            // row.
            menuIndex = navigateIndex(MenuScreen.soundOptions, menuIndex);
            if (KeyInput.isJustPressed(327680)) {
                isConfirming = true;
            } else if (KeyInput.isJustPressed(131072)) {
                // resetToMenu brings menuIndex back to MENU_SETTINGS.
                resetToMenu();
            }
        } else {
            if (KeyInput.isJustPressed(327680)) {
                DisplayCanvas.soundOn = menuIndex == 0;
                if (DisplayCanvas.soundOn) {
                    DisplayCanvas.music.resume();
                } else {
                    AudioControl.stop();
                }
                resetToMenu();
                // Cleared so the next visit starts at the selection stage.
                isConfirming = false;
            } else if (KeyInput.isJustPressed(131072)) {

                isConfirming = false;
            }
        }
    }


    /**
     * Anchors 33, 40 and 36 are BOTTOM with HCENTER, RIGHT and LEFT, so the two softkey labels sit
     * in the bottom corners at (5,315) and (235,315).
     */
    private static void drawExitDialog(Graphics g) {
        DisplayCanvas.fillBackground(g, 0);
        if (exitSelected) {
            ScreenManager.drawBorderedText(g, "确认退出", 120, 160, 33, 0, 0xffffff);
            ScreenManager.drawBorderedText(g, "是", 235, 315, 40, 0, 0xff0000);
            ScreenManager.drawBorderedText(g, "否", 5, 315, 36, 0, 0x00ff00);
            return;
        }
        g.drawImage(ScreenManager.promptImage, 120, 160, 3);
        String[] downTips = {"更多精彩游戏", "尽在游戏频道", "3g.gamechannel.example"};

        for (int i = 0; i < downTips.length; i++) {
            g.setColor(0xffffff);
            // Line i has its bottom at 160 + i*(font height + 1). With a 16-pixel font that gives
            // 160, 177 and 194.
            g.drawString(downTips[i], 120, 160 + i * (g.getFont().getHeight() + 1), 33);
        }


        ScreenManager.drawBorderedText(g, "确认", 5, 315, 36, 0, 0xff0000);
        ScreenManager.drawBorderedText(g, "退出", 235, 315, 40, 0, 0x00ff00);
    }

    /**
     * Phase 0 scrolls the first text, phases 1 and 3 scroll the next texts over an image, phase 2
     * holds a caption, and phase 4 leaves. The transitionFlag switch at the end draws the fade for
     * whatever phase is running.
     */
    public static final void drawStory(Graphics g) {

        DisplayCanvas.fillBackground(g, 0);
        switch (MenuScreen.introPhase) {
            case 0:
                // The text moves up one pixel a frame from y 160. Pre-increment makes the first
                // frame y 159.
                textHeight = ImageUtil.drawWrappedText(g, MenuScreen.storyPart1,
                    160 - ++MenuScreen.introCounter, new short[]{-1, 25, 80, 190, 160}, 17, 0xffce78);
                g.drawImage(DisplayCanvas.dialogCover, 120, 80, 17);
                // Transform 3 rotates the cover by 180 degrees, so one image masks both the top
                // and the bottom edge of the text band.
                g.drawRegion(DisplayCanvas.dialogCover, 0, 0, DisplayCanvas.dialogCover.getWidth(), DisplayCanvas.dialogCover.getHeight(), 3, 120, 240, 33);

                // With a text height of 200 this runs 280 frames, by which time the text is at y
                // -120.
                if (MenuScreen.introCounter >= 80 + MenuScreen.textHeight) {
                    MenuScreen.introCounter = 0;
                    MenuScreen.introPhase = 1;
                    MenuScreen.transitionFlag = 1;
                }
                break;
            case 1:

                // Reached after the fade-out ends; it resets the counter and starts the next phase
                // with a fade-in.
                if (MenuScreen.transitionFlag == 0) {
                    MenuScreen.introCounter = 0;
                    introPhase = 2;
                    transitionFlag = 1;
                    return;
                }
                if (MenuScreen.transitionFlag == -1) {
                    // textHeight holds the height from the last drawWrappedText call. On this phase's
                    // first frame that is the previous text's height. Scrolling runs about textHeight
                    // - 80 frames, then fades out.
                    if (MenuScreen.introCounter <= MenuScreen.textHeight - 80) {

                        textHeight = ImageUtil.drawWrappedText(g, MenuScreen.storyPart2, 120 - ++MenuScreen.introCounter, new short[]{-1, 20, 180, 200, 120}, 17, 0xffce78);
                        g.drawImage(DisplayCanvas.dialogCover, 120, 180, 17);
                        g.drawRegion(DisplayCanvas.dialogCover, 0, 0, DisplayCanvas.dialogCover.getWidth(), DisplayCanvas.dialogCover.getHeight(), 3, 120, 300, 33);
                    } else {
                        // Once the text has scrolled through, the phase switches to fading out.
                        MenuScreen.transitionFlag = 2;
                    }
                }
                // Drawn on every frame of the phase, so the image also shows during fades when the
                // text does not.
                g.drawImage(MenuScreen.story1Image, 120, 80, 3);

                break;
            case 2:
                if (MenuScreen.transitionFlag == 0) {
                    MenuScreen.introCounter = 0;
                    introPhase = 3;
                    transitionFlag = 1;
                    return;
                }
                if (MenuScreen.transitionFlag == -1) {
                    MenuScreen.introCounter++;
                    // Holds the caption for 41 frames after the fade-in before fading out.
                    if (MenuScreen.introCounter > 40) {
                        MenuScreen.transitionFlag = 2;
                    }
                }
                TextRenderer.drawText(g, "多年后...", 120, 160, 33, 0xffce78);

                break;
            case 3:
                if (MenuScreen.transitionFlag == 0) {
                    MenuScreen.introCounter = 0;
                    introPhase = 4;
                    transitionFlag = 1;
                    return;
                }
                if (MenuScreen.transitionFlag == -1) {
                    // textHeight here starts as the second text's height, for the same reason as
                    // in phase 1.
                    if (MenuScreen.introCounter <= MenuScreen.textHeight - 80) {
                        textHeight = ImageUtil.drawWrappedText(g, MenuScreen.storyPart3, 120 - ++MenuScreen.introCounter, new short[]{-1, 20, 180, 200, 120}, 17, 0xffce78);

                        g.drawImage(DisplayCanvas.dialogCover, 120, 180, 17);
                        g.drawRegion(DisplayCanvas.dialogCover, 0, 0, DisplayCanvas.dialogCover.getWidth(), DisplayCanvas.dialogCover.getHeight(), 3, 120, 300, 33);
                    } else {
                        MenuScreen.transitionFlag = 2;
                    }
                }
                g.drawImage(MenuScreen.story2Image, 120, 80, 3);

                break;
            case 4:
                DisplayCanvas.setState(0);

                break;
        }


        // 1: fade in from black, 2: fade out to black
        switch (MenuScreen.transitionFlag) {
            case 1:
                MenuScreen.fadeAlpha -= 5;
                if (MenuScreen.fadeAlpha >= 0) {
                    // Shifting the alpha into the top byte makes black ARGB: 128 gives 0x80000000,
                    // a half-clear black.
                    ImageUtil.fillAlphaRect(g, 0, 0, 240, 320, MenuScreen.fadeAlpha << 24);
                    return;
                }
                // Past 0 the fade-in is done; -1 lets the phase content run from the next frame.
                transitionFlag = -1;
                return;
            case 2:
                MenuScreen.fadeAlpha += 5;
                if (MenuScreen.fadeAlpha <= 255) {
                    ImageUtil.fillAlphaRect(g, 0, 0, 240, 320, MenuScreen.fadeAlpha << 24);
                    return;
                }
                // Past 255, solid fill with the current colour.
                g.fillRect(0, 0, 240, 320);

                // Counting from 0, the fade-out draws 52 frames (0 to 255) and ends at 260. The
                // next fade-in's first step then gives 255 again.
                transitionFlag = 0;
                break;
        }

    }

    public static final void drawListPage(Graphics g) {
        DisplayCanvas.fillBackground(g, 0);
        // Wraps an out-of-range page: -1 with 3 pages becomes 2.
        if (MenuScreen.menuIndex >= MenuScreen.pageCount || MenuScreen.menuIndex < 0) {
            MenuScreen.menuIndex = (MenuScreen.menuIndex + MenuScreen.pageCount) % MenuScreen.pageCount;
        }


        // Six lines per page, with bottoms at y 90, 113 and on to 205.
        int start = MenuScreen.menuIndex * 6;
        for (int i = 0; i < 6; i++) {
            if (start + i >= DisplayCanvas.textLines.length) {
                break;
            }
            TextRenderer.drawString(g, DisplayCanvas.textLines[start + i], 120, 90 + 23 * i, 33, 0xffffff, -1);
        }

        // The arrows show only where another page lies in that direction.
        if (MenuScreen.menuIndex != 0) {
            TextRenderer.drawString(g, "<<", 106, 266, 40, 0x808080, 0xffffff);
        }
        if (MenuScreen.menuIndex != MenuScreen.pageCount - 1) {
            TextRenderer.drawString(g, ">>", 134, 266, 36, 0x808080, 0xffffff);
        }
        TextRenderer.drawText(g, "返回", 240, 320, 40, 0xffffff);
    }

    public static final void drawSettings(Graphics g) {
        DisplayCanvas.fillBackground(g, 0);

        if (!isConfirming) {
            TextRenderer.drawText(g, "设置", 120, 100, 17, 0xffffff);
            for (int i = 0; i < MenuScreen.soundOptions.length; i++) {

                if (i == menuIndex) {
                    // The highlighted row is red. Rows are drawn at y 130 and 160.
                    TextRenderer.drawText(g, MenuScreen.soundOptions[i], 120, 160 + (i - 1) * 30, 17, 0xff0000);
                } else {
                    TextRenderer.drawText(g, MenuScreen.soundOptions[i], 120, 160 + (i - 1) * 30, 17, 0xffffff);
                }
            }
        } else {
            // Both confirm texts are rebuilt on every draw from the row that was chosen.
            if (menuIndex == 0) {

                confirmText = "确认开启音乐?";
            } else {

                confirmText = "确认关闭音乐?";
            }
            TextRenderer.drawText(g, MenuScreen.confirmText, 120, 100, 17, 0xffffff);
        }

        DisplayCanvas.drawSoftKeys(g, "确定", "返回", 0x03acff, -1);
    }


    private static void drawVisitPrompt(Graphics g) {
        DisplayCanvas.fillBackground(g, 0);
        g.drawImage(ScreenManager.promptImage, 120, 160, 3);
        String[] downTips = {"你确定访问", "游戏频道", " 并退出游戏？"};

        for (int i = 0; i < downTips.length; i++) {
            g.setColor(0xffffff);
            g.drawString(downTips[i], 120, 160 + i * (g.getFont().getHeight() + 1), 33);
        }
        // Drawn in the white set inside the loop.
        g.drawString("确定", 5, 315, 36);
        g.drawString("返回", 235, 315, 40);
    }


    public static final void drawLoading(Graphics g) {
        DisplayCanvas.fillBackground(g, 0);
        if (isLoading) {
            // loadProgress is a byte, but it is held at 99 before each step, so it never goes past
            // 101.
            loadProgress += ANIM_SPEED;
            if (loadProgress >= 100) {
                loadProgress = 99;
            }

            StringBuffer sb = new StringBuffer();
            sb.append("职业载入中");
            sb.append(loadProgress > 100 ? 99 : loadProgress);
            sb.append("%");

            TextRenderer.drawText(g, sb.toString(), 120, 302, 33, 0xffffff);
            // Crops the bar to the percentage: at 50 of a 200-pixel bar it draws 100 pixels.
            // Anchor 20 is TOP|LEFT, with x chosen so the full bar is centred on 120.
            g.drawRegion(DisplayCanvas.loadingBar, 0, 0, loadProgress * DisplayCanvas.loadingBar.getWidth() / 100, DisplayCanvas.loadingBar.getHeight(), 0, 120 - (DisplayCanvas.loadingBar.getWidth() / 2), 305, 20);
        } else {
            // After the loader finishes, this scene paints the game itself.
            DisplayCanvas.drawFrame(g);

            GameFlow.paint(g);
        }
    }
    private static void drawMenuTitle(Graphics g) {
        if (!MenuScreen.skipTitle) {
            // MENU_MORE is the only row whose title is red.
            TextRenderer.drawText(g, "<<  " + MenuScreen.menuItem[MenuScreen.menuIndex] +
                "  >>", 120, 284, 3, MenuScreen.menuIndex == MENU_MORE ? 0xff0000 : 0x00eaff);
        }
        // Cleared after each draw, so a skipped title shows again on the next frame.
        skipTitle = false;
    }

    public static final void drawMainMenu(Graphics g) {
        DisplayCanvas.fillBackground(g, 0);
        g.drawImage(menuBgImg, 0, 0, 0);

        drawMenuTitle(g);
    }


    /**
     * Frees the story images and rewinds to phase 0.
     */
    public static final void resetStory() {
        MenuScreen.story1Image = null;
        MenuScreen.story2Image = null;
        MenuScreen.introPhase = 0;
    }

    public static final void returnToMenu() {
        MenuScreen.scene = MenuScreen.SCENE_MAIN_MENU;
        // Frees the wrapped help or about lines.
        DisplayCanvas.textLines = null;
        MenuScreen.menuIndex = MenuScreen.lastMenuIndex;
    }

    public static final void unloadMenu() {
        MenuScreen.menuBgImg = null;
        ScreenManager.releasePrompt();
    }

    public static final void resetToMenu() {
        MenuScreen.menuIndex = MenuScreen.lastMenuIndex;
        MenuScreen.scene = MenuScreen.SCENE_MAIN_MENU;
    }

    /**
     * Like resetToMenu, but it also clears isLoading.
     */
    public static final void resetToMenuLoading() {
        MenuScreen.menuIndex = MenuScreen.lastMenuIndex;
        MenuScreen.scene = MenuScreen.SCENE_MAIN_MENU;
        MenuScreen.isLoading = false;
    }

    /**
     * Maps a layout code to a layoutTable row, and returns null for any other code.
     */
    public static final int[][] getLayout(int index) {
        switch (index) {
            case 327680:
                return layoutTable[0];

            case 327681:
                return layoutTable[1];
            case 327682:
                return layoutTable[2];
            case 327683:
                return layoutTable[3];
            default:
                return null;
        }
    }
    /**
     * promptImage is loaded here because the second stage of the dialog draws it.
     */
    public static final void showExitDialog() {
        exitSelected = true;
        ScreenManager.loadPrompt();
    }

    public static final void loadStoryAssets() {
        AudioControl.init(0);
        DisplayCanvas.music.play(4, -1);

        MenuScreen.story1Image = ImageUtil.loadImage("story_1", MenuScreen.story1Image);
        MenuScreen.story2Image = ImageUtil.loadImage("story_2", MenuScreen.story2Image);
        DisplayCanvas.dialogCover = ImageUtil.loadImage("dialogCover", DisplayCanvas.dialogCover);
    }

    /**
     * Wraps the resource text to 220 pixels. pageCount rounds up: 13 lines give 12/6+1 = 3 pages
     * and 12 lines give 2. With no lines, Java's truncation gives -1/6 = 0, so the count is still
     * 1.
     */
    public static final void loadTextPage(String resourcePath) {
        DisplayCanvas.textLines = null;

        DisplayCanvas.textLines = ImageUtil.wrapText(resourcePath, FontResource.font, 220);

        // six lines per page
        MenuScreen.pageCount = (DisplayCanvas.textLines.length - 1) / 6 + 1;
        MenuScreen.menuIndex = 0;
    }

    /**
     * skipTitle makes the first draw omit the title and the first update ignore keys.
     */
    public static final void enterMainMenu() {
        MenuScreen.menuIndex = 0;
        MenuScreen.skipTitle = true;

        MenuScreen.menuBgImg = ImageUtil.loadImage("Mainmenu", MenuScreen.menuBgImg);
    }

    /**
     * Highlights the row that matches the current sound state.
     */
    public static final void setSettingsIndex() {
        MenuScreen.menuIndex = DisplayCanvas.soundOn ? 0 : 1;
    }
    /**
     * Only a new game checks the three role sprites. The first null slot starts one background
     * load for all missing slots. In continue mode, or when all slots are filled, nothing is
     * loaded here.
     */
    public static final void startLoading() {
        DisplayCanvas.initGame();
        GameFlow.prepare();
        if (GameFlow.startMode == 0) {
            for (int i = 0; i < 3; i++) {
                if (DisplayCanvas.roleSprites[i] == null) {
                    MenuScreen.isLoading = true;
                    startBackgroundLoad();
                    return;
                }
            }
        }
    }

    /**
     * File layout: short sprite count, short entry count, spriteCount+1 int offsets, sprite blobs,
     * entryCount+1 int offsets, entry blobs. Blob i spans offsets[i]..offsets[i+1]. spriteIndices
     * must be ascending. Entries are read only when marked and still null. loadStage steps 0..4
     * through the stages. On any exception the trace is printed and isLoading stays true.
     */
    public static final void loadResources(String filename, int[] spriteIndices, Sprite[] sprites, ResourceEntry[] resourceEntries) {
        try {
            DataInputStream dis = DisplayCanvas.openStream(filename);
            // one bit per resource entry that the loaded sprites need
            long[] bitset = new long[resourceEntries.length / 64 + 1];
            // DataInputStream reads these big-endian.
            short spriteCount = dis.readShort();
            short entryCount = dis.readShort();

            int[] spriteDataOffsets = new int[spriteCount + 1];
            for (int i = 0; i < spriteDataOffsets.length; i++) {
                spriteDataOffsets[i] = dis.readInt();
            }
            MenuScreen.loadStage++;
            int nextIndex = 0;
            // Runs over every sprite of the file too, so the ones past sprites.length are skipped.
            for (int i = 0; i < sprites.length || i < spriteCount; i++) {
                // After the last index matches, nextIndex stays on it, so no later sprite
                // matches.
                if (spriteIndices.length > 0 && i == spriteIndices[nextIndex]) {
                    sprites[i] = Sprite.read(dis);

                    nextIndex++;
                    // With spriteIndices {0,1,2}: i=0 gives 1, i=1 gives 2, and i=2 would give 3
                    // but is capped at 2.
                    if (nextIndex >= spriteIndices.length - 1) {
                        nextIndex = spriteIndices.length - 1;
                    }
                } else {
                    if (i < spriteCount) {
                        // Skips the blob by the gap between offsets: offsets 4 and 10 skip 6
                        // bytes.
                        dis.skip(spriteDataOffsets[i + 1] - spriteDataOffsets[i]);
                    }
                }
            }
            MenuScreen.loadStage++;
            // The entry offset table starts right after the last sprite blob, so every sprite had
            // to be read or skipped first.
            int[] entryDataOffsets = new int[entryCount + 1];
            for (int i = 0; i < entryDataOffsets.length; i++) {
                entryDataOffsets[i] = dis.readInt();
            }
            for (int i = 0; i < sprites.length; i++) {
                if (sprites[i] != null) {
                    sprites[i].markUsed(bitset);
                }
            }
            MenuScreen.loadStage++;
            // Stops at whichever is shorter, the caller's array or the file's entry count.
            for (int i = 0; i < resourceEntries.length && i < entryDataOffsets.length - 1; i++) {
                // Entry 70 is tested at word 1, bit 6. Slots that are already filled are skipped,
                // so earlier loads are kept.
                if ((bitset[i / 64] & (1L << (i % 64))) != 0 && resourceEntries[i] == null) {
                    resourceEntries[i] = ResourceEntry.read(dis);
                } else {
                    dis.skip(entryDataOffsets[i + 1] - entryDataOffsets[i]);
                }
            }
            MenuScreen.loadStage++;
            // Cleared only after every stage; drawLoading and updateLoading then switch to the
            // game.
            MenuScreen.isLoading = false;
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the null slots in ascending order, for example {0,2} when slots 0 and 2 are empty,
     * and hands them to the loader thread.
     */
    private static void startBackgroundLoad() {
        MenuScreen.loadStage = 0;
        MenuScreen.loadProgress = 0;
        int[] missing = new int[3];
        int missingCount = 0;
        for (int i = 0; i < 3; i++) {
            if (DisplayCanvas.roleSprites[i] == null) {
                missing[missingCount++] = i;
            }
        }
        MenuScreen.loadIndexes = new int[missingCount];
        System.arraycopy(missing, 0, MenuScreen.loadIndexes, 0, missingCount);

        new Thread() {
            public final void run() {
                MenuScreen.loadResources("animation.bin", MenuScreen.loadIndexes, DisplayCanvas.roleSprites, DisplayCanvas.roleResources);
            }
        }.start();
    }

    /**
     * Key 10 moves forward and key 5 moves back, wrapping around and passing over null items. With
     * 7 items, forward from 6 gives 0 and back from 0 gives 6.
     */
    public final static int navigateIndex(String[] items, int currentIndex) {
        if (KeyInput.isJustPressed(10)) {
            currentIndex++;
            currentIndex %= items.length;
            while (items[currentIndex] == null) {
                currentIndex++;
                currentIndex %= items.length;
            }
            // A move hides the title for one frame and blocks keys until the next draw.
            MenuScreen.skipTitle = true;
            return currentIndex;
        }
        if (KeyInput.isJustPressed(5)) {
            currentIndex--;
            currentIndex += items.length;
            currentIndex %= items.length;
            while (items[currentIndex] == null) {
                currentIndex--;
                currentIndex %= items.length;

            }
            MenuScreen.skipTitle = true;
            return currentIndex;
        }

        return currentIndex;
    }
    /**
     * Half the box height, grown by drawFocusBox on each call.
     */
    public static int boxSize = 8;
    /**
     * The high byte is the alpha for fillAlphaRect.
     */
    public static int backColor = 0xb30d002c;
    public static int outlineColor = 0x382101;
    public static int highlightColor = 0xffd356;
    public static boolean animationDone = false;

    public final static void drawFocusBox(Graphics g, int[] layout) {
        // The box is centred on the layout's vertical middle, 4 pixels wider on each side. For row
        // 0's box {-1,8,258,224,60} grown to 30, it spans y 256 to 316.
        ImageUtil.fillAlphaRect(g, layout[1] - 4, layout[2] + layout[4] / 2 - boxSize - 2,
            layout[3] + 8, boxSize * 2, backColor);
        g.setColor(outlineColor);
        // The outline sits one pixel outside the highlight rectangle.
        g.drawRect(layout[1] - 4 - 1, layout[2] + layout[4] / 2
            - boxSize - 2 - 1, layout[3] + 8 + 1, boxSize * 2 + 1);
        g.setColor(highlightColor);
        g.drawRect(layout[1] - 4, layout[2] + layout[4] / 2
            - boxSize - 2, layout[3] + 8 - 1, boxSize * 2 - 1);
        // grow the box until it reaches half of the layout height
        if (boxSize < layout[4] >> 1) {
            // Starting from 8 with a half height of 30: 24, then 40 clamped to 30, and on the next
            // call animationDone is set.
            boxSize = boxSize + 16;
            boxSize = boxSize < (layout[4] >> 1) ? boxSize : (layout[4] >> 1);
        } else {
            animationDone = true;
        }
    }
}

/*
 * Runs the one level as a fixed chain of phases kept in static fields: the hero walks in on
 * scheduled keys, the NPC walks up, a three-line dialogue plays, the boss fight runs, and an end
 * screen follows. On each frame, update first lets the pause menu take over, then advances the
 * phase, then steps the player, the boss once the fight begins, the pet, the dropped items, the
 * effects and the floating texts, and then moves the camera. paint draws the same state back to
 * front, with the HUD and the phase's overlay on top. start needs Game.player set first, and leave
 * saves and hands control back to the title routine.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The level: two screens wide. The hero walks in, the NPC comes and talks, then the boss fight;
 * the end saves the game and returns to the title. Sprites of animSets: 0..2 the roles, then the
 * boss, the NPC, the pet, the effects and the dropped item.
 */
public final class Game {
    /**
     * The loop waits 1000/fps ms per frame, fight seconds are fightFrames/fps, and the end screen
     * waits 3*fps frames, which is 60 at 20.
     */
    public static int fps = 20;
    /**
     * Two 240-pixel screens; knock-back, drops and the camera's x (0..240) are clamped to this
     * width.
     */
    public static final int LEVEL_WIDTH = 480;
    public static final int LEVEL_TOP = 150;
    public static final int LEVEL_BOTTOM = 300;
    public static final int BOSS = 3;
    public static final int NPC = 4;
    public static final int PET = 5;
    public static final int EFFECTS = 6;
    public static final int ITEM = 7;

    /**
     * Phases only move forward, and update steps the boss once phase reaches PHASE_FIGHT, so their
     * numeric order matters.
     */
    private static final int PHASE_ENTRANCE = 0;
    private static final int PHASE_NPC_WALKS = 1;
    private static final int PHASE_DIALOGUE = 2;
    private static final int PHASE_FIGHT = 3;
    private static final int PHASE_END = 4;

    private static final String NPC_NAME = "老水手";
    private static final String[] DIALOGUE = {
        "年轻人，你也是来寻找黄金之城的吗？",
        "前面就是红胡子海盗团的船长，他手里有通往黄金之城的海图。",
        "打倒他吧！按确定键攻击，方向键移动。祝你好运！",
    };

    public static Player player;
    public static Player[] heroes;
    public static boolean paused;
    public static Sprite[] animSets = new Sprite[8];
    public static Vector effectList = new Vector();
    public static Vector floatingTexts = new Vector();
    /**
     * The dropped items lying in the level.
     */
    public static Vector objects = new Vector();
    public static BossEnemy boss;
    public static Chaser npc;
    /**
     * line indexes DIALOGUE; fightFrames counts unpaused fight frames, and endFrames counts the
     * frames since end.
     */
    public static int phase;
    public static int line;
    public static int fightFrames;
    public static int endFrames;
    public static boolean won;

    /**
     * Lays out the level for the current hero and starts the walk in.
     */
    public static final void start() {
        // Whatever a former run left in the level is cleared, including Pet.pickups, and the
        // hero's frozen and wounded flags are reset, so NONE_WOUNDED judges this fight only.
        phase = PHASE_ENTRANCE;
        paused = false;
        Camera.x = 0;
        Camera.y = 0;
        objects.removeAllElements();
        effectList.removeAllElements();
        floatingTexts.removeAllElements();
        Pet.pickups.removeAllElements();
        player.props[8] = 30;
        player.props[9] = 230;
        player.frozen = false;
        player.wounded = false;
        if (player.pet != null) {
            player.pet.props[8] = player.props[8];
            player.pet.props[9] = player.props[9];
        }

        short[] props = new short[20];
        // Flag 8 lets paint draw the actor and flag 16 keeps isSuspended false; loadProps copies
        // props[10], here 16, into stats[1], which is the NPC's step speed.
        props[0] = 8 | 16 | 1;
        props[4] = 24;
        props[5] = 40;
        props[6] = NPC;
        props[8] = 260;
        props[9] = 230;
        props[10] = 16;
        npc = new Chaser();
        npc.loadProps(props);
        npc.initState();

        props = new short[42];
        props[0] = 8 | 16;
        props[4] = 48;
        props[5] = 64;
        props[6] = BOSS;
        props[8] = 400;
        props[9] = 230;
        // initStats copies props[22..41] to stats[14..33]: the large range, the small range, the
        // beam's odds over the swipe, then the growth type and the level
        props[24] = 300;
        props[25] = 200;
        props[26] = 80;
        props[27] = 60;
        props[28] = 40;
        props[30] = 7;
        props[31] = 5;
        boss = new BossEnemy();
        boss.loadProps(props);
        boss.initStats();

        // right held for 20 ticks
        KeyInput.scheduleKeys(new int[] {6, 0, 20, 0});
    }

    /**
     * The same object goes into objects, which update tests against the hero, and into
     * Pet.pickups; its frame is 1 for an effect-type 2, kind 1 item, else 0.
     */
    public static final void drop(Equipment item, int x, int y) {
        GameObject object = new GameObject();
        object.props = new short[10];
        object.props[0] = 8 | 16;
        object.props[4] = 16;
        object.props[5] = 16;
        object.props[6] = ITEM;
        object.props[7] = (short) (item.getEffectType() == 2 && item.getKind() == 1 ? 1 : 0);
        object.props[8] = (short) Math.max(0, Math.min(LEVEL_WIDTH, x));
        object.props[9] = (short) y;
        object.item = item;
        objects.addElement(object);
        Pet.pickups.addElement(object);
    }

    public static final void update() {
        // While paused, only the pause menu runs and no progress or fight time is counted.
        if (paused) {
            PauseMenu.update();
            return;
        }
        // Achievement 0 gains the frame's milliseconds, 50 at 20 fps, on every unpaused frame.
        Achievements.addProgress((byte) 0, 1000 / fps);
        switch (phase) {
            case PHASE_ENTRANCE:
                // Once the scheduled keys run out, the hero freezes and the NPC heads 40 pixels to
                // its right; flag 2048 and the raised flaggedCount make PHASE_NPC_WALKS wait until
                // the count falls back to 0.
                if (!KeyInput.scripted) {
                    phase = PHASE_NPC_WALKS;
                    player.frozen = true;
                    npc.targetX = (short) (player.props[8] + 40);
                    npc.targetY = player.props[9];
                    npc.setState((short) 100);
                    npc.setFlag(2048);
                    Actor.flaggedCount++;
                }
                break;
            case PHASE_NPC_WALKS:
                // Only this phase updates the NPC; afterwards it stands still and its animation no
                // longer advances.
                npc.preUpdate();
                npc.update();
                if (Actor.flaggedCount == 0) {
                    phase = PHASE_DIALOGUE;
                    line = 0;
                    openLine();
                }
                break;
            case PHASE_DIALOGUE:
                if (KeyInput.isJustPressed(262144)) {
                    // Mask 262144 turns the page; after the third line the hero is released and
                    // the fight clock starts at 0.
                    if (++line < DIALOGUE.length) {
                        openLine();
                    } else {
                        phase = PHASE_FIGHT;
                        player.frozen = false;
                        fightFrames = 0;
                    }
                }
                break;
            case PHASE_FIGHT:
                // Both keys end the frame at once, so nothing else moves on that frame.
                if (KeyInput.isJustPressed(131072)) {
                    leave();
                    return;
                }
                if (KeyInput.isJustPressed(65536)) {
                    PauseMenu.open();
                    return;
                }
                fightFrames++;
                break;
            case PHASE_END:
                // Keys are ignored for the first 3*fps end frames; paint shows the prompt from the
                // same frame on.
                if (++endFrames > 3 * fps && KeyInput.anyKeyPressed()) {
                    leave();
                    return;
                }
                break;
        }
        // The player steps in every phase, so the entrance's scheduled keys move it, while the
        // boss waits for the fight.
        player.update();
        if (phase >= PHASE_FIGHT) {
            boss.update();
        }
        if (player.pet != null) {
            player.pet.preUpdate();
            player.pet.update();
        }
        // Walking backward keeps removeElementAt from skipping the element after a removed one; an
        // object collected this frame, flagged 8192, is dropped at once.
        for (int i = objects.size() - 1; i >= 0; i--) {
            GameObject object = (GameObject) objects.elementAt(i);
            if (!object.hasFlag(8192) && player.collidesWith(object)) {
                object.collect(player);
            }
            if (object.hasFlag(8192)) {
                objects.removeElementAt(i);
            }
        }
        for (int i = effectList.size() - 1; i >= 0; i--) {
            if (!((Effects) effectList.elementAt(i)).update()) {
                effectList.removeElementAt(i);
            }
        }
        for (int i = floatingTexts.size() - 1; i >= 0; i--) {
            if (!((FloatingText) floatingTexts.elementAt(i)).update()) {
                floatingTexts.removeElementAt(i);
            }
        }
        // Keeps the hero 120 pixels, half the screen, from the left edge, clamped to 0..240: a
        // hero at x 400 gives 280, which is clamped to 240.
        Camera.x = Math.max(0, Math.min(LEVEL_WIDTH - 240, player.props[8] - 120));
        // end moves the phase on, so this runs only once; if the boss and the hero fall on the
        // same frame, the victory branch wins. A win adds whole fight seconds to achievement 2 and
        // drops Equipment.create(1, 5) where the boss stands.
        if (phase == PHASE_FIGHT && !boss.isAlive()) {
            end(true);
            Achievements.addProgress((byte) 2, fightFrames / fps);
            if (!player.wounded) {
                Achievements.unlockAchievement(player, Achievements.NONE_WOUNDED);
            }
            drop(Equipment.create((short) 1, (short) 5), boss.props[8], boss.props[9]);
        } else if (phase == PHASE_FIGHT && !player.isAlive()) {
            end(false);
        }
    }

    private static void end(boolean victory) {
        phase = PHASE_END;
        won = victory;
        endFrames = 0;
    }

    /**
     * Restarts the dialogue box and the name plate's slide for a new line.
     */
    private static void openLine() {
        MenuScreen.boxSize = 8;
        MenuScreen.scrollOffset = MenuScreen.maxScroll;
        DisplayCanvas.buttonLabel = NPC_NAME;
    }

    /**
     * Saves the game and returns to the title menu.
     */
    public static final void leave() {
        GameFlow.save();
        MenuScreen.resetToMenuLoading();
        DisplayCanvas.setState(0);
    }

    public static final void paint(Graphics g) {
        // The drawing order sets the layers: ground, items, NPC, boss, player on top of them, pet,
        // effects, texts, HUD, phase overlay, notifications, and last the pause menu.
        DisplayCanvas.fillBackground(g, 0x204060);
        g.setColor(0x806040);
        g.fillRect(0, LEVEL_TOP - 40 - Camera.y, 240, 320);
        for (int i = 0; i < objects.size(); i++) {
            GameObject object = (GameObject) objects.elementAt(i);
            animSets[ITEM].drawFrame(g, object.props[7], 0, object.props[8] - Camera.x, object.props[9] - Camera.y, false);
        }
        Actor[] actors = {npc, boss, player};
        for (int i = 0; i < actors.length; i++) {
            if (actors[i].hasFlag(8)) {
                actors[i].render(g, actors[i].props[8] - Camera.x, actors[i].props[9] - Camera.y);
            }
        }
        if (player.pet != null) {
            player.pet.paint(g, player.pet.props[8] - Camera.x, player.pet.props[9] - Camera.y);
        }
        for (int i = 0; i < effectList.size(); i++) {
            ((Effects) effectList.elementAt(i)).paint(g);
        }
        for (int i = 0; i < floatingTexts.size(); i++) {
            ((FloatingText) floatingTexts.elementAt(i)).paint(g);
        }
        TextRenderer.drawString(g, "生命" + player.stats[2] + "/" + player.stats[3] + " 体力" + player.stats[4]
            + " 金钱" + player.money + " 连击" + player.combo, 4, 4, Graphics.LEFT | Graphics.TOP, 0xffffff, 0);
        if (phase == PHASE_DIALOGUE) {
            MenuScreen.drawLayoutBox(g, 327680);
            MenuScreen.drawMenuButton(g, 327680);
            TextRenderer.drawWrappedText(g, DIALOGUE[line], 0, 12, 264, 216, 48, Graphics.LEFT | Graphics.TOP, 0xffffff, -1);
        } else if (phase == PHASE_FIGHT) {
            DisplayCanvas.drawSoftKeys(g, "菜单", "离开", 0xffffff, 0);
        } else if (phase == PHASE_END) {
            // Whole seconds: 250 fight frames at 20 fps show 12.
            TextRenderer.drawString(g, won ? "胜利！用时" + fightFrames / fps + "秒" : "战败……", 120, 140,
                Graphics.HCENTER | Graphics.BOTTOM, 0xffd356, 0);
            if (endFrames > 3 * fps) {
                TextRenderer.drawString(g, "按任意键返回", 120, 165, Graphics.HCENTER | Graphics.BOTTOM, 0xffffff, 0);
            }
        }
        Notifier.paint(g);
        if (paused) {
            PauseMenu.paint(g);
        }
    }
}

/*
 * Starts games through the title menu as a player would, then checks what Game, DisplayCanvas,
 * MenuScreen and Achievements hold. title boots the emulator once and puts the canvas back on the
 * title. startNewGame taps the left soft key and waits for MenuScreen's background role loading.
 * newGame then moves the role cursor and confirms, which must end in routine 8. LevelTest and
 * PauseMenuTest reuse these helpers.
 */
import static org.junit.Assert.*;

import java.util.Enumeration;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * A new game from the title (the roles loaded in the background, the role choice) and a saved game
 * continued from the title.
 */
public class NewGameTest {
    /** The title menu with its first frame painted (that frame only re-arms the menu's input). */
    static void title() throws Exception {
        Phone.boot();
        // the rest of a level's walk-in script would drive the menu
        for (int i = 0; i < 100 && KeyInput.scripted; i++) {
            KeyInput.update();
        }
        DisplayCanvas.requireDevice = false;
        MenuScreen.scene = 0;
        DisplayCanvas.setState(0);
        Phone.frame();
    }

    /** 开始游戏 and the wait for the background load of the roles. */
    static void startNewGame() throws Exception {
        title();
        // -6 is the left soft key (SOFT_L in TitleFlowTest), which starts a new game from the
        // title.
        Phone.tap(-6);
        // Loading runs on another thread, so the test sleeps instead of stepping frames. 500 waits
        // of 10 ms give it about five seconds.
        for (int i = 0; i < 500 && MenuScreen.isLoading; i++) {
            Thread.sleep(10);
        }
        assertFalse("the roles loaded", MenuScreen.isLoading);
    }

    /** A new game with the role reached by pressing right role times, confirmed with fire. */
    static void newGame(int role) throws Exception {
        startNewGame();
        for (int i = 0; i < role; i++) {
            Phone.tap(-4);
        }
        Phone.tap(-5);
        assertEquals(8, DisplayCanvas.routine);
    }

    static void resetAchievements() {
        // Fresh arrays of 4 progress counters and 16 unlock flags, because earlier tests' unlocks
        // would otherwise stay in these statics.
        Achievements.progress = new int[4];
        Achievements.unlocked = new boolean[16];
    }

    @Test
    public void startLoadsOnlyTheRolesImagesFromAnimationBin() throws Exception {
        // Emptied first, so that the test sees what the start alone loads: only entries 0 to 2 of
        // the 14, one per role sprite.
        DisplayCanvas.roleSprites = new Sprite[3];
        DisplayCanvas.roleResources = new ResourceEntry[14];
        Game.animSets = new Sprite[8];
        startNewGame();
        for (int i = 0; i < 14; i++) {
            assertEquals("image entry " + i, i < 3, DisplayCanvas.roleResources[i] != null);
        }
        for (int i = 0; i < 3; i++) {
            assertNotNull(DisplayCanvas.roleSprites[i]);
        }
    }

    @Test
    public void roleChoiceEntersTheLevelWithTheChosenRole() throws Exception {
        // Two taps of -4 (RIGHT) select role index 2.
        newGame(2);
        assertEquals(2, GameFlow.choice);
        assertEquals(8, DisplayCanvas.routine);
        assertEquals(2, Game.player.role);
        assertSame(DisplayCanvas.roleSprites[2], Game.player.getSprite());
        assertSame(Game.player, DisplayCanvas.players[0]);
        assertEquals(0, Game.phase);
    }

    @Test
    public void continueGivesBackTheSavedMoneyItemsPetsAndAchievements() throws Exception {
        resetAchievements();
        newGame(1);
        Player hero = Game.player;
        hero.money = 4321;
        Equipment sword = (Equipment) hero.inventory.get("0");
        // Non-default values are set so that the round trip compares something a fresh game would
        // not have.
        sword.state[4] = 3;
        sword.state[7] = 42;
        ((Equipment) hero.inventory.get("1")).state[6] = 0;
        // A further item beyond the starting ones, so the saved inventory must grow as well.
        hero.addItem(Equipment.create((short) 1, (short) 0), false);
        Pet picker = (Pet) hero.pets.get("1");
        picker.stats[0] = 7;
        Pet egg = (Pet) hero.pets.get("2");
        hero.setPet(egg);
        egg.stats[15] = 2;
        Achievements.progress[1] = 120;
        Achievements.unlocked[Achievements.COMBO100] = true;
        hero.updateStats((byte) 0);
        // Copies are taken before saving, because resetAchievements below replaces these arrays.
        int[] progress = (int[]) Achievements.progress.clone();
        boolean[] unlocked = (boolean[]) Achievements.unlocked.clone();
        GameFlow.save();

        // Reset so that matching arrays after continuing can only have come from the save.
        resetAchievements();
        title();
        // -2 (DOWN) moves to row 1, continue, and the left soft key confirms it.
        Phone.tap(-2);
        Phone.tap(-6);
        assertEquals(8, DisplayCanvas.routine);
        Player back = Game.player;
        assertNotSame(hero, back);
        assertEquals(1, back.role);
        assertEquals(4321, back.money);
        assertEquals(hero.inventory.size(), back.inventory.size());
        for (Enumeration e = hero.inventory.keys(); e.hasMoreElements(); ) {
            String code = (String) e.nextElement();
            Equipment item = (Equipment) back.inventory.get(code);
            assertNotNull(code, item);
            assertArrayEquals("state of " + code, ((Equipment) hero.inventory.get(code)).state, item.state);
        }
        // stats[3] and stats[5] include the COMBO100 reward applied through updateStats before
        // saving.
        assertEquals(hero.stats[3], back.stats[3]);
        assertEquals(hero.stats[5], back.stats[5]);
        assertArrayEquals(progress, Achievements.progress);
        assertArrayEquals(unlocked, Achievements.unlocked);
        Pet picker2 = (Pet) back.pets.get("1");
        Pet egg2 = (Pet) back.pets.get("2");
        // The saved pet data comes back: type 5 and stats[0] of 7 for the picker, and type -1 with
        // stats[0] of 1 for the unhatched egg.
        assertEquals(5, picker2.stats[17]);
        assertEquals(7, picker2.stats[0]);
        assertEquals(-1, egg2.stats[17]);
        assertEquals(1, egg2.stats[0]);
        assertSame(egg2, back.pet);
        assertEquals("the companion's experience", 2, egg2.stats[15]);
    }

    @Test
    public void continueWithoutSaveReturnsToTheTitleMenu() throws Exception {
        try {
            // Deleting first guarantees that continue finds no save.
            RecordStore.deleteRecordStore("save");
        } catch (Exception e) {
            // no save yet
        }
        title();
        Phone.tap(-2);
        Phone.tap(-6);
        assertEquals(0, DisplayCanvas.routine);
        assertEquals(0, MenuScreen.scene);
        // The title comes back with the cursor left on row 1 and no player created.
        assertEquals(1, MenuScreen.menuIndex);
        assertNull(Game.player);
    }
}

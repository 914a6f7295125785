/*
 * Exercises PauseMenu through key taps on a fresh role-0 hero, with Game.phase forced to 3, the
 * fight. startFight builds the game directly through DisplayCanvas.initGame and GameFlow.prepare
 * instead of the title. It loads the role sprites only when no earlier test has, then feeds one
 * queued key through KeyInput and GameFlow.update to enter the level. Each test opens the menu
 * with the left soft key (-6) and reads changes through the hero's inventory, which is keyed by
 * item code.
 */
import static org.junit.Assert.*;

import java.util.Enumeration;

import org.junit.Before;
import org.junit.Test;

/**
 * The pause menu of the fight, driven with the phone's keys on a new game's hero.
 */
public class PauseMenuTest {
    private Player hero;

    /**
     * A new game as GameFlow starts it (role 0), then the fight with the menu open.
     */
    @Before
    public void startFight() throws Exception {
        Phone.boot();
        // Any key script left over from an earlier test is drained first, so it cannot drive the
        // menu.
        while (KeyInput.scripted) {
            KeyInput.update();
        }
        DisplayCanvas.settings.difficulty = 0;
        DisplayCanvas.initGame();
        GameFlow.startMode = 0;
        GameFlow.prepare();
        if (DisplayCanvas.roleSprites[0] == null) {
            // Skipped when the sprites are already loaded, because roleSprites is static and
            // shared between tests.
            MenuScreen.loadResources("animation.bin", new int[] {0, 1, 2}, DisplayCanvas.roleSprites, DisplayCanvas.roleResources);
        }
        KeyInput.reset();
        // One queued key, then a single KeyInput update and a single GameFlow update, take the
        // prepared game into routine 8.
        KeyInput.queueKey(327680);
        KeyInput.update();
        GameFlow.update();
        while (KeyInput.scripted) {
            KeyInput.update();
        }
        hero = Game.player;
        assertEquals(8, DisplayCanvas.routine);
        // Set directly so that the menu acts as in a fight without playing the walk-in and the
        // dialogue.
        Game.phase = 3;
    }

    private Equipment item(int code) {
        return (Equipment) hero.inventory.get(String.valueOf(code));
    }

    @Test
    public void fireEquipsAndUnequipsGearAndRightSoftKeyCloses() {
        Phone.tap(-6);
        assertTrue(Game.paused);
        Equipment weapon = item(0);
        int attack = hero.stats[6];
        // Fire on the first row unequips the weapon: state[6] drops to 0 and the hero's stats[6]
        // falls by the weapon's stats[4]. A second fire puts both back.
        Phone.tap(-5);
        assertEquals(0, weapon.state[6]);
        assertEquals(attack - weapon.stats[4], hero.stats[6]);
        Phone.tap(-5);
        assertEquals(1, weapon.state[6]);
        assertEquals(attack, hero.stats[6]);
        Phone.tap(-7);
        assertFalse(Game.paused);

        // an earned reward raises the caps once; toggling gear gives back no HP
        NewGameTest.resetAchievements();
        Achievements.unlockAchievement(hero, Achievements.NONE_WOUNDED);
        // Lowered below the cap; after the reward and two gear toggles it must still read 100.
        hero.stats[2] = 100;
        Phone.tap(-6);
        Phone.tap(-5);
        Phone.tap(-5);
        NewGameTest.resetAchievements();
        assertEquals(100, hero.stats[2]);
    }

    @Test
    public void aBossAttackInFlightWaitsWhileTheMenuIsOpen() {
        LevelTest.place(-100);
        // State 3 is the swipe. The loop waits for state 6, the swipe in flight.
        Game.boss.setState((byte) 3);
        for (int i = 0; i < 60 && Game.boss.props[3] == 3; i++) {
            Phone.frame();
        }
        assertEquals("the swipe flies", 6, Game.boss.props[3]);
        int hp = hero.stats[2];
        Phone.tap(-6);
        // Thirty frames with the menu open must leave stats[2] unchanged, so the swipe has not
        // landed.
        Phone.frames(30);
        assertEquals(hp, hero.stats[2]);
    }

    @Test
    public void openingChestsGivesTheirLootEnchantedWhenGear() {
        hero.inventory.clear();
        hero.addItem(Equipment.create((short) 1, (short) 4), false);
        // state[2] holds a count. The received items' counts must add up to this 30.
        item(4100).state[2] = 30;
        // The level-0 loot table, used only to check that each item received appears in it.
        Equipment[] loot = Equipment.generateLoot((byte) 0);
        Phone.tap(-6);
        while (item(4100) != null) {
            // the chest has the highest code, so it is the last row
            PauseMenu.row = hero.inventory.size() - 1;
            Phone.tap(-5);
        }
        int total = 0;
        boolean gear = false;
        for (Enumeration e = hero.inventory.elements(); e.hasMoreElements(); ) {
            Equipment got = (Equipment) e.nextElement();
            boolean listed = false;
            for (int i = 0; i < loot.length; i++) {
                listed |= loot[i].getCode() == got.getCode();
            }
            assertTrue(got.getName(), listed);
            if (got.getKind() == 0) {
                gear = true;
                // Gear (kind 0) must arrive with a nonzero state[7].
                assertTrue(got.getName(), got.state[7] != 0);
            }
            total += got.state[2];
        }
        assertEquals(30, total);
        assertTrue(gear);
    }

    @Test
    public void gearUpgradeNeedsAStoneAndStopsAtTheCap() {
        Equipment weapon = item(0);
        int attack = hero.stats[6];
        int weaponAttack = weapon.stats[4];
        Phone.tap(-6);
        // '#' opens the upgrade view on the selected item.
        Phone.tap('#');
        assertSame(weapon, PauseMenu.upgrading);
        Phone.tap(-5);
        assertEquals(2, weapon.state[4]);
        // One upgrade takes the level to 2 and adds a tenth of the attack, rounded down by integer
        // division: a weapon with 25 gains 2. The hero's stats[6] gains the same amount.
        assertEquals(weaponAttack + weaponAttack / 10, weapon.stats[4]);
        assertEquals(attack + weaponAttack / 10, hero.stats[6]);
        // The stone, code 4096, is used up by the upgrade.
        assertNull(item(4096));
        assertEquals(Equipment.upgradeMessages[2], PauseMenu.message);
        Phone.tap(-5);
        assertEquals(2, weapon.state[4]);
        // Without a stone the level stays at 2 and the shortage message is shown.
        assertEquals("宝石不足,不能升级.", PauseMenu.message);
        hero.addItem(Equipment.create((short) 1, (short) 0), false);
        // The level is set to its cap, state[5], so the next upgrade shows upgradeMessages[0] and
        // leaves the new stone unspent.
        weapon.state[4] = weapon.state[5];
        Phone.tap(-5);
        assertEquals(Equipment.upgradeMessages[0], PauseMenu.message);
        assertNotNull(item(4096));
        // The right soft key closes only the upgrade view, and the menu stays paused.
        Phone.tap(-7);
        assertNull(PauseMenu.upgrading);
        assertTrue(Game.paused);
    }

    @Test
    public void chestUpgradeSwapsItForTheNextLevel() {
        Phone.tap(-6);
        // -1 (UP) moves the cursor onto the chest.
        Phone.tap(-1);
        Phone.tap('#');
        assertSame(item(4100), PauseMenu.upgrading);
        // Upgrading chest 4100 replaces it with chest 4101, tagged "1", and no 4099 appears. The
        // upgrade view then moves to the new chest.
        Phone.tap(-5);
        assertNull(item(4100));
        assertNull(item(4099));
        assertEquals("1", item(4101).getTag());
        assertSame(item(4101), PauseMenu.upgrading);
    }

    @Test
    public void firePicksThePetAsCompanion() {
        ((Pet) hero.pets.get("2")).stats[0xf] = 3;
        Phone.tap(-6);
        Phone.tap(-4);
        Phone.tap(-2);
        Phone.tap(-5);
        assertSame(hero.pets.get("2"), hero.pet);
        assertEquals("its experience stays", 3, hero.pet.stats[0xf]);
    }
}

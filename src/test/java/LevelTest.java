/*
 * Drives whole levels through Phone.frame and Phone.tap, then asserts on the static state in Game,
 * Actor, Achievements and DisplayCanvas. The helpers build on each other. dialogue starts a new
 * game and steps frames until Game.phase reaches 2. fight taps through the dialogue to phase 3.
 * place and choice move the hero relative to the boss and sample the boss's next state. Phase 4
 * ends the level whether the hero won or lost. Tests that count flagged actors or achievements
 * reset those statics themselves.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The level as Game joins it, frame by frame in routine 8: the walk in, the NPC and its dialogue,
 * the boss fight, the pets, the achievements and the end.
 */
public class LevelTest {
    /** A new game run until the NPC has come and the dialogue is open. */
    static void dialogue() throws Exception {
        // Reset here because flaggedCount is static and survives earlier tests, and the NPC tests
        // expect it to stay 0.
        Actor.flaggedCount = 0;
        NewGameTest.newGame(0);
        untilPhase(2);
    }

    static void untilPhase(int phase) {
        // Capped at 600 frames, so a phase that is never reached fails on the assertEquals below
        // instead of looping forever.
        for (int i = 0; i < 600 && Game.phase < phase; i++) {
            Phone.frame();
        }
        assertEquals(phase, Game.phase);
    }

    /** Through the three dialogue lines into the fight. */
    static void fight() throws Exception {
        dialogue();
        for (int i = 0; i < 3; i++) {
            // Each tap is a press frame plus a release frame and moves one dialogue line forward;
            // -5 is the key TitleFlowTest calls FIRE.
            Phone.tap(-5);
        }
        assertEquals(3, Game.phase);
    }

    static void place(int dx) {
        // The hero is set dx along props[8] from the boss and on the boss's props[9]; the swipe
        // test reads these two as the x and y that Camera offsets.
        Game.player.props[8] = (short) (Game.boss.props[8] + dx);
        Game.player.props[9] = Game.boss.props[9];
    }

    /** The boss's next choice with the hero dx from it: its state, 0 when it chooses nothing. */
    static int choice(int dx) {
        place(dx);
        // State 0 makes the boss choose afresh. Up to 30 frames are stepped until props[3] turns
        // nonzero, and that value is the choice returned.
        Game.boss.setState((byte) 0);
        for (int i = 0; i < 30 && Game.boss.props[3] == 0; i++) {
            Phone.frame();
        }
        return Game.boss.props[3];
    }

    /** Whether the rectangle of the screen shows the colour. */
    static boolean shows(int rgb, int x, int y, int w, int h) {
        int[] pixels = new int[w * h];
        Phone.screen.getRGB(pixels, 0, w, x, y, w, h);
        for (int i = 0; i < pixels.length; i++) {
            // Alpha is masked off, so only the RGB part is compared.
            if ((pixels[i] & 0xffffff) == rgb) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void npcWalksToTheHeroAndTheDialogueOpens() throws Exception {
        dialogue();
        assertEquals(0, Actor.flaggedCount);
        assertEquals(Game.npc.targetX, Game.npc.props[8]);
        assertEquals(Game.player.props[8] + 40, Game.npc.targetX);
        assertTrue(Game.player.frozen);
    }

    @Test
    public void npcBlockedFourStepsStopsAndTheDialogueOpens() throws Exception {
        Actor.flaggedCount = 0;
        NewGameTest.newGame(0);
        untilPhase(1);
        Game.npc.targetX = -100;
        untilPhase(2);
        assertEquals("the wait ends on the fourth refused step", 4, Game.npc.stuckCount);
        assertEquals(0, Actor.flaggedCount);
        assertEquals(0, Game.npc.props[3]);
        assertFalse(Game.npc.hasFlag(2048));
    }

    @Test
    public void bossAttackFollowsTheHerosRange() throws Exception {
        fight();
        // Distance 20 must give state 4, distance 100 state 2 or 3, and distance 200 no choice
        // within 30 frames.
        assertEquals("inside the small range", 4, choice(-20));
        int attack = choice(-100);
        assertTrue("inside the large range: " + attack, attack == 2 || attack == 3);
        assertEquals("out of both", 0, choice(-200));
        // a beam launched with the hero on the boss's point
        place(0);
        Game.boss.setState((byte) 2);
        // No assertion follows; the 30 frames only have to run without an exception with the hero
        // on the boss's point.
        Phone.frames(30);
    }

    @Test
    public void beamLeftFlyingDoesNotCarryIntoTheNextLevel() throws Exception {
        fight();
        place(-100);
        Game.boss.setState((byte) 2);
        // Frames are stepped until the boss leaves state 2, and the assertion then expects state
        // 5, the flying beam.
        for (int i = 0; i < 30 && Game.boss.props[3] == 2; i++) {
            Phone.frame();
        }
        assertEquals("the beam flies", 5, Game.boss.props[3]);
        // -7 (SOFT_R in TitleFlowTest) leaves the level for routine 0 while the beam is still in
        // flight.
        Phone.tap(-7);
        assertEquals(0, DisplayCanvas.routine);
        // A second fight must again pick attack 2 or 3 at range 100, which shows that no beam
        // state carried over.
        fight();
        int attack = choice(-100);
        assertTrue("inside the large range: " + attack, attack == 2 || attack == 3);
    }

    @Test
    public void bossDiesAfterHitsAndTheLevelEndsWithAChest() throws Exception {
        fight();
        int hits = 0;
        // the boss's attacks are random: the hero is kept alive, so that only the boss can end it
        while (Game.boss.isAlive() && Game.phase == 3 && hits < 60) {
            // Each round puts the hero 40 before the boss, facing direction 1, and copies stats[3]
            // into stats[2] so the hero survives the random attacks. The loop stops after 60
            // rounds.
            place(-40);
            Game.player.faceDir = 1;
            Game.player.stats[2] = Game.player.stats[3];
            Phone.tap(-5);
            hits++;
            // Up to six frames let the hit land before the next tap.
            for (int i = 0; i < 6 && Game.boss.isAlive(); i++) {
                Phone.frame();
            }
        }
        assertTrue("more than one hit", hits > 1);
        assertEquals(8, Game.boss.props[3]);
        assertEquals(4, Game.phase);
        assertTrue(Game.won);
        boolean chest = false;
        for (int i = 0; i < Game.objects.size(); i++) {
            // 1 << 12 | 5 is 4101, the code PauseMenuTest also treats as a chest.
            chest |= ((GameObject) Game.objects.elementAt(i)).item.getCode() == (1 << 12 | 5);
        }
        assertTrue("the chest dropped", chest);
        // Flag 8192 is still clear on the frame the fight ends. Up to 16 more frames let the death
        // action finish and set it.
        assertFalse(Game.boss.hasFlag(8192));
        for (int i = 0; i < 16 && !Game.boss.hasFlag(8192); i++) {
            Phone.frame();
        }
        assertTrue("removed once the death action has played", Game.boss.hasFlag(8192));
    }

    @Test
    public void swipePlaysActionSixToItsEnd() throws Exception {
        fight();
        place(-100);
        int x = Game.player.props[8];
        int y = Game.player.props[9];
        Game.boss.setState((byte) 3);
        int paints = 0;
        boolean ended = false;
        // 0xff9020 is the swipe image's placeholder colour, 60x40 around the point it was aimed at
        for (int i = 0; i < 60 && !ended; i++) {
            Phone.frame();
            if (shows(0xff9020, x - 30 - Camera.x, y - 40 - Camera.y, 60, 40)) {
                paints++;
            } else {
                ended = paints > 0;
            }
        }
        // 8 painted frames is 4 animation frames times 2 ticks each. The loop ends on the first
        // frame without the colour that follows a painted one.
        assertEquals("action 6: 4 frames of 2 ticks", 8, paints);
    }

    @Test
    public void pickupPetFetchesADropIntoTheInventory() throws Exception {
        fight();
        Equipment mail = Equipment.create((short) 0, (short) 4);
        // The drop lands 60 to the right of the hero, and the pet has up to 200 frames to bring it
        // in.
        Game.drop(mail, Game.player.props[8] + 60, Game.player.props[9]);
        // Inventory keys are the item's code written as a string.
        String code = String.valueOf(mail.getCode());
        for (int i = 0; i < 200 && !Game.player.inventory.containsKey(code); i++) {
            Phone.frame();
        }
        assertSame(mail, Game.player.inventory.get(code));
        assertEquals(0, Game.objects.size());
    }

    @Test
    public void eggHatchesIntoAnElementPetUnderTheSameId() throws Exception {
        NewGameTest.newGame(0);
        Pet egg = (Pet) Game.player.pets.get("2");
        Game.player.setPet(egg);
        for (int i = 0; i < 10 && Game.player.pets.get("2") == egg; i++) {
            // stats[15] is the pet's experience, as the save test in NewGameTest names it. Copying
            // stats[16] into it every frame until the egg is replaced drives the hatch.
            egg.stats[15] = egg.stats[16];
            Phone.frame();
        }
        Pet pet = (Pet) Game.player.pets.get("2");
        assertNotSame(egg, pet);
        assertEquals(2, pet.petId);
        // stats[17] is the element type, and any value from 0 to 4 is accepted.
        assertTrue("element type " + pet.stats[17], pet.stats[17] >= 0 && pet.stats[17] <= 4);
        assertSame(pet, Game.player.pet);
        // The replaced egg object is left marked with flag 8192.
        assertTrue(egg.hasFlag(8192));
    }

    @Test
    public void comboPlayTimeAndNoWoundAchievementsGiveTheirRewards() throws Exception {
        NewGameTest.resetAchievements();
        fight();
        Player hero = Game.player;
        int stamina = hero.stats[5];
        // Progress kind 1 counts combo here, and 100 is enough to unlock COMBO100.
        Achievements.addProgress((byte) 1, 100);
        assertTrue(Achievements.unlocked[Achievements.COMBO100]);
        // stats[5] is read after updateStats recomputes the hero's stats, and the reward expected
        // there is +50.
        hero.updateStats((byte) 0);
        assertEquals(stamina + 50, hero.stats[5]);

        int money = hero.money;
        // Progress kind 0 counts milliseconds played: 15 * 60 * 1000 is 900000 ms, 15 minutes.
        Achievements.addProgress((byte) 0, 15 * 60 * 1000);
        assertTrue(Achievements.unlocked[Achievements.ON15MIN]);
        assertEquals(money + 1000, hero.money);

        int hp = hero.stats[3];
        // The hero is placed 200 away so that no attack wounds it, and the boss takes damage equal
        // to its own stats[2]. One frame later the level has ended with NONE_WOUNDED and +50 on
        // stats[3].
        place(-200);
        Game.boss.takeDamage(hero, Game.boss.stats[2]);
        Phone.frame();
        assertEquals(4, Game.phase);
        assertTrue(Achievements.unlocked[Achievements.NONE_WOUNDED]);
        assertEquals(hp + 50, hero.stats[3]);
    }

    @Test
    public void aRecordPastSeveralTiersUnlocksEachOfThem() {
        NewGameTest.resetAchievements();
        // A single report of 600 passes 100 and 500 but not 1000, so both lower tiers unlock at
        // once.
        Achievements.addProgress((byte) 1, 600);
        assertTrue(Achievements.unlocked[Achievements.COMBO100]);
        assertTrue(Achievements.unlocked[Achievements.COMBO500]);
        assertFalse(Achievements.unlocked[Achievements.COMBO1000]);
        // 2 hours is 7200000 ms: past 15 minutes and past one hour, but short of five hours.
        Achievements.addProgress((byte) 0, 2 * 60 * 60 * 1000);
        assertTrue(Achievements.unlocked[Achievements.ON15MIN]);
        assertTrue(Achievements.unlocked[Achievements.ON1HOUR]);
        assertFalse(Achievements.unlocked[Achievements.ON5HOUR]);
    }

    @Test
    public void herosDeathEndsTheLevelAndAKeyAfterThreeSecondsSavesAndLeaves() throws Exception {
        fight();
        try {
            // Deleted so that the single record asserted at the end can only be the one written on
            // leaving.
            RecordStore.deleteRecordStore("save");
        } catch (Exception e) {
            // no save yet
        }
        Game.player.takeDamage(Game.boss, 10000);
        Phone.frame();
        assertEquals(4, Game.phase);
        assertFalse(Game.won);
        // This stops 5 frames short of 3 seconds, where a tap must still be ignored.
        Phone.frames(3 * Game.fps - 5);
        Phone.tap(-5);
        assertEquals("a key before 3 s", 8, DisplayCanvas.routine);
        // Five more frames reach the 3-second mark, and after it a tap saves the game and returns
        // to the title.
        Phone.frames(5);
        Phone.tap(-5);
        assertEquals(0, DisplayCanvas.routine);
        assertEquals(0, MenuScreen.scene);
        RecordStore store = RecordStore.openRecordStore("save", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
    }
}

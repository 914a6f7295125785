/*
 * Starts play after the title's loading scenes, either from a role choice or from the saved
 * record. In new-game mode, update cycles the three roles and on confirm builds the hero through
 * newHero, adds a starting kit and two pets, calls Game.start and enters routine 8. In continue
 * mode, update goes straight to continueGame, which rebuilds the same things from the record, and
 * paint draws nothing. save and continueGame share one field order on record 1 of the store
 * "save", so a change to one must be matched in the other.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * What follows the title's loading scenes: the role choice of a new game, or the saved game read
 * back. The save is one record of the RecordStore "save".
 */
public final class GameFlow {
    /**
     * 0 a new game, 1 continue.
     */
    public static int startMode;
    public static int choice;

    public static final void prepare() {
        choice = 0;
    }

    public static final void update() {
        if (startMode == 1) {
            continueGame();
            return;
        }
        if (KeyInput.isJustPressed(5)) {
            // Stepping back adds 2 mod 3 so the index never goes negative: from 0 it goes to 2.
            choice = (choice + 2) % 3;
        } else if (KeyInput.isJustPressed(10)) {
            choice = (choice + 1) % 3;
        }
        if (KeyInput.isJustPressed(327680)) {
            Player hero = newHero(choice);
            hero.addItem(Equipment.create((short) 0, (short) 0), false);
            hero.addItem(Equipment.create((short) 0, (short) 1), false);
            hero.addItem(Equipment.create((short) 0, (short) 2), false);
            // The three items of create(0, 0..2) get state[6] = 1, the mark continueGame checks to
            // register an item as equipped.
            for (Enumeration e = hero.inventory.elements(); e.hasMoreElements(); ) {
                ((Equipment) e.nextElement()).state[6] = 1;
            }
            for (short row = 0; row < 5; row++) {
                // the four stones and the level-0 chest
                hero.addItem(Equipment.create((short) 1, row), false);
            }
            hero.updateStats((byte) 0);
            // Pet id 1 with skill 5 becomes the companion; pet id 2 with skill -1 is spawned but
            // not set as the companion.
            addPet(hero, 5, 1, 1, 0, true);
            addPet(hero, -1, 2, 1, 0, false);
            // Game.start reads Game.player, which newHero has just set.
            Game.start();
            DisplayCanvas.setState(8);
        }
    }

    public static final void paint(Graphics g) {
        if (startMode == 1) {
            return;
        }
        TextRenderer.drawString(g, "选择职业", 120, 60, Graphics.HCENTER | Graphics.TOP, 0xffd356, 0);
        for (int i = 0; i < 3; i++) {
            int x = 60 + i * 60;
            if (i == choice) {
                g.setColor(0xffd356);
                g.drawRect(x - 25, 130, 50, 80);
            }
            DisplayCanvas.roleSprites[i].drawFrame(g, 0, 0, x, 195, false);
        }
        TextRenderer.drawString(g, "<<  " + Player.ROLE_NAMES[choice] + "  >>", 120, 240, Graphics.HCENTER | Graphics.TOP, 0x00eaff, 0);
        DisplayCanvas.drawSoftKeys(g, "确定", "", 0xffffff, 0);
    }

    /**
     * The hero of a role, with the level's sprites and the pet templates loaded.
     */
    private static Player newHero(int role) {
        // Each role's sprite is loaded once and kept in roleSprites, so choosing a role again
        // reuses it; the five level sprites load together, and the BOSS slot tells whether they
        // already are loaded.
        if (DisplayCanvas.roleSprites[role] == null) {
            MenuScreen.loadResources("animation.bin", new int[] {role}, DisplayCanvas.roleSprites, DisplayCanvas.roleResources);
        }
        Game.animSets[role] = DisplayCanvas.roleSprites[role];
        if (Game.animSets[Game.BOSS] == null) {
            MenuScreen.loadResources("animation.bin", new int[] {Game.BOSS, Game.NPC, Game.PET, Game.EFFECTS, Game.ITEM},
                Game.animSets, DisplayCanvas.roleResources);
        }
        // The pet templates are built once, one per ItemData.skills entry, keyed by the type as a
        // decimal string.
        if (Pet.pets.isEmpty()) {
            for (int type = 0; type < ItemData.skills.length; type++) {
                short[] props = new short[20];
                props[4] = 16;
                props[5] = 16;
                props[6] = Game.PET;
                props[17] = (short) type;
                Pet template = new Pet();
                template.loadProps(props);
                template.spawn();
                Pet.pets.put(String.valueOf(type), template);
            }
        }
        Player hero = new Player(role);
        // Game.heroes must already exist, as DisplayCanvas.initGame creates it.
        Game.heroes[0] = Game.player = hero;
        return hero;
    }

    /**
     * A pet of a skill type at a level with some experience; the companion follows the hero.
     */
    private static void addPet(Player hero, int skill, int id, int level, int exp, boolean companion) {
        Pet pet = Pet.createPetOfType(skill);
        pet.petId = id;
        // Pets are keyed by id, so a second pet with the same id replaces the first.
        hero.pets.put(String.valueOf(id), pet);
        if (companion) {
            hero.setPet(pet);
        } else {
            pet.spawn();
        }
        // The level is stored as level - 1 before levelUp, and the experience is written after it,
        // so stats[15] ends up holding exp whatever levelUp does.
        pet.stats[0] = (short) (level - 1);
        pet.levelUp();
        pet.stats[15] = (short) exp;
    }

    /**
     * Writes the role, money, items, pets and achievements.
     */
    public static final void save() {
        try {
            Player hero = Game.player;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Layout: role byte, money int, item-count short, then for each item its 12
            // state/stats pairs interleaved, then a pet-count byte and for each pet its id, skill,
            // level, experience and companion flag, then the achievement arrays without lengths,
            // read back at their current lengths.
            out.writeByte(hero.role);
            out.writeInt(hero.money);
            out.writeShort(hero.inventory.size());
            for (Enumeration e = hero.inventory.elements(); e.hasMoreElements(); ) {
                Equipment item = (Equipment) e.nextElement();
                for (int i = 0; i < 12; i++) {
                    out.writeShort(item.state[i]);
                    out.writeShort(item.stats[i]);
                }
            }
            // The count is read back as a signed byte, so it keeps its value only for 0..127.
            out.writeByte(hero.pets.size());
            for (Enumeration e = hero.pets.elements(); e.hasMoreElements(); ) {
                Pet pet = (Pet) e.nextElement();
                out.writeInt(pet.petId);
                out.writeByte(pet.stats[17]);
                out.writeShort(pet.stats[0]);
                out.writeShort(pet.stats[15]);
                out.writeBoolean(pet == hero.pet);
            }
            for (int i = 0; i < Achievements.progress.length; i++) {
                out.writeInt(Achievements.progress[i]);
            }
            for (int i = 0; i < Achievements.unlocked.length; i++) {
                out.writeBoolean(Achievements.unlocked[i]);
            }
            byte[] data = bytes.toByteArray();
            // The first save adds the record, which a new store numbers 1; later saves overwrite
            // record 1.
            RecordStore store = RecordStore.openRecordStore("save", true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the save back and starts the level; with none, back to the title menu.
     */
    private static void continueGame() {
        byte[] data = null;
        try {
            // Opening with create set turns a missing store into an empty one, which leads to the
            // no-save branch.
            RecordStore store = RecordStore.openRecordStore("save", true);
            if (store.getNumRecords() > 0) {
                data = store.getRecord(1);
            }
            store.closeRecordStore();
            if (data == null) {
                MenuScreen.resetToMenuLoading();
                return;
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            Player hero = newHero(in.readByte());
            hero.money = in.readInt();
            // Fresh tables are filled as items are read: each item is placed by state[2] and, when
            // state[6] = 1, registered as equipped; the hero then takes the inventory table.
            MenuScreen.inventory = new Hashtable();
            MenuScreen.equipped = new Hashtable();
            for (int n = in.readShort(); n > 0; n--) {
                Equipment item = new Equipment();
                for (int i = 0; i < 12; i++) {
                    item.state[i] = in.readShort();
                    item.stats[i] = in.readShort();
                }
                MenuScreen.placeItem(item, item.state[2]);
                if (item.state[6] == 1) {
                    MenuScreen.registerEquipped(item);
                }
            }
            hero.inventory = MenuScreen.inventory;
            int pets = in.readByte();
            int[][] petData = new int[pets][];
            for (int i = 0; i < pets; i++) {
                // Each entry is {id, skill, level, experience, companion 1/0}, in record order;
                // the pets are built only after the achievements are read.
                petData[i] = new int[] {in.readInt(), in.readByte(), in.readShort(), in.readShort(), in.readBoolean() ? 1 : 0};
            }
            for (int i = 0; i < Achievements.progress.length; i++) {
                Achievements.progress[i] = in.readInt();
            }
            for (int i = 0; i < Achievements.unlocked.length; i++) {
                Achievements.unlocked[i] = in.readBoolean();
            }
            for (int i = 0; i < pets; i++) {
                addPet(hero, petData[i][1], petData[i][0], petData[i][2], petData[i][3], petData[i][4] == 1);
            }
            hero.updateStats((byte) 0);
            Game.start();
            DisplayCanvas.setState(8);
        } catch (Exception e) {
            e.printStackTrace();
            MenuScreen.resetToMenuLoading();
        }
    }
}

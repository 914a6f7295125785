/*
 * Holds the hero: its role, money, inventory and pets, and turns keys into movement and attacks
 * each frame. updateStats rebuilds the stats from ROLE_BASE, every equipped item and the
 * achievement rewards, and runs again whenever equipment changes. Inventory entries are keyed by
 * the item's code as a decimal string and keep their count in state[2], which addItem, removeItem
 * and countItem all use. Attacks reach the boss only through hit, on a hit frame of the attack
 * action whose box meets it.
 */
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The hero. Actions of the role sprites: 0 idle, 1 walk, 2 attack, 3 hurt, 4 dead. timers[0] is
 * the combo window.
 */
public final class Player extends Actor {
    public static final String[] ROLE_NAMES = {"剑客", "枪手", "术士"};
    /**
     * Per role: speed, max HP, max stamina, attack, defence, crit.
     */
    private static final short[][] ROLE_BASE = {{4, 300, 100, 30, 6, 5}, {5, 240, 120, 26, 4, 10}, {4, 220, 150, 34, 3, 8}};

    public int role;
    public int money;
    /**
     * The item's code as a decimal string -> Equipment, the count in state[2].
     */
    public Hashtable inventory = new Hashtable();
    /**
     * petId as a string -> Pet.
     */
    public Hashtable pets = new Hashtable();
    public Pet pet;
    public boolean frozen;
    public boolean wounded;
    public int combo;

    public Player(int role) {
        this.role = role;
        short[] props = new short[20];
        // Flags 8 and 16: drawn and active.
        props[0] = 8 | 16;
        props[4] = 24;
        props[5] = 40;
        // Role r uses the animation set at index r.
        props[6] = (short) role;
        loadProps(props);
        faceDir = 1;
        // Level 1 is set first; mode 0 then fills HP and stamina to their caps.
        stats[0] = 1;
        updateStats((byte) 0);
    }

    public final void addMoney(int amount) {
        money += amount;
    }

    public final void addItem(Equipment item, boolean announce) {
        // An owned code only raises the count; the passed object is not kept, so the first one's
        // state, such as state[6], stays.
        Equipment owned = (Equipment) inventory.get(String.valueOf(item.getCode()));
        if (owned != null) {
            owned.state[2]++;
        } else {
            // A new entry starts at a count of 1 whatever count it held.
            item.state[2] = 1;
            inventory.put(String.valueOf(item.getCode()), item);
        }
        if (announce) {
            // The notice floats 40 pixels above the hero's point.
            Game.floatingTexts.addElement(new FloatingText(0, "获得" + item.getName(), props[8], props[9] - 40));
        }
    }

    public final void removeItem(int code, int count) {
        Equipment owned = (Equipment) inventory.get(String.valueOf(code));
        if (owned != null) {
            // Removing more than owned, such as 3 of 1, still just drops the entry; unknown codes
            // are ignored.
            owned.state[2] -= count;
            if (owned.state[2] <= 0) {
                inventory.remove(String.valueOf(code));
            }
        }
    }

    public final int countItem(Equipment item) {
        Equipment owned = (Equipment) inventory.get(String.valueOf(item.getCode()));
        return owned == null ? 0 : owned.state[2];
    }

    /**
     * Rebuilds the combat stats from the role's base, the equipped items and the achievement
     * rewards. mode 0 fills HP and stamina, any other keeps them inside the new caps.
     */
    public final void updateStats(byte mode) {
        // HP and stamina are saved before the rebuild and restored after the rewards, so only the
        // caps and combat values change.
        short hp = stats[2];
        short stamina = stats[4];
        short[] base = ROLE_BASE[role];
        stats[1] = base[0];
        stats[3] = base[1];
        stats[5] = base[2];
        stats[6] = base[3];
        stats[7] = base[4];
        stats[8] = base[5];
        for (Enumeration e = inventory.elements(); e.hasMoreElements(); ) {
            Equipment item = (Equipment) e.nextElement();
            // Equipped items map their stats 1, 3, 4, 5, 6 and 7 onto max HP, max stamina, attack,
            // defence, crit and speed.
            if (item.state[6] == 1) {
                stats[3] += item.stats[1];
                stats[5] += item.stats[3];
                stats[6] += item.stats[4];
                stats[7] += item.stats[5];
                stats[8] += item.stats[6];
                stats[1] += item.stats[7];
            }
        }
        Achievements.grantBaseRewards(this);
        stats[2] = hp;
        stats[4] = stamina;
        if (mode == 0) {
            // Mode 0 fills both to the new caps, as in the constructor.
            stats[2] = stats[3];
            stats[4] = stats[5];
        }
        refreshStats();
    }

    /**
     * HP and stamina back inside their caps.
     */
    public final void refreshStats() {
        // Clamps to 0..cap: HP 350 with a cap of 300 becomes 300.
        stats[2] = (short) Math.max(0, Math.min(stats[2], stats[3]));
        stats[4] = (short) Math.max(0, Math.min(stats[4], stats[5]));
    }

    /**
     * The companion: spawned near the hero and active; the one before it rests.
     */
    public final void setPet(Pet companion) {
        if (pet != null && pet != companion) {
            // The previous companion is hidden, made inactive and no longer notifies on evolving.
            pet.clearFlag(8 | 16);
            pet.notifyOnEvolve = false;
        }
        pet = companion;
        companion.notifyOnEvolve = true;
        companion.setFlag(8 | 16);
        // Experience in stats[15] is saved around spawn and put back after it.
        short exp = companion.stats[0xf];
        companion.spawn();
        companion.stats[0xf] = exp;
    }

    public final boolean takeDamage(Actor from, int damage) {
        // Defence is subtracted with a floor of 1: 10 against defence 6 deals 4, 3 deals 1.
        damage = Math.max(1, damage - stats[7]);
        stats[2] -= damage;
        wounded = true;
        Game.floatingTexts.addElement(new FloatingText(1, "-" + damage, props[8], props[9] - 40));
        // At zero HP the hero plays action 4 and false is returned; surviving plays the hurt
        // action and returns true.
        if (stats[2] <= 0) {
            stats[2] = 0;
            setAction((short) 4);
            return false;
        }
        setAction((short) 3);
        return true;
    }

    /**
     * Moves with the held arrows and attacks with fire; a hit frame whose attack box meets the
     * boss damages it.
     */
    public final boolean update() {
        preUpdate();
        if (!isAlive()) {
            return false;
        }
        if (needsPostUpdate()) {
            postUpdate();
        }
        // The combo resets once the window timer runs out; hit sets it to two seconds.
        if (timers[0] == 0) {
            combo = 0;
        }
        // While attacking or hurt, the method returns until the action ends, so keys cannot cut
        // the action short.
        if (props[7] == 2) {
            Sprite sprite = getSprite();
            BossEnemy boss = Game.boss;
            // animSlot[1] == 0 limits the hit to the first tick of a hit frame, so one frame lands
            // once.
            if (sprite.isHitFrame(2, animSlot[0]) && animSlot[1] == 0 && boss != null && boss.isAlive()) {
                short[] box = sprite.getFrameRect(2, 2, animSlot[0]);
                if (faceDir == 0) {
                    // Facing left mirrors the box around the point: left -10, right 20 becomes
                    // left -20, right 10.
                    short left = box[0];
                    box[0] = (short) -box[2];
                    box[2] = (short) -left;
                }
                // Moves the box from the hero's point into level coordinates.
                ImageUtil.offsetRect(box, props[8], props[9]);
                if (ImageUtil.intersects(box, boss.getBounds())) {
                    hit(boss);
                }
            }
            if (!isActionDone()) {
                return false;
            }
        } else if (props[7] == 3 && !isActionDone()) {
            return false;
        }
        // Horizontal and vertical keys are tried separately, so diagonal moves work; left wins
        // over right and up over down.
        boolean moved = false;
        if (!frozen) {
            if (KeyInput.isHeld(4)) {
                faceDir = 0;
                moved = tryMove(0, 0, 0);
            } else if (KeyInput.isHeld(8)) {
                faceDir = 1;
                moved = tryMove(1, 0, 0);
            }
            if (KeyInput.isHeld(1)) {
                moved |= tryMove(2, 0, 0);
            } else if (KeyInput.isHeld(2)) {
                moved |= tryMove(3, 0, 0);
            }
        }
        // Idle or walk is chosen each frame, and fire then switches to the attack.
        setAction((short) (moved ? 1 : 0));
        if (!frozen && KeyInput.isJustPressed(262144)) {
            setAction((short) 2);
        }
        return false;
    }

    /**
     * Damages the boss, counts the combo, gives the companion experience and sometimes drops an
     * item.
     */
    private void hit(BossEnemy boss) {
        // Attack minus the boss's defence, at least 1, doubled with stats[8] percent chance:
        // attack 30 against 6 deals 24, or 48.
        int damage = Math.max(1, stats[6] - boss.stats[7]);
        if (ImageUtil.chance(stats[8])) {
            damage *= 2;
        }
        boss.takeDamage(this, damage);
        combo++;
        timers[0] = (short) (Game.fps * 2);
        // Achievement 1 gets the current combo as its progress.
        Achievements.addProgress((byte) 1, combo);
        if (pet != null) {
            pet.stats[15]++;
        }
        // A 25% chance drops level 0 loot within 30 pixels of the boss: random(61) - 30 gives
        // -30..30.
        if (ImageUtil.chance(25)) {
            Equipment[] loot = Equipment.generateLoot((byte) 0);
            Game.drop(loot[ImageUtil.random(loot.length)], boss.props[8] + ImageUtil.random(61) - 30, boss.props[9]);
        }
    }
}

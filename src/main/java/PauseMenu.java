/*
 * Runs the pause menu while Game.paused is set: open resets the state, update reads keys each
 * frame, and paint draws the current page. The items and pets pages are rebuilt each time by
 * entries from the player's tables, sorted by numeric key, so row is only an index into that list
 * and is clamped again whenever the list may have shrunk. While upgrading is set, update and paint
 * serve only the upgrade view.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The pause menu of the level: items, pets and achievements. Left and right switch the pages, up
 * and down choose a row, fire uses the chosen row, the right soft key goes back. On the items page
 * '#' opens the upgrade view of the chosen gear or chest.
 */
public final class PauseMenu {
    /**
     * Tab labels indexed by page and drawn 80 pixels apart.
     */
    private static final String[] PAGES = {"物品", "宠物", "成就"};
    /**
     * Rows shown at once; the list scrolls so that the chosen row stays among them.
     */
    private static final int ROWS = 6;
    /**
     * A layout row {-1, x, y, width, height} for the panel frame.
     */
    private static final int[] PANEL = {-1, 8, 8, 224, 290};
    private static final Area ticker = new Area(12, 148, 216, 16);

    /**
     * 0 items, 1 pets, 2 achievements.
     */
    public static int page;
    public static int row;
    /**
     * The item of the upgrade view, null while the view is closed.
     */
    public static Equipment upgrading;
    /**
     * The upgrade view's last result, one of Equipment.upgradeMessages.
     */
    public static String message;

    /**
     * Opening always starts on the first row of the items page with the upgrade view closed.
     */
    public static final void open() {
        Game.paused = true;
        page = 0;
        row = 0;
        upgrading = null;
        MenuScreen.boxSize = 8;
    }

    /**
     * The entries of the page in the order of their keys (item codes, pet ids); null for the
     * achievements.
     */
    private static Vector entries() {
        // Achievements have no table; callers then count ACHIEVEMENT_INFO.length rows.
        Hashtable table = page == 0 ? Game.player.inventory : page == 1 ? Game.player.pets : null;
        if (table == null) {
            return null;
        }
        Vector keys = new Vector();
        Vector list = new Vector();
        // An insertion sort by each key's integer value, so "10" comes after "9" as it would not
        // in a string sort; keys 12, 3, 7 come out 3, 7, 12. A key that is not a number makes
        // parseInt throw.
        for (Enumeration e = table.keys(); e.hasMoreElements(); ) {
            String key = (String) e.nextElement();
            int i = 0;
            while (i < keys.size() && Integer.parseInt((String) keys.elementAt(i)) < Integer.parseInt(key)) {
                i++;
            }
            keys.insertElementAt(key, i);
            // Values are inserted at the same index as their keys so the two lists stay in step.
            list.insertElementAt(table.get(key), i);
        }
        return list;
    }

    public static final void update() {
        if (upgrading != null) {
            if (KeyInput.isJustPressed(262144)) {
                // The result indexes Equipment.upgradeMessages.
                int result = upgrading.upgrade();
                message = Equipment.upgradeMessages[result];
                // The chest with the next code is looked up; if the inventory has none, get
                // returns null and the view closes.
                if (result == 2 && upgrading.getKind() == 1) {
                    // the chest was swapped for the next level's one
                    upgrading = (Equipment) Game.player.inventory.get(String.valueOf(upgrading.getCode() + 1));
                }
            } else if (KeyInput.isJustPressed(131072)) {
                upgrading = null;
            }
            // Returning here keeps the page and row keys idle while the view is open.
            return;
        }
        Vector list = entries();
        int count = list == null ? Achievements.ACHIEVEMENT_INFO.length : list.size();
        // With no entries, min gives -1 and max lifts it back to 0.
        row = Math.max(0, Math.min(row, count - 1));
        // chosen stays null on the achievements page and on empty lists, so fire does nothing
        // there.
        Object chosen = list == null || count == 0 ? null : list.elementAt(row);
        if (KeyInput.isJustPressed(131072)) {
            Game.paused = false;
        } else if (KeyInput.isJustPressed(4)) {
            // Adding 2 modulo 3 steps back one page with wrap: page 0 goes to 2.
            page = (page + 2) % 3;
            row = 0;
        } else if (KeyInput.isJustPressed(8)) {
            page = (page + 1) % 3;
            row = 0;
        } else if (KeyInput.isJustPressed(1) && count > 0) {
            // Moving up from the first row wraps to the last: row 0 of 5 goes to 4.
            row = (row + count - 1) % count;
        } else if (KeyInput.isJustPressed(2) && count > 0) {
            row = (row + 1) % count;
        } else if (chosen instanceof Pet) {
            if (KeyInput.isJustPressed(262144)) {
                Game.player.setPet((Pet) chosen);
            }
        } else if (chosen instanceof Equipment) {
            useItem((Equipment) chosen);
        }
    }

    /**
     * Fire equips or unequips gear and opens a chest; '#' opens the upgrade view of either.
     */
    private static void useItem(Equipment item) {
        // Gear is kind 0; a chest is kind 1 with effect type 2.
        boolean chest = item.getKind() == 1 && item.getEffectType() == 2;
        if (KeyInput.isJustPressed(32768) && (item.getKind() == 0 || chest)) {
            upgrading = item;
            // Clearing message hides the previous item's result.
            message = null;
        } else if (KeyInput.isJustPressed(262144) && item.getKind() == 0) {
            // state[6] flips between 1, equipped, and 0; updateStats(1) then keeps HP and stamina
            // within the new caps.
            item.state[6] = (short) (item.state[6] == 1 ? 0 : 1);
            Game.player.updateStats((byte) 1);
        } else if (KeyInput.isJustPressed(262144) && chest) {
            // A chest's tag holds its level as digits; it picks the loot table and the enchant
            // level.
            int level = Integer.parseInt(item.getTag());
            Equipment[] loot = Equipment.generateLoot((byte) level);
            // One entry is chosen uniformly, and gear among them is enchanted to the chest's
            // level.
            Equipment found = loot[ImageUtil.random(loot.length)];
            if (found.getKind() == 0) {
                found.enchant(level);
            }
            // Losing the last chest removes its entry, so row may now point past the list; it is
            // clamped on the next paint and update.
            Game.player.removeItem(item.getCode(), 1);
            Game.player.addItem(found, true);
        }
    }

    public static final void paint(Graphics g) {
        DisplayCanvas.fillBackground(g, 0);
        MenuScreen.drawFocusBox(g, PANEL);
        DisplayCanvas.drawSoftKeys(g, "", "返回", 0xffffff, 0);
        if (upgrading != null) {
            TextRenderer.drawString(g, upgrading.getName() + "  " + upgrading.getUpgradeTitle(), 120, 14,
                Graphics.HCENTER | Graphics.TOP, 0xffd356, 0);
            TextRenderer.drawWrappedText(g, upgrading.describeUpgrade(), 0, 16, 40, 208, 100, Graphics.LEFT | Graphics.TOP, 0xffffff, -1);
            if (message != null) {
                TextRenderer.drawWrappedText(g, message, 0, 16, 150, 208, 45, Graphics.LEFT | Graphics.TOP, 0xffd356, -1);
            }
            return;
        }
        for (int i = 0; i < PAGES.length; i++) {
            // The current page's tab is gold, the others grey.
            TextRenderer.drawString(g, PAGES[i], 40 + 80 * i, 14, Graphics.HCENTER | Graphics.TOP, i == page ? 0xffd356 : 0x808080, 0);
        }
        Vector list = entries();
        int count = list == null ? Achievements.ACHIEVEMENT_INFO.length : list.size();
        // an opened chest may have left the row past the end
        row = Math.max(0, Math.min(row, count - 1));
        // Once row passes ROWS - 1, the window scrolls so row is its last line: row 8 gives top 3,
        // showing rows 3..8.
        int top = Math.max(0, row - ROWS + 1);
        for (int i = top; i < count && i < top + ROWS; i++) {
            String label;
            String value = "";
            if (page == 0) {
                Equipment item = (Equipment) list.elementAt(i);
                // Equipped gear gets a prefix; the count comes from state[2].
                label = (item.state[6] == 1 ? "[装]" : "") + item.getName();
                value = "x" + item.state[2];
            } else if (page == 1) {
                Pet pet = (Pet) list.elementAt(i);
                label = pet.getSkillName();
                value = "等级" + pet.stats[0];
            } else {
                // On the achievements page the row index itself is the achievement id.
                label = Achievements.getAchievementLabel((byte) i);
            }
            int color = i == row ? 0xffd356 : 0xffffff;
            // Rows are 18 pixels apart from y 38.
            int y = 38 + (i - top) * 18;
            TextRenderer.drawString(g, label, 16, y, Graphics.LEFT | Graphics.TOP, color, 0);
            TextRenderer.drawString(g, value, 224, y, Graphics.RIGHT | Graphics.TOP, color, 0);
        }
        if (count == 0) {
            // Stopping here keeps elementAt(row) from running on an empty list.
            return;
        }
        if (page == 0) {
            Equipment item = (Equipment) list.elementAt(row);
            // A one-line scrolling summary in the ticker, then the full description below.
            TextRenderer.drawScrollingText(g, item.describe(false), ticker, 0xffffff, 0);
            TextRenderer.drawWrappedText(g, item.describe(true), 0, 16, 170, 208, 120, Graphics.LEFT | Graphics.TOP, 0xffffff, -1);
        } else if (page == 1) {
            Pet pet = (Pet) list.elementAt(row);
            pet.render(g, 40, 190);
            TextRenderer.drawWrappedText(g, pet.getSkillDesc(), 0, 76, 150, 152, 140, Graphics.LEFT | Graphics.TOP, 0xffffff, -1);
        } else {
            TextRenderer.drawString(g, Achievements.getAchievementTitle((byte) row), 16, 150, Graphics.LEFT | Graphics.TOP, 0xffd356, 0);
            TextRenderer.drawWrappedText(g, Achievements.getAchievementDesc((byte) row), 0, 16, 172, 208, 110, Graphics.LEFT | Graphics.TOP, 0xffffff, -1);
        }
    }
}

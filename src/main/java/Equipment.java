/*
 * Models an item of one of four kinds (gear, props, misc, and a kind 3 with no table), identified
 * by its kind plus a row index into the ItemData tables. create builds an instance from those
 * tables and scales gear stats by the current difficulty. The text getters and describe render
 * Chinese descriptions, using "&" as a separator in multiline mode and two spaces otherwise.
 * upgrade spends matching stones found in player 0's inventory, either raising a gear stat or
 * swapping a chest prop for the next row. enchant applies a random bonus drawn from the same chest
 * ranges that describe reports.
 */
import java.util.Enumeration;

public final class Equipment {
    /**
     * Per-instance record: [0] kind, [1] table row, [3] packed code, [4] current level, [5] level
     * cap, [6] compared with 1 to decide whether player stats are updated, [7] bonus percent, [8]
     * effect kind, [9] poison seconds, [10] freeze seconds, [11] difficulty at creation.
     */
    public short[] state;
    /**
     * Stat values indexed like statLabels. They are filled only for gear and props; the rest stay
     * zero.
     */
    public short[] stats;
    public static String[] statLabels;

    /**
     * Indexed by difficulty, so difficulty must be 0 or 1. On difficulty 1, every gear stat is
     * tripled at creation.
     */
    public static final int[] qualityMultipliers = {1, 3};
    /**
     * Added to the item's own level requirement (info column 2), indexed by the difficulty stored
     * in state[11].
     */
    public static short[] requiredLevels = {0, 30};

    /**
     * One row per chest level 0 to 5, holding a base percent and the span passed to randomInt. The
     * row count matches the prop level cap of 6 minus 1.
     */
    private static final int[][] chestRanges;

    static {
        statLabels = new String[]{"生命值", "最大生命值", "体力值", "最大体力值", "攻击力", "防御力", "暴击率", "移动速率", "特殊效果概率", "攻击加成", "防御加成", "经验"};
        // For example, level 1 yields a bonus starting at 40, and describe reports its range as
        // 40% to 81%.
        chestRanges = new int[][]{{50, 41}, {40, 41}, {30, 31}, {30, 21}, {30, 26}, {30, 31}};
        stoneNames = new String[]{"攻击石", "防御石", "暴击石", "宝箱之石"};
        upgradeNames = new String[]{"攻击力", "防御力", "暴击率", "宝箱等级"};
        upgradeDescriptions = new String[]{"攻击+10%", "防御+4", "暴击+2%", "宝箱升一级"};
        upgradeMessages = new String[]{"该武器已到顶级,不能升级了.", "宝石不足,不能升级.", "恭喜你,升级成功了!"};
    }

    public final short getKind() {
        return this.state[0];
    }

    public final short getGroup() {
        // Column 0 of the kind's info table. Kind 3 has no table and reports 0, and any other kind
        // reports -1.
        switch (this.state[0]) {
            case 0:{
                return ItemData.gearInfo[this.state[1]][0];
            }
            case 1:{
                return ItemData.propInfo[this.state[1]][0];
            }
            case 2:{
                return ItemData.miscInfo[this.state[1]][0];
            }
            case 3:{
                return 0;
            }
        }
        return -1;
    }

    public Equipment() {
        this.state = new short[12];
        this.stats = new short[12];
    }

    public final short getIndex() {
        return this.state[1];
    }

    public final short getCode() {
        return this.state[3];
    }

    public final static Equipment create(short kind, short index) {
        Equipment equipment = new Equipment();
        equipment.state[0] = kind;
        equipment.state[1] = index;
        // Packs kind into the upper bits. For example, kind 1 with index 5 gives 4096 + 5 = 4101.
        // removeItem uses this code to find the entry.
        equipment.state[3] = (short) ((kind << 12) | index);
        // Gear starts at level 1 with cap 10, and props at 1 with cap 6. Misc items copy no stats
        // and keep a zero level.
        if (equipment.state[0] == 0) {
            System.arraycopy(ItemData.gearStats[equipment.state[1]], 0, equipment.stats, 0, equipment.stats.length);
            equipment.state[4] = 1;
            equipment.state[5] = 10;
        } else if (equipment.state[0] == 1) {
            System.arraycopy(ItemData.propStats[equipment.state[1]], 0, equipment.stats, 0, equipment.stats.length);
            equipment.state[4] = 1;
            equipment.state[5] = 6;
        }
        equipment.state[11] = (short) (DisplayCanvas.settings.difficulty);
        if (kind != 0) {
            return equipment;
        }
        // Only gear is scaled, so gear built on difficulty 1 keeps its tripled stats even if the
        // difficulty later changes.
        for (int i = equipment.stats.length - 1; i >= 0; --i) {
            equipment.stats[i] = (short) (equipment.stats[i] * qualityMultipliers[DisplayCanvas.settings.difficulty]);
        }
        return equipment;
    }

    public final String getName() {
        StringBuffer stringBuffer = new StringBuffer();
        switch (this.state[0]) {
            case 0:{
                stringBuffer.append(ItemData.gearTexts[this.state[1]][0]);
                break;
            }
            case 1:{
                stringBuffer.append(ItemData.propTexts[this.state[1]][0]);
                break;
            }
            case 2:{
                stringBuffer.append(ItemData.miscTexts[this.state[1]][0]);
                break;
            }
            default:{
                stringBuffer.append("未命名");
            }
        }
        return stringBuffer.toString();
    }

    public final String describe(boolean multiline) {
        StringBuffer buffer = new StringBuffer();
        switch (getKind()) {
            case 0:
                // The multiline gear branch breaks out at its end without printing the name and
                // level, which only the single-line form shows.
                if (multiline) {
                    buffer.append("需要等级");
                    // Required level is info column 2 plus the difficulty offset. For example, 12
                    // on difficulty 1 shows 42.
                    buffer.append(getInfo(2) + requiredLevels[this.state[11]]);
                    for (int i = 0; i < this.stats.length; i++) {
                        if (this.stats[i] != 0) {
                            buffer.append("&");
                            buffer.append(statLabels[i]);
                            buffer.append(this.stats[i] > 0 ? "+" : "");
                            buffer.append(this.stats[i]);
                            // Indices 6, 8, 9 and 10 are shown as percentages.
                            if (i == 6 || i == 8 || i == 9 || i == 10) {
                                buffer.append("%");
                            }
                        }
                    }
                    if (this.state[7] != 0) {
                        buffer.append("&除移动速率外所有属性额外都加成了");
                        buffer.append(this.state[7]);
                        buffer.append("%");
                        // The extra effect text appears only for gear whose effect type is 0,
                        // which is the same condition enchant uses to roll an effect.
                        if (ItemData.gearInfo[this.state[1]][3] == 0) {
                            switch (this.state[8]) {
                                case 0:
                                    buffer.append("&附加毒效果,使敌人受到持续伤害,触发几率:");
                                    buffer.append(this.state[7]);
                                    buffer.append("%");
                                    buffer.append("&持续时间:");
                                    buffer.append(this.state[9]);
                                    buffer.append("秒");
                                    buffer.append("&每秒伤害:");
                                    // Poison damage per second is attack times bonus over 100,
                                    // shown as at least 1. For example, attack 40 with bonus 2
                                    // gives 80/100 = 0, so 1 is shown.
                                    buffer.append(this.stats[4] * this.state[7] / 100 == 0 ? 1 : this.stats[4] * this.state[7] / 100);
                                    break;
                                case 1:
                                    buffer.append("&附加爆炸效果,瞬间对敌人造成高额伤害,触发几率:");
                                    buffer.append(this.state[7]);
                                    buffer.append("&造成");
                                    buffer.append(this.stats[4] * 2);
                                    buffer.append("点伤害.");
                                    break;
                                case 2:
                                    buffer.append("&附加冰冻效果,一定几率使敌人冰冻,触发几率:");
                                    buffer.append(this.state[7]);
                                    buffer.append("&持续时间:");
                                    buffer.append(this.state[10]);
                                    buffer.append("秒");
                                    buffer.append("&每秒伤害:");
                                    // Freeze damage uses the same formula without the floor of 1,
                                    // so it can show 0.
                                    buffer.append((this.stats[4] * this.state[7]) / 100);
                            }
                        }
                    }
                    break;
                }
                buffer.append(getName());
                buffer.append("(等级");
                buffer.append(this.state[4]);
                buffer.append(")");
                buffer.append("  需要等级");
                buffer.append(getInfo(2) + requiredLevels[this.state[11]]);
                for (int i = 0; i < this.stats.length; i++) {
                    if (this.stats[i] != 0) {
                        buffer.append("  ");
                        buffer.append(statLabels[i]);
                        buffer.append(this.stats[i] > 0 ? "+" : "");
                        buffer.append(this.stats[i]);
                        if (i == 6 || i == 8 || i == 9 || i == 10) {
                            buffer.append("%");
                        }
                    }
                }
                if (this.state[7] != 0) {
                    buffer.append("  除移动速率外所有属性额外都加成了");
                    buffer.append(this.state[7]);
                    buffer.append("%");
                    if (ItemData.gearInfo[this.state[1]][3] == 0) {
                        switch (this.state[8]) {
                            case 0:
                                buffer.append("  附加毒效果,使敌人受到持续伤害,触发几率:");
                                buffer.append(this.state[7]);
                                buffer.append("%");
                                buffer.append("  持续时间:");
                                buffer.append(this.state[9]);
                                buffer.append("秒");
                                buffer.append("  每秒伤害:");
                                buffer.append(this.stats[4] * this.state[7] / 100 == 0 ? 1 : this.stats[4] * this.state[7] / 100);
                                break;
                            case 1:
                                buffer.append("  附加爆炸效果,瞬间对敌人造成高额伤害,触发几率:");
                                buffer.append(this.state[7]);
                                buffer.append("  造成");
                                buffer.append(this.stats[4] * 2);
                                buffer.append("点伤害.");
                                break;
                            case 2:
                                buffer.append("  附加冰冻效果,一定几率使敌人冰冻,触发几率:");
                                buffer.append(this.state[7]);
                                buffer.append("  持续时间:");
                                buffer.append(this.state[10]);
                                buffer.append("秒");
                                buffer.append("  每秒伤害:");
                                buffer.append((this.stats[4] * this.state[7]) / 100);
                        }
                    }
                }
                break;
            case 1:
                // Props branch on effect type: 1 and 4 show the effect text, 2 is a chest, and
                // anything else lists the static stats of its table row.
                switch (getEffectType()) {
                    case 1:
                    case 4: {
                        buffer.append(getName());
                        buffer.append("  ");
                        buffer.append(getEffectText());
                        return buffer.toString();
                    }
                    case 2: {
                        if (multiline) {
                            buffer.append("&开启此宝箱将随机获取下列物品中的一个:");
                            // A chest's tag is parsed as its chest level, which selects both the
                            // loot table and the chestRanges row. For example, tag "2" lists the
                            // level 2 loot and 30% to 61%.
                            Equipment[] items = generateLoot((byte) Integer.parseInt(getTag()));
                            for (int i = 0; i < items.length; i++) {
                                buffer.append("& ");
                                buffer.append(items[i].getName());
                            }
                            buffer.append("& 并且,除移动速率外所有属性额外加成");
                            buffer.append(chestRanges[Integer.parseInt(getTag())][0]);
                            buffer.append("%到");
                            buffer.append(chestRanges[Integer.parseInt(getTag())][0] + chestRanges[Integer.parseInt(getTag())][1]);
                            buffer.append("%");
                            return buffer.toString();
                        }
                        buffer.append("开启此宝箱将随机获取下列物品中的一个:");
                        Equipment[] items = generateLoot((byte) Integer.parseInt(getTag()));
                        for (int i = 0; i < items.length; i++) {
                            buffer.append("  ");
                            buffer.append(items[i].getName());
                        }
                        buffer.append("& 并且,除移动速率外所有属性额外加成");
                        buffer.append(chestRanges[Integer.parseInt(getTag())][0]);
                        buffer.append("%到");
                        buffer.append(chestRanges[Integer.parseInt(getTag())][0] + chestRanges[Integer.parseInt(getTag())][1]);
                        buffer.append("%");
                        return buffer.toString();
                    }
                    default:{
                        // Reads the shared ItemData row, not this.stats, so it shows table values
                        // even though create copied them into the instance.
                        int m = ItemData.propStats[this.state[1]].length;
                        buffer.append("  ");
                        buffer.append(getName());
                        for (int i = 0; i < m; i++) {
                            if (ItemData.propStats[this.state[1]][i] != 0) {
                                if (multiline) {
                                    buffer.append("&");
                                }
                                buffer.append("  ");
                                buffer.append(statLabels[i]);
                                buffer.append(ItemData.propStats[this.state[1]][i] > 0 ? "+" : "");
                                buffer.append(ItemData.propStats[this.state[1]][i]);
                                if (i == 6 || i == 8 || i == 9 || i == 10) {
                                    buffer.append("%");
                                }
                            }
                        }
                        return buffer.toString();
                    }
                }
        }
        // Kinds 2 and 3 have no case and return an empty string.
        return buffer.toString();
    }

    public final String getEffectText() {
        switch (this.state[0]) {
            case 0:
                // Gear with effect type 0 describes its computed special attack instead of the
                // table text.
                if(getEffectType() == 0) {
                    return getSpecialEffectText();
                }
                return ItemData.gearTexts[this.state[1]][1];
            case 1:
                return ItemData.propTexts[this.state[1]][1];
            case 2:
                return ItemData.miscTexts[this.state[1]][1];
            default:
                return "无描述";
        }
    }

    /**
     * Column 2 of the text table. Chest props and stones store an integer there, which upgrade,
     * describe and findStone parse. The fallback text for unknown kinds is not numeric.
     */
    public final String getTag() {
        switch (this.state[0]) {
            case 0:
                return ItemData.gearTexts[this.state[1]][2];
            case 1:
                return ItemData.propTexts[this.state[1]][2];
            case 2:
                return ItemData.miscTexts[this.state[1]][2];
            default:
                return "无描述";
        }
    }

    /**
     * Misc items keep their effect type in column 1, while gear and props use column 3.
     */
    public final short getEffectType() {
        switch (this.state[0]) {
            case 0:
                return ItemData.gearInfo[this.state[1]][3];
            case 1:
                return ItemData.propInfo[this.state[1]][3];
            case 2:
                return ItemData.miscInfo[this.state[1]][1];
            default:
                return -1;
        }
    }

    public final short getInfo(int column) {
        switch (this.state[0]) {
            case 0:
                return ItemData.gearInfo[this.state[1]][column];
            case 1:
                return ItemData.propInfo[this.state[1]][column];
            case 2:
                return ItemData.miscInfo[this.state[1]][column];
            default:
                return -1;
        }
    }

    /**
     * The misc table holds this value in column 6, while gear and props use column 1.
     */
    public final short getBaseValue() {
        switch (this.state[0]) {
            case 0:
                return ItemData.gearInfo[this.state[1]][1];
            case 1:
                return ItemData.propInfo[this.state[1]][1];
            case 2:
                return ItemData.miscInfo[this.state[1]][6];
            default:
                return -1;
        }
    }

    /**
     * Returns fresh instances ordered gear, props, misc for the given chest level, so gear in the
     * list is scaled by the current difficulty.
     */
    public final static Equipment[] generateLoot(byte type) {
        int gearCount = ItemData.chestGear[type].length;
        int propCount = ItemData.chestProps[type].length;
        int miscCount = ItemData.chestMisc[type].length;
        int total = gearCount + propCount + miscCount;
        Equipment[] items = new Equipment[total];
        int index = 0;
        for (int i = 0; i < gearCount; ++i) {
            items[index++] = create((short)0, ItemData.chestGear[type][i]);
        }
        for (int i = 0; i < propCount; ++i) {
            items[index++] = create((short)1, ItemData.chestProps[type][i]);
        }
        for (int i = 0; i < miscCount; ++i) {
            items[index++] = create((short)2, ItemData.chestMisc[type][i]);
        }
        return items;
    }

    /**
     * Returns the first item in player 0's inventory, in enumeration order, whose effect type is 4
     * and whose numeric tag equals this item's upgrade kind. It returns null when none matches,
     * and items with an empty tag are skipped.
     */
    public final Equipment findStone() {
        Equipment item;
        for (Enumeration e = DisplayCanvas.players[0].inventory.keys(); e.hasMoreElements(); ) {
            if ((item = (Equipment)DisplayCanvas.players[0].inventory.get(e.nextElement())).getEffectType() != 4) {
                continue;
            }
            String str = item.getTag();
            if (str == null || "".equals(str) || Integer.parseInt(str) != getUpgradeKind()) {
                continue;
            }
            return item;
        }
        return null;
    }

    /**
     * Counts copies of the first matching stone found, through the player's countItem.
     */
    public final int countStones() {
        Equipment item;
        if ((item = findStone()) == null) {
            return 0;
        }
        return DisplayCanvas.players[0].countItem(item);
    }

    /**
     * Maps the item onto the stoneNames and upgrade tables. Props map to 3 (chest stone). Gear
     * effect type 0 maps to 0 (attack), 1 to 3 map to 1 (defense), and 4 maps to 2 (crit); any
     * other type keeps 0.
     */
    public final int getUpgradeKind() {
        int kind = 0;
        if (getKind() == 1) {
            kind = 3;
        } else {
            switch(getEffectType()) {
                case 0:
                    kind = 0;
                    break;
                case 1:
                case 2:
                case 3:
                    kind = 1;
                    break;
                case 4:
                    kind = 2;
                    break;
                default:
                    break;
            }
        }
        return kind;
    }

    public final static String[] stoneNames;
    public final static String[] upgradeNames;
    public final static String[] upgradeDescriptions;
    public final static String[] upgradeMessages;

    public final String describeUpgrade() {
        String message = "";
        StringBuffer sb = new StringBuffer();
        int kind = getUpgradeKind();
        sb.append(message).append("有").append(stoneNames[kind]).append(countStones()).append("个&");
        message = sb.toString();
        sb = new StringBuffer();
        // The inlaid count is the chest level for props and the level minus 1 for gear. For
        // example, fresh gear shows 0/9 and a level 2 chest shows 2/5.
        sb.append(message).append("已镶嵌宝石").append(kind == 3 ? Integer.parseInt(getTag()) : this.state[4] - 1).append("/").append(this.state[5] - 1).append("个&");
        message = sb.toString();
        sb = new StringBuffer();
        sb.append(message).append("当前").append(upgradeNames[kind]).append("为");
        message = sb.toString();
        switch(kind) {
            case 0:
                sb = new StringBuffer();
                sb.append(message).append(this.stats[4]);
                message = sb.toString();
                break;
            case 1:
                sb = new StringBuffer();
                sb.append(message).append(this.stats[5]);
                message = sb.toString();
                break;
            case 2:
                sb = new StringBuffer();
                sb.append(message).append(this.stats[6]);
                message = sb.toString();
                break;
            case 3:
                sb = new StringBuffer();
                // Chest levels are stored from 0 but shown from 1, so tag 2 reads as level 3.
                sb.append(message).append(Integer.parseInt(getTag()) + 1).append("级");
                message = sb.toString();
                break;
        }
        return message;
    }

    public final String getUpgradeTitle() {
        int kind = getUpgradeKind();
        return upgradeDescriptions[kind];
    }

    /**
     * The return value indexes upgradeMessages: 0 means the cap is reached, 1 means no stone is
     * available, and 2 means success.
     */
    public final int upgrade() {
        if(getKind() == 1) {
            // A chest at level 5 is already at state[5] - 1 and cannot rise further.
            if(Integer.parseInt(getTag()) >= this.state[5] - 1) {
                return 0;
            }
            if(countStones() == 0) {
                return 1;
            }
            // The next chest level is the next row of the props table. This chest is removed by
            // its code and the new instance is added before the stone is taken.
            DisplayCanvas.players[0].removeItem(getCode(), 1);
            Equipment upgraded = create((short)1, (short)(getIndex() + 1));
            DisplayCanvas.players[0].addItem(upgraded, false);
            // countStones was nonzero above, so findStone finds a stone here.
            DisplayCanvas.players[0].removeItem(findStone().getCode(), 1);
            return 2;
        }
        if(this.state[4] >= this.state[5]){
            return 0;
        }
        if(countStones() == 0) {
            return 1;
        }
        // Gear rises one level, and refreshStats runs before the stat change below.
        this.state[4]++;
        DisplayCanvas.players[0].refreshStats();
        switch (getUpgradeKind()) {
            case 0:
                // Attack rises by a tenth with integer division. For example, 45 becomes 49 and 9
                // gets nothing.
                this.stats[4] = (short)(this.stats[4] + (this.stats[4] / 10));
                if (this.state[6] == 1) DisplayCanvas.players[0].updateStats((byte)1);
                break;
            case 1:
                this.stats[5] = (short)(this.stats[5] + 4);
                if (this.state[6] == 1) DisplayCanvas.players[0].updateStats((byte)1);
                break;
            case 2:
                this.stats[6] = (short)(this.stats[6] + 2);
                if (this.state[6] == 1) DisplayCanvas.players[0].updateStats((byte)1);
                break;
            default:
                System.out.println("装备升级出现异常,请检查.");
        }
        // Exactly one stone is consumed per successful gear upgrade.
        DisplayCanvas.players[0].removeItem(findStone().getCode(), 1);
        return 2;
    }
    /**
     * Items compare equal when their names match, so two copies of the same gear at different
     * levels or bonuses are equal.
     */
    public final boolean equals(Object object) {
        if (!(object instanceof Equipment))
            return false;
        if (this == object)
            return true;
        if (getName().equals(((Equipment)object).getName()))
            return true;
        return false;
    }

    public final short[] getStatValues() {
        // Gear returns its own array, which upgrade and enchant modify. Props and misc return the
        // shared ItemData row itself, so writing into the result changes that table.
        switch (this.state[0]) {
            case 0:
                return this.stats;
            case 1:
                return ItemData.propStats[this.state[1]];
            case 2:
                return ItemData.miscStats[this.state[1]];
            default:
                return null;
        }
    }

    /**
     * 特效攻击信息描述
     */
    public final String getSpecialEffectText() {
        // Special attack is the sum of stat indices 7, 11 and 9, and special chance is the sum of
        // 6, 10 and 8, read from this instance's stats.
        StringBuffer sb = new StringBuffer();
        sb.append("攻击+ ");
        sb.append(this.stats[4]);
        sb.append("&特效攻击 ");
        sb.append(this.stats[7] + this.stats[11] + this.stats[9]);
        sb.append("&特效几率 ");
        sb.append(this.stats[6] + this.stats[10] + this.stats[8]);
        return sb.toString();
    }


    public static final boolean sameName(Equipment item, Equipment other) {
        return item.getName().equals(other.getName());
    }

    /**
     * 按宝箱等级随机加成除移动速率外的所有属性，特效类型为0的装备另附加随机特效。
     * @param level 宝箱等级
     */
    public final void enchant(int level) {
        //宝箱基础属性增加
        int bonus = chestRanges[level][0] + ImageUtil.randomInt(chestRanges[level][1]);
        // Every stat except index 7 is multiplied by (bonus + 100) / 100. For example, attack 50
        // with bonus 40 becomes 50 * 140 / 100 = 70.
        for (int i = 0; i < this.stats.length; i++) {
            if(i == 7) continue;
            this.stats[i] = (short)(this.stats[i] * (bonus + 100) / 100);
        }
        this.state[7] = (short)bonus;
        if(ItemData.gearInfo[this.state[1]][3] == 0) {
            // describe reads this value as 0 for poison, 1 for explosion and 2 for freeze.
            // Durations grow with chest level: level 1 gives 10 s and 5 s, and level 3 gives 20 s
            // and 11 s.
            this.state[8] = (short)ImageUtil.randomInt(3);
            this.state[9] = (short)(10 + (level - 1) * 5);
            this.state[10] = (short)(5 + (level - 1) * 3);
        }
    }
}

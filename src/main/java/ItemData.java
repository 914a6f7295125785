/**
 * The item and growth tables. Info columns: gear and props 0 group, 1 base value, 2 required
 * level, 3 effect type; misc 0 group, 1 effect type, 6 base value. Stats rows follow
 * Equipment.statLabels. Texts are {name, effect text, tag}: a stone's tag is its upgrade kind, a
 * chest's its level. Chest rows sit next to each other in level order.
 */
public final class ItemData {
    public static final short[][] gearInfo = {
        {0, 100, 1, 0}, {1, 80, 1, 1}, {2, 120, 1, 4},
        {0, 300, 5, 0}, {1, 250, 5, 2}, {2, 300, 5, 4},
    };
    public static final short[][] gearStats = {
        {0, 0, 0, 0, 20, 0, 0, 0, 0, 0, 0, 0},
        {0, 50, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 20, 0, 0, 3, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 35, 0, 0, 0, 0, 0, 0, 0},
        {0, 100, 0, 0, 0, 10, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 40, 0, 0, 6, 0, 0, 0, 0, 0},
    };
    public static final String[][] gearTexts = {
        {"铁剑", "普通的铁剑", ""}, {"皮甲", "结实的皮甲", ""}, {"护身符", "带来好运的护身符", ""},
        {"钢剑", "锋利的钢剑", ""}, {"锁子甲", "沉重的锁子甲", ""}, {"幸运戒指", "闪亮的戒指", ""},
    };

    public static final short[][] propInfo = {
        {3, 50, 0, 4}, {3, 50, 0, 4}, {3, 50, 0, 4}, {3, 80, 0, 4},
        {4, 100, 0, 2}, {4, 200, 0, 2}, {4, 300, 0, 2}, {4, 400, 0, 2}, {4, 500, 0, 2}, {4, 600, 0, 2},
    };
    public static final short[][] propStats = new short[propInfo.length][12];
    public static final String[][] propTexts = {
        {"攻击石", "镶嵌后提升武器攻击力", "0"}, {"防御石", "镶嵌后提升防具防御力", "1"},
        {"暴击石", "镶嵌后提升饰品暴击率", "2"}, {"宝箱之石", "使宝箱升一级", "3"},
        {"木宝箱", "", "0"}, {"铜宝箱", "", "1"}, {"银宝箱", "", "2"},
        {"金宝箱", "", "3"}, {"白金宝箱", "", "4"}, {"终极宝箱", "", "5"},
    };

    public static final short[][] miscInfo = {};
    public static final short[][] miscStats = {};
    public static final String[][] miscTexts = {};

    /**
     * Per chest level 0..5, the rows it may give.
     */
    public static final short[][] chestGear = {{0, 1, 2}, {0, 1, 2, 3}, {3, 4, 5}, {3, 4, 5}, {3, 4, 5}, {3, 4, 5}};
    public static final short[][] chestProps = {{0, 1, 2}, {0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}};
    public static final short[][] chestMisc = {{}, {}, {}, {}, {}, {}};

    /**
     * Pet types 0..4 are the elements, 5 picks things up, 6 is an egg; 7 is the boss.
     */
    public static final short[][] skills = {{0}, {1}, {2}, {3}, {4}, {5, 5, 5, 5, 5}, {}};
    public static final String[][] names = {{"金灵"}, {"木灵"}, {"水灵"}, {"火灵"}, {"土灵"}, {"小精灵"}, {"宠物蛋"}};

    /**
     * Per type and stat (the order of Equipment.statLabels), the cubic coefficients {C, B, A,
     * initial} of a value at level L: (L*L*L*C + L*L*B + A*L + initial) / 100, term by term. Stat
     * 11 is the experience a pet needs for its next level.
     */
    public static final short[][][] growthTable = new short[8][12][];

    static {
        for (int type = 0; type < growthTable.length; type++) {
            for (int stat = 0; stat < 12; stat++) {
                growthTable[type][stat] = new short[4];
            }
            growthTable[type][11] = new short[] {0, 0, 100, 300};
        }
        growthTable[6][11] = new short[] {0, 0, 0, 300};
        growthTable[7][1] = new short[] {0, 3000, 0, 25000};
        growthTable[7][3] = new short[] {0, 0, 0, 10000};
        growthTable[7][4] = new short[] {0, 0, 100, 3500};
        growthTable[7][5] = new short[] {0, 0, 0, 500};
        growthTable[7][6] = new short[] {0, 0, 0, 500};
    }
}

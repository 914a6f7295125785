/**
 * Keeps a table of sixteen achievements, an unlocked flag for each id, and a small progress array,
 * and turns progress into unlocks and rewards on the player. Callers pass play time, combo counts
 * and clear times to addProgress. addProgress compares them with thresholds and calls
 * unlockAchievement, which marks the id, applies its reward once through applyReward and then
 * notifies. All state is static and shared by every caller.
 */
public final class Achievements {
  /**
   * Each entry has the form 'name|condition||reward'. The getters below split it at the first '|'
   * and at '||', so an entry without both separators makes them throw.
   */
  public static final String[] ACHIEVEMENT_INFO = new String[] {
      "无伤者|任意关卡无伤过关||增加50点生命力",// 0
      "瞬杀者|30秒内结束任意关卡||增加10点攻击力",// 1
      "驯兽者|任何一个宠物升级到99级|| ",// 2
      "连击王|最高连击达到100||增加50点体力",// 3
      "华丽连击王|最高连击达到500||增加100点体力",// 4
      "终极连击王|最高连击达到1000||增加100点体力100点生命力",// 5
      "试玩者|游戏时间累计15分钟以上||增加金钱1000（所有职业公用）",// 6
      "一般玩家|游戏时间累计1个小时以上||增加金钱1000（所有职业公用）",// 7
      "资深玩家|游戏时间累计5个小时以上||增加金钱5000（所有职业公用）",// 8
      "骨灰玩家|游戏时间累计10个小时以上||增加金钱10000（所有职业公用）",// 9
      "新人王|等级达到10级||增加1点技能点",// 10
      "寻宝王|找到大陆地图的所有宝藏||增加金钱10000（所有职业公用）",// 11
      "剧情结束|使用任意职业通关一遍||增加传奇难度。金钱加10000（所有职业公用）",// 12
      "被动防守者|任意职业所有被动技能满级||增加10技能点",// 13
      "主动攻击者|任意职业所有主动技能满级||增加10技能点",// 14
      "射击王|射击关卡通关||终极宝箱一个",// 15
  };

  /**
   * These ids equal the entry positions in ACHIEVEMENT_INFO and the slots of unlocked, so both
   * arrays must keep this order.
   */
  public static final byte NONE_WOUNDED = 0;
  public static final byte SEC30 = 1;
  public static final byte EVOLVE99 = 2;
  public static final byte COMBO100 = 3;
  public static final byte COMBO500 = 4;
  public static final byte COMBO1000 = 5;
  public static final byte ON15MIN = 6;
  public static final byte ON1HOUR = 7;
  public static final byte ON5HOUR = 8;
  public static final byte ON10HOUR = 9;
  public static final byte LEVEL10 = 10;
  public static final byte TREASURE = 11;
  public static final byte STORY = 12;
  public static final byte DEFENDER = 13;
  public static final byte ATTACKER = 14;
  public static final byte SHOOTER = 15;

  /**
   * addProgress uses only three slots: slot 0 is total play time in ms, slot 1 is the best combo,
   * and slot 2 is the best clear time in seconds.
   */
  public static int[] progress = new int[4];// 成就进度

  public static boolean[] unlocked = new boolean[16];

  /**
   * applyReward skips any of these five that is still locked. Each call adds the unlocked bonuses
   * again on top of the current stats.
   */
  public static final void grantBaseRewards(Player player) {
    applyReward(player, NONE_WOUNDED);
    applyReward(player, SEC30);
    applyReward(player, COMBO100);
    applyReward(player, COMBO500);
    applyReward(player, COMBO1000);
  }

  /**
   * The flag is set before applyReward because applyReward does nothing for a locked id. An id
   * that is already unlocked returns false and gets no second reward or notification.
   */
  public static final boolean unlockAchievement(Player player, byte id) {
    if (unlocked[id]) {
      return false;
    }

    unlocked[id] = true;
    applyReward(player, id);

    Notifier.onAchievement(id);
    return true;
  }

  /**
   * Returns the middle field between the first '|' and '||'. For entry 0 this is '任意关卡无伤过关'.
   */
  public static final String getAchievementTitle(byte index) {
    final int start = ACHIEVEMENT_INFO[index].indexOf("|") + 1;
    final int end = ACHIEVEMENT_INFO[index].indexOf("||");
    return ACHIEVEMENT_INFO[index].substring(start, end);
  }

  /**
   * Returns the part before the first '|' plus a status suffix, for example '无伤者(已达成)' once entry
   * 0 is unlocked.
   */
  public static final String getAchievementLabel(byte index) {
    final int start = ACHIEVEMENT_INFO[index].indexOf("|");
    StringBuffer stringBuffer = new StringBuffer();
    stringBuffer.append(ACHIEVEMENT_INFO[index].substring(0, start));
    stringBuffer.append(unlocked[index] ? "(已达成)" : "(未达成)");
    return stringBuffer.toString();
  }

  /**
   * Returns everything after '||'. For EVOLVE99 that is a single space.
   */
  public static final String getAchievementDesc(byte index) {
    final int start = ACHIEVEMENT_INFO[index].indexOf("||") + 2;
    final int end = ACHIEVEMENT_INFO[index].length();
    return ACHIEVEMENT_INFO[index].substring(start, end);
  }

  /**
   * Does nothing for a locked id or a null player. EVOLVE99 and SHOOTER change nothing here.
   */
  public static final void applyReward(Player player, byte index) {
    if (!unlocked[index] || player == null) {
      return;
    }

    switch (index) {
      case NONE_WOUNDED:
        // 无伤者 奖励
        player.stats[3] += 50;
        player.stats[2] += 50;
        break;
      case SEC30:
        // 瞬杀者 奖励
        player.stats[6] += 10;
        break;
      case EVOLVE99:
        // 驯兽者 奖励
        break;
      case COMBO100:
        // 连击王 奖励
        player.stats[4] += 50;
        player.stats[5] += 50;
        break;
      case COMBO500:
        // 华丽连击王 奖励
        player.stats[4] += 100;
        player.stats[5] += 100;
        break;
      case COMBO1000:
        // 终极连击王 奖励
        player.stats[2] += 100;
        player.stats[3] += 100;
        player.stats[4] += 100;
        player.stats[5] += 100;
        break;
      case ON15MIN:
        // 试玩者 奖励
        player.addMoney(1000);
        break;
      case ON1HOUR:
        // 一般玩家 奖励
        player.addMoney(1000);
        break;
      case ON5HOUR:
        // 资深玩家 奖励
        player.addMoney(5000);
        break;
      case ON10HOUR:
        // 骨灰玩家 奖励
        player.addMoney(10000);
        break;
      case LEVEL10:
        // 新人王 奖励
        player.stats[11]++;
        break;
      case TREASURE:
        // 寻宝王 奖励
        player.addMoney(10000);
        break;
      case STORY:
        // 剧情结束 奖励
        player.addMoney(10000);
        break;
      case DEFENDER:
        // 被动防守者 奖励
        player.stats[11] += 10;
        break;
      case ATTACKER:
        // 主动攻击者 奖励
        player.stats[11] += 10;
        break;
      case SHOOTER:
        // 射击王 奖励
        break;
    }
  }

  /**
   * 更新成就进度
   * 
   * @return 最高连击或最短通关时间记录是否被刷新
   */
  public static final boolean addProgress(byte index, int delta) {
    // Index 0 accumulates, index 1 keeps a maximum and index 2 keeps a minimum. Only the last two
    // report a new record through the return value.
    switch (index) {
      case 0:
        // 累计游戏时间(毫秒)
        progress[index] += delta;
        // Every tier reached unlocks, so a jump from 0 to 2 hours (7,200,000 ms) unlocks ON15MIN
        // and ON1HOUR.
        if (progress[index] >= 10 * 60 * 60 * 1000) {
          unlockAchievement(Game.player, ON10HOUR);
        }
        if (progress[index] >= 5 * 60 * 60 * 1000) {
          unlockAchievement(Game.player, ON5HOUR);
        }
        if (progress[index] >= 60 * 60 * 1000) {
          unlockAchievement(Game.player, ON1HOUR);
        }
        if (progress[index] >= 15 * 60 * 1000) {
          unlockAchievement(Game.player, ON15MIN);
        }
        break;
      case 1:
        // 最高连击
        if (delta > progress[index]) {
          // Only a strictly higher combo counts, and an equal one returns false. Every tier
          // reached is unlocked, so a jump to 600 unlocks COMBO500 and COMBO100 in one call.
          progress[index] = delta;
          if (progress[index] >= 1000) {
            unlockAchievement(Game.player, COMBO1000);
          }
          if (progress[index] >= 500) {
            unlockAchievement(Game.player, COMBO500);
          }
          if (progress[index] >= 100) {
            unlockAchievement(Game.player, COMBO100);
          }
          return true;
        }
        break;
      case 2:
        // 最短通关时间(秒)
        if (delta >= progress[index] && progress[index] != 0) {
          return false;
        }
        // A stored 0 means no clear yet, so the first time always replaces it. After that only a
        // strictly faster time does: 45 then 28 stores 28 and unlocks SEC30, while a second 28
        // returns false.
        progress[index] = delta;
        if (progress[index] <= 30) {
          unlockAchievement(Game.player, SEC30);
        }
        return true;
      default:
        break;
    }
    return false;
  }
}

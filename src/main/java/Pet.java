/*
 * Models a companion that stays near the first hero, gains levels from experience and applies a
 * bonus chosen by its type in stats[0x11]. Each frame, update levels the pet up once exp in
 * stats[0xf] reaches stats[0x10] and runs applyPassiveGrowth once every Game.fps ticks. It also
 * drives a three-state machine in props[3]: 1 follows, 2 moves to a target through chaseTarget,
 * and 3 collects items. Pickup-type pets steer toward the shared pickups queue, while the others
 * only return to the hero. levelUp recomputes the bonus stats that getSkillDesc reports, and an
 * unknown-type pet hatches into a new pet at level 5.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Pet extends Actor {

  public static final byte[] ELEMENT_IDS = new byte[] {
      0,
      1,
      3,
      4,
      2,
      -1
  };

  public static final String[] ELEMENT_NAMES = new String[] {
      "属性未知",// 0
      "金",// 1
      "木",// 2
      "水",// 3
      "火",// 4
      "土",// 5
      "无",// 6
  };

  public static final String[] SKILL_NAMES = new String[] {
      "未知",// 0
      "金蛇乱舞",// 1
      "木灵精炼",// 2
      "水之呵护",// 3
      "火炎狂暴",// 4
      "土之形骸",// 5
      "拾取物品"// 6
  };

  public static final String[] SKILL_DESCRIPTIONS = new String[] {
      "未知",// 0
      "延长连击计算时间,连击数翻倍,减少技能冷却时间",// 1
      "获得经验增长,初始10%,每十级增加5%",// 2
      "每秒恢复主角生命,初始每秒增加1%,每二十级增加1%",// 3
      "主角生命越低暴击几率越高",// 4
      "非战斗状态加速恢复主角体力,减少体力消耗,初始5%,每十级增加2%",// 5
      "拾取物品,增加主角的幸运值,初始5%,每十级增加1%"// 6
  };

  /**
   * Shared by all pets as the queue of items to collect. Null entries and entries flagged 8192 are
   * dropped as the pets meet them.
   */
  public static Vector pickups = new Vector();

  /**
   * Static, so the last pet to spawn sets the speed of every pet.
   */
  public static int moveSpeed = 7;
  public static Hashtable pets = new Hashtable(7);

  public boolean assisting; // 拾取型宠物
  public boolean notifyOnEvolve = false;
  public boolean returning = false; // 返回主角位置
  public int petId;

  public int velX, velY;
  public int targetX = 0, targetY = 0;

  public Pet() {
    super();
    stats = new short[0x1b];
    this.velX = 0;
    this.velY = 0;
    this.targetX = 0;
    this.targetY = 0;
  }

  public int tickCounter = 0;

  public final boolean update() {
    // Inactive or removed pets, and every pet while the hero is frozen or the game paused, skip exp,
    // passives and movement, as paint hides them then.
    if (!hasFlag(16) || hasFlag(8192) || Game.player.frozen || Game.paused) {
      // 未激活、已移除或暂停时不进行任何处理
      return false;
    }

    tickCounter++;

    if (stats[0xf] >= stats[0x10]) {
      levelUp();
    }

    if (tickCounter % Game.fps == 0) {
      // 每秒触发一次被动效果
      applyPassiveGrowth();

      // reset counter
      tickCounter = 0;
    }

    switch (props[3]) {
      // 跟随主角
      case 1:
        // A pickup-type pet leaves follow mode as soon as items are queued. Any pet also leaves it
        // once it is more than 25 units from the hero, and otherwise it stays in state 1.
        if (this.assisting && pickups.size() != 0) {
          setState((short) 2);
          applyState();
          break;
        }

        if (distanceToHost() > 25) {
          setState((short) 2);
          applyState();
        }
        break;
      // 向目标移动
      case 2:
        chaseTarget();
        break;
      // 拾取
      case 3:
        // Collection waits for the current action to finish. The scan removes dead entries (i--
        // keeps the index on the next one) and collects at most one touching item. The pet then
        // returns to state 1 whether or not it collected anything.
        if (!isActionDone()) {
          break;
        }

        for (int i = 0; i < pickups.size(); i++) {
          final GameObject pickup = (GameObject) pickups.elementAt(i);
          if (pickup == null) {
            continue;
          }

          if (pickup.hasFlag(8192)) {
            pickups.removeElementAt(i--);
            continue;
          }

          if (pickup.collidesWith(this)) {
            pickup.collect(Game.player);
            pickups.removeElementAt(i);
            break;
          }
        }

        this.targetX = 0;
        this.targetY = 0;
        setState((short) 1);
        applyState();
        break;
    }

    return false;
  }

  public final boolean isHostile() {
    return false;
  }

  public final boolean isAttackable() {
    return false;
  }

  /**
   * Returns a new Pet holding a copy of the matching template's props, or null when no template
   * has that type. If several templates match, the Hashtable enumeration order decides which one
   * is used.
   */
  public static final Pet createPetOfType(int type) {
    final Enumeration enumeration = pets.elements();
    while (enumeration.hasMoreElements()) {
      final Pet template = (Pet) enumeration.nextElement();
      if (template.stats[0x11] != type) {
        continue;
      }

      final Pet pet = new Pet();
      pet.props = new short[template.props.length];
      System.arraycopy(template.props, 0, pet.props, 0, template.props.length);
      pet.loadProps(pet.props);
      return pet;
    }
    return null;
  }

  /**
   * 每秒触发的宠物被动效果
   */
  public final void applyPassiveGrowth() {
    switch (stats[0x11]) {
      case -1: // 未知
        break;
      // 宠物属性反馈主角
      case 0: // 金
        break;
      case 1: // 木
        break;
      case 2: // 水
        // 按当前生命的百分比恢复主角生命
        Game.heroes[0].stats[2] += Game.heroes[0].stats[2] * (1 + this.stats[0] / 20) / 100;
        Game.heroes[0].refreshStats();
        break;
      case 3: // 火
        break;
      case 4: // 土
        break;
      case 5: // 拾取
        break;
    }
  }

  public final void render(Graphics graphics, int centerX, int centerY) {
    final short[] bounds = Camera.getRect(centerX, centerY);
    final Sprite animation = getSprite();

    animation.drawFrame(graphics, 0, new short[] { 0, 0 },
        (bounds[0] + bounds[2] / 2) - Camera.x, (bounds[1] + bounds[3] / 2)
            - Camera.y, false);
  }

  public final int distanceToHost() {
    final int deltaX = props[8] - Game.heroes[0].props[8];
    final int deltaY = props[9] - Game.heroes[0].props[9];
    return ImageUtil.sqrt(deltaX * deltaX + deltaY * deltaY);
  }

  public final int distanceToTarget() {
    final int deltaX = props[8] - this.targetX;
    final int deltaY = props[9] - this.targetY;
    return ImageUtil.sqrt(deltaX * deltaX + deltaY * deltaY);
  }

  /**
   * 按等级计算升级所需经验
   */
  public final short calcRequiredExp() {
    final short level = stats[0];
    final short coefA = ItemData.growthTable[stats[0xe]][11][0];
    final short coefB = ItemData.growthTable[stats[0xe]][11][1];
    final short coefC = ItemData.growthTable[stats[0xe]][11][2];
    final short coefD = ItemData.growthTable[stats[0xe]][11][3];

    // Each term is divided by 100 on its own, so each truncates separately. Level 2 with
    // coefficients 100, 50, 0, 0 gives 8 + 2 = 10.
    return (short) (level * level * level * coefA / 100 + level * level
        * coefB / 100 + level * coefC / 100 + coefD / 100);
  }

  /**
   * An empty skill list gives -1, and a list of exactly five entries marks pickup type 5.
   * Otherwise the first entry is the type.
   */
  public final short getSkillType() {
    // 计算宠物被动技能
    if (ItemData.skills[stats[0xe]].length == 0) {
      return -1;
    }

    if (ItemData.skills[stats[0xe]].length == 5) {
      // 拾取类型
      return 5;
    }

    return ItemData.skills[stats[0xe]][0];
  }

  public final String getSkillDesc() {
    final StringBuffer stringBuffer = new StringBuffer();
    stringBuffer.append(SKILL_DESCRIPTIONS[stats[0x11] + 1]+"&");

    switch (stats[0x11]) {
      // 宠物属性反馈主角
      case 0: // 金
        stringBuffer.append("当前连击时间延长:"+stats[24]+"%&");
        stringBuffer.append("当前附加连击:"+stats[25]+"%");
        break;
      case 1: // 木
        stringBuffer.append("当前获得经验增长:"+stats[23]+"%");
        break;
      case 2: // 水
        stringBuffer.append("当前每秒恢复生命:"+(1 + this.stats[0] / 20)+"%");
        break;
      case 3: // 火
        stringBuffer.append("当前连击概率增加:"+stats[19]+"%");
        // Grows with the gap between the hero's stats[3] and stats[2]. Level 25 gives 1 + 2*2 = 5,
        // and with 200 and 100 the bonus is 5 * 100 * 10 / 200 = 25.
        stringBuffer.append("因主角生命降低引起的连击概率增加:"+ 
            ((1+this.stats[0]/10*2)*(Game.heroes[0].stats[3]-Game.heroes[0].stats[2])*10/Game.heroes[0].stats[3])+"%");
        break;
      case 4: // 土
        stringBuffer.append("当前体力恢复增加:"+stats[20]+"%&");
        stringBuffer.append("当前体力消耗减少:"+stats[21]+"%");
        break;
      case 5: // 拾取
        stringBuffer.append("当前幸运值增加:"+stats[22]+"%&");
        stringBuffer.append("(这是辅助角色，不是剧情中的爱娜哦~)");
        break;
      case -1: // 未知
        break;
    }

    return stringBuffer.toString();
  }

  public final String getSkillName() {
    return ItemData.names[stats[0xe]][0];
  }

  public final byte[][] getHitData() {
    return null;
  }

  /**
   * stats[14] is filled first because getSkillType and calcRequiredExp index the ItemData tables
   * with it. The pet is repositioned next to the hero only when a hero exists.
   */
  public final void spawn() {
    if (stats == null) {
      stats = new short[0x1b];
    }
    // 读取宠物类型
    stats[14] = props[0x11];
    // 经验清零
    stats[0xf] = 0;

    // 宠物技能
    stats[17] = getSkillType();
    // Only pickup-type pets chase items in pickups.
    assisting = (stats[17] == 5);

    // 计算升级所需经验
    stats[16] = calcRequiredExp();

    if (Game.heroes[0] != null) {
      // 设置宠物初始的坐标
      final short deltaX = (short) (ImageUtil.random(11) - 5);
      final short deltaY = (short) (ImageUtil.random(11) - 5);

      this.props[8] = (short) (Game.heroes[0].props[8] + deltaX);
      this.props[9] = (short) (Game.heroes[0].props[9] + deltaY);
      this.velX = 0;
      this.velY = 0;
    }

    this.props[7] = 1;

    moveSpeed = getSpeed();
    if (moveSpeed == 0) {
      moveSpeed = 8;
    }

    // applyState re-enters whatever state props[3] holds, so here it always follows setState.
    setAction((short) 0);
    setState((short) 1);
    applyState();
  }

  /**
   * 升级，宠物属性成长
   */
  public final void levelUp() {
    // Raises exactly one level per call. unlockAchievement ignores the repeated EVOLVE99 unlock at
    // every level from 99 up.
    stats[0]++;
    if (stats[0] >= 99) {
      Achievements.unlockAchievement(Game.player, Achievements.EVOLVE99);
    }
    // 经验清零并计算下一级所需经验
    stats[0xf] = 0;
    stats[0x10] = calcRequiredExp();
    // 计算属性被动技能
    switch (stats[0x11]) {
      case -1: // 未知
        if (stats[0] >= 5) {
          // 孵化为随机属性的宠物
          final Pet newPet = createPetOfType(ImageUtil.random(5));
          newPet.stats[0] = -1;
          newPet.levelUp();
          // Clearing flags 16 and 8 and setting 8192 makes update and paint skip the hatched egg
          // from now on.
          clearFlag(16);
          clearFlag(8);
          setFlag(8192);
          // 同步宠物数据
          final Enumeration enumeration = Game.heroes[0].pets.elements();
          while (enumeration.hasMoreElements()) {
            final Pet pet = (Pet) enumeration.nextElement();
            // The new pet takes the egg's petId and replaces it under the same string key in the
            // hero's pets table. The player's active pet changes only when notifyOnEvolve is set.
            if (pet.petId == this.petId) {
              newPet.petId = pet.petId;
              Game.heroes[0].pets.put(this.petId + "", newPet);
              if (this.notifyOnEvolve) {
                Game.player.setPet(newPet);
              }
              break;
            }
          }

          Game.floatingTexts.addElement(new FloatingText(13, "宠物孵化成功", props[8], props[9]));
        }
        break;
      case 0: // 金
        // Bonuses step up every 10 levels. A level 25 pet of this type gets stats[24] = 10 + 2*10
        // = 30, stats[26] = 5 + 2*5 = 15, and a fixed stats[25] of 100.
        stats[24] = (short) (10 + (stats[0] / 10) * 10);
        stats[26] = (short) (5 + (stats[0] / 10) * 5);
        stats[25] = 100;
        break;
      case 1: // 木
        stats[23] = (short) (10 + (stats[0] / 10) * 5);
        break;
      case 2: // 水
        // 在每秒的被动效果中计算
        break;
      case 3: // 火
        stats[19] = (short) (10 + (stats[0] / 10));
        break;
      case 4: // 土
        stats[20] = (short) (100 + (stats[0] / 10) * 10);
        stats[21] = (short) (10 + (stats[0] / 10) * 2);
        break;
      case 5: // 拾取
        stats[22] = (short) (5 + (stats[0] / 10));
        break;
    }
  }

  /**
   * The facing flag is props[0x10] == 1, and it defaults to true when props is too short to hold
   * it. The bubble is drawn 50 px above the centre.
   */
  public final void paint(Graphics graphics, int centerX, int centerY) {
    if (!hasFlag(16) || hasFlag(8192) || Game.player.frozen
        || Game.paused) {
      // 未激活、已移除或暂停时不进行图像绘制
      return;
    }

    final Sprite animation = getSprite();
    if (animation == null) {
      return;
    }

    animation.drawFrame(graphics, this.props[7],
        this.animSlot[0], centerX, centerY, this.props.length > 0x10 ? this.props[0x10] == 1 : true); // 绘制自身
    if (!hasFlag(8192)) {
      drawBubble(graphics, centerX, centerY - 50);
    }
  }

  public final void applyState() {
    super.enterState(props[3]);
  }

  /**
   * Moves with the velocity left by the previous tick before recomputing it. Arrival then counts
   * within 25 units when returning to the hero and within 6 when heading for an item.
   */
  public final void chaseTarget() {
    this.props[8] += this.velX;
    this.props[9] += this.velY;

    if (distanceToTarget() < (this.returning ? 25 : 6)) {
      this.velX = 0;
      this.velY = 0;

      this.targetX = 0;
      this.targetY = 0;

      // On arrival, a pickup-type pet with items still queued switches to state 3 to collect.
      // Every other pet goes back to following.
      if (this.assisting && pickups.size() != 0) {
        setState((short) 3);
        applyState();
        return;
      }

      setState((short) 1);
      applyState();
      return;
    }

    if (this.assisting && pickups.size() != 0) {
      final GameObject pickup = (GameObject) pickups
          .firstElement();
      // A null or removed head item is dropped, and for this tick the pet heads back to the hero.
      // The next item is picked on a later tick.
      if (pickup == null || pickup.hasFlag(8192)) {
        pickups.removeElementAt(0);
        this.returning = true;
        this.targetX = Game.heroes[0].props[8];
        this.targetY = Game.heroes[0].props[9];
      } else {
        this.returning = false;
        this.targetX = pickup.props[8];
        this.targetY = pickup.props[9];
      }
    } else {
      this.returning = true;
      this.targetX = Game.heroes[0].props[8];
      this.targetY = Game.heroes[0].props[9];
    }

    final int direction = ImageUtil.angle(this.targetX - this.props[8],
        this.targetY - this.props[9]);

    this.velX = ImageUtil.projectX(moveSpeed, direction);
    this.velY = ImageUtil.projectY(moveSpeed, direction);

    if (this.velX < 0) {
      this.props[0x10] = 1;
    } else {
      this.props[0x10] = 0;
    }

    this.animId = animForDirection(this.props[0x10]);
    // The animation is reset and refreshed only when the direction-based id changes, so it does
    // not restart every tick. setState(1) is called here without applyState.
    if (this.props[0xf] != this.animId) {
      resetAnimation();
      refreshAnimation();
      setState((short) 1);
    }
  }

}

/*
 * A boss actor that runs a state machine keyed on props[3] and picks one of three attacks by how
 * close the player is. update sends each state to a handler, and the waiting handlers call
 * chooseAction once the current action ends, which moves to a new state through setState. The
 * attack-start states lock onto the player's position and raise beamActive, swipeActive or
 * slashActive. render then draws each active effect after the body, and each draw calls tryFire,
 * which damages the player only on a matching frame with overlapping boxes. initStats fills stats
 * from props and derives combat values from a cubic curve by level.
 */
import javax.microedition.lcdui.Graphics;

public final class BossEnemy extends Actor {
    /**
     * Maps each state 0–8 to the action index applyStateSprite sets; here every entry equals its
     * state number.
     */
    public static final short[][] stateSprites = new short[][] {
            /*00*/{0},
            /*01*/{1},
            /*02*/{2},
            /*03*/{3},
            /*04*/{4},
            /*05*/{5},
            /*06*/{6},
            /*07*/{7},
            /*08*/{8},
    };

    //$属性计算数值
    public final short[] derivedStats = new short[12];

    /**
     * Animation slot of the swipe effect, advanced by nextFrame and read by tryFire; isFinished
     * treats {0,0} as done.
     */
    private short[] swipeSegment;
    private short[] slashSegment;
    private short beamTargetX = 0;
    private short beamTargetY = 0;
    private short swipeX = 0;
    private short swipeY = 0;
    private short slashX = 0;
    private short slashY = 0;
    /**
     * Boss-to-player distance taken when the beam starts, clamped to at least 1 so drawBeam never
     * divides by zero.
     */
    private int beamDistance = 0;
    private boolean beamActive = false;
    private boolean swipeActive;
    private boolean slashActive = false;
    /**
     * One animation slot for each of the 12 beam segments.
     */
    private short[][] beamSlots;
    /**
     * beamIndex is the first segment still playing; animFrame counts up to 48, and animFrame / 4
     * segments are shown.
     */
    public int beamIndex;
    public int animFrame;
    private int actionChoice;

    public BossEnemy() {
        swipeSegment = new short[2];
        slashSegment = new short[2];
        beamSlots = new short[12][2];
        beamIndex = 0;
        animFrame = 1;
    }

    // $ 行为逻辑
    public final boolean update() {
        if (isSuspended()) return false;
        preUpdate();
        // 敌人行为分流
        switch (props[3]) {
            case 0:
                idleTick();
                break;
            case 1:
                rest();
                break;
            case 2:
                startBeam();
                break;
            case 3:
                startSwipe();
                break;
            case 4:
                startSlash();
                break;
            case 5:
                idleWait();
                break;
            case 6:
                guardWait();
                break;
            case 7:
                patrolWait();
                break;
            case 8:
                die();
                break;
        }
        if (needsPostUpdate()) postUpdate();
        return false;
    }

    public final boolean isInterruptible() {
        return false;
    }

    public final boolean isAlive() {
        // State 8 is death, whether entered from takeDamage or otherwise.
        if (props[3] == 8) return false;
        return true;
    }

    // $ 进入等待阶段
    private void idleWait() {
        if (isActionDone()) {
            chooseAction();
        }
    }


    private void guardWait() {
        // States 6 and 7 wait on the body slot returning to {0,0}, while state 5 waits on
        // isActionDone.
        if (isFinished(animSlot)) chooseAction();
    }

    private void patrolWait() {
        if (isFinished(animSlot)) {
            chooseAction();
        }
    }

    // $ 死亡
    public final void die() {
        if (isActionDone()) {
            // After the death action ends, flag 8192 is set, which also stops render from drawing
            // the bubble.
            setFlag(8192);
            clearFlag(16);
            clearFlag(8);
        }
    }

    private void startBeam() {
        if (isActionDone()) {
            beamActive = true;
            // The target is locked here, so the beam flies toward where the player stood, not
            // where they move.
            beamTargetX = Game.player.props[8];
            beamTargetY = Game.player.props[9];
            int deltaX = Math.abs(props[8] - Game.player.props[8]);
            int deltaY = Math.abs(props[9] - Game.player.props[9]);
            // With deltas 30 and 40 the root is taken of 2500; a player standing on the boss gives
            // 0, raised to 1.
            beamDistance = Math.max(1, ImageUtil.sqrt(deltaX * deltaX + deltaY * deltaY));
            beamIndex = 0;
            animFrame = 1;
            // The boss body waits in state 5 while the beam keeps drawing on its own through
            // render.
            setState((byte) 5);
        }
    }

    private void startSwipe() {
        if (isActionDone()) {
            swipeActive = true;
            swipeX = Game.player.props[8];
            swipeY = Game.player.props[9];

            setState((byte) 6);
        }
    }

    private void startSlash() {
        if (isActionDone()) {
            slashActive = true;
            slashX = Game.player.props[8];
            slashY = Game.player.props[9];

            setState((byte) 7);
        }
    }

    private void idleTick() {
        if (isActionDone()) {
            chooseAction();
        }
    }

    public final void rest() {
        if (isActionDone()) {
            chooseAction();
        }
    }

    private void drawBeam(Graphics g) {
        Sprite spr = getSprite();
        // One more frame each render up to 48, so a new segment appears every 4 renders: at
        // animFrame 12, segments below 3 are drawn.
        if (animFrame < 48) animFrame++;
        // When beamIndex reaches 11 the flag drops, but this call still draws the segments in the
        // loop.
        if (beamIndex == 11) beamActive = false;
        // Starting at beamIndex skips segments whose animation has finished; each one that
        // finishes pushes beamIndex forward.
        for (int i = beamIndex; i < animFrame / 4; i++) {
            // 绘制坐标累加
            int x = props[8] + (beamTargetX - props[8]) * 20 * i / beamDistance - 60;
            int y = props[9]
                    + (
                    beamTargetY
                            - props[9]
            ) * 20 * i / beamDistance + 20;

            // Each segment can hit the player while it plays, at its own position.
            tryFire((short) 5, beamSlots[i], (short) x, (short) y);
            spr.drawFrame(g, 5, beamSlots[i][0], x - Camera.x, y - Camera.y, props[16] == 0);
            spr.nextFrame((short) 5, beamSlots[i]);
            if (isFinished(beamSlots[i])) beamIndex++;
        }
    }

    private void drawSwipe(Graphics g) {
        // Swipe and slash play at the player's position when they started and hit through the same
        // tryFire checks.
        tryFire((short) 6, swipeSegment, swipeX, swipeY);
        Sprite spr = getSprite();
        spr.drawFrame(g, 6, swipeSegment[0], swipeX - Camera.x, swipeY - Camera.y, props[16] == 0);
        spr.nextFrame((short) 6, swipeSegment);
        // Once the slot returns to {0,0} the effect stops being drawn and advanced.
        if (isFinished(swipeSegment)) {
            swipeActive = false;
        }
    }

    private void drawSlash(Graphics g) {
        tryFire((short) 7, slashSegment, slashX, slashY);
        Sprite spr = getSprite();
        spr.drawFrame(g, 7, slashSegment[0], slashX - Camera.x, slashY - Camera.y, props[16] == 0);
        spr.nextFrame((short) 7, slashSegment);
        if (isFinished(slashSegment)) {
            slashActive = false;
        }
    }

    // $ 技能选择逻辑
    private void chooseAction() {
        // A choice left at 0 falls to the default branch and returns the boss to state 0, which
        // chooses again when its action ends.
        actionChoice = 0;
        // Box {left, top, right, bottom} centred on the boss, stats[16] wide and stats[17] tall:
        // boss at x 100 with width 200 gives left 0 and right 200.
        final short[] largeRange = new short[]{
                (short) (props[8] - stats[16] / 2),
                (short) (props[9] - stats[17] / 2),
                (short) (props[8] + stats[16] / 2),
                (short) (props[9]
                        + stats[17] / 2)
        };
        final short[] smallRange = new short[]{
                (short) (props[8] - stats[18] / 2),
                (short) (props[9] - stats[19] / 2),
                (short) (props[8] + stats[18] / 2),
                (short) (props[9] + stats[19] / 2)
        };

        // The small box is tested first, so a close player always gets state 4 even with a beam in
        // flight; a beam or swipe needs the large box and no active beam, with stats[20] as the
        // chance of a beam.
        if (ImageUtil.intersects(Game.player.getBounds(), smallRange)) {
            actionChoice = 4;
        } else if (ImageUtil.intersects(Game.player.getBounds(), largeRange) && !beamActive) {
            if (ImageUtil.chance(stats[20])) {
                actionChoice = 2;
            } else {
                actionChoice = 3;
            }
        }
        switch (actionChoice) {
            case 2:
                setState((byte) 2);
                return;
            case 3:
                setState((byte) 3);
                return;
            case 4:
                setState((byte) 4);
                return;
            default:
                setState((byte) 0);
        }
    }

    // $获取攻击判定框
    public final short[] getAttackBox(short action, short[] slot, short px, short py) {
        short[] box = Game.animSets[props[6]].getFrameRect(2, action, slot[0]);
        // This is false only when both box[0] and box[2] are 0, so such a box is not mirrored.
        if (box[0] != 0 || box[0] != box[2]) {
            // Facing props[16] == 0 mirrors horizontally: {10, _, 30, _} becomes {-30, _, -10, _}.
            if (props[16] == 0) {
                // 镜像翻转校正
                short b = box[0];
                box[0] = (short) -box[2];
                box[2] = (short) -b;
            }
        }
        // 按位置偏置绘制体积
        ImageUtil.offsetRect(box, px, py);
        return box;
    }

    // $ 获取命中判定
    public final int getHitType(short action, short[] slot) {
        // The value is added to 23 to pick the bubble shown on the player in tryFire.
        return Game.animSets[props[6]].getHitType(action, slot[0]);
    }

    public final byte[][] getHitboxes() {
        return null;
    }

    public final boolean takeDamage(Actor p, int damage) {
        // stats[2] is current health, set with stats[3] from derivedStats[1].
        stats[2] -= damage; // 扣除血量
        // One effect per digit, id 41 plus the digit, 15 units apart and 52 above: damage 125
        // spawns ids 42, 43 and 46 at offsets 0, 15 and 30.
        final char[] text = String.valueOf(Math.abs(damage)).toCharArray(); // 伤害数字展开
        int position = 0;
        for (final char element : text) {
            // 绘制伤害数字动效
            Effects.spawn(Game.effectList,
                    (short) (41 + (element - '0')),
                    props[8] + position * 15 - Camera.x,
                    props[9] - 52 - Camera.y,
                    0,
                    0,
                    0,
                    0,
                    null,
                    (byte) 1);
            position++;
        }
        // Health at or below zero enters state 8 and returns false; otherwise true.
        if (stats[2] <= 0) { // 血量过少
            setState((byte) 8);
            return false;
        }
        return true;
    }

    // $ 进入攻击发起流程
    private void tryFire(short action, short[] slot, short px, short py) {
        // Both checks need slot[1] to be 0; isInRange also needs the frame value between 1 and 7.
        if (isHitFrame(action, slot) && isInRange(action, slot)) {
            if (!(Game.player == null || !Game.player.isAlive())) {
                // The player must be within 14 units of py, the effect's y, not the boss's.
                if (isNear(Game.player, py)) {
                    // 满足所有打击条件
                    short[] attackBox = getAttackBox(action, slot, px, py);
                    if (ImageUtil.intersects(attackBox, Game.player.getBounds())) {
                        // 修改玩家朝向
                        Game.player.faceDir = directionTo(Game.player.props[8], props[8]);
                        Game.player.pushDir = pushDirection(props[16]);
                        Game.player.setBubble((short) (23 + getHitType(action, slot)));
                        Game.player.takeDamage(this, stats[6]);
                    }
                }
            }
        }
    }

    public final void initStats() {
        // props[22..41] fill stats[14..33], giving the range sizes (16–19), beam chance (20),
        // growth row (22) and level (23).
        stats = new short[34];

        for (int i = 0; i < 20; i++) {
            stats[14 + i] = props[22 + i];
        }
        // computeStats reads stats[22] and stats[23], so the copy must come first.
        computeStats();
        // State 1 is set directly, without setState or its animation reset.
        props[3] = 1;
    }

    // $ 动作是否播放完毕
    public final boolean isFinished(short[] slot) {
        if (slot[0] == 0 && slot[1] == 0) return true;
        return false;
    }

    // $ 判断当前帧是否可处理攻击
    public final boolean isInRange(short action, short[] slot) {
        int value;
        Actor.recordValue(
                value = Game.animSets[props[6]].getFrameValue(action, slot[0])
        );
        if (slot[1] != 0 || value <= 0 || value >= 8) return false;
        return true;
    }


    public final boolean isHitFrame(short action, short[] slot) {
        final boolean hitFrame = Game.animSets[props[6]]
                .isHitFrame(
                        action, slot[0]
                );
        if (slot[1] != 0 || !hitFrame) return false;
        return true;
    }


    public final boolean isNear(Actor p, short py) {
        // Inclusive: a difference of exactly 14 still counts as near.
        if (Math.abs(p.props[9] - py) <= 14) return true;
        return false;
    }

    public final void render(Graphics g, int x, int y) {
        Sprite spr = getSprite();
        spr.drawFrame(
                g,
                props[7],
                animSlot[0],
                x,
                y,
                props[16] == 0
        );
        // Attack effects are drawn after the body so they appear on top. They strike and advance as
        // they are drawn, so they wait while the game is paused.
        if (Game.paused) return;
        if (beamActive) {
            drawBeam(g);
        }
        if (swipeActive) {
            drawSwipe(g);
        }
        if (slashActive) {
            drawSlash(g);
        }
        // Flag 8192, set when death finishes, hides the bubble.
        if (!hasFlag(8192)) drawBubble(g, x, y - 50); // 绘制气泡
    }

    // $ 设置状态精灵
    public final void applyStateSprite() {

        // The attack-waiting states 5–7 all use action 1; other states use stateSprites when the
        // state is within its length.
        if (props[3] == 5 || props[3] == 6 || props[3] == 7) {
            super.setAction((short) 1);
        } else {
            if (props[3] < stateSprites.length)
                super.setAction(stateSprites[props[3]][0]);
        }
    }

    // $ State Function
    public final void setState(byte state) {
        // The previous state is saved before overwriting, and the animation is reset before the
        // new sprite is applied.
        prevState = props[3];
        props[3] = (short) state;
        resetAnimation();
        refreshState();
        applyStateSprite();
    }

    // $ 按等级以三次多项式计算属性
    private void computeStats() {
        // stats[23] is the level and stats[22] selects the growth table row.
        final short level = stats[23];
        for (int i = 0; i < 12; i++) {
            final short coeTypeC = ItemData.growthTable[stats[22]][i][0];
            final short coeTypeB = ItemData.growthTable[stats[22]][i][1];
            final short coeTypeA = ItemData.growthTable[stats[22]][i][2];
            final short coeTypeInitial = ItemData.growthTable[stats[22]][i][3];

            // Each term is divided by 100 on its own with integer truncation: level 10 with
            // coefficients 1, 0, 0, 500 gives 1000/100 + 0 + 0 + 5 = 15, then cast to short.
            final int result = level * level * level * coeTypeC / 100
                    + level * level * coeTypeB / 100
                    + coeTypeA * level / 100
                    + coeTypeInitial / 100;
            derivedStats[i] = (short) result;
        }

        // derivedStats[1] sets both current and maximum health, [3] fills stats[4] and [5], and
        // [4] is the damage tryFire deals.
        stats[2] = stats[3] = derivedStats[1];
        stats[4] = stats[5] = derivedStats[3];
        stats[6] = derivedStats[4];
        stats[7] = derivedStats[5];
        stats[8] = derivedStats[6];
        stats[1] = derivedStats[7];
    }

}

/*
 * Two roles share this class. The static getters read fixed columns of GameData.monsterStats for a
 * data id (getHp 0, getAttack 4, getDefense 5, getDodge 6, getCrit 7, getHit 10, getDropExp 11)
 * and call Counter.reset before returning. An instance drives the position of a BaseSprite. reset
 * slides the sprite from its base bounds toward idle bounds. After the sprite is triggered, update
 * counts calls, then jumps the sprite to attack bounds and slides it back to base before
 * deactivating it.
 */
package unnamed;

import game.Counter;

public class Monster
{
    private BaseSprite scene;
    private Bounds idleRect;
    private Bounds baseRect;
    private Bounds attackRect;
    private int turnLimit;
    private int turnCounter;
    private int moveSpeed;
    private int attackSpeed;
    private boolean attacking;

    public Monster()
    {
    }

    public static int getHp(final int n)
    {
        
        final short hp = GameData.monsterStats[n][0];
        new StringBuffer()
        .append("数据ID为").append(n).append("的生命值为").append((int)hp)
        .toString();
        Counter.reset();
        return hp;
    }
    public static int getAttack(final int n) {
        final short s = GameData.monsterStats[n][4];
        new StringBuffer().append("数据ID为").append(n).append("的攻击力为").append(s).toString();
        Counter.reset();
        return s;
    }
    public static int getDefense(final int n) {
        final short s = GameData.monsterStats[n][5];
        new StringBuffer().append("数据ID为").append(n).append("的防御力为").append(s).toString();
        Counter.reset();
        return s;
    }
    // 获取命中值
    public static int getHit(final int n) {
        final short s = GameData.monsterStats[n][10];
        new StringBuffer().append("数据ID为").append(n).append("的命中为").append(s).toString();
        Counter.reset();
        return s;
    }
    // 获取闪避值
    public static int getDodge(final int n) {
        final short s = GameData.monsterStats[n][6];
        new StringBuffer().append("数据ID为").append(n).append("的闪避为").append(s).toString();
        Counter.reset();
        return s;
    }

    // 获取暴击值
    public static int getCrit(final int n) {
        final short s = GameData.monsterStats[n][7];
        new StringBuffer().append("数据ID为").append(n).append("的暴击为").append(s).toString();
        Counter.reset();
        return s;
    }
    public static int getDropExp(final int n) {
        final short s = GameData.monsterStats[n][11];
        new StringBuffer().append("数据ID为").append(n).append("的掉落经验值为").append(s).toString();
        Counter.reset();
        return s;
    }

    /**
     * idleRect and attackRect take the given corners with the sprite's current size, baseRect
     * copies the sprite's bounds at construction, and turnLimit is n. The sprite stays inactive
     * until reset is called.
     */
    public Monster(final BaseSprite scene, final int n, final int n2, final int n3, final int n4, final int n5)
    {
        this.scene = null;
        this.moveSpeed = 5;
        this.attackSpeed = 5;
        this.scene = scene;
        if (this.idleRect == null)
        {
            this.idleRect = new Bounds(n2, n3, this.scene.bounds.getWidth(), this.scene.bounds.getHeight());
        }
        if (this.baseRect == null)
        {
            this.baseRect = new Bounds(this.scene.bounds);
        }
        if (this.attackRect == null)
        {
            this.attackRect = new Bounds(n4, n5, this.scene.bounds.getWidth(), this.scene.bounds.getHeight());
        }
        this.turnLimit = n;
        if (this.scene != null)
        {
            this.scene.setActive(false);
        }
    }

    public void reset()
    {
        if (this.scene != null)
        {
            this.turnCounter = 0;
            this.attacking = false;
            this.scene.bounds.copyFrom(this.baseRect);
            this.scene.startMove(this.idleRect, (short) this.moveSpeed);
            this.scene.setActive(true);
        }
    }

    /**
     * Does nothing until the sprite reports isReady. Once isTriggered is seen, each later ready
     * call advances turnCounter; when it reaches turnLimit the sprite jumps to attackRect and
     * moves back to baseRect at attackSpeed. Any call that sees isTriggered with the counter at
     * the limit deactivates it at baseRect. With turnLimit 3 the jump happens on the third counted
     * call; with 0 no move happens and a triggered call deactivates at once. Always returns false.
     */
    public boolean update()
    {
        if (this.scene != null && this.scene.isReady())
        {
            if (this.scene.isTriggered() && !this.attacking)
            {
                this.attacking = true;
            }
            if (this.attacking && this.turnCounter != this.turnLimit)
            {
                ++this.turnCounter;
                if (this.turnCounter == this.turnLimit)
                {
                    this.scene.bounds.copyFrom(this.attackRect);
                    this.scene.startMove(this.baseRect, (short) this.attackSpeed);
                }
            }
            if (this.turnCounter == this.turnLimit && this.scene.isTriggered())
            {
                this.scene.setActive(false);
                this.scene.bounds.copyFrom(this.baseRect);
            }
        }
        return false;
    }
}

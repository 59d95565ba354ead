/*
 * Holds one achievement's text, its target count, gold and experience rewards and two item ids,
 * plus flags for whether it has been triggered and rewarded. Rewards arrive as shorts and are
 * widened into the int fields.
 */
package game;

public final class Achievement {

    public short id;
    public String name;
    public String description;
    public int targetCount;
    public int goldReward;
    public int expReward;
    public int item1Id;
    public int item2Id;
    public boolean rewarded;
    public boolean triggered;
    public boolean requiresCount;

    public Achievement(String name, String description, short id, int targetCount, short goldReward, short expReward, short item1Id, short item2Id) {
        this.name = name;
        this.description = description;
        this.id = id;
        this.targetCount = targetCount;
        this.goldReward = goldReward;
        this.expReward = expReward;
        this.item1Id = item1Id;
        this.item2Id = item2Id;
        // A targetCount of zero or below means no count is required.
        this.requiresCount = targetCount > 0;
    }
}

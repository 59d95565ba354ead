/*
 * Models one game item whose kind code in intStats[0] decides which GameData tables supply its
 * name, icon, prices, effect type and stats. The createByDropType and createInstance factories
 * fill intStats, copy twelve table values into shortStats and pack kind and id into a uid, and
 * most getters then re-read the table row picked by kind and id. The text builders turn these
 * values into markup strings; getDetailText totals gem effects in static arrays that every
 * instance shares. tryUpgrade and upgradeSkill change an item in place while charging the actor
 * and consuming materials from ItemCache, GemPool or SkillCache, and upgrades take BuffPool buffs
 * off the hero and put them back when intStats[7] is 1.
 */
package unnamed;

import game.AchievementManager;
import game.GameCanvas;
import game.GameUtils;
import javax.microedition.lcdui.Image;

public final class Equipment {
    public short[] gemSlots; // Gem id per socket, -1 for an empty socket.
    /**
     * Index 2 is the stack count for materials and charms in tryUpgrade and removeCount and the
     * level in the level-based methods; index 4 holds the required level for kind 10; index 7
     * equal to 1 makes upgrades and removeCount take the item's buffs off first; index 8 gates the
     * subtitle; index 9 holds the cooldown countdown.
     */
    public int[] intStats = new int[10]; // Per-instance values: kind, id, count, uid and so on.
    /**
     * Filled from one row of petPower, unitTargets or equipPower at creation; enchanting and
     * refining then change columns 3 to 10 in place, so an instance can differ from its table row.
     */
    public short[] shortStats = new short[12]; // Stat values copied from the item's data table.
    private String baseName; // The name string of the item.
    private String description; // The description string of the item.
    private String typeName; // The type name string of the item.
    /**
     * tryUpgrade raises this one step at a time and stops at 9; getFullName and getDisplayName add
     * a +N suffix when it is non-zero.
     */
    private byte enchantLevel = 0; // The enchantment level of the item.
    /**
     * Capped at 3 by tryUpgrade; the text builders index refineBonuses with this level minus one,
     * so level 1 shows the first entry.
     */
    private byte refineLevel = 0; // The refinement level of the item.
    public static Image icon;
    /**
     * The three tallies are static, shared by every instance, and only hold meaningful totals
     * right after getDetailText fills them; indices 0 to 4 take gem effect codes 0 to 4, index 5
     * takes code 19 and index 6 takes code 20.
     */
    private static short[] resistSums = new short[7]; // Cumulative resist values per effect type.
    private static short[] chanceSums = new short[7]; // Cumulative chance values per effect type.
    private static short[] damageSums = new short[7]; // Cumulative damage values per effect type.
    /**
     * Set by the first setUid call; after that only kinds 9 and 10 may have their uid overwritten.
     */
    private boolean uidAssigned;

    /**
     * Enchant success chance in percent, indexed by the current enchant level; the last entry is
     * never read because level 9 returns before the lookup.
     */
    public static short[] enchantChances = {100, 75, 50, 25, 10, 10, 10, 5, 3, 0};

    /**
     * Refine success chance indexed by the current refine level; tryUpgrade returns early at level
     * 3, so only the first three entries are read.
     */
    public static short[] refineChances = {80, 30, 10, 0};

    /**
     * Percentage growth for each raised stat on an enchant success, indexed by the level before
     * the upgrade; going from 7 to 8 uses 10 and from 8 to 9 uses 30.
     */
    private static short[] enchantBonuses = {5, 5, 5, 5, 5, 5, 5, 10, 30, 0};

    /**
     * Indexed by the old level in tryUpgrade and by the current level minus one in the text
     * builders, so both point at the same entry for a given step.
     */
    private static short[] refineBonuses = {10, 10, 10, 0};

    /**
     * Socket success chance indexed by the position of the first empty socket: filling index 0
     * succeeds at 90, index 3 at 3.
     */
    public static short[] socketChances = {90, 50, 10, 3, 0};

    public final byte getEnchantLevel() {
        return enchantLevel;
    }

    public final void setEnchantLevel(byte level) {
        enchantLevel = level;
    }

    public final byte getRefineLevel() {
        return refineLevel;
    }

    public final void setRefineLevel(byte level) {
        refineLevel = level;
    }

    /**
     * Builds the markup tooltip from unitStats data: icon token, a colour tag from getSkillType,
     * the enchant-aware display name, type, description, current level, the maximum from
     * shortStats[3], the point cost and the required level. intStats[2] minus one is the shown
     * current level; once it reaches shortStats[3], the level line gains a red marker and the cost
     * line shows zero instead of shortStats[0]. Every lookup indexes unitStats by intStats[1], so
     * the id must be valid in that table.
     */
    public final String getTooltip() {
        StringBuffer buffer = new StringBuffer();
        String commonTag = "#Equip_Common#";
        String rarityTag = "";
        // Skill types other than 0, 1 and 2 leave the colour tag empty.
        switch (getSkillType()) {
            case 0:
                rarityTag = "#Equip_4#";
                break;
            case 1:
                rarityTag = "#Equip_Green#";
                break;
            case 2:
                rarityTag = "#Equip_1#";
        }

        String maxLevelText = "\u6700\u5927\u7b49\u7ea7:" + String.valueOf(shortStats[3]);
        buffer.append("#2,23," + getIconId() + "#");
        String requiredLevelText = "|\u9700\u4eba\u7269\u7b49\u7ea7:" + GameData.unitStats[intStats[1]][2] + "\u7ea7";
        // Example: intStats[2] of 3 and shortStats[3] of 5 give current level 2, below the
        // maximum, so the cost shown is shortStats[0]; with intStats[2] of 6 the level is 5, so
        // the full-level marker and a zero cost appear.
        buffer.append(rarityTag + getDisplayName() + "|-|" + commonTag + typeName + "|" + commonTag + description + "|" + (intStats[2] - 1 < shortStats[3] ? "#Equip_Common#\u5f53\u524d\u7b49\u7ea7:" + String.valueOf(intStats[2] - 1) : "#Equip_Common#\u5f53\u524d\u7b49\u7ea7:" + String.valueOf(intStats[2] - 1) + "(" + "#" + "Equip_Red" + "#" + "\u6ee1\u7ea7" + "#" + "Equip_Common" + "#)") + "|" + maxLevelText + "|-|" + (intStats[2] - 1 < shortStats[3] ? "\u5347\u7ea7\u6240\u9700\u6280\u80fd\u70b9:" + shortStats[0] : "\u5347\u7ea7\u9700\u6280\u80fd\u70b9:0") + requiredLevelText);
        // A negative shortStats[11] means no prerequisite; otherwise its icon and name are shown
        // with shortStats[8] as the level needed, the same value upgradeSkill checks.
        if (shortStats[11] >= 0) {
            String skillIcon = "#2,23," + GameData.unitStats[shortStats[11]][0] + "#";
            buffer.append("|\u9700\u524d\u7f6e\u6280\u80fd:|" + skillIcon + GameData.unitInfo[shortStats[11]][0] + shortStats[8] + "\u7ea7");
        }

        return buffer.toString();
    }

    /**
     * All three tallies have length 7, so one loop bound clears them together.
     */
    private static void clearTallies() {
        for (int i = 0; i < chanceSums.length; ++i) {
            resistSums[i] = 0;
            chanceSums[i] = 0;
            damageSums[i] = 0;
        }

    }

    /**
     * Builds the long description: icon, coloured full name, type, optional subtitle, socket
     * lines, refine line, description, gem effect totals and the sell price. Gem totals are
     * rebuilt from zero on each call in the shared static tallies, so the result depends only on
     * this item as long as two calls do not overlap.
     */
    public final String getDetailText() {
        StringBuffer buffer = new StringBuffer();
        String commonTag = "#Equip_Common#";
        String highlightTag = "#Equip_3#";
        String socketText = "";
        String effectText = "";
        // Has to run before the socket loop because the static tallies still hold the previous
        // caller's totals.
        clearTallies();
        short effectType = getEffectType();
        // Only kind 10 items with a socket array get socket lines and gem totals; for any other
        // item socketText and effectText stay empty.
        if (gemSlots != null && intStats[0] == 10) {
            short gemEffect;
            short chance;
            short damage;
            for (int slot = 0; slot < gemSlots.length; ++slot) {
                // A -1 entry is an empty socket and adds a fixed placeholder line with icon 93; a
                // filled socket shows the gem's icon and name from equipStats and equipInfo.
                if (gemSlots[slot] == -1) {
                    socketText = socketText + "#2,23,93#\u7b26\u6587\u5b54\u6d1e|";
                } else {
                    socketText = socketText + "#2,23," + GameData.equipStats[gemSlots[slot]][0] + "#" + GameData.equipInfo[gemSlots[slot]][0] + "|";
                    gemEffect = GameData.equipStats[gemSlots[slot]][6];
                    chance = GameData.equipStats[gemSlots[slot]][5];
                    damage = GameData.equipPower[gemSlots[slot]][1];
                    short resist = GameData.equipPower[gemSlots[slot]][2];
                    // Effect codes 0 to 4 add to the tally of the same index, 19 to index 5 and 20
                    // to index 6; any other code adds nothing. Each sum is cast back to short, so
                    // very large totals wrap. Example: two code 1 gems with chances 10 and 15
                    // leave chanceSums[1] at 25 and produce one line.
                    switch (gemEffect) {
                        case 0:
                            chanceSums[gemEffect] = (short) (chanceSums[gemEffect] + chance);
                            resistSums[gemEffect] = (short) (resistSums[gemEffect] + resist);
                            damageSums[gemEffect] = (short) (damageSums[gemEffect] + damage);
                            break;
                        case 1:
                            chanceSums[gemEffect] = (short) (chanceSums[gemEffect] + chance);
                            resistSums[gemEffect] = (short) (resistSums[gemEffect] + resist);
                            damageSums[gemEffect] = (short) (damageSums[gemEffect] + damage);
                            break;
                        case 2:
                            chanceSums[gemEffect] = (short) (chanceSums[gemEffect] + chance);
                            resistSums[gemEffect] = (short) (resistSums[gemEffect] + resist);
                            damageSums[gemEffect] = (short) (damageSums[gemEffect] + damage);
                            break;
                        case 3:
                            chanceSums[gemEffect] = (short) (chanceSums[gemEffect] + chance);
                            resistSums[gemEffect] = (short) (resistSums[gemEffect] + resist);
                            damageSums[gemEffect] = (short) (damageSums[gemEffect] + damage);
                            break;
                        case 4:
                            chanceSums[gemEffect] = (short) (chanceSums[gemEffect] + chance);
                            resistSums[gemEffect] = (short) (resistSums[gemEffect] + resist);
                            damageSums[gemEffect] = (short) (damageSums[gemEffect] + damage);
                            break;
                        case 19:
                            chanceSums[5] = (short) (chanceSums[5] + chance);
                            resistSums[5] = (short) (resistSums[5] + resist);
                            damageSums[5] = (short) (damageSums[5] + damage);
                            break;
                        case 20:
                            chanceSums[6] = (short) (chanceSums[6] + chance);
                            resistSums[6] = (short) (resistSums[6] + resist);
                            damageSums[6] = (short) (damageSums[6] + damage);
                    }
                }
            }

            // Only tallies with a positive chance are printed, so gems with zero chance add no
            // line even when they carry resist or damage. For indices 0 to 4 an item of effect
            // type 0 shows the chance, plus damage for 0 and 4, while any other effect type shows
            // the resist total; indices 5 and 6 always show the chance.
            for (int type = 0; type < chanceSums.length; ++type) {
                if (chanceSums[type] > 0) {
                    switch (type) {
                        case 0:
                            if (effectType == 0) {
                                effectText = effectText + "" + chanceSums[type] + "%\u89e6\u53d1" + damageSums[type] + "\u70b9\u6bd2\u6027\u4f24\u5bb3|";
                            } else {
                                effectText = effectText + "\u589e\u52a0" + resistSums[type] + "\u70b9\u4e2d\u6bd2\u62b5\u6297|";
                            }
                            break;
                        case 1:
                            if (effectType == 0) {
                                effectText = effectText + "" + chanceSums[type] + "%\u89e6\u53d1\u51b0\u51bb\u6548\u679c|";
                            } else {
                                effectText = effectText + "\u589e\u52a0" + resistSums[type] + "\u70b9\u51b0\u51bb\u62b5\u6297|";
                            }
                            break;
                        case 2:
                            if (effectType == 0) {
                                effectText = effectText + "" + chanceSums[type] + "%\u89e6\u53d1\u7729\u6655\u6548\u679c|";
                            } else {
                                effectText = effectText + "\u589e\u52a0" + resistSums[type] + "\u70b9\u7729\u6655\u62b5\u6297|";
                            }
                            break;
                        case 3:
                            if (effectType == 0) {
                                effectText = effectText + "" + chanceSums[type] + "%\u89e6\u53d1\u5438\u8840\u6548\u679c|";
                            } else {
                                effectText = effectText + "\u589e\u52a0" + resistSums[type] + "\u70b9\u5438\u8840\u62b5\u6297|";
                            }
                            break;
                        case 4:
                            if (effectType == 0) {
                                effectText = effectText + "" + chanceSums[type] + "%\u89e6\u53d1" + damageSums[type] + "\u70b9\u707c\u70ed\u4f24\u5bb3|";
                            } else {
                                effectText = effectText + "\u589e\u52a0" + resistSums[type] + "\u70b9\u707c\u70ed\u62b5\u6297|";
                            }
                            break;
                        case 5:
                            effectText = effectText + "\u589e\u52a0\u6389\u5b9d\u51e0\u7387" + chanceSums[type] + "%|";
                            break;
                        case 6:
                            effectText = effectText + "\u589e\u52a0\u6389\u843d\u91d1\u5e01\u51e0\u7387" + chanceSums[type] + "%|";
                    }
                }
            }
        }

        // Effect types 0 to 4 each pick their own petStats icon row (14, 15, 17, 18, 16 in that
        // order) and show refineBonuses[refineLevel - 1]; other types add no refine line. Example:
        // refine level 2 shows a bonus of 10.
        if (refineLevel > 0) {
            switch (getEffectType()) {
                case 0:
                    socketText = socketText + "#2,23," + GameData.petStats[14][0] + "#" + refineLevel + "\u7ea7:\u653b\u51fb+" + refineBonuses[refineLevel - 1] + "%|";
                    break;
                case 1:
                    socketText = socketText + "#2,23," + GameData.petStats[15][0] + "#" + refineLevel + "\u7ea7:\u9632\u5fa1+" + refineBonuses[refineLevel - 1] + "%|";
                    break;
                case 2:
                    socketText = socketText + "#2,23," + GameData.petStats[17][0] + "#" + refineLevel + "\u7ea7:\u95ea\u907f+" + refineBonuses[refineLevel - 1] + "%|";
                    break;
                case 3:
                    socketText = socketText + "#2,23," + GameData.petStats[18][0] + "#" + refineLevel + "\u7ea7:\u547d\u4e2d+" + refineBonuses[refineLevel - 1] + "%|";
                    break;
                case 4:
                    socketText = socketText + "#2,23," + GameData.petStats[16][0] + "#" + refineLevel + "\u7ea7:\u5fc5\u6740+" + refineBonuses[refineLevel - 1] + "%|";
            }
        }

        // The icon token goes in first and separately; the closing price is getSellPrice, unlike
        // getCompactText which uses getBasePrice.
        buffer.append("#2,23," + getIconId() + "#");
        return buffer.append(getFullName() + "|-|" + commonTag + typeName + "|" + getSubtitle() + "|" + socketText + "-|" + highlightTag + description + "|" + effectText + "\u51fa\u552e\u4ef7\u683c:" + getSellPrice()).toString();
    }

    /**
     * Shorter variant of getDetailText with no icon, sockets or gem totals, the same refine line,
     * and getBasePrice as the price.
     */
    public final String getCompactText() {
        StringBuffer buffer = new StringBuffer();
        String commonTag = "#Equip_Common#";
        String refineText = "";
        if (refineLevel > 0) {
            switch (getEffectType()) {
                case 0:
                    refineText = refineText + "#2,23," + GameData.petStats[14][0] + "#" + refineLevel + "\u7ea7:\u653b\u51fb+" + refineBonuses[refineLevel - 1] + "%|";
                    break;
                case 1:
                    refineText = refineText + "#2,23," + GameData.petStats[15][0] + "#" + refineLevel + "\u7ea7:\u9632\u5fa1+" + refineBonuses[refineLevel - 1] + "%|";
                    break;
                case 2:
                    refineText = refineText + "#2,23," + GameData.petStats[17][0] + "#" + refineLevel + "\u7ea7:\u95ea\u907f+" + refineBonuses[refineLevel - 1] + "%|";
                    break;
                case 3:
                    refineText = refineText + "#2,23," + GameData.petStats[18][0] + "#" + refineLevel + "\u7ea7:\u547d\u4e2d+" + refineBonuses[refineLevel - 1] + "%|";
                    break;
                case 4:
                    refineText = refineText + "#2,23," + GameData.petStats[16][0] + "#" + refineLevel + "\u7ea7:\u5fc5\u6740+" + refineBonuses[refineLevel - 1] + "%|";
            }
        }

        return buffer.append(getFullName() + "|" + commonTag + typeName + "|" + getSubtitle() + "|" + refineText + commonTag + description + "|\u8d2d\u4e70\u4ef7\u683c:" + getBasePrice()).toString();
    }

    /**
     * Returns column 1 of the equipInfo row chosen by getTierBits only while intStats[8] is 0;
     * both factories set it to 1, so a fresh item has an empty subtitle until that flag is
     * cleared.
     */
    private String getSubtitle() {
        return intStats[8] == 0 ? GameData.equipInfo[getTierBits()][1] : "";
    }

    public final void setBaseName(String name) {
        baseName = name;
    }

    /**
     * Reads equipPower column 2 straight from the table by id, without an instance.
     */
    public static int getBaseValue(int id) {
        return GameData.equipPower[id][2];
    }

    /**
     * Returns copied column 2, the per-level increment that getPowerValue multiplies by the
     * upgrade count.
     */
    public final int getBaseAttack() {
        return shortStats[2];
    }

    /**
     * Static counterpart of the colour choice in getFullName that reads equipPower by id instead
     * of an instance's copied stats, so it ignores in-place changes. Kinds 1 to 4 and 9 colour by
     * column 1, kind 8 by column 3, kind 10 by column 9 and then column 2; any other kind returns
     * an empty tag.
     */
    public static String getTypeLabel(int kind, int id) {
        String tag = null;
        switch (kind) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 9:
                switch (GameData.equipPower[id][1]) {
                    case 0:
                        tag = "#Equip_1#";
                        break;
                    case 1:
                        tag = "#Equip_2#";
                        break;
                    case 2:
                        tag = "#Equip_3#";
                        break;
                    case 3:
                        tag = "#Equip_4#";
                        break;
                    case 4:
                        tag = "#Equip_5#";
                }
                break;
            case 8:
                switch (GameData.equipPower[id][3]) {
                    case 0:
                        tag = "#Equip_1#";
                        break;
                    case 1:
                        tag = "#Equip_2#";
                        break;
                    case 2:
                        tag = "#Equip_3#";
                        break;
                    case 3:
                        tag = "#Equip_4#";
                        break;
                    case 4:
                        tag = "#Equip_5#";
                }
                break;
            case 10:
                // Column 9 decides first: 1 to 999 gives the suit tag, exactly 1000 the Damnation
                // tag and exactly 1001 the #Equip_5# tag; zero, negatives and values above 1001
                // fall back to column 2, where anything above 4 also gets #Equip_5#.
                if (GameData.equipPower[id][9] > 0 && GameData.equipPower[id][9] < 1000) {
                    tag = "#Equip_Suit#";
                } else if (GameData.equipPower[id][9] == 1000) {
                    tag = "#Equip_Damnation#";
                } else if (GameData.equipPower[id][9] == 1001) {
                    tag = "#Equip_5#";
                } else {
                    switch (GameData.equipPower[id][2]) {
                        case 0:
                            tag = "#Equip_1#";
                            break;
                        case 1:
                            tag = "#Equip_2#";
                            break;
                        case 2:
                            tag = "#Equip_3#";
                            break;
                        case 3:
                            tag = "#Equip_4#";
                            break;
                        case 4:
                            tag = "#Equip_5#";
                            break;
                        default:
                            tag = "#Equip_5#";
                    }
                }
                break;
            default:
                tag = "";
        }

        return tag;
    }

    /**
     * Builds the coloured name used by the detail and compact texts, choosing the tag from the
     * copied stats with the same columns and rules per kind as getTypeLabel. Kind 5 always uses
     * the first colour, while kinds 6, 7 and unknown kinds return an empty string. Only kind 10
     * shows an enchant suffix, followed by a separator and one extra icon token.
     */
    public final String getFullName() {
        String tag = null;
        switch (intStats[0]) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 9:
                switch (shortStats[1]) {
                    case 0:
                        tag = "#Equip_1#";
                        break;
                    case 1:
                        tag = "#Equip_2#";
                        break;
                    case 2:
                        tag = "#Equip_3#";
                        break;
                    case 3:
                        tag = "#Equip_4#";
                        break;
                    case 4:
                        tag = "#Equip_5#";
                }

                return tag + baseName;
            case 5:
                return "#Equip_1#" + baseName;
            case 6:
            case 7:
            default:
                return "";
            case 8:
                switch (shortStats[3]) {
                    case 0:
                        tag = "#Equip_1#";
                        break;
                    case 1:
                        tag = "#Equip_2#";
                        break;
                    case 2:
                        tag = "#Equip_3#";
                        break;
                    case 3:
                        tag = "#Equip_4#";
                        break;
                    case 4:
                        tag = "#Equip_5#";
                }

                return tag + baseName;
            case 10:
                // The enchant loop in tryUpgrade skips column 9, so enchanting never changes which
                // of these tags applies.
                if (shortStats[9] > 0 && shortStats[9] < 1000) {
                    tag = "#Equip_Suit#";
                } else if (shortStats[9] == 1000) {
                    tag = "#Equip_Damnation#";
                } else if (shortStats[9] == 1001) {
                    tag = "#Equip_5#";
                } else {
                    switch (shortStats[2]) {
                        case 0:
                            tag = "#Equip_1#";
                            break;
                        case 1:
                            tag = "#Equip_2#";
                            break;
                        case 2:
                            tag = "#Equip_3#";
                            break;
                        case 3:
                            tag = "#Equip_4#";
                            break;
                        case 4:
                            tag = "#Equip_5#";
                            break;
                        default:
                            tag = "#Equip_5#";
                    }
                }

                // Example: enchant level 3 yields the tag, the base name, +3, then a separator and
                // the icon from petStats row 13.
                if (enchantLevel != 0) {
                    String icons = "|";

                    for (int i = 0; i <= 0; ++i) {
                        icons = icons + "#2,23," + GameData.petStats[13][0] + "#";
                        if (i == 4) {
                            icons = icons + "|";
                        }
                    }

                    return tag + baseName + "+" + String.valueOf(enchantLevel) + icons;
                }

                return tag + baseName;
        }
    }

    /**
     * Plain name with a +N suffix when enchanted and no colour tag; getTooltip uses it.
     */
    public final String getDisplayName() {
        return enchantLevel != 0 ? baseName + "+" + String.valueOf(enchantLevel) : baseName;
    }

    public final void setDescription(String text) {
        description = text;
    }

    public final void setTypeName(String name) {
        typeName = name;
    }

    public final int getKind() {
        return intStats[0];
    }

    public final int getSubKind() {
        return intStats[1];
    }

    public final int getLevel() {
        return intStats[2];
    }

    /**
     * Adds unitStats column 9 to copied column 2 times the upgrade count; with base 20, increment
     * 5 and level 4 it returns 20 + 3 × 5 = 35.
     */
    public final int getPowerValue() {
        return GameData.unitStats[intStats[1]][9] + getUpgradeCount() * shortStats[2];
    }

    /**
     * Level minus one, floored at zero: levels 0 and 1 both give 0, level 4 gives 3.
     */
    public final int getUpgradeCount() {
        int count;
        return (count = intStats[2] - 1) >= 0 ? count : 0;
    }

    /**
     * Multiplies column 4 by one less than the upgrade count and drops the sign; at level 1 the
     * factor is -1, so the full column value comes back, level 2 gives 0 and level 4 gives twice
     * the value.
     */
    public final int rollBonus() {
        return GameUtils.abs(shortStats[4] * (getUpgradeCount() - 1));
    }

    public final void setLevel(int level) {
        intStats[2] = level;
    }

    /**
     * Picks the name table by kind: 1, 3, 4, 6 and 9 read petInfo, 2 and 5 unitInfo, 8 and 10
     * equipInfo, all at column 0 of row intStats[1]; kind 7 and unknown kinds get a fixed
     * placeholder. createInstance calls this to fill baseName.
     */
    public final String getName() {
        switch (intStats[0]) {
            case 1:
            case 3:
            case 4:
            case 6:
            case 9:
                return GameData.petInfo[intStats[1]][0];
            case 2:
            case 5:
                return GameData.unitInfo[intStats[1]][0];
            case 7:
            default:
                return "未命名";
            case 8:
            case 10:
                return GameData.equipInfo[intStats[1]][0];
        }
    }

    /**
     * Same kind grouping as getName with column 1; kind 7 and unknown kinds return an empty
     * string.
     */
    public final String getDescription() {
        switch (intStats[0]) {
            case 1:
            case 3:
            case 4:
            case 6:
            case 9:
                return GameData.petInfo[intStats[1]][1];
            case 2:
            case 5:
                return GameData.unitInfo[intStats[1]][1];
            case 7:
            default:
                return "";
            case 8:
            case 10:
                return GameData.equipInfo[intStats[1]][1];
        }
    }

    /**
     * Same grouping with column 2, except that kind 6 is not listed here and falls to the empty
     * default.
     */
    public final String getTypeName() {
        switch (intStats[0]) {
            case 1:
            case 3:
            case 4:
            case 9:
                return GameData.petInfo[intStats[1]][2];
            case 2:
            case 5:
                return GameData.unitInfo[intStats[1]][2];
            case 7:
            default:
                return "";
            case 8:
            case 10:
                return GameData.equipInfo[intStats[1]][2];
        }
    }

    /**
     * Kinds 1, 3 and 9 double petStats column 1 through the left shift and kind 2 doubles
     * unitStats column 6, while kind 4 reads petPower column 2, kind 5 reads unitStats column 6
     * undoubled, and kinds 8 and 10 triple equipStats column 1; all others give -1. Example: an
     * equipStats value of 40 gives 120, three times what getSellPrice returns.
     */
    public final int getBasePrice() {
        switch (intStats[0]) {
            case 1:
            case 3:
            case 9:
                return GameData.petStats[intStats[1]][1] << 1;
            case 2:
                return GameData.unitStats[intStats[1]][6] << 1;
            case 4:
                return GameData.petPower[intStats[1]][2];
            case 5:
                return GameData.unitStats[intStats[1]][6];
            case 6:
            case 7:
            default:
                return -1;
            case 8:
            case 10:
                return GameData.equipStats[intStats[1]][1] * 3;
        }
    }

    /**
     * The effect type drives isEquipped, the refine line, the wording of gem totals and stone
     * compatibility in tryUpgrade. Kinds 1, 3, 4 and 9 read petStats column 3, kinds 2 and 5
     * unitStats column 1, kind 10 equipStats column 3; kinds 6, 7, 8 and unknown kinds give -1,
     * which matches no case in those switches.
     */
    public final short getEffectType() {
        switch (intStats[0]) {
            case 1:
            case 3:
            case 4:
            case 9:
                return GameData.petStats[intStats[1]][3];
            case 2:
            case 5:
                return GameData.unitStats[intStats[1]][1];
            case 6:
            case 7:
            case 8:
            default:
                return -1;
            case 10:
                return GameData.equipStats[intStats[1]][3];
        }
    }

    /**
     * Icon id for the inline icon token; kind 7 uses 0, and kind 6 or unknown kinds get -1.
     */
    public final short getIconId() {
        switch (intStats[0]) {
            case 1:
            case 3:
            case 4:
            case 9:
                return GameData.petStats[intStats[1]][0];
            case 2:
            case 5:
                return GameData.unitStats[intStats[1]][0];
            case 6:
            default:
                return -1;
            case 7:
                return 0;
            case 8:
            case 10:
                return GameData.equipStats[intStats[1]][0];
        }
    }

    /**
     * Kind 10 reads intStats[4], filled from equipStats column 2 at creation, so it can be changed
     * per instance; kinds 1 and 2 read their tables and every other kind gives -1.
     */
    public final short getRequiredLevel() {
        switch (intStats[0]) {
            case 1:
                return GameData.petStats[intStats[1]][2];
            case 2:
                return GameData.unitStats[intStats[1]][2];
            case 10:
                return (short) intStats[4];
            default:
                return -1;
        }
    }

    /**
     * Returns the instance's own shortStats array, not a copy, for kinds 1, 2 and 10, so a caller
     * writing into it changes this item; other kinds get null.
     */
    public final short[] getStats() {
        switch (intStats[0]) {
            case 1:
                return shortStats;
            case 2:
                return shortStats;
            case 10:
                return shortStats;
            default:
                return null;
        }
    }

    /**
     * Maps a table row's drop type to a kind and builds the item with the given socket count.
     * Source 0 reads equipStats column 8, source 1 petStats column 7; any other source, or a drop
     * type outside 0 to 4 and 8, returns null. Example: source 0 with drop type 0 creates kind 10,
     * drop type 3 creates kind 9.
     */
    public static Equipment createByDropType(byte source, short id, short socketCount) {
        byte kind = -1;
        short dropType = -1;
        if (source == 0) {
            dropType = GameData.equipStats[id][8];
        } else if (source == 1) {
            dropType = GameData.petStats[id][7];
        }

        switch (dropType) {
            case 0:
                kind = 10;
                break;
            case 1:
                kind = 1;
                break;
            case 2:
                kind = 3;
                break;
            case 3:
                kind = 9;
                break;
            case 4:
                kind = 4;
                break;
            case 8:
                kind = 8;
        }

        return kind != -1 ? createInstance(kind, id, socketCount) : null;
    }

    /**
     * Same mapping as the overload above, but a kind 10 item gets its socket count from
     * createInstance(kind, id).
     */
    public static Equipment createByDropType(byte source, short id) {
        byte kind = -1;
        short dropType = -1;
        if (source == 0) {
            dropType = GameData.equipStats[id][8];
        } else if (source == 1) {
            dropType = GameData.petStats[id][7];
        }

        switch (dropType) {
            case 0:
                kind = 10;
                break;
            case 1:
                kind = 1;
                break;
            case 2:
                kind = 3;
                break;
            case 3:
                kind = 9;
                break;
            case 4:
                kind = 4;
                break;
            case 8:
                kind = 8;
        }

        return kind != -1 ? createInstance(kind, id) : null;
    }

    /**
     * Returns null for a negative kind or id. intStats[0] and [1] have to be set before the name
     * getters run because those pick their table from them. The uid packs the kind above bit 24
     * and the id into bits 8 to 23, so kind 10 with id 5 gets 10 × 16777216 + 5 × 256 = 167773440.
     */
    public static Equipment createInstance(byte kind, short id, short socketCount) {
        if (id >= 0 && kind >= 0) {
            Equipment item;
            (item = new Equipment()).intStats[0] = kind;
            item.intStats[1] = id;
            item.intStats[8] = 1;
            item.baseName = item.getName();
            item.description = item.getDescription();
            item.typeName = item.getTypeName();
            item.setUid(kind << 24 | id << 8);

            // The source row depends on the kind and exactly shortStats.length values (12) are
            // copied, so every source row needs at least 12 entries. Kinds 6, 7 and unknown kinds
            // skip the copy and keep all-zero stats.
            switch (item.intStats[0]) {
                case 1:
                case 3:
                case 4:
                case 9:
                    System.arraycopy(GameData.petPower[item.intStats[1]], 0, item.shortStats, 0, item.shortStats.length);
                    break;
                case 2:
                case 5:
                    System.arraycopy(GameData.unitTargets[item.intStats[1]], 0, item.shortStats, 0, item.shortStats.length);
                    break;
                case 8:
                    System.arraycopy(GameData.equipPower[item.intStats[1]], 0, item.shortStats, 0, item.shortStats.length);
                    break;
                case 10:
                    // Kind 10 gets exactly socketCount sockets, each marked empty with -1; a
                    // negative count throws NegativeArraySizeException. intStats[4] and [5] both
                    // start from equipStats column 2.
                    item.gemSlots = new short[socketCount];

                    for (int slot = 0; item.gemSlots != null && slot < item.gemSlots.length; ++slot) {
                        item.gemSlots[slot] = -1;
                    }

                    System.arraycopy(GameData.equipPower[item.intStats[1]], 0, item.shortStats, 0, item.shortStats.length);
                    item.intStats[4] = GameData.equipStats[item.intStats[1]][2];
                    item.intStats[5] = GameData.equipStats[item.intStats[1]][2];
            }

            return item;
        } else {
            return null;
        }
    }

    /**
     * Same as the overload above except that a kind 10 item takes its socket count from
     * GameCanvas.scrollX when that is non-zero, and otherwise from a random draw bounded by
     * GameCanvas.difficulty.
     */
    public static Equipment createInstance(byte kind, short id) {
        if (id >= 0 && kind >= 0) {
            Equipment item;
            (item = new Equipment()).intStats[0] = kind;
            item.intStats[1] = id;
            item.intStats[8] = 1;
            item.baseName = item.getName();
            item.description = item.getDescription();
            item.typeName = item.getTypeName();
            item.setUid(kind << 24 | id << 8);

            switch (item.intStats[0]) {
                case 1:
                case 3:
                case 4:
                case 9:
                    System.arraycopy(GameData.petPower[item.intStats[1]], 0, item.shortStats, 0, item.shortStats.length);
                    break;
                case 2:
                case 5:
                    System.arraycopy(GameData.unitTargets[item.intStats[1]], 0, item.shortStats, 0, item.shortStats.length);
                    break;
                case 8:
                    System.arraycopy(GameData.equipPower[item.intStats[1]], 0, item.shortStats, 0, item.shortStats.length);
                    break;
                case 10:
                    byte maxSockets;
                    // Difficulty 0 gives a bound of 2, 1 gives 3 and 2 gives 4; any other value
                    // falls back to 2. The bound goes to GameUtils.randomInRange with 0 as the
                    // lower end.
                    switch (GameCanvas.difficulty) {
                        case 0:
                            maxSockets = 2;
                            break;
                        case 1:
                            maxSockets = 3;
                            break;
                        case 2:
                            maxSockets = 4;
                            break;
                        default:
                            maxSockets = 2;
                    }

                    if (GameCanvas.scrollX != 0) {
                        item.gemSlots = new short[GameCanvas.scrollX];
                    } else {
                        item.gemSlots = new short[GameUtils.randomInRange(0, maxSockets)];
                    }

                    for (int slot = 0; item.gemSlots != null && slot < item.gemSlots.length; ++slot) {
                        item.gemSlots[slot] = -1;
                    }

                    System.arraycopy(GameData.equipPower[item.intStats[1]], 0, item.shortStats, 0, item.shortStats.length);
                    item.intStats[4] = GameData.equipStats[item.intStats[1]][2];
                    item.intStats[5] = GameData.equipStats[item.intStats[1]][2];
            }

            return item;
        } else {
            return null;
        }
    }

    public final int getUid() {
        return intStats[3];
    }

    /**
     * Compares only the packed uids, so two instances created from the same kind and id compare
     * equal until setUid gives one of them another value.
     */
    public static final boolean isSameUid(Equipment first, Equipment second) {
        return first.intStats[3] == second.intStats[3];
    }

    /**
     * The first call always writes; later calls write only for kinds 9 and 10, so other kinds keep
     * the uid createInstance gave them.
     */
    public final void setUid(int uid) {
        if (intStats[0] == 10 || intStats[0] == 9 || !uidAssigned) {
            uidAssigned = true;
            intStats[3] = uid;
        }

    }

    /**
     * Only kind 10 items are checked; effect types 0 to 4 select actor.stats[20] to [24], and the
     * item counts as equipped when that entry holds its uid. Example: effect type 2 compares
     * stats[22].
     */
    public static boolean isEquipped(Actor actor, Equipment item) {
        if (item.intStats[0] == 10) {
            int uid = item.intStats[3];
            switch (item.getEffectType()) {
                case 0:
                    return actor.stats[20] == uid;
                case 1:
                    return actor.stats[21] == uid;
                case 2:
                    return actor.stats[22] == uid;
                case 3:
                    return actor.stats[23] == uid;
                case 4:
                    return actor.stats[24] == uid;
                default:
                    return false;
            }
        } else {
            return false;
        }
    }

    // Applies an enchant/refine stone (kind 4) or a gem (kind 8) to an equipment piece; the optional charm adds to the success chance.
    // Returns 0 no material, 1 not applicable, 2 not enough money, 3 failed, 4 succeeded, 5 needs confirmation,
    // 6 already at the top level, 7 no sockets, 8 no free socket, 9 item cannot be upgraded.
    public static byte tryUpgrade(Actor actor, Equipment target, Equipment material, boolean confirmed, Equipment charm) {
        // Checks run in a fixed order: null inputs, a target whose column 9 is 1000, the stone
        // path, then the gem path; a material matching neither path returns 1. Nothing is consumed
        // or charged before confirmed is true, so a call with confirmed false only validates and
        // returns 5 when every other check passes.
        int bonusChance = 0;
        if (target != null && material != null) {
            if (target.intStats[0] == 10 && target.shortStats[9] == 1000) {
                return 9;
            } else {
                // The charm's column 9 is added in percentage points to whichever success chance
                // applies; without a charm the bonus stays 0.
                if (charm != null) {
                    bonusChance = 0 + charm.shortStats[9];
                }

                if (target.intStats[0] == 10 && material.intStats[0] == 4) {
                    // Column 0 of the stone's petPower row selects the operation, 0 raising the
                    // enchant level and 1 to 5 the refine level; column 11 is the price taken from
                    // actor.stats[14].
                    short stoneType = GameData.petPower[material.intStats[1]][0];
                    short cost = GameData.petPower[material.intStats[1]][11];
                    if (actor.stats[14] < cost) {
                        return 2;
                    } else {
                        // A stone of type 0 fits any effect type, while the others must match the
                        // target: effect 0 needs 1, effect 1 needs 2, effect 2 needs 4, effect 3
                        // needs 3 and effect 4 needs 5. Effect types outside 0 to 4 accept every
                        // stone.
                        switch (target.getEffectType()) {
                            case 0:
                                if (stoneType != 1 && stoneType != 0) {
                                    return 1;
                                }
                                break;
                            case 1:
                                if (stoneType != 2 && stoneType != 0) {
                                    return 1;
                                }
                                break;
                            case 2:
                                if (stoneType != 4 && stoneType != 0) {
                                    return 1;
                                }
                                break;
                            case 3:
                                if (stoneType != 3 && stoneType != 0) {
                                    return 1;
                                }
                                break;
                            case 4:
                                if (stoneType != 5 && stoneType != 0) {
                                    return 1;
                                }
                        }

                        // Stone types outside 0 to 5 fall out of this switch and then fail the gem
                        // check below, which returns 1.
                        switch (stoneType) {
                            case 0:
                                byte enchant;
                                if ((enchant = target.enchantLevel) == 9) {
                                    return 6;
                                } else if (!confirmed) {
                                    return 5;
                                } else {
                                    // Success needs the roll at or below the chance. Example:
                                    // level 2 gives 50 and a charm of 10 makes 60; a roll of 60
                                    // succeeds and 61 fails.
                                    int successChance = enchantChances[enchant] + bonusChance;
                                    int roll = GameUtils.randomInRange(0, 100);
                                    if (material.intStats[2] <= 0) {
                                        return 0;
                                    } else {
                                        // The stone is taken before the outcome is known and
                                        // leaves ItemCache when its count reaches zero; a failure
                                        // also spends the charm and the price.
                                        material.intStats[2]--;
                                        if (material.intStats[2] == 0) {
                                            ItemCache.entries.remove(String.valueOf(material.intStats[3]));
                                        }

                                        if (roll > successChance) {
                                            if (charm != null) {
                                                charm.intStats[2]--;
                                                if (charm.intStats[2] <= 0) {
                                                    ItemCache.entries.remove(String.valueOf(charm.intStats[3]));
                                                }
                                            }

                                            actor.stats[14] -= cost;
                                            return 3;
                                        } else {
                                            target.enchantLevel = (byte) (enchant + 1);
                                            if (enchant + 1 == 9 && GameCanvas.achievementLog != null) {
                                                GameCanvas.achievementLog.markUnlocked((short) AchievementManager.typeC);
                                            }

                                            // Worn items have their buffs removed and re-added around the stat change.
                                            boolean reapply = false;
                                            if (target.intStats[7] == 1) {
                                                reapply = true;
                                                BuffPool.removeBuff(GameCanvas.hero, target.intStats[3]);
                                            }

                                            // Columns 3 to 10 grow by enchantBonuses at the old
                                            // level, except column 9, which the 1000 check and
                                            // getFullName read. The product is computed in int and
                                            // truncated: 37 × 5 / 100 = 1 turns 37 into 38, while
                                            // any value below 20 gains nothing at 5%.
                                            for (int stat = 3; stat < 11; ++stat) {
                                                if (stat != 9)
                                                target.shortStats[stat] = (short) (target.shortStats[stat] + target.shortStats[stat] * enchantBonuses[enchant] / 100);
                                            }

                                            if (reapply) {
                                                BuffPool.addBuff(GameCanvas.hero, target.intStats[3]);
                                            }

                                            actor.stats[14] -= cost;
                                            if (charm != null) {
                                                charm.intStats[2]--;
                                                if (charm.intStats[2] <= 0) {
                                                    ItemCache.entries.remove(String.valueOf(charm.intStats[3]));
                                                }
                                            }

                                            return 4;
                                        }
                                    }
                                }
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                                byte refine;
                                // Refining stops at level 3. Example: level 0 uses
                                // refineChances[0] = 80 plus any charm bonus.
                                if ((refine = target.refineLevel) >= 3) {
                                    return 6;
                                } else if (!confirmed) {
                                    return 5;
                                } else {
                                    int successChance = refineChances[refine] + bonusChance;
                                    int roll = GameUtils.randomInRange(0, 100);
                                    if (material.intStats[2] <= 0) {
                                        return 0;
                                    } else {
                                        material.intStats[2]--;
                                        if (material.intStats[2] <= 0) {
                                            ItemCache.entries.remove(String.valueOf(material.intStats[3]));
                                        }

                                        if (roll > successChance) {
                                            if (charm != null) {
                                                charm.intStats[2]--;
                                                if (charm.intStats[2] <= 0) {
                                                    ItemCache.entries.remove(String.valueOf(charm.intStats[3]));
                                                }
                                            }

                                            actor.stats[14] -= cost;
                                            return 3;
                                        } else {
                                            target.refineLevel = (byte) (refine + 1);
                                            if (refine + 1 == 3 && GameCanvas.achievementLog != null) {
                                                GameCanvas.achievementLog.markUnlocked((short) AchievementManager.typeD);
                                            }

                                            boolean reapply = false;
                                            if (target.intStats[7] == 1) {
                                                reapply = true;
                                                BuffPool.removeBuff(GameCanvas.hero, target.intStats[3]);
                                            }

                                            // Only the columns where the stone's own copied stats
                                            // are non-zero are raised, each by refineBonuses at
                                            // the old level; 50 at level 0 becomes 50 + 50 × 10 /
                                            // 100 = 55.
                                            for (int stat = 3; stat < 11; ++stat) {
                                                if (material.shortStats[stat] != 0) {
                                                    target.shortStats[stat] = (short) (target.shortStats[stat] + target.shortStats[stat] * refineBonuses[refine] / 100);
                                                }
                                            }

                                            if (reapply) {
                                                BuffPool.addBuff(GameCanvas.hero, target.intStats[3]);
                                            }

                                            actor.stats[14] -= cost;
                                            if (charm != null) {
                                                charm.intStats[2]--;
                                                if (charm.intStats[2] <= 0) {
                                                    ItemCache.entries.remove(String.valueOf(charm.intStats[3]));
                                                }
                                            }

                                            return 4;
                                        }
                                    }
                                }
                        }
                    }
                }

                // Gem path: a kind 8 material into a kind 10 target, priced by column 11 of the
                // gem's equipPower row.
                if (target.intStats[0] == 10 && material.intStats[0] == 8) {
                    short cost = GameData.equipPower[material.intStats[1]][11];
                    if (actor.stats[14] < cost) {
                        return 2;
                    } else {
                        boolean hasFreeSlot = false;
                        int freeSlots = 0;
                        // The scan stops at the first negative entry, so freeSlots ends as that
                        // socket's index plus one. A missing or empty socket array returns 7, and
                        // a target with every socket filled returns 8.
                        if (target.gemSlots != null && target.gemSlots.length != 0) {
                            for (int slot = 0; slot < target.gemSlots.length; ++slot) {
                                ++freeSlots;
                                if (target.gemSlots[slot] < 0) {
                                    hasFreeSlot = true;
                                    break;
                                }
                            }

                            if (hasFreeSlot) {
                                if (!confirmed) {
                                    return 5;
                                } else if (material.intStats[2] <= 0) {
                                    return 0;
                                } else {
                                    // The chance depends on which socket is first free: index 0
                                    // uses 90, index 2 uses 10. Unlike the stone path, the charm,
                                    // one gem and the price are all spent before the roll is
                                    // compared, so a failure (3) still costs all three; the gem
                                    // leaves GemPool rather than ItemCache when its count reaches
                                    // zero.
                                    int successChance = socketChances[freeSlots - 1] + bonusChance;
                                    int roll = GameUtils.randomInRange(0, 100);
                                    if (charm != null) {
                                        charm.intStats[2]--;
                                        if (charm.intStats[2] == 0) {
                                            ItemCache.entries.remove(String.valueOf(charm.intStats[3]));
                                        }
                                    }

                                    material.intStats[2]--;
                                    if (material.intStats[2] == 0) {
                                        GemPool.entries.remove(String.valueOf(material.intStats[3]));
                                    }

                                    actor.stats[14] -= cost;
                                    // Success needs the roll strictly below the chance, whereas
                                    // the stone path also accepts a roll equal to it.
                                    if (roll < successChance) {
                                        boolean reapply = false;
                                        if (target.intStats[7] == 1) {
                                            reapply = true;
                                            BuffPool.removeBuff(GameCanvas.hero, target.intStats[3]);
                                        }

                                        // Writes the gem id into the first empty socket, the same
                                        // one the scan found; filling index 3 unlocks an
                                        // achievement when a log exists.
                                        for (int slot = 0; slot < target.gemSlots.length; ++slot) {
                                            if (target.gemSlots[slot] < 0) {
                                                if (slot == 3 && GameCanvas.achievementLog != null) {
                                                    GameCanvas.achievementLog.markUnlocked((short) AchievementManager.typeB);
                                                }

                                                target.gemSlots[slot] = (short) material.intStats[1];
                                                break;
                                            }
                                        }

                                        if (reapply) {
                                            BuffPool.addBuff(GameCanvas.hero, target.intStats[3]);
                                        }

                                        return 4;
                                    } else {
                                        return 3;
                                    }
                                }
                            } else {
                                return 8;
                            }
                        } else {
                            return 7;
                        }
                    }
                } else {
                    return 1;
                }
            }
        } else {
            return 0;
        }
    }

    /**
     * Bits 12 to 15 of the uid, which hold bits 4 to 7 of the packed id. Example: id 53 is 0x35,
     * so this returns 3.
     */
    public final int getWeaponTypeIndex() {
        return (intStats[3] & '\uf000') >> 12;
    }

    /**
     * Bits 8 to 11 of the uid, the low four bits of the id; id 53 gives 5. getSubtitle uses the
     * result as an equipInfo row.
     */
    public final int getTierBits() {
        return (intStats[3] & 3840) >> 8;
    }

    /**
     * Masks bits 8 to 23 and shifts them down, recovering the id that createInstance packed and
     * dropping the kind in the top byte.
     */
    public static int getIdFromUid(int uid) {
        return (uid & 16776960) >> 8;
    }

    /**
     * unitStats column 7 plus copied column 9 for each upgrade beyond the first; at level 1 the
     * factor is -1, so the result is the table value minus column 9.
     */
    public final int getUpgradeCost() {
        return GameData.unitStats[intStats[1]][7] + shortStats[9] * (getUpgradeCount() - 1);
    }

    public final int getEnchantAt() {
        return shortStats[1];
    }

    public final int getSuitBonus() {
        return shortStats[9];
    }

    /**
     * Reads column 9 of the equipPower row for the id packed in the uid, the same column
     * getTypeLabel reads for kind 10.
     */
    public static int getPriceFromUid(int uid) {
        return GameData.equipPower[(uid & 16776960) >> 8][9];
    }

    /**
     * Kinds 1, 3, 4 and 9 read petStats column 1, kinds 8 and 10 equipStats column 1; every other
     * kind sells for 0.
     */
    public final int getSellPrice() {
        short price = 0;
        switch (intStats[0]) {
            case 1:
            case 3:
            case 4:
            case 9:
                price = GameData.petStats[intStats[1]][1];
                break;
            case 8:
            case 10:
                price = GameData.equipStats[intStats[1]][1];
        }

        return price;
    }

    /**
     * Pays the actor getSellPrice for the removed items and shrinks the stack. Listed stackable
     * kinds are paid per unit, while kind 10 pays one price whatever the count and first has its
     * buffs taken off the given actor when intStats[7] is 1. A count below the stack subtracts; a
     * count equal to it zeroes the stack and calls Actor.removeItem. Example: removing 3 from a
     * stack of 5 priced 20 adds 60 and leaves 2.
     */
    public static void removeCount(Actor actor, Equipment item, int count) {
        if (item != null && actor != null) {
            int gold = 0;
            switch (item.intStats[0]) {
                case 1:
                case 3:
                case 4:
                case 8:
                case 9:
                    gold = item.getSellPrice() * count;
                    break;
                case 10:
                    if (item.intStats[7] == 1 && item.intStats[0] == 10) {
                        BuffPool.removeBuff(actor, item.intStats[3]);
                    }

                    gold = item.getSellPrice();
            }

            actor.stats[14] += gold;
            if (count < item.intStats[2]) {
                item.intStats[2] -= count;
            } else if (count == item.intStats[2]) {
                item.intStats[2] = 0;
                Actor.removeItem(item);
            }

        }
    }

    /**
     * Starts the countdown at unitStats column 8 minus copied column 10 per upgrade; base 30,
     * reduction 2 and level 4 give 30 − 3 × 2 = 24.
     */
    public final void startCooldown() {
        intStats[9] = GameData.unitStats[intStats[1]][8] - shortStats[10] * getUpgradeCount();
    }

    /**
     * True only when the countdown is exactly zero.
     */
    public final boolean isCooldownOver() {
        return intStats[9] == 0;
    }

    /**
     * Reads unitStats column 1 by id whatever the kind; for kind 2 this equals getEffectType.
     */
    public final short getSkillType() {
        return GameData.unitStats[intStats[1]][1];
    }

    /**
     * Raises a kind 2 item by one level. Return codes: 0 wrong kind, 1 not enough points in
     * actor.stats[34], 4 the hero's stats[19] below the unitStats requirement, 5 prerequisite
     * below shortStats[8] levels, 2 already at shortStats[3], 3 success. Points are deducted only
     * after every check passes, and the item is then passed to SkillCache.applySkill.
     */
    public static byte upgradeSkill(Actor actor, Equipment item) {
        if (item.intStats[0] == 2) {
            int points = actor.stats[34];
            short cost;
            if ((cost = item.shortStats[0]) <= points) {
                // A required level of 0 or less skips this check, and the check reads
                // GameCanvas.hero rather than the actor passed in.
                if (GameData.unitStats[item.intStats[1]][2] > 0 && GameCanvas.hero.stats[19] < GameData.unitStats[item.intStats[1]][2]) {
                    return 4;
                } else {
                    if (item.shortStats[11] >= 0) {
                        // 33554432 is 2 shifted left by 24, so this rebuilds the uid
                        // createInstance gives a kind 2 item with the prerequisite id and looks it
                        // up as a string key. Example: prerequisite 7 gives 33554432 + 1792 =
                        // 33556224.
                        int requiredUid = 33554432 | item.shortStats[11] << 8;
                        if (((Equipment) SkillCache.entries.get(String.valueOf(requiredUid))).getUpgradeCount() < item.shortStats[8]) {
                            return 5;
                        }
                    }

                    // Level minus one is compared with the maximum, the same test getTooltip uses
                    // to show the full-level marker.
                    if (item.intStats[2] - 1 < item.shortStats[3]) {
                        actor.stats[34] = points - cost;
                        SkillCache.applySkill(actor, item);
                        return 3;
                    } else {
                        return 2;
                    }
                }
            } else {
                return 1;
            }
        } else {
            return 0;
        }
    }
}

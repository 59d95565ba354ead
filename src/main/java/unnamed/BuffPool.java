/*
 * Pieces live in entries under the decimal string of their uid. apply adds fresh copies; equip
 * checks the level in stats[19], takes off another piece worn in the same slot and puts the new
 * one on through addBuff, while unequip goes through removeBuff. addBuff and removeBuff add or
 * subtract the piece's table stats with addStats, then rebuild all worn-piece effects with
 * refreshEffects, which reads the five slot uids in stats[20..24] back from entries.
 */
package unnamed;

import java.util.Hashtable;

// The pool of kind-10 equipment pieces, and the wearing of them: a worn piece has intStats[7] == 1,
// its uid in the hero's stats[20 + slot] and its table stats added to the hero's stats.
public final class BuffPool
{
    public static Hashtable entries = new Hashtable(40);

    // Every piece is a fresh entry of its own (the given one may be a shop's), with a free serial in the low byte of its uid;
    // the given piece takes the uid of the last one, so callers can find it.
    public static boolean apply(final Equipment equipment, final int n)
    {
        for (int i = 0; i < n; ++i)
        {
            final Equipment item = Equipment.createInstance((byte) 10, (short) equipment.getSubKind(), (short) equipment.gemSlots.length);
            // Kind 10 in the top byte, sub kind from bit 8, and the first serial not yet a key:
            // for sub kind 3 the first copy gets 0x0A000300 and a second 0x0A000301.
            final int uid = 10 << 24 | equipment.getSubKind() << 8;
            int serial = 0;
            while (serial < 255 && entries.containsKey(String.valueOf(uid | serial)))
            {
                ++serial;
            }
            item.setUid(uid | serial);
            item.intStats[2] = 1;
            entries.put(String.valueOf(item.getUid()), item);
            equipment.setUid(item.getUid());
        }
        return true;
    }

    public static boolean equip(final Actor actor, final Equipment equipment)
    {
        // Too low a level returns false before anything changes.
        if (actor.stats[19] < getRequiredLevel(equipment))
        {
            return false;
        }
        // Slot stats[20 + effect type] holds the uid worn there, 0 when empty.
        final int worn = actor.stats[20 + equipment.getEffectType()];
        if (worn > 0 && worn != equipment.getUid())
        {
            removeBuff(actor, worn);
        }
        // A piece already worn is not added again, so its stats are never counted twice.
        if (equipment.intStats[7] != 1)
        {
            addBuff(actor, equipment.getUid());
        }
        return true;
    }

    public static boolean unequip(final Actor actor, final Equipment equipment)
    {
        removeBuff(actor, equipment.getUid());
        return true;
    }

    public static void addBuff(final Actor actor, final int uid)
    {
        final Equipment item = (Equipment) entries.get(String.valueOf(uid));
        // Unknown uids do nothing; addBuff itself does not check whether the piece is already
        // worn, equip does that.
        if (item == null)
        {
            return;
        }
        actor.stats[20 + item.getEffectType()] = uid;
        item.intStats[7] = 1;
        addStats(actor, item, 1);
        refreshEffects(actor, -1);
    }

    public static void removeBuff(final Actor actor, final int uid)
    {
        final Equipment item = (Equipment) entries.get(String.valueOf(uid));
        // Pieces not in the pool or not worn are skipped, so a second removal cannot subtract
        // stats again.
        if (item == null || item.intStats[7] != 1)
        {
            return;
        }
        // The slot is cleared only while it still names this piece; another piece put there stays.
        if (actor.stats[20 + item.getEffectType()] == uid)
        {
            actor.stats[20 + item.getEffectType()] = 0;
        }
        item.intStats[7] = 0;
        addStats(actor, item, -1);
        refreshEffects(actor, -1);
    }

    // A worn piece after loading: its stats are in the saved stats already, only its effects are rebuilt.
    public static void applyBuff(final Actor actor, final Equipment equipment)
    {
        // refreshEffects finds pieces through stats[20..24], so the loaded uid must already sit in
        // its slot.
        equipment.intStats[7] = 1;
        refreshEffects(actor, -1);
    }

    // The same fields Actor.setLevel adds for worn pieces.
    private static void addStats(final Actor actor, final Equipment item, final int sign)
    {
        // Both fields of each pair move together, 1 and 2 by hp, 3 and 4 by mp; sign 1 adds and
        // sign -1 subtracts the same table values.
        actor.stats[1] += sign * getHp(item);
        actor.stats[2] += sign * getHp(item);
        actor.stats[3] += sign * getMp(item);
        actor.stats[4] += sign * getMp(item);
        actor.stats[5] += sign * getAttack(item);
        actor.stats[6] += sign * getDefense(item);
        actor.stats[9] += sign * getDodge(item);
        actor.stats[10] += sign * getCritical(item);
        actor.stats[8] += sign * getHit(item);
        // After taking a piece off, stats[1] is kept at 1 or more.
        if (actor.stats[1] < 1)
        {
            actor.stats[1] = 1;
        }
        actor.clampStats();
    }

    // Rebuilds what the worn pieces give besides stats: gem procs (weapon) and resists (other slots),
    // the drop bonuses, the suit flag stats[35], the enchant total and the avatar flag.
    public static void refreshEffects(final Actor actor, final int slot)
    {
        // Every rate and threshold is zeroed first, so the totals below come only from the pieces
        // worn now.
        if (actor.buffRates != null)
        {
            for (int i = 0; i < actor.buffRates.length; ++i)
            {
                actor.buffRates[i][0] = 0;
                actor.buffRates[i][1] = 0;
                actor.buffRates[i][2] = 0;
            }
        }
        if (actor.buffThreshold != null)
        {
            for (int i = 0; i < actor.buffThreshold.length; ++i)
            {
                actor.buffThreshold[i] = 0;
            }
        }
        int enchantSum = 0;
        int wornCount = 0;
        // suit leaves -1 only at the first worn piece, and an empty slot or a mismatch sets 0, so
        // stats[35] ends 1 only when all five slots hold pieces sharing one shortStats[9] value
        // from 1 to 999: five pieces with 7 give 1, one empty slot gives 0.
        int suit = -1;
        for (int s = 0; s < 5; ++s)
        {
            final Equipment item = (Equipment) entries.get(String.valueOf(actor.stats[20 + s]));
            if (actor.stats[20 + s] <= 0 || item == null)
            {
                suit = 0;
                continue;
            }
            ++wornCount;
            enchantSum += item.getEnchantLevel();
            if (suit == -1)
            {
                suit = item.shortStats[9];
            }
            else if (suit != item.shortStats[9])
            {
                suit = 0;
            }
            for (int g = 0; item.gemSlots != null && g < item.gemSlots.length; ++g)
            {
                // Negative gem entries are empty sockets.
                if (item.gemSlots[g] < 0)
                {
                    continue;
                }
                final short gem = item.gemSlots[g];
                int type = GameData.equipStats[gem][6];
                // Gem type comes from equipStats column 6; 19 and 20 fold to 5 and 6, and anything
                // outside 0..6 is ignored.
                if (type == 19)
                {
                    type = 5;
                }
                else if (type == 20)
                {
                    type = 6;
                }
                if (type < 0 || type > 6)
                {
                    continue;
                }
                // Types 5 and 6 add their rate in any slot; types 0 to 4 feed the weapon slot's
                // (effect type 0) rate sum, column-1 maximum and power sum, and other slots'
                // resist thresholds.
                if (type >= 5)
                {
                    if (actor.buffRates != null && type < actor.buffRates.length)
                    {
                        actor.buffRates[type][0] += GameData.equipStats[gem][5];
                    }
                }
                else if (item.getEffectType() == 0)
                {
                    if (actor.buffRates != null)
                    {
                        actor.buffRates[type][0] += GameData.equipStats[gem][5];
                        if (actor.buffRates[type][1] < GameData.equipStats[gem][7])
                        {
                            actor.buffRates[type][1] = GameData.equipStats[gem][7];
                        }
                        actor.buffRates[type][2] += GameData.equipPower[gem][1];
                    }
                }
                else if (actor.buffThreshold != null)
                {
                    actor.buffThreshold[type] += GameData.equipPower[gem][2];
                }
            }
        }
        actor.stats[35] = suit > 0 && suit < 1000 ? 1 : 0;
        // A static total, so the last actor passed in sets it.
        PlayerHero.buffTotal = enchantSum;
        if (actor instanceof PlayerHero)
        {
            ((PlayerHero) actor).needsRefresh = wornCount > 0;
        }
    }

    public static int getRequiredLevel(final Equipment equipment)
    {
        return equipment.getRequiredLevel();
    }

    /**
     * The getters name the shortStats columns addStats reads: 1 hp, 3 mp, 4 attack, 5 defense, 6
     * dodge, 7 critical, 10 hit.
     */
    public static int getHp(final Equipment equipment)
    {
        return equipment.shortStats[1];
    }

    public static int getMp(final Equipment equipment)
    {
        return equipment.shortStats[3];
    }

    public static int getAttack(final Equipment equipment)
    {
        return equipment.shortStats[4];
    }

    public static int getDefense(final Equipment equipment)
    {
        return equipment.shortStats[5];
    }

    public static int getDodge(final Equipment equipment)
    {
        return equipment.shortStats[6];
    }

    public static int getCritical(final Equipment equipment)
    {
        return equipment.shortStats[7];
    }

    public static int getHit(final Equipment equipment)
    {
        return equipment.shortStats[10];
    }
}

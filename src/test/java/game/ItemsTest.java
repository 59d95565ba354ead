/*
 * Drives item handling on one new game through direct calls and menu key presses: field pickup,
 * gold pickup with its sliding message, shop buying, opening a box, upgrading and binding a skill,
 * wearing, selling, drinking a potion and enchanting. give() creates an item, applies it, then
 * looks up what is stored under its uid across the five hash tables. held() sums getLevel over
 * those same tables. All cases share the hero set once, and backToPlay returns to screen 4 before
 * each case.
 */
package game;

import static game.Phone.DOWN;
import static game.Phone.FIRE;
import static game.Phone.LEFT;
import static game.Phone.RIGHT;
import static game.Phone.UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Actor;
import unnamed.BaseScreen;
import unnamed.BuffPool;
import unnamed.EquipPool;
import unnamed.Equipment;
import unnamed.ItemCache;
import unnamed.ItemEffectCache;
import unnamed.GemPool;
import unnamed.ItemSlot;
import unnamed.LootDrop;
import unnamed.OptionBox;
import unnamed.PlayerHero;
import unnamed.ScreenManager;
import unnamed.ShopScreen2;
import unnamed.SkillCache;

public class ItemsTest {
    /**
     * The five tables that give() and held() search; each is looked up by String.valueOf(uid).
     */
    private static final Hashtable[] POOLS = { BuffPool.entries, ItemEffectCache.entries, ItemCache.entries, GemPool.entries, EquipPool.entries };
    private static PlayerHero hero;

    @BeforeClass
    public static void newGame() throws Exception {
        Phone.newGameInPlay();
        hero = GameCanvas.hero;
    }

    @Before
    public void backToPlay() throws Exception {
        // Up to six right soft presses back out of nested menus; waitForScreen then fails the case
        // if play is still not showing.
        for (int i = 0; i < 6 && GameCanvas.screenId != 4; i++) {
            Phone.press(Phone.RIGHT_SOFT);
        }
        Phone.waitForScreen(4);
    }

    private static void openMenu() throws Exception {
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForScreen(7);
    }

    private static void press(int... keys) throws Exception {
        for (int key : keys) {
            Phone.press(key);
        }
    }

    /**
     * Returns the object stored under the new item's uid, which the cases compare by identity, or
     * null when no table holds that uid.
     */
    private static Equipment give(int source, int id, int count) {
        Equipment item = Equipment.createByDropType((byte) source, (short) id);
        Actor.applyItem(item, count);
        for (Hashtable pool : POOLS) {
            if (pool.containsKey(String.valueOf(item.getUid()))) {
                return (Equipment) pool.get(String.valueOf(item.getUid()));
            }
        }
        return null;
    }

    /** Everything the hero holds, stacks counted by their size. */
    static int held() {
        int n = 0;
        for (Hashtable pool : POOLS) {
            for (Enumeration e = pool.elements(); e.hasMoreElements();) {
                n += ((Equipment) e.nextElement()).getLevel();
            }
        }
        return n;
    }

    private static Equipment selected() {
        return ((ItemSlot) BaseScreen.currentItem).getItem();
    }

    @Test
    public void aPieceDroppedInTheFieldIsPickedUpAndShowsInTheBag() throws Exception {
        // A copy of the entries held before the drop, so the new piece can be told apart by
        // identity.
        Vector before = new Vector(BuffPool.entries.values());
        // The loot actor is spawned on the hero's own position so no walking is needed; setDrop(0,
        // 1) then sets its contents.
        LootDrop drop = (LootDrop) Actor.spawnActor(hero.loadParam(16402), hero.posX, hero.posY, true);
        drop.setDrop(0, 1);
        Phone.frames(3);
        // Key '5' takes the drop; the loop then waits up to 40 frames for the table to grow by
        // one.
        Phone.press('5');
        for (int i = 0; i < 40 && BuffPool.entries.size() == before.size(); i++) {
            Phone.frames(1);
        }
        assertEquals(before.size() + 1, BuffPool.entries.size());
        openMenu();
        Phone.press(RIGHT);
        ShopScreen2 bag = (ShopScreen2) Phone.get(ScreenManager.class, "currentScreen");
        int shown = 0;
        // Counts entries in the bag's fourth menu that are new and of kind 10, subkind 1; exactly
        // one is expected.
        for (int i = 0; i < bag.menus[3].items.length; i++) {
            Equipment item = ((ItemSlot) bag.menus[3].items[i]).getItem();
            if (!before.contains(item) && item.getKind() == 10 && item.getSubKind() == 1) {
                shown++;
            }
        }
        assertEquals(1, shown);
    }

    @Test
    public void pickedUpGoldIsAnnouncedByAMessageThatSlidesInStaysAndSlidesOut() throws Exception {
        OptionBox message = (OptionBox) Phone.get(GameCanvas.class, "messageBox");
        int gold = hero.stats[14];
        LootDrop drop = (LootDrop) Actor.spawnActor(hero.loadParam(16402), hero.posX, hero.posY, true);
        drop.setDrop(5, 30);
        for (int i = 0; i < 40 && hero.stats[14] == gold; i++) {
            Phone.frames(1);
        }
        assertEquals(gold + 30, hero.stats[14]);
        assertTrue(message.isVisible());
        // rest is the centred x, (320 - width) >> 1, because minus binds tighter than shift; a
        // 100-wide box rests at 110. Frames are then tallied right of rest while sliding in, at
        // rest, and left of 0 while sliding out.
        int rest = 320 - message.bounds.getWidth() >> 1, right = 0, still = 0, left = 0;
        for (int i = 0; i < 200 && message.isVisible(); i++) {
            int x = message.slider.getValue();
            right += x > rest ? 1 : 0;
            still += x == rest ? 1 : 0;
            left += x < 0 ? 1 : 0;
            Phone.frames(1);
        }
        assertFalse(message.isVisible());
        assertTrue(right > 0 && still >= 10 && left > 0);
    }

    @Test
    public void theShopSellsForGoldAndRefusesWhenGoldIsShort() throws Exception {
        // With zero gold, the first confirmed purchase must take nothing and give nothing.
        hero.stats[14] = 0;
        Phone.press('*');
        Phone.waitForScreen(35);
        Phone.press(FIRE);
        Phone.waitForScreen(13);
        int price = selected().getBasePrice();
        int count = held();
        press(FIRE, DOWN, FIRE); // 购买? 否
        // Declining closes the panel and leaves the held count unchanged.
        assertFalse(BaseScreen.auxPanel.visible);
        assertEquals(count, held());
        press(FIRE, FIRE, FIRE); // 是, then the count
        assertEquals(0, hero.stats[14]);
        assertEquals(count, held());
        hero.stats[14] = 1000;
        press(FIRE, FIRE, FIRE);
        // With 1000 gold exactly one item is bought at its base price; a price of 120 would leave
        // 880.
        assertEquals(1000 - price, hero.stats[14]);
        assertEquals(count + 1, held());
    }

    @Test
    public void aBoxOpensIntoAnItem() throws Exception {
        // The key path below expects this box, source 1 id 4, at that cursor position in the bag.
        Equipment box = give(1, 4, 1);
        int count = held();
        openMenu();
        press(RIGHT, DOWN, DOWN, DOWN, DOWN, LEFT, DOWN);
        assertSame(box, selected());
        press(FIRE, FIRE);
        assertFalse(BaseScreen.fadePanel.visible);
        // Opening plays for up to 400 frames until the result panel fades in.
        for (int i = 0; i < 400 && !BaseScreen.fadePanel.visible; i++) {
            Phone.frames(1);
        }
        assertTrue(BaseScreen.fadePanel.visible);
        Equipment got = selected();
        assertEquals(count, held());
        // An unchanged held() means one box was used up and one item was gained. The box's level
        // is 1 only when the item now shown is the box entry itself, otherwise 0.
        assertEquals(got == box ? 1 : 0, box.getLevel());
    }

    @Test
    public void aSkillIsUpgradedWithItsPointBoundToKeyOneAndFired() throws Exception {
        // One point in stats[34] pays for exactly one upgrade.
        hero.stats[34] = 1;
        openMenu();
        press(RIGHT, RIGHT, DOWN, DOWN);
        Equipment skill = selected();
        assertSame(skill, SkillCache.entries.get(String.valueOf(skill.getUid())));
        int level = skill.getLevel();
        press(FIRE, FIRE);
        assertEquals(level + 1, skill.getLevel());
        assertEquals(0, hero.stats[34]);
        // A direct upgrade with no point left returns 1 and leaves the level as it was.
        assertEquals(1, Equipment.upgradeSkill(hero, skill));
        assertEquals(level + 1, skill.getLevel());
        // Binds the skill to the first quick button, which key '1' fires.
        press(FIRE, DOWN, FIRE);
        assertSame(skill, GameCanvas.buttons[0].getItem());
        backToPlay();
        // Setting stats[3] equal to stats[4] makes the cost of firing show as stats[3] dropping
        // below it.
        hero.stats[3] = hero.stats[4];
        Phone.press('1');
        assertTrue(skill.intStats[9] > 0);
        assertTrue(hero.stats[3] < hero.stats[4]);
    }

    @Test
    public void wearingChangesTheStatsTakingOffRestoresThemAndTooHighALevelIsRefused() throws Exception {
        openMenu();
        // Two copies of source 0 id 0, plus id 5, which the case expects to be refused.
        Equipment sword = give(0, 0, 1);
        Equipment other = give(0, 0, 1);
        Equipment high = give(0, 5, 1);
        int attack = hero.stats[5];
        // Equipping adds shortStats[4] to stats[5] and records the piece's uid in stats[20].
        assertTrue(BuffPool.equip(hero, sword));
        assertEquals(attack + sword.shortStats[4], hero.stats[5]);
        assertEquals(sword.getUid(), hero.stats[20]);
        // A second piece of the same kind replaces the first, so only its own bonus remains.
        assertTrue(BuffPool.equip(hero, other));
        assertFalse(Equipment.isEquipped(hero, sword));
        assertEquals(attack + other.shortStats[4], hero.stats[5]);
        Phone.pressUntil(Phone.RIGHT_SOFT, 4);
        openMenu(); // the 属性 tab draws while a piece is worn, and the right soft key leaves it
        Phone.pressUntil(Phone.RIGHT_SOFT, 4);
        assertFalse(BuffPool.equip(hero, high));
        assertFalse(Equipment.isEquipped(hero, high));
        assertEquals(other.getUid(), hero.stats[20]);
        assertTrue(BuffPool.unequip(hero, other));
        assertEquals(attack, hero.stats[5]);
        assertEquals(0, hero.stats[20]);
    }

    @Test
    public void sellingPaysGoldForAWornPieceAndForPartOfAStack() throws Exception {
        openMenu();
        Equipment sword = give(0, 0, 1);
        int attack = hero.stats[5];
        BuffPool.equip(hero, sword);
        int gold = hero.stats[14];
        // Removing a worn piece sells it: gold rises by getSellPrice, the entry leaves the table,
        // and its bonus and stats[20] are cleared.
        Equipment.removeCount(hero, sword, 1);
        assertEquals(gold + sword.getSellPrice(), hero.stats[14]);
        assertNull(BuffPool.entries.get(String.valueOf(sword.getUid())));
        assertEquals(attack, hero.stats[5]);
        assertEquals(0, hero.stats[20]);
        Equipment potions = give(1, 0, 20);
        int n = potions.getLevel();
        gold = hero.stats[14];
        // Selling 2 of 20 pays twice the unit price and leaves 18; removing the remaining 18 then
        // deletes the stack's entry.
        Equipment.removeCount(hero, potions, 2);
        assertEquals(gold + 2 * potions.getSellPrice(), hero.stats[14]);
        assertEquals(n - 2, potions.getLevel());
        Equipment.removeCount(hero, potions, n - 2);
        assertNull(ItemEffectCache.entries.get(String.valueOf(potions.getUid())));
    }

    /** Walks the bag's cursor to the item. */
    private static void pick(Equipment item) throws Exception {
        // Up to 30 right presses; the assert fails if the cursor never reaches the item.
        for (int i = 0; i < 30 && selected() != item; i++) {
            Phone.press(RIGHT);
        }
        assertSame(item, selected());
    }

    @Test
    public void aPieceSoldAfterPartOfAStackGoesForItsPrice() throws Exception {
        Equipment potions = give(1, 0, 20);
        Equipment sword = give(0, 0, 1);
        openMenu();
        press(RIGHT, DOWN, DOWN, DOWN, DOWN, RIGHT, DOWN); // the bag's second tab
        pick(potions);
        int n = potions.getLevel();
        int gold = hero.stats[14];
        press(FIRE, DOWN, FIRE, RIGHT, FIRE, FIRE); // 出售, more than one (the count rises while the key is held), 是
        int sold = n - potions.getLevel();
        assertTrue(sold > 1);
        assertEquals(gold + sold * potions.getSellPrice(), hero.stats[14]);
        // Climbs until the current entry has type 5, so the left press that follows switches tabs.
        for (int i = 0; i < 5 && BaseScreen.currentItem.getType() != 5; i++) {
            Phone.press(UP);
        }
        press(LEFT, DOWN); // the first tab
        pick(sword);
        gold = hero.stats[14];
        press(FIRE, DOWN, FIRE, FIRE); // 出售, 是
        assertEquals(gold + sword.getSellPrice(), hero.stats[14]);
        assertNull(BuffPool.entries.get(String.valueOf(sword.getUid())));
    }

    @Test
    public void aPotionHeals() throws Exception {
        openMenu();
        Equipment potion = give(1, 0, 1);
        int n = potion.getLevel();
        hero.stats[1] = 20;
        ItemEffectCache.applyItemEffects(hero, potion);
        // The heal is shortStats[0] percent of stats[2]. With 30 and a stats[2] of 200, stats[1]
        // goes from 20 to 80.
        assertEquals(20 + potion.shortStats[0] * hero.stats[2] / 100, hero.stats[1]);
        assertEquals(n - 1, potion.getLevel());
        // Restores stats[1] to stats[2] so later cases start full.
        hero.stats[1] = hero.stats[2];
    }

    @Test
    public void anEnchantSucceedsOrFailsAndCostsItsGoldAndStoneEitherWay() throws Exception {
        openMenu();
        Equipment armor = give(0, 1, 1);
        Equipment stone = give(1, 7, 2);
        int stones = stone.getLevel();
        hero.stats[14] = 1000;
        // Called with false, tryUpgrade returns 5 and spends nothing. Called with true, it returns
        // 4, raises the enchant level to 1 and takes 100 gold and one stone.
        assertEquals(5, Equipment.tryUpgrade(hero, armor, stone, false, null));
        assertEquals(4, Equipment.tryUpgrade(hero, armor, stone, true, null));
        assertEquals(1, armor.getEnchantLevel());
        assertEquals(900, hero.stats[14]);
        assertEquals(stones - 1, stone.getLevel());
        // A chance of -1 makes the roll fail; the finally puts the table back so later cases see
        // the real value.
        short chance = Equipment.enchantChances[1];
        Equipment.enchantChances[1] = -1;
        try {
            assertEquals(3, Equipment.tryUpgrade(hero, armor, stone, true, null));
        } finally {
            Equipment.enchantChances[1] = chance;
        }
        assertEquals(1, armor.getEnchantLevel());
        assertEquals(800, hero.stats[14]);
        assertEquals(stones - 2, stone.getLevel());
        // With 50 gold, below the 100 cost, the result is 2.
        hero.stats[14] = 50;
        assertEquals(2, Equipment.tryUpgrade(hero, armor, stone, true, null));
    }
}

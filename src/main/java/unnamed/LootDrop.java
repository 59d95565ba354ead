/*
 * A dropped item in the world whose tick checks overlap with the hero. Type 5 adds dropId to
 * hero.stats[14], shows a gold message and removes itself. Other types are offered to the hero as
 * pending loot until the hero moves away.
 */
package unnamed;

import game.GameCanvas;
import game.GameUtils;

public final class LootDrop extends Actor {

	public int dropType;
	public int dropId;
	public int dropLevel;

	public final void setDrop(int kind, int value) {
		this.dropType = kind;
		this.dropId = value;
		this.dropLevel = 0;
		this.setFrame(kind);
	}

	public final boolean tick() {
		PlayerHero hero = GameCanvas.hero;
		// A consumed drop has dropId -1, and tick then reports false.
		if (this.sprite == null || this.dropId < 0) {
			return false;
		}
		this.copyBounds(1, Actor.hitBoxA);
		hero.copyBounds(1, Actor.rectB);
		if (GameUtils.rectsOverlap(Actor.hitBoxA, Actor.rectB)) {
			if (this.dropType == 5) {
				hero.stats[14] += this.dropId;
				GameCanvas.showMessage("获得金币:+" + this.dropId);
				this.consumeDrop();
				this.releaseDrop();
			} else if (hero.getPendingLoot() == null) {
				hero.setPendingLoot(this);
			}
		} else if (hero.getPendingLoot() == this) {
			hero.setPendingLoot(null);
		}
		return true;
	}

	public final void consumeDrop() {
		this.dropId = -1;
	}

	public final void releaseDrop() {
		if (GameCanvas.hero.getPendingLoot() == this) {
			GameCanvas.hero.setPendingLoot(null);
		}
		this.despawn();
	}
}

/*
 * Keeps up to 80 actors in one fixed table: register ignores an actor already listed, reuses the
 * first slot whose actor has a negative status, else appends while room remains; enqueue simply
 * registers.
 */
package unnamed;

public final class ActorRegistry {

	public static int spawnTimer = -1;
	public static int pendingTimer = -1;
	public static boolean paused;
	public static int[] eventFlags = new int[4];
	public static Actor[] actors = new Actor[80];
	public static int count;

	public static void register(Actor actor) {
		for (int i = 0; i < count; i++) {
			if (actors[i] == actor) {
				return;
			}
		}
		for (int i = 0; i < count; i++) {
			if (actors[i].status < 0) {
				actors[i] = actor;
				return;
			}
		}
		if (count < actors.length) {
			actors[count++] = actor;
		}
	}

	public static void enqueue(Actor actor) {
		register(actor);
	}
}

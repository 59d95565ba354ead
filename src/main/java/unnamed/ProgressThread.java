/*
 * Drives a LoadingScreen by calling advanceProgress about once per 20 ms, yielding while it waits,
 * until progress reaches 100.
 */
package unnamed;

final class ProgressThread extends Thread {

	private final LoadingScreen owner;

	ProgressThread(LoadingScreen owner) {
		this.owner = owner;
	}

	public final void run() {

		try {

			while (owner.progress < 100) {
				// The deadline is taken before the step, so a slow step shortens the wait; 100
				// steps take at least about two seconds.
				long endTime = System.currentTimeMillis() + 20L;
				owner.advanceProgress();
				while (endTime > System.currentTimeMillis()) {
					yield();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Background thread that calls Loader.step until Loader.getProgress reaches 100; any exception is
 * printed and ends the loop.
 */
package unnamed;

final class LoaderThread extends Thread {

	public final void run() {
		try {
			while (Loader.getProgress() < 100) {
				Loader.step();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

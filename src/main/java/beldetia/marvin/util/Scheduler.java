package beldetia.marvin.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/* Runs the tasks one at a time, in the order given, on a background thread. */
public class Scheduler {
	/**
	 * One worker thread, so tasks never overlap, and it is not the Swing event thread.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public void invokeLater(Runnable task, int recordIndex) {
		executor.execute(task);
	}
}

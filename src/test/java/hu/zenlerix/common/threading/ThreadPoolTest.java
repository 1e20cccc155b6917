/*
 * Drives a one-worker ThreadPool with a Recorder job handler: ordered runs, an exception handled
 * while later jobs go on, an Error that ends the worker, and jobs scheduled after or during
 * shutdown, judged by the queue size left afterwards.
 */
package hu.zenlerix.common.threading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ThreadPoolTest {

	/** Records what it ran and what failed; "exception" and "error" make a job fail. */
	private static class Recorder implements ThreadPoolExecutor<String> {
		final List<String> mLog = new CopyOnWriteArrayList<String>();
		/**
		 * Counted down by the error handler, so the test thread can wait for the worker to reach
		 * it.
		 */
		final CountDownLatch mFailed = new CountDownLatch(1);

		public void exec(String pData) {
			if (pData.equals("exception")) throw new IllegalStateException(pData);
			if (pData.equals("error")) throw new AssertionError(pData);
			mLog.add(pData);
		}
		public void handleExecException(Exception pEx) {
			mLog.add("handled " + pEx.getMessage());
		}
		public void handleExecError(Error pError) {
			mLog.add("handled " + pError.getMessage());
			mFailed.countDown();
		}
	}

	@Test
	public void jobsRunInOrderAndShutdownDrainsThenDrops() {
		ThreadPool<String> pool = ThreadPool.create("fifo", 1);
		Recorder recorder = new Recorder();
		for (String job : Arrays.asList("1", "2", "exception", "3"))
			pool.scheduleJob(recorder, job);
		pool.shutdown();
		// Read straight after shutdown, so shutdown must return only after the queue has run; the
		// third job's exception is handled and the fourth job still runs.
		assertEquals(Arrays.asList("1", "2", "handled exception", "3"), recorder.mLog);

		// A job scheduled after shutdown must be dropped, leaving the queue at 0.
		pool.scheduleJob(recorder, "4");
		assertEquals(0, pool.getJobQueueSize());
	}

	@Test(timeout = 10000)
	public void anErrorGoesToItsHandlerAndShutdownStillEnds() throws Exception {
		ThreadPool<String> pool = ThreadPool.create("error", 1);
		Recorder recorder = new Recorder();
		pool.scheduleJob(recorder, "error");
		assertTrue(recorder.mFailed.await(10, TimeUnit.SECONDS));
		assertEquals(Arrays.asList("handled error"), recorder.mLog);
		// the worker died of the error: no worker is left to take its kill job
		pool.shutdown();
	}

	@Test(timeout = 20000)
	public void aJobScheduledWhileShuttingDownRunsOrIsDropped() throws Exception {
		// Repeated 3000 times, each with up to 1000 jobs racing shutdown, so a job that slips in
		// behind the shutdown is likely to show up as a queue size above 0.
		for (int i = 0; i < 3000; i++) {
			final ThreadPool<String> pool = ThreadPool.create("race", 1);
			final Recorder recorder = new Recorder();
			Thread scheduler = new Thread() {
				@Override
				public void run() {
					for (int j = 0; j < 1000; j++)
						pool.scheduleJob(recorder, "job");
				}
			};
			scheduler.start();
			pool.shutdown();
			scheduler.join();
			assertEquals(0, pool.getJobQueueSize());
		}
	}
}

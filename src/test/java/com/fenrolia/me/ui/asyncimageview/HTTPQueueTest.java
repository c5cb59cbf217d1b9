/*
 * Enqueues five Download threads on the shared HTTPQueue singleton at priority 1 and removes one
 * of them before it starts. Only the first three start at once; the fourth of the remaining four
 * starts once a running one finishes. Each Download records its name when started, blocks on a
 * shared latch until released, then calls finish, and records its name again in onDequeue.
 */
package com.fenrolia.me.ui.asyncimageview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HTTPQueueTest {

	/**
	 * _started is a synchronized list, and _done, filled through onDequeue, is a plain list.
	 */
	private final List<String> _started = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> _done = new ArrayList<String>();
	private final CountDownLatch _release = new CountDownLatch(1);

	private class Download extends HTTPThread {
		private final String _name;

		Download(String name) {
			_name = name;
		}

		@Override
		public void start() {
			_started.add(_name);
			super.start();
		}

		@Override
		public void run() {
			try {
				_release.await();
			} catch (InterruptedException e) {
			}
			finish();
		}

		@Override
		public void onDequeue() {
			_done.add(_name);
		}
	}

	// Only this catches a fourth download never starting: no job test checks a downloaded picture.
	@Test
	public void startsWaitingDownloadsAsSlotsFreeUp() throws Exception {
		HTTPQueue queue = HTTPQueue.getInstance();
		List<Download> all = new ArrayList<Download>();
		for (String name : new String[] { "a", "b", "c", "dropped", "d" })
			all.add(new Download(name));
		for (int i = 0; i < 5; i++)
			queue.enqueue(all.get(i), 1);
		// "dropped" is removed while it waits, so it never starts and its thread never runs.
		queue.dequeue(all.get(3));
		// Three downloads are running and none has finished, so "d" is still waiting.
		assertEquals(Arrays.asList("a", "b", "c"), _started);

		_release.countDown();
		// Joining an unstarted thread returns at once. The first round therefore waits for a, b
		// and c, and idling the main looper lets the queue start d. The second round waits for d
		// and idles again so its finish is handled.
		for (int round = 0; round < 2; round++) {
			for (int i = 0; i < all.size(); i++)
				all.get(i).join(5000);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertEquals(Arrays.asList("a", "b", "c", "d"), _started);
		assertEquals(4, _done.size());
	}
}

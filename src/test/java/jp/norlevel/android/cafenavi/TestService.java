package jp.norlevel.android.cafenavi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import branchsearch.BranchSearchServer;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** Runs the branch-search stand-in for the tests and waits for the app's searches. */
final class TestService {
	private static BranchSearchServer server;

	static void start() throws IOException {
		if (server == null) {
			server = new BranchSearchServer(Paths.get("stubs/branchsearch.tsv"), 0);
		}
		System.setProperty("cafenavi.host", server.getHost());
	}

	static void stop() {
		server.stop();
		server = null;
	}

	/** Runs the main looper until the condition holds, for 10 s at the most. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}
}

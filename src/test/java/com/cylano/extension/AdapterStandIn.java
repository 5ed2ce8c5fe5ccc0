package com.cylano.extension;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.osgi.framework.FrameworkUtil;

/**
 * Runs the adapter stand-in (stubs/adapter.py, path in the run property cylano.adapter) on the
 * pseudo-terminal linked as /dev/&lt;name&gt;, and keeps the frames it received.
 */
public class AdapterStandIn implements AutoCloseable {

	private final Process process;

	private final List<String> frames = Collections.synchronizedList(new ArrayList<>());

	/**
	 * Blocks until the script prints a line starting with "ready ", for at most 10 s. Otherwise
	 * the process is killed and the constructor throws.
	 */
	public AdapterStandIn(String name, String... options) throws IOException, InterruptedException {
		List<String> command = new ArrayList<>(List.of("python3",
				FrameworkUtil.getBundle(AdapterStandIn.class).getBundleContext().getProperty("cylano.adapter"),
				"--name", name));
		command.addAll(List.of(options));
		// One merged stream is read by a single thread. Error output still reaches stderr below,
		// and no unread pipe can fill up.
		process = new ProcessBuilder(command).redirectErrorStream(true).start();
		CountDownLatch ready = new CountDownLatch(1);
		Thread reader = new Thread(() -> {
			try (BufferedReader lines = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				for (String line; (line = lines.readLine()) != null;) {
					// Each line starting with "ready " ends the wait, one starting with "rx "
					// carries a received frame, and anything else is echoed.
					if (line.startsWith("ready ")) {
						ready.countDown();
					} else if (line.startsWith("rx ")) {
						frames.add(line.substring(3));
					} else {
						System.err.println("adapter stand-in: " + line);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		});
		// A daemon, so a reader left on a live process does not keep the JVM running.
		reader.setDaemon(true);
		reader.start();
		if (!ready.await(10, TimeUnit.SECONDS)) {
			process.destroyForcibly();
			throw new IllegalStateException("the adapter stand-in did not start");
		}
	}

	/**
	 * @return the frames received so far, as spaced upper-case hex, and forgets them
	 */
	public List<String> takeFrames() throws InterruptedException {
		// the stand-in prints a frame before it answers it: give its output a moment to be read
		Thread.sleep(200);
		// The list locks on itself, so holding it makes copy and clear one step. A frame added
		// between them would otherwise be lost.
		synchronized (frames) {
			List<String> taken = new ArrayList<>(frames);
			frames.clear();
			return taken;
		}
	}

	@Override
	public void close() throws InterruptedException {
		// Waiting for the exit lets the next test open the same terminal name again.
		process.destroy();
		process.waitFor(10, TimeUnit.SECONDS);
	}
}

/*
 * Stand-in for libSpaceShooter, the game's native C++ engine: a host program that is not rebuilt.
 * With instrumentedPackages=com.solderel (robolectric.properties) System.loadLibrary is a no-op,
 * and the Shadow* classes beside this one take every native call. Each call is recorded here, in
 * order, with its arguments, as "Name(arg, arg)"; EngineInit and EngineUpdate answer true,
 * EngineUsingOpenSL false.
 */
package engine;

import java.util.ArrayList;
import java.util.List;

public final class Engine {
	private static final List<String> calls = new ArrayList<String>();

	static void record(String name, Object... args) {
		StringBuilder call = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++)
			call.append(i == 0 ? "" : ", ").append(args[i]);
		synchronized (calls) {
			calls.add(call.append(')').toString());
			calls.notifyAll();
		}
	}

	public static List<String> calls() {
		synchronized (calls) {
			return new ArrayList<String>(calls);
		}
	}

	public static void clear() {
		synchronized (calls) {
			calls.clear();
		}
	}

	/** Waits up to five seconds for a call that starts with prefix, made from another thread, and returns it. */
	public static String await(String prefix) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		synchronized (calls) {
			while (true) {
				for (String call : calls)
					if (call.startsWith(prefix))
						return call;
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					return null;
				calls.wait(left);
			}
		}
	}
}

// Stand-in for the device and the native game engine at start: runs the game under Robolectric.
package engine;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Starts the game. Arguments, each optional: --obb FILE (an expansion file the device holds, put
 * into the app's OBB folder under its own name) and --account NAME (a Google account on the device).
 */
public final class Launcher {
    public static void main(String[] args) {
        for (int i = 0; i + 1 < args.length; i += 2) {
            System.setProperty("launcher." + args[i].replace("--", ""), args[i + 1]);
        }
        Result result = new JUnitCore().run(StartRun.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}

/*
 * JUnit entry point that Robolectric runs with native graphics. It starts a Host and prints its
 * startup output, then reads standard input line by line, echoing each line as "> line" and
 * printing what Host.run returned. At end of input it stops the server.
 */
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (scripts/start): runs the app under Robolectric and reads the commands of the README
 * from standard input, one a line, printing what each did. Not a test: surefire does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void run() throws Exception {
        Host host = new Host();
        System.out.print(host.start());
        // The game's finish ends the process, as on Android.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.print(host.pending() + "process exited\n")));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            System.out.println("> " + line);
            String output = host.run(line);
            System.out.print(output);
            // Flushed after every line, so a script reading the pipe sees each answer before it
            // sends the next command.
            System.out.flush();
        }
        host.stop();
    }
}

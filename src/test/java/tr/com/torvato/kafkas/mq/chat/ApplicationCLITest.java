/*
 * Drives ApplicationCLI's console loops end to end against a StandInChatServer on a free local
 * port, passed in through the kafkas.chat.host system property. Each test swaps System.in for a
 * pipe that type writes lines into and System.out for an in-memory buffer, then runs a loop on its
 * own thread. It checks two things: the frames the server records, taken one by one in arrival
 * order, and the text printed. A test must therefore take every frame it waits on in the order the
 * console sends them. restore puts the process-wide streams and the property back after each test.
 */
package tr.com.torvato.kafkas.mq.chat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import chatserver.StandInChatServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The console, fed from a pipe and read from its output, against the stand-in chat server.
 */
public class ApplicationCLITest {

    /**
     * Lets a lambda that throws checked exceptions run inside the Thread's Runnable, whose run
     * cannot throw them.
     */
    private interface Loop {
        void run() throws Exception;
    }

    private final StandInChatServer server = new StandInChatServer();
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final PipedOutputStream typed = new PipedOutputStream();
    /**
     * The real streams are captured when the test object is built, before startServer replaces
     * them, so restore can put them back.
     */
    private final InputStream stdin = System.in;
    private final PrintStream stdout = System.out;
    private Thread console;
    /**
     * Set on the console thread when a loop throws, and read on the test thread in awaitEnd.
     */
    private volatile Exception failure;

    @Before
    public void startServer() throws Exception {
        // Port 0 takes a free port; url() then reports the port actually bound.
        server.start(0);
        System.setProperty("kafkas.chat.host", server.url());
        // Reads block until type writes a line, and closing typed gives the reader end of input.
        System.setIn(new PipedInputStream(typed));
        // Autoflush makes each println land in the buffer at once, so awaitOutput can see it
        // without the console flushing.
        System.setOut(new PrintStream(output, true));
    }

    @After
    public void restore() throws Exception {
        System.setIn(stdin);
        System.setOut(stdout);
        System.clearProperty("kafkas.chat.host");
        server.shutdown();
    }

    /** Runs the console loop in its own thread, once the stand-in has its CONNECT frame. */
    private void run(final Loop loop) throws Exception {
        console = new Thread(() -> {
            try {
                loop.run();
            } catch (Exception e) {
                failure = e;
            }
        });
        console.start();
        // The CONNECT frame is consumed here, so the first sent() call starts at the first command
        // frame.
        assertTrue(server.takeFrame().startsWith("CONNECT\n"));
    }

    private void type(final String line) throws Exception {
        typed.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        typed.flush();
    }

    /** Waits for the frame that the last typed line sent. */
    private void sent(final String command) throws Exception {
        final String frame = server.takeFrame();
        assertTrue(frame, frame.startsWith(command + "\n"));
    }

    private String awaitOutput(final String text) throws Exception {
        // Polls 250 times with 20 ms sleeps, about five seconds. It returns all output so far, so
        // callers can check order or absence across it.
        for (int i = 0; i < 250; i++) {
            final String printed = output.toString("UTF-8");
            if (printed.contains(text)) {
                return printed;
            }
            Thread.sleep(20);
        }
        fail("not printed: " + text + " in " + output.toString("UTF-8"));
        // fail always throws, so this return only satisfies the declared return type.
        return null;
    }

    private void awaitEnd() throws Exception {
        // The bounded join makes a loop that never ends fail the test instead of hanging it.
        console.join(5000);
        assertFalse("console still running", console.isAlive());
        // An exception thrown inside the loop is held in failure and surfaces here.
        assertNull(failure);
    }

    @Test
    public void mainSendsLinesAsFilesAndPrintsWhatComesBackWhileSubscribed() throws Exception {
        run(() -> ApplicationCLI.main(new String[0]));
        type("sub");
        // In main, one sub line gives two SUBSCRIBE frames, and both are taken so the MESSAGE
        // frame is the next one read.
        sent("SUBSCRIBE");
        sent("SUBSCRIBE");
        type("hello chat");
        sent("MESSAGE");
        awaitOutput("[#] Message received: hello chat\n");
        type("unsub");
        sent("UNSUBSCRIBE");
        sent("UNSUBSCRIBE");
        // After unsub the line is still sent as a MESSAGE frame; only nothing comes back for it.
        type("unheard");
        sent("MESSAGE");
        // Subscribed again, a later line comes back, and the unheard one did not before it.
        type("sub");
        // No sent() follows these lines, so their frames stay in the server's queue unchecked.
        type("heard");
        assertFalse(awaitOutput("[#] Message received: heard").contains("unheard"));
        type("exit");
        awaitEnd();
    }

    @Test
    public void connectionLoopSendsTextMessagesAndEndsWithInput() throws Exception {
        final ApplicationCLI cli = new ApplicationCLI();
        run(() -> {
            cli.connect();
            cli.runFromConnection();
        });
        type("sub");
        sent("SUBSCRIBE");
        type("a text line");
        sent("MESSAGE");
        awaitOutput("[#] Message received: a text line\n");
        // Closing the pipe's writing end gives the reader end of input, which is what ends this
        // loop, with no exit line typed.
        typed.close();
        awaitEnd();
    }

    @Test
    public void sessionLoopQueuesLinesUntilCommitThenSendsThemInOrder() throws Exception {
        final ApplicationCLI cli = new ApplicationCLI();
        run(() -> {
            cli.connect();
            cli.runFromSession();
        });
        type("sub");
        sent("SUBSCRIBE");
        type("first");
        type("second");
        type("third");
        type("commit");
        final String printed = awaitOutput("[#] Message received: third\n");
        // Compares where each line appears in the printed output, so first must come before second
        // and second before third.
        assertTrue(printed, printed.indexOf(": first\n") < printed.indexOf(": second\n")
                && printed.indexOf(": second\n") < printed.indexOf(": third\n"));
        type("exit");
        awaitEnd();
    }
}

/*
 * Runs a Multiplexer on a loopback port for each test and puts the lines handlers read and the
 * reported errors into one queue that tests wait on. After each test, closing the multiplexer must
 * make serve return normally.
 */
package com.obvevio.infrastructure.transport.multiplexer;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import java.io.*;
import java.net.*;
import java.util.concurrent.*;
import java.util.Scanner;
import java.util.function.BiConsumer;
import org.junit.*;

public class MultiplexerTest {

    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    private ServerSocket root;
    private Multiplexer mux;
    private Future<?> serving;

    @Before
    public void serve() throws IOException {
        root = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        mux = new Multiplexer(root) {
            @Override
            public void handleError(Throwable error) {
                events.add(error);
            }
        };
        serving = Executors.newSingleThreadExecutor().submit(() -> {
            mux.serve();
            return null;
        });
    }

    @After
    public void closeEndsServe() throws Exception {
        mux.close();
        assertNull(serving.get(5, SECONDS));
    }

    private static MatcherInterface prefix(String p) {
        // The horizon limits the search to the first p.length() characters, so the prefix must
        // start the stream.
        return in -> new Scanner(in).findWithinHorizon(p, p.length()) != null;
    }

    private BiConsumer<Socket, InputStream> record(String tag) {
        return (conn, in) -> events.add(tag + new Scanner(in).nextLine());
    }

    private Socket connect(String data) throws IOException {
        Socket s = new Socket(InetAddress.getLoopbackAddress(), root.getLocalPort());
        s.getOutputStream().write(data.getBytes());
        return s;
    }

    private void assertDropped(Socket s) throws Exception {
        assertEquals(-1, s.getInputStream().read());
        assertNotNull(events.poll(5, SECONDS));
    }

    @Test
    public void routesEachProtocolWithItsFirstBytes() throws Exception {
        mux.match(prefix("GET")).onConnection(record("h1 "));
        mux.match(prefix("PRI")).onConnection(record("h2 "));
        mux.matchWithWriters(prefix("SSH")).onConnection(record("ssh "));
        // SSH-2.0 first fails the GET and PRI matchers, so a handler seeing the whole line shows
        // each rewind; shutting output ends the stream for the handler's nextLine.
        connect("SSH-2.0").shutdownOutput();
        assertEquals("ssh SSH-2.0", events.poll(5, SECONDS));
        connect("PRI *").shutdownOutput();
        assertEquals("h2 PRI *", events.poll(5, SECONDS));
    }

    @Test(timeout = 5000)
    public void dropsUnrecognizedAndSilentConnections() throws Exception {
        mux.match(prefix("GET"));
        // XYZ fails the only matcher, so the server closes the socket and reports an error.
        assertDropped(connect("XYZ"));
        // With the default zero timeout an empty client would block matching forever; 100 ms makes
        // its read fail and the connection drop.
        mux.setReadTimeout(100);
        assertDropped(connect(""));
    }

    @Test
    public void readerGivesKeptBytesAgainUntilCleared() throws IOException {
        BufferedReader reader = new BufferedReader();
        reader.setSource(new ByteArrayInputStream("abcdef".getBytes()));
        char[] buf = new char[3];
        reader.read(buf, 0, 3);
        reader.reset(false);
        assertEquals(new String(buf) + "d", new String(reader.readNBytes(4)));
        // After readNBytes, pos is 4 of 6 buffered bytes; reset(true) keeps only ef, so the rewind
        // then reads ef instead of abcdef.
        reader.reset(true);
        reader.reset(false);
        assertEquals("ef", new String(reader.readAllBytes()));
    }
}

/*
 * Shares one listening socket among several protocols. serve accepts each connection on its own
 * thread, where handle tries the matchers in the order they were registered over one rewindable
 * reader. The socket and that reader go to the listener of the first matcher that accepts.
 * Matchers from one match call share a listener. Connections no matcher accepts are closed and
 * reported through handleError, and close ends serve.
 */
package com.obvevio.infrastructure.transport.multiplexer;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * Multiplexer que compartilha um ServerSocket entre vários protocolos.
 * 
 *
 */
public class Multiplexer implements MultiplexerInterface {

    private final ServerSocket root;
    /**
     * Copy-on-write, so match can add entries while connection threads iterate the list; list
     * order is the order matchers are tried.
     */
    private final List<Map.Entry<MatcherInterface, MultiplexerListener>> matchers = new CopyOnWriteArrayList<>();
    /**
     * Zero, the default, means reads during matching never time out.
     */
    private volatile long readTimeout;

    /**
     * Cria um multiplexer sobre o socket de escuta.
     * 
     * @param root ServerSocket compartilhado entre os protocolos
     */
    public Multiplexer(ServerSocket root) {
        this.root = root;
    }

    @Override
    public MultiplexerListener match(MatcherInterface... matchers) {
        MultiplexerListener listener = new MultiplexerListener();
        for (MatcherInterface matcher : matchers) {
            this.matchers.add(Map.entry(matcher, listener));
        }
        return listener;
    }

    @Override
    public MultiplexerListener matchWithWriters(MatcherInterface... matchers) {
        return match(matchers);
    }

    @Override
    public void serve() throws IOException {
        while (true) {
            try {
                Socket conn = root.accept();
                new Thread(() -> handle(conn)).start();
            } catch (IOException e) {
                // close makes accept throw; if the socket is closed, serve returns normally, and
                // any other failure ends serve with the exception.
                if (root.isClosed()) {
                    return;
                }
                throw e;
            }
        }
    }

    private void handle(Socket conn) {
        try {
            BufferedReader reader = new BufferedReader();
            reader.setSource(conn.getInputStream());
            conn.setSoTimeout((int) readTimeout);
            for (var entry : matchers) {
                boolean matched = entry.getKey().matches(reader);
                // Rewinds to the first kept byte, so the next matcher, or the listener, reads the
                // connection from its start.
                reader.reset(false);
                if (matched) {
                    // Matching is over, so the handler's own reads no longer time out.
                    conn.setSoTimeout(0);
                    // devolve os bytes já lidos sem guardar os seguintes
                    reader.mark(0);
                    entry.getValue().accept(conn, reader);
                    return;
                }
            }
            throw new IOException("Nenhum matcher reconheceu a conexão de " + conn.getRemoteSocketAddress());
        } catch (Exception e) {
            // Any failure, including a read timeout from a silent client, closes the connection
            // before it is reported.
            try {
                conn.close();
            } catch (IOException ignored) {
            }
            handleError(e);
        }
    }

    @Override
    public void close() {
        try {
            root.close();
        } catch (IOException e) {
            handleError(e);
        }
    }

    @Override
    public void handleError(Throwable error) {
        Logger.getLogger(Multiplexer.class.getName()).log(Level.WARNING, "Erro no multiplexer", error);
    }

    @Override
    public void setReadTimeout(long ms) {
        readTimeout = ms;
    }
}

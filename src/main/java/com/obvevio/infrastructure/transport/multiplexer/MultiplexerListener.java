package com.obvevio.infrastructure.transport.multiplexer;

import java.io.InputStream;
import java.net.Socket;
import java.util.function.BiConsumer;

/**
 * 
 * Listener das conexões reconhecidas pelos matchers de um grupo.
 * 
 *
 */
public class MultiplexerListener {

    /**
     * Null until onConnection is called; accept then throws and the multiplexer closes the
     * connection.
     */
    private BiConsumer<Socket, InputStream> handler;

    /**
     * Define o handler das conexões reconhecidas.
     * 
     * @param handler Recebe o socket e um InputStream que devolve primeiro os bytes lidos pelos matchers
     * @return este MultiplexerListener
     */
    public MultiplexerListener onConnection(BiConsumer<Socket, InputStream> handler) {
        this.handler = handler;
        return this;
    }

    void accept(Socket conn, InputStream stream) {
        handler.accept(conn, stream);
    }
}

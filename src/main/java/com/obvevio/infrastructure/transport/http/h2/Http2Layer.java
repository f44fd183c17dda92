package com.obvevio.infrastructure.transport.http.h2;

import java.io.InputStream;
import java.util.Map;

/**
 *
 * Interface base para camadas de protocolo HTTP/2.
 *
 */
public interface Http2Layer {
    /**
     * Conecta a um servidor HTTP/2.
     */
    void connect(String host, int port, boolean tls) throws Exception;

    /**
     * Envia dados HTTP/2 (headers + body codificados).
     */
    void sendData(byte[] data, Map<String, String> hints) throws Exception;

    /**
     * Recebe dados HTTP/2 decodificados.
     */
    byte[] receiveData() throws Exception;

    /**
     * Fecha a conexão.
     */
    void close() throws Exception;

    /**
     * Verifica se a conexão está saudável.
     */
    boolean isHealthy();

    /**
     * Verifica se os dados correspondem a este tipo de protocolo.
     */
    boolean matches(InputStream data);

}

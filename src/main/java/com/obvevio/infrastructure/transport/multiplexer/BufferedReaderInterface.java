package com.obvevio.infrastructure.transport.multiplexer;

import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * Abstração para leitura bufferizada.
 * 
 * - Leitura com buffer reutilizável
 * - Reset de buffer (clearBuffer)
 * - Reconfiguração de fonte
 * 
 *
 */
public interface BufferedReaderInterface {
    
    /**
     * Lê dados para o buffer começando na posição especificada.
     * 
     * @param buf Buffer de destino
     * @param off Posição inicial no buffer
     * @param len Número máximo de caracteres a ler
     * @return Número de caracteres realmente lidos
     * @throws IOException se ocorrer erro de I/O
     */
    int read(char[] buf, int off, int len) throws IOException;
    
    /**
     * Reseta o leitor para o início da área lida.
     * @param clearBuffer Se true, limpa o buffer interno; se false, apenas reseta posição
     */
    void reset(boolean clearBuffer);
    
    /**
     * Fecha o leitor e libera recursos.
     * @throws IOException se ocorrer erro de I/O
     */
    void close() throws IOException;
    
    /**
     * Define nova fonte de dados (InputStream).
     * 
     * @param stream InputStream da nova fonte
     */
    void setSource(InputStream stream);
}

package com.obvevio.infrastructure.transport.multiplexer;

import java.io.InputStream;

/**
 * 
 * Interface para matchers que identificam protocolos específicos no multiplexer.
 * 
 * 
 *
 */
@FunctionalInterface
public interface MatcherInterface {
    
    /**
     * Determina se o leitor pode lidar com as requisições daquele cabeçalho.
     * 
     * @param initialConn InputStream com conteúdo bufferizado usado para identificação
     * @return true se este matcher reconhece o protocolo
     */
    boolean matches(InputStream initialConn);
}

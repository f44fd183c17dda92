package com.obvevio.infrastructure.transport.multiplexer;

import java.io.IOException;

/**
 * 
 * Interface para configuração de matchers no multiplexer.
 * 
 * 
 *
 */
public interface MultiplexerInterface {
    
    /**
     * Define handlers para múltiplos protocolos.
     * 
     * @param matchers Matchers para identificação de protocolos
     * @return MultiplexerListener para configuração dos listeners
     */
    MultiplexerListener match(MatcherInterface... matchers);
    
    /**
     * Define writers para múltiplas respostas.
     * 
     * @param matchers Matchers para identificação de protocolos
     * @return MultiplexerListener para configuração dos listeners
     */
    MultiplexerListener matchWithWriters(MatcherInterface... matchers);
    
    /**
     * Inicia o serviço de multiplexação.
     * 
     * @throws IOException em caso de erro de I/O
     */
    void serve() throws IOException;
    
    /**
     * Fecha o multiplexer e todos os recursos relacionados.
     */
    void close();
    
    /**
     * Trata um erro ocorrido no multiplexer.
     * 
     * @param error Exceção a ser tratada
     */
    void handleError(Throwable error);
    
    /**
     * Define timeout de leitura para conexões.
     * 
     * @param ms Timeout em milissegundos
     */
    void setReadTimeout(long ms);
}

package com.obvevio.infrastructure.transport.multiplexer;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * InputStream lido pelos matchers: guarda cada byte lido da fonte
 * para que seja lido de novo após reset.
 * 
 *
 */
public class BufferedReader extends BufferedInputStream implements BufferedReaderInterface {

    /**
     * Cria um leitor sem fonte; a fonte é definida por setSource.
     */
    public BufferedReader() {
        // No source yet; setSource must be called before any read.
        super(null);
    }

    @Override
    public int read(char[] buf, int off, int len) throws IOException {
        byte[] b = new byte[len];
        int n = read(b, 0, len);
        for (int i = 0; i < n; i++) {
            buf[off + i] = (char) (b[i] & 0xff);
        }
        return n;
    }

    @Override
    public void reset(boolean clearBuffer) {
        if (clearBuffer) {
            // Drops the bytes before pos, so later resets start at the first unread byte.
            count -= pos;
            System.arraycopy(buf, pos, buf, 0, count);
        }
        pos = 0;
    }

    @Override
    public void setSource(InputStream stream) {
        in = stream;
        pos = count = 0;
        // Keeps every byte read since position 0, so reset(false) can replay them all.
        mark(Integer.MAX_VALUE);
    }
}

package com.seltevia.General;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of the text decoders (QuotedDecoder). decodeBuffer calls the buffer prefix, then for each
 * line the line prefix (it returns the number of bytes the line holds), one decodeAtom call per
 * bytesPerAtom() of them, and the line suffix, until a hook throws ISExhausted at the end of the
 * input; then the buffer suffix.
 */
public abstract class CharDecoder {

    abstract int bytesPerAtom();

    abstract int bytesPerLine();

    void decodeBufferPrefix(InputStream is, OutputStream os) throws IOException {
    }

    void decodeBufferSuffix(InputStream is, OutputStream os) throws IOException {
    }

    int decodeLinePrefix(InputStream is, OutputStream os) throws IOException {
        return bytesPerLine();
    }

    void decodeLineSuffix(InputStream is, OutputStream os) throws IOException {
    }

    abstract void decodeAtom(InputStream is, OutputStream os, int length) throws IOException;

    /**
     * Decodes everything in the input stream to the output stream; neither is closed.
     */
    public void decodeBuffer(InputStream is, OutputStream os) throws IOException {
        decodeBufferPrefix(is, os);
        try {
            while (true) {
                int length = decodeLinePrefix(is, os);
                for (int i = 0; i < length; i += bytesPerAtom()) {
                    decodeAtom(is, os, Math.min(bytesPerAtom(), length - i));
                }
                decodeLineSuffix(is, os);
            }
        } catch (ISExhausted e) {
            // end of input
        }
        decodeBufferSuffix(is, os);
    }
}

package com.seltevia.General;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of the text coders (QuotedCoder, Base64Coder, UUCoder). encodeBuffer reads the input in
 * lines of bytesPerLine() bytes and hands each line to the subclass hooks: a line prefix, one
 * encodeAtom call per bytesPerAtom() bytes (the last atom may be shorter), a line suffix. The
 * buffer prefix and suffix come before and after all lines.
 */
public abstract class CharCoder {

    abstract int bytesPerAtom();

    abstract int bytesPerLine();

    void encodeBufferPrefix(OutputStream o) throws IOException {
    }

    void encodeBufferSuffix(OutputStream o) throws IOException {
    }

    abstract void encodeLinePrefix(OutputStream o, int length) throws IOException;

    abstract void encodeLineSuffix(OutputStream o) throws IOException;

    abstract void encodeAtom(OutputStream o, byte buf[], int off, int len) throws IOException;

    /**
     * Encodes everything in the input stream to the output stream; neither is closed.
     */
    public void encodeBuffer(InputStream in, OutputStream out) throws IOException {
        byte line[] = new byte[bytesPerLine()];
        encodeBufferPrefix(out);
        while (true) {
            int length = 0;
            int n;
            while (length < line.length && (n = in.read(line, length, line.length - length)) != -1) {
                length += n;
            }
            if (length == 0) {
                break;
            }
            encodeLinePrefix(out, length);
            for (int i = 0; i < length; i += bytesPerAtom()) {
                encodeAtom(out, line, i, Math.min(bytesPerAtom(), length - i));
            }
            encodeLineSuffix(out);
            if (length < line.length) {
                break;
            }
        }
        encodeBufferSuffix(out);
    }

    /**
     * Encodes a byte array; the coded text is ASCII.
     */
    public String encodeBuffer(byte buf[]) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        encodeBuffer(new ByteArrayInputStream(buf), out);
        return out.toString("ISO-8859-1");
    }
}

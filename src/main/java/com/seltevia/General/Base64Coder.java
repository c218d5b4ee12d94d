package com.seltevia.General;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Base64;

/**
 * Base64 (RFC 2045) coder for MIME attachments: 57 bytes give one line of 76 characters ending in
 * CRLF. java.util.Base64 codes each atom of 3 bytes, padding the last one with '='.
 */
public class Base64Coder extends CharCoder {

    int bytesPerAtom() {
        return 3;
    }

    int bytesPerLine() {
        return 57;
    }

    void encodeLinePrefix(OutputStream o, int length) throws IOException {
    }

    void encodeLineSuffix(OutputStream o) throws IOException {
        o.write('\r');
        o.write('\n');
    }

    void encodeAtom(OutputStream o, byte buf[], int off, int len) throws IOException {
        o.write(Base64.getEncoder().encode(Arrays.copyOfRange(buf, off, off + len)));
    }
}

package com.seltevia.General;

import java.io.IOException;
import java.io.OutputStream;

/**
 * uuencode coder for MIME attachments (x-uuencode): a "begin" line, lines of up to 45 bytes
 * each starting with its length, a zero-length line and "end". Every 6 bits become the
 * character 32 + value, with '`' standing for 0. Lines end in CRLF.
 */
public class UUCoder extends CharCoder {

    int bytesPerAtom() {
        return 3;
    }

    int bytesPerLine() {
        return 45;
    }

    void encodeBufferPrefix(OutputStream o) throws IOException {
        writeLine(o, "begin 644 attachment");
    }

    void encodeBufferSuffix(OutputStream o) throws IOException {
        writeLine(o, "`");
        writeLine(o, "end");
    }

    void encodeLinePrefix(OutputStream o, int length) throws IOException {
        // MimeComponent writes into the SMTP DATA stream, where a line starting with '.' (a line
        // of 14 bytes) loses that dot unless it is doubled.
        if (length == 14) {
            o.write('.');
        }
        o.write(toChar(length));
    }

    void encodeLineSuffix(OutputStream o) throws IOException {
        o.write('\r');
        o.write('\n');
    }

    void encodeAtom(OutputStream o, byte buf[], int off, int len) throws IOException {
        int b0 = buf[off] & 0xff;
        int b1 = len > 1 ? buf[off + 1] & 0xff : 0;
        int b2 = len > 2 ? buf[off + 2] & 0xff : 0;
        o.write(toChar(b0 >>> 2));
        o.write(toChar(((b0 << 4) | (b1 >>> 4)) & 0x3f));
        o.write(toChar(((b1 << 2) | (b2 >>> 6)) & 0x3f));
        o.write(toChar(b2 & 0x3f));
    }

    private static int toChar(int sixBits) {
        return sixBits == 0 ? '`' : sixBits + ' ';
    }

    private static void writeLine(OutputStream o, String line) throws IOException {
        o.write(line.getBytes("US-ASCII"));
        o.write('\r');
        o.write('\n');
    }
}

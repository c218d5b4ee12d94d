package com.seltevia.General;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Quoted-printable encoder, one byte per atom. Spaces and tabs are held in m_buffer until the next
 * byte shows whether they end a line.
 */
public class QuotedCoder extends CharCoder {
    private static final int MAX_ROW_LEN = 76;

    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;

    public int outputType = TYPE_1;

    private StringBuffer m_buffer;
    private int m_written;
    private int m_lastChar = -1;

    int bytesPerAtom() {
        return 1;
    }

    int bytesPerLine() {
        return MAX_ROW_LEN;
    }

    void encodeBufferPrefix(OutputStream o) throws IOException {
        super.encodeBufferPrefix(o);
        m_buffer = new StringBuffer();
        m_written = 0;
        m_lastChar = -1;
    }

    void encodeBufferSuffix(OutputStream o) throws IOException {
        if (m_lastChar == 0x0D) { //'\r'
            flushBuffer(o, 1, 3);
            checkFit(o, m_written, 0x0D);
            writeHex(o, 0x0D);
        } else {
            flushBuffer(o, 3, 0);
        }
    }

    void encodeLinePrefix(OutputStream o, int length) throws IOException {
    }

    void encodeLineSuffix(OutputStream o) throws IOException {
    }

    private boolean isLiteral(int aByte) {
        return (aByte >= 0x21 && aByte <= 0x3c) || (aByte >= 0x3e && aByte <= 0x7e);
    }

    private boolean isTabSpace(int aByte) {
        return (aByte == 0x09 || aByte == 0x20 || aByte == 0x0D);
    }

    private boolean fit(int alongSide, int aByte) {
        int spaceNeeded = (isLiteral(aByte) || aByte == 0x09 || aByte == 0x0D || aByte == 0x0A || aByte == 0x20) ? 1 : 3;
        // The limit is 75, not 76, to leave room for the '=' of a soft break. At column 72 an
        // escape (3) fits exactly; at 73 a soft break comes first.
        return (alongSide + spaceNeeded) <= (MAX_ROW_LEN - 1);
    }

    private void flushBuffer(OutputStream o, int costPer, int costExtra) throws IOException {
        boolean softBreak = false;
        for (int i = 0; i < m_buffer.length(); i++) {
            checkFit(o, m_written, 0x20);

            // costPer 1 means the buffered whitespace is not at a line end and may be written as
            // is. Otherwise it is escaped, unless escaping would overflow the line. In that case
            // it is written literally and protected by a soft break after it.
            if (costPer == 1 || m_written + (m_buffer.length() - i) > (MAX_ROW_LEN - 1) || softBreak) {
                // no biggie, we're gonna fit anyway, or we aren't going
                // to fit no matter what we do
                o.write(m_buffer.charAt(i));
                m_written++;
            } else if (!softBreak && ((m_written + (costPer * (m_buffer.length() - i)) + costExtra > (MAX_ROW_LEN - 1))
                                      && (outputType == TYPE_2 || costExtra == 0))) {
                o.write(m_buffer.charAt(i));
                m_written++;
                softBreak = true;
            } else {
                // Checked as a three-character escape.
                checkFit(o, m_written, 0x01); // don't know what byte will
                                              // be up next
                writeHex(o, m_buffer.charAt(i));
            }
        }
        if (softBreak) {
            writeSNL(o);
        }
        m_buffer.setLength(0);
    }

    private void writeSNL(OutputStream o) throws IOException {
        o.write('=');
        o.write(0x0D);
        o.write(0x0A);
        m_written = 0;
    }

    private void checkFit(OutputStream o, int alongSide, int aByte) throws IOException {
        if (!fit(alongSide, aByte)) {
            writeSNL(o);
        }
    }

    private void writeHex(OutputStream o, int aByte) throws IOException {
        o.write('=');
        // Negative bytes sign-extend: -23 gives "FFFFFFE9". Only the last two digits are written,
        // "=E9".
        String s = Integer.toHexString(aByte).toUpperCase();
        if (s.length() == 1) {
            s = "0" + s;
        }
        o.write(s.charAt(s.length() - 2));
        o.write(s.charAt(s.length() - 1));
        m_written += 3;
    }

    void encodeAtom(OutputStream o, byte buf[], int off, int len) throws IOException {
        byte aByte = buf[off];
        // Write the rules for buffer handling.
        bufferHandling: {
            // A CR not followed by LF is escaped as =0D. Whitespace before it is not at a line
            // end, so it is written literally.
            if (m_lastChar == 0x0D && aByte != 0x0A) {
                // if the last character read was a return and the next
                // is not a newline
                // in short this wouldn't be in an encoding otherwise
                flushBuffer(o, 1, 3);
                checkFit(o, m_written, 0x0D);
                writeHex(o, 0x0D);
                break bufferHandling;
            }
            if (m_lastChar == 0x0D && aByte == 0x0A) {
                // if the last character read was a return and the next
                // is a newline
                // in short this would be in an encoding as a soft break
                flushBuffer(o, 3, 2);
                break bufferHandling;
            }
            if (!isTabSpace(aByte)) {
                // if the last byte read to the buffer is not a
                // space/tab/carriage return
                // in short this is the most common condition
                flushBuffer(o, 1, isLiteral(aByte) ? 1 : 3);
                break bufferHandling;
            }
            // otherwise, save the character to the buffer
        }
        // With the buffer handled, handle the publicly encoded
        // characters
        if (isLiteral(aByte)) {
            checkFit(o, m_written, aByte);
            o.write(aByte);
            m_written++;
        } else {
            if (aByte == 0x09 || aByte == 0x20) {
                // buffer the tab/space until the next flush
                m_buffer.append((char) aByte);
            } else if (aByte == 0x0D) {
                // handled above, so don't publicly do anything
            } else if (m_lastChar == 0x0D && aByte == 0x0A) {
                // we know this newline is actually valid, so write hard
                // break
                o.write(0x0D);
                o.write(0x0A);
                m_written = 0;
            } else {
                // no special care is know to be necessary, so treat like
                // a regular character
                checkFit(o, m_written + 1, aByte); // check against a + 1
                                                   // because it's possible
                                                   // we'd need the '=' of the
                                                   // following newline
                writeHex(o, aByte);
            }
        }
        // Kept so the next byte can tell whether a pending CR begins a CRLF.
        m_lastChar = aByte;
    }

}

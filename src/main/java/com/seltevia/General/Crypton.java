/*
 * Reversibly encodes a string into printable chars and decodes it back. A header char marks
 * version 1 plus a random multiple of 16. Each pair of input chars then becomes a length char,
 * whose value mod 4 is the digit count, followed by the pair's base-48 digits offset from '0'.
 */
package com.seltevia.General;

import java.util.Random;

public class Crypton
{
    public static String encrypt(String src) {
        return encrypt(src, 1);
    }
    public static String encrypt(String src, int ver) {
        if (src == null) {
            return null;
        }
        if (ver != 1) {
            return null;
        }
        // The seed comes from the adjusted clock, so only the random padding varies between runs
        // and the digits stay the same.
        final Random r = new Random(DateTime.getTimeLong() % 100000000L);
        final char[] s = src.toCharArray();
        final StringBuffer dest = new StringBuffer(s.length * 3);
        dest.append((char)(16 * (Math.abs(r.nextInt()) % 3) + ver + 48));
        switch (ver) {
            case 1: {
                // each pair of chars is written base 48, prefixed by its digit count
                for (int i = 0; i < s.length; i += 2) {
                    int ch = s[i];
                    if (i + 1 < s.length) {
                        ch = ch * 256 + s[i + 1];
                    }
                    int k = 0;
                    final char[] code = { '\0', '\0', '\0' };
                    // Example: "AB" is 65*256+66 = 16706 = 7*48² + 12*48 + 2. The digits collected
                    // here are 2, 12, 7, and they are written in reverse as '7', '<', '2'.
                    while (ch > 0) {
                        code[k++] = (char)(ch % 48 + 48);
                        ch /= 48;
                    }
                    // For byte-sized chars, 255*256+255 = 65535 is below 48³ = 110592, so k stays
                    // under 4 and survives the mod 4 in decrypt.
                    dest.append((char)(4 * (Math.abs(r.nextInt()) % 12) + k + 48));
                    while (k-- > 0) {
                        dest.append(code[k]);
                    }
                }
                return dest.toString();
            }
            default: {
                return null;
            }
        }
    }
    public static String decrypt(String src) {
        if (src == null || src.length() < 1) {
            return null;
        }
        final char[] s = src.toCharArray();
        final StringBuffer dest = new StringBuffer(s.length);
        if ((s[0] - 48) % 16 != 1) {
            return null;
        }
        try {
            int i = 1;
            while (i < s.length) {
                int len = (s[i++] - 48) % 4;
                int ch = 0;
                for (int k = 0; k < len; ++k) {
                    ch = ch * 48 + (s[i + k] - 48);
                }
                // A value above 256 splits back into the high and low chars of a pair. A smaller
                // value becomes one char, as for a lone trailing "A" = 65.
                if (ch > 256) {
                    dest.append((char)(ch / 256));
                }
                dest.append((char)(ch % 256));
                i += len;
            }
        }
        catch (Exception e) {
            // Input that is cut short, where a length char promises more digits than remain, lands
            // here.
            return null;
        }
        return dest.toString();
    }
    private static final int VERSION_ACTUAL = 1;
}

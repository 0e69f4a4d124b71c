// Replacement for a helper class that is not served: reads a stream's byte order mark, if any,
// and lets the caller skip it.
package com.stackoverflow.answer;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

public class UnicodeBOMInputStream extends InputStream {
    /** Byte order marks; toString() gives the charset name that InputStreamReader takes. */
    public enum BOM {
        NONE("NONE"),
        UTF_8("UTF-8", 0xEF, 0xBB, 0xBF),
        UTF_16_LE("UTF-16LE", 0xFF, 0xFE),
        UTF_16_BE("UTF-16BE", 0xFE, 0xFF),
        UTF_32_LE("UTF-32LE", 0xFF, 0xFE, 0x00, 0x00),
        UTF_32_BE("UTF-32BE", 0x00, 0x00, 0xFE, 0xFF);

        final String charsetName;
        final int[] bytes;

        BOM(String charsetName, int... bytes) {
            this.charsetName = charsetName;
            this.bytes = bytes;
        }

        boolean matches(byte[] head, int length) {
            if (length < bytes.length) {
                return false;
            }
            for (int i = 0; i < bytes.length; i++) {
                if ((head[i] & 0xFF) != bytes[i]) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public String toString() {
            return charsetName;
        }
    }

    private final PushbackInputStream in;
    private final BOM bom;
    private boolean skipped = false;

    public UnicodeBOMInputStream(InputStream inputStream) throws IOException {
        in = new PushbackInputStream(inputStream, 4);
        byte[] head = new byte[4];
        int length = 0;
        int n;
        while (length < head.length && (n = in.read(head, length, head.length - length)) > 0) {
            length += n;
        }
        // UTF-32 LE is tried before UTF-16 LE, whose mark it starts with.
        BOM found = BOM.NONE;
        for (BOM candidate : new BOM[] {BOM.UTF_32_LE, BOM.UTF_32_BE, BOM.UTF_8, BOM.UTF_16_LE, BOM.UTF_16_BE}) {
            if (candidate.matches(head, length)) {
                found = candidate;
                break;
            }
        }
        bom = found;
        if (length > 0) {
            in.unread(head, 0, length);
        }
    }

    public BOM getBOM() {
        return bom;
    }

    /** Skips the mark once; later calls do nothing. */
    public UnicodeBOMInputStream skipBOM() throws IOException {
        if (!skipped) {
            in.skip(bom.bytes.length);
            skipped = true;
        }
        return this;
    }

    @Override
    public int read() throws IOException {
        return in.read();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return in.read(buffer, offset, length);
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}

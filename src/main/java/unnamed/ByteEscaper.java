/*
 * Turns a sequence of bytes into printable text using C-style escapes. escapeUtf8 encodes a string
 * as UTF-8 into a ByteString, and escapeByteString wraps that ByteString in the ByteSequence
 * interface. escapeBytes then walks the sequence one byte at a time: control and quote characters
 * get named escapes, printable ASCII is copied as is, and every other byte becomes a backslash and
 * three octal digits.
 */
package unnamed;

import androidx.datastore.preferences.protobuf.ByteString;

public abstract class ByteEscaper {
    public interface ByteSequence {
        byte byteAt(int offset);
        int size();
    }

    public static String escapeByteString(final ByteString bytes) {
        return escapeBytes(new ByteEscaper.ByteSequence() {
           @Override
            public byte byteAt(int offset) {
                return bytes.byteAt(offset);
            }

           @Override
            public int size() {
               return bytes.size();
           }
        });
    }

    public static String escapeUtf8(String input) {
        return escapeByteString(ByteString.copyFromUtf8(input));
    }

    public static String escapeBytes(ByteEscaper.ByteSequence input) {
        StringBuilder builder = new StringBuilder(input.size());

        for (int i = 0; i < input.size(); i++) {
            byte b = input.byteAt(i);
            switch (b) {
                // Java does not recognize \a or \v, apparently.
                case 0x07: builder.append("\\a"); break;
                case '\b': builder.append("\\b"); break;
                case '\f': builder.append("\\f"); break;
                case '\n': builder.append("\\n"); break;
                case '\r': builder.append("\\r"); break;
                case '\t': builder.append("\\t"); break;
                case 0x0b: builder.append("\\v"); break;
                case '\\': builder.append("\\\\"); break;
                case '\'': builder.append("\\\'"); break;
                case '"' : builder.append("\\\""); break;
                default:
                    // Bytes are signed, so values 0x80 to 0xFF are negative here and fail this
                    // test, which sends them to the octal branch.
                    if (b >= 0x20 && b <= 0x7e) {
                        builder.append((char) b);
                    } else {
                        builder.append('\\');
                        // The masks remove the sign extension from the promotion to int. Byte 0xC8
                        // (-56) gives the digits 3, 1 and 0, so the output is \310, which is 200
                        // in octal.
                        builder.append((char) ('0' + ((b >>> 6) & 3)));
                        builder.append((char) ('0' + ((b >>> 3) & 7)));
                        builder.append((char) ('0' + (b & 7)));
                    }
            }
        }

        return builder.toString();
    }
}

package pl.com.jaldetra.caliper.checksum;

import java.nio.charset.Charset;

/**
 * CRC of a text frame, sent as four hexadecimal digits after the frame text.
 */
public class CrcCalculator {

    private static final Charset ASCII = Charset.forName("US-ASCII");

    /**
     * CRC-16/CCITT-FALSE (polynomial 0x1021, initial value 0xFFFF, no reflection, no final XOR)
     * over the text's ASCII bytes, as four upper-case hex digits: "123456789" gives "29B1".
     */
    public static char[] calculateCRC(String text) {
        int crc = 0xFFFF;
        for (byte b : text.getBytes(ASCII)) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xFFFF;
        }
        return String.format("%04X", crc).toCharArray();
    }
}

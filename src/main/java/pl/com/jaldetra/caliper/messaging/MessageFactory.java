/*
 * Converts between protocol text frames and Message objects, and builds the byte packets of an
 * export exchange. parseMessage(String) picks a Type from the first character and then reads fixed
 * character positions; the two create methods fill a Message and compute its CRC over the same
 * prefix Message.toString writes before the CRC. parseMessage(byte[]) classifies an incoming
 * packet by its five-byte header, and the createExport methods build packets that start with
 * startByte, a length byte and a type byte, carry a little-endian payload and end with two 0xFF
 * bytes.
 */
package pl.com.jaldetra.caliper.messaging;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

import pl.com.jaldetra.caliper.checksum.CrcCalculator;

public class MessageFactory {
    private static final byte startByte = (byte) 0xAA;
    private static final String firmwareVersion = "v4.29";
    private static final String databaseVersion = "v2.05";
    private static final String protocolVersion = "v1.01";
    private static final byte nullByte = (byte) 0x00;
    /**
     * Header templates matched by parseMessage(byte[]): start byte, a zero length byte, a type
     * byte and two zero bytes.
     */
    private static final byte[] packetInfo = new byte[] {startByte, nullByte, (byte) 0x10, nullByte, nullByte};
    public static final byte[] packetArea = new byte[] {startByte, nullByte, (byte) 0x25, nullByte, nullByte};
    public static final byte[] packetRecords = new byte[] {startByte, nullByte, (byte) 0x40, nullByte, nullByte};
    private static final byte infoByte = (byte) 0x10;
    private static final byte areaByte = (byte) 0x25;
    private static final byte recordsByte = (byte) 0x40;
    /**
     * Written where a checksum would go at the end of every export packet.
     */
    private static final byte[] emptyChecksum = new byte[] {(byte) 0xFF, (byte) 0xFF};

    public static Message parseMessage(String msg) {
        Message message = new Message();
        message.setType(parseType(msg));

        // Only SURVEY and CONFIGURATION_CONFIRMATION frames get fields beyond the type; other
        // types return with value, unit, pushNo and CRC unset. Input shorter than the layout
        // throws StringIndexOutOfBoundsException.
        switch (message.getType()) {
            case SURVEY:
                message.setValue(parseValue(msg));
                // Survey layout: position 0 type, 1-5 value, 6 unit, 7-8 pushNo, 9-12 CRC.
                message.setUnit(msg.charAt(6));
                message.setPushNo(parsePushNo(message.getType(), msg));

                char[] crc = new char[4];
                for (int i = 0; i < 4; i++) {
                    crc[i] = msg.charAt(i + 9);
                }

                message.setCrc(crc);
                break;
            case CONFIGURATION_CONFIRMATION:
                // Configuration confirmation layout: 0 type, 1 unit, 2 confirable, 3-6 CRC.
                message.setUnit(msg.charAt(1));
                message.setConfirable(msg.charAt(2));

                crc = new char[4];
                for (int i = 0; i < 4; i++) {
                    crc[i] = msg.charAt(i + 3);
                }

                message.setCrc(crc);
                break;
        }

        return message;
    }

    public static EXPORT_MSG_TYPE parseMessage(byte[] bytes) {
        // copyOfRange zero-fills past the end of the input, so arrays shorter than five bytes
        // still compare; a header matching no template yields null.
        byte[] header = Arrays.copyOfRange(bytes, 0, 5);
        return comparePackets(header, packetInfo) ?
                EXPORT_MSG_TYPE.INFO :
                comparePackets(header, packetArea) ?
                        EXPORT_MSG_TYPE.AREA :
                        comparePackets(header, packetRecords) ?
                                EXPORT_MSG_TYPE.RECORDS :
                                null;
    }

    /**
     * Needs equal lengths and a byte-by-byte match; the first differing byte returns false.
     */
    private static boolean comparePackets(byte[] actual, byte[] expected) {
        boolean matched = false;
        if (actual.length == expected.length) {
            for (int i = 0; i < actual.length; i++) {
                if (actual[i] != expected[i]) {
                    return matched;
                }
            }
            matched = true;
        }
        return matched;
    }

    public static Message createConfigurationMessage(char unit, char confirable) {
        Message message = new Message();
        String msg = String.valueOf(Message.CONFIGURATION)
                + String.valueOf(unit)
                + String.valueOf(confirable);
        message.setType(Message.Type.CONFIGURATION);
        message.setUnit(unit);
        message.setConfirable(confirable);
        // The CRC covers the type, unit and confirable characters, the same text toString writes
        // before the CRC; setCrc then keeps four upper-cased characters of the result.
        message.setCrc(CrcCalculator.calculateCRC(msg));

        return message;
    }

    public static Message createSurveyConfirmationMessage(char[] pushNo){
        Message message = new Message();
        String msg = String.valueOf(Message.SURVEY_CONFIRMATION)
                + String.valueOf(pushNo);
        message.setType(Message.Type.SURVEY_CONFIRMATION);
        message.setPushNo(pushNo);
        // CRC over the type character and pushNo, matching what toString writes before the CRC.
        message.setCrc(CrcCalculator.calculateCRC(msg));

        return message;
    }

    public static byte[] createExportInfoMessage() {
        // Payload is three NUL-terminated version strings of six bytes each, so size is 18 and the
        // whole packet 23 bytes with header and checksum.
        byte[] bytes = ArrayUtils.add(firmwareVersion.getBytes(), nullByte);
        bytes = ArrayUtils.add(ArrayUtils.addAll(bytes, databaseVersion.getBytes()), nullByte);
        bytes = ArrayUtils.add(ArrayUtils.addAll(bytes, protocolVersion.getBytes()), nullByte);

        byte size = (byte)bytes.length;

        bytes = ArrayUtils.addAll(new byte[] {startByte, size, infoByte}, bytes);

        return ArrayUtils.addAll(bytes, emptyChecksum);
    }

    public static byte[] createExportAreaMessage(int id, String areaName) {
        // ByteBuffer writes big-endian, so reversing gives little-endian: id 258 becomes 02 01 00
        // 00.
        byte[] idBytes = ByteBuffer.allocate(4).putInt(id).array();
        // LITTLE ENDIAN !!!
        ArrayUtils.reverse(idBytes);

        // Names longer than 15 characters are cut and then NUL-padded to 16 bytes, making the
        // payload 20 bytes; characters that encode to several bytes can push the name past 16
        // bytes, and then no padding is added and the payload grows.
        if (areaName.length() > 15) {
            areaName = areaName.substring(0, 15);
        }

        byte[] areaNameBytes = areaName.getBytes();

        if (areaNameBytes.length < 16) {
            int diff = 16 - areaNameBytes.length;

            for (int i = 0; i < diff; i++) {
                areaNameBytes = ArrayUtils.addAll(areaNameBytes, nullByte);
            }
        }

        byte[] bytes = ArrayUtils.addAll(idBytes, areaNameBytes);
        byte size = (byte)bytes.length;
        bytes = ArrayUtils.addAll(new byte[] {startByte, size, areaByte}, bytes);

        return ArrayUtils.addAll(bytes, emptyChecksum);
    }

    public static byte[] createExportRecordMessage(int idArea, int id, int cutType, String species, String assortment, int diameter1, int diameter2, int height, int floor) {
        byte[] idAreaBytes = ByteBuffer.allocate(4).putInt(idArea).array();
        // LITTLE ENDIAN !!!
        ArrayUtils.reverse(idAreaBytes);
        byte[] idBytes = ByteBuffer.allocate(4).putInt(id).array();
        // LITTLE ENDIAN !!!
        ArrayUtils.reverse(idBytes);

        // Species and assortment each become six bytes: at most five characters plus NUL padding,
        // with the same multi-byte caveat as area names.
        if (species.length() > 5) {
            species = species.substring(0, 5);
        }

        byte[] speciesBytes = species.getBytes();

        if (speciesBytes.length < 6) {
            int diff = 6 - speciesBytes.length;

            for (int i = 0; i < diff; i++) {
                speciesBytes = ArrayUtils.addAll(speciesBytes, nullByte);
            }
        }

        if (assortment.length() > 5) {
            assortment = assortment.substring(0, 5);
        }

        byte[] assortmentBytes = assortment.getBytes();

        if (assortmentBytes.length < 6) {
            int diff = 6 - assortmentBytes.length;

            for (int i = 0; i < diff; i++) {
                assortmentBytes = ArrayUtils.addAll(assortmentBytes, nullByte);
            }
        }

        // Scaled values keep only their low two bytes, reversed to little-endian: diameter 35
        // becomes 350 = 0x015E, sent as 5E 01; results above 65535 lose their high bits.
        diameter1 = diameter1 * 10;

        byte[] diameter1Bytes = Arrays.copyOfRange(ByteBuffer.allocate(4).putInt(diameter1).array(), 2, 4);
        // LITTLE ENDIAN !!!
        ArrayUtils.reverse(diameter1Bytes);

        diameter2 = diameter2 * 10;

        byte[] diameter2Bytes = Arrays.copyOfRange(ByteBuffer.allocate(4).putInt(diameter2).array(), 2, 4);
        // LITTLE ENDIAN !!!
        ArrayUtils.reverse(diameter2Bytes);

        // Height is scaled by 100, so 25 gives 2500 = 0x09C4, sent as C4 09.
        height = height * 100;

        byte[] heightBytes = Arrays.copyOfRange(ByteBuffer.allocate(4).putInt(height).array(), 2, 4);
        // LITTLE ENDIAN !!!
        ArrayUtils.reverse(heightBytes);

        byte[] bytes = ArrayUtils.addAll(idAreaBytes, idBytes);
        // The cast keeps only the low eight bits of cutType.
        bytes = ArrayUtils.addAll(bytes, (byte)cutType);
        bytes = ArrayUtils.addAll(bytes, speciesBytes);
        bytes = ArrayUtils.addAll(bytes, assortmentBytes);
        bytes = ArrayUtils.addAll(bytes, diameter1Bytes);
        bytes = ArrayUtils.addAll(bytes, diameter2Bytes);
        bytes = ArrayUtils.addAll(bytes, heightBytes);

        // Floor is sent one higher than given; with the trailing constant byte the payload totals
        // 29 bytes.
        bytes = ArrayUtils.add(bytes, (byte)(floor + 1));
        bytes = ArrayUtils.add(bytes, (byte)24);

        byte size = (byte)bytes.length;

        // the record packet is sent with type byte 0x30
        bytes = ArrayUtils.addAll(new byte[] {startByte, size, (byte) 0x30}, bytes);

        return ArrayUtils.addAll(bytes, emptyChecksum);
    }

    /**
     * Unknown first characters map to ERROR; an empty string throws
     * StringIndexOutOfBoundsException.
     */
    private static Message.Type parseType(String msg) {
        char firstChar = msg.charAt(0);

        Message.Type parsed;

        switch (firstChar) {
            case Message.CONFIGURATION:
                parsed = Message.Type.CONFIGURATION;
                break;
            case Message.SURVEY:
                parsed = Message.Type.SURVEY;
                break;
            case Message.CONFIGURATION_CONFIRMATION:
                parsed = Message.Type.CONFIGURATION_CONFIRMATION;
                break;
            case Message.SURVEY_CONFIRMATION:
                parsed = Message.Type.SURVEY_CONFIRMATION;
                break;
            default:
                parsed = Message.Type.ERROR;
                break;
        }

        return parsed;
    }

    /**
     * Reads the five value characters after the type and swaps the decimal comma back, so "001,5"
     * gives 1.5; non-numeric text throws NumberFormatException.
     */
    private static double parseValue(String msg) {
        String tmp = "";

        for (int i = 1; i < 6; i++) {
            tmp += msg.charAt(i);
        }

        return Double.parseDouble(tmp.replace(',', '.'));
    }

    private static char[] parsePushNo(Message.Type type, String msg) {
        char[] result = new char[2];

        // Survey frames carry pushNo after type, value and unit; for any other type it is read
        // right after the type, the position survey confirmations use.
        int offset = type.equals(Message.Type.SURVEY) ?
                7 :
                1;

        for (int i = 0; i < 2; i++) {
            result[i] = msg.charAt(i + offset);
        }

        return result;
    }
}

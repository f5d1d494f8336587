/*
 * Holds one frame of a text protocol, where the first character marks the frame type and, for
 * every type that toString renders, a four-character CRC ends it. Callers fill fields through
 * setters (MessageFactory does so when parsing or building frames), and toString renders the frame
 * in the layout its type requires; getBytes turns that text into bytes. The Parcelable members let
 * an instance pass between Android components, so writeToParcel and the Parcel constructor must
 * handle the fields in the same order.
 */
package pl.com.jaldetra.caliper.messaging;

import android.os.Parcel;
import android.os.Parcelable;

public class Message implements Parcelable {
    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
    /**
     * First characters of each frame kind; toString writes them and MessageFactory.parseType maps
     * them back to Type.
     */
    public static final char SURVEY = ':';
    public static final char CONFIGURATION = '$';
    public static final char SURVEY_CONFIRMATION = '+';
    public static final char CONFIGURATION_CONFIRMATION = '#';
    /**
     * Expected values of unit and confirable; the parser copies whatever characters it finds, so
     * other values can appear too.
     */
    public static final char CENTYMETER = 'c';
    public static final char INCH = 'i';
    public static final char CONFIRABLE = 'p';
    public static final char NON_CONFIRABLE = 'b';
    private Type type;
    private char[] crc;
    private double value;
    private char[] pushNo;
    private char unit;
    private char confirable;

    public Message() {
    }

    protected Message(Parcel in) {
        int tmpType = in.readInt();
        // -1 marks a null type; the ordinal lookup ties parcelled data to the order of Type's
        // constants, so reordering them changes what is read back.
        this.type = tmpType == -1 ? null : Type.values()[tmpType];
        this.unit = (char) in.readInt();
        this.confirable = (char) in.readInt();
        this.crc = in.createCharArray();
        this.pushNo = in.createCharArray();
        this.value = in.readDouble();
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public char[] getPushNo() {
        return pushNo;
    }

    public void setPushNo(char[] pushNo) {
        this.pushNo = pushNo;
    }

    public char[] getCrc() {
        return crc;
    }

    public void setCrc(char[] crc) {
        // Keeps only the first four characters, upper-cased; a shorter array throws
        // ArrayIndexOutOfBoundsException and extra characters are dropped.
        char[] tmp = new char[4];
        for (int i = 0; i < 4; i++) {
            tmp[i] = Character.toUpperCase(crc[i]);
        }
        this.crc = tmp;
    }

    public char getUnit() {
        return unit;
    }

    public void setUnit(char unit) {
        this.unit = unit;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    private boolean isConfirable() {
        return confirable == CONFIRABLE;
    }

    public void setConfirable(char confirable) {
        this.confirable = confirable;
    }

    public byte[] getBytes(){
        // Encodes with the platform default charset and, like toString, requires type to be set.
        return this.toString().getBytes();
    }

    /**
     * Compares only unit and confirable, so a confirmation with any CRC or type still matches.
     */
    public boolean isValidConfirmation(Message message) {

        return this.unit == message.unit
                && this.confirable == message.confirable;
    }

    /**
     * Renders value with a decimal comma, left-padded with zeros to five characters: 1.5 gives
     * "1,5", padded to "001,5"; 12.25 gives "12,25" unchanged. Longer strings such as "123,45" are
     * not cut, which shifts every later field of a survey frame.
     */
    private String completeValueString() {
        String val = String.valueOf(this.value).replace('.', ',');

        int size = val.length();
        String prefix = "";
        if (size < 5) {
            int diff = 5 - size;
            for (int i = 0; i < diff; i++) {
                prefix = prefix + "0";
            }
        }


        return prefix + val;
    }

    /**
     * Reads pushNo as hexadecimal, so "1F" gives 31; non-hex characters throw
     * NumberFormatException.
     */
    public int getDecimalPushNo(){
        return Integer.parseInt(String.valueOf(this.pushNo), 16);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        // Switching on a null type throws NullPointerException; ERROR has no case and yields an
        // empty string. A survey frame with a two-character pushNo is 13 characters: type, five
        // value characters, unit, pushNo, CRC.
        switch (type) {
            case CONFIGURATION:
                builder.append(CONFIGURATION)
                        .append(unit)
                        .append(confirable)
                        .append(crc);
                break;
            case SURVEY:
                builder.append(SURVEY)
                        .append(completeValueString())
                        .append(unit)
                        .append(pushNo)
                        .append(crc);
                break;
            case CONFIGURATION_CONFIRMATION:
                builder.append(CONFIGURATION_CONFIRMATION)
                        .append(unit)
                        .append(confirable)
                        .append(crc);
                break;
            case SURVEY_CONFIRMATION:
                builder.append(SURVEY_CONFIRMATION)
                        .append(pushNo)
                        .append(crc);
                break;
        }
        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeInt(this.unit);
        dest.writeInt(this.confirable);
        dest.writeCharArray(this.crc);
        dest.writeCharArray(this.pushNo);
        dest.writeDouble(this.value);
    }

    public enum Type {
        CONFIGURATION, CONFIGURATION_CONFIRMATION, SURVEY, SURVEY_CONFIRMATION, ERROR
    }
}

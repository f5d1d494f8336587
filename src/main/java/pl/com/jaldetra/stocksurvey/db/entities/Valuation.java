/*
 * Holds one valuation row plus an editable flag and can be passed between Android components as a
 * Parcelable. The flag is not a table column: SQLQueries sets it on each read from the number of
 * linked surveys.
 */
package pl.com.jaldetra.stocksurvey.db.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class Valuation implements Parcelable {
    private int id;
    private String address;
    private String cutType;
    private int standFloor;
    private boolean editable;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCutType() {
        return cutType;
    }

    public void setCutType(String cutType) {
        this.cutType = cutType;
    }

    public int getStandFloor() {
        return standFloor;
    }

    public void setStandFloor(int standFloor) {
        this.standFloor = standFloor;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Splits address into three parts at the fixed positions 0–6, 6–10 and 10–12, trims each part
     * and joins them with dashes; for example "123456789012" gives "123456-7890-12". Characters
     * after index 12 are ignored, and an address shorter than 12 characters throws
     * StringIndexOutOfBoundsException.
     */
    public String getFormattedAddress() {
        return address.substring(0, 6).trim() + "-" + address.substring(6, 10).trim() + "-" + address.substring(10, 12).trim();
    }

    public Valuation() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * editable travels as a single byte, 1 for true and 0 for false. Valuation(Parcel) reads the
     * fields in this same order and turns any non-zero byte back into true.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.address);
        dest.writeString(this.cutType);
        dest.writeInt(this.standFloor);
        dest.writeByte(this.editable ? (byte) 1 : (byte) 0);
    }

    protected Valuation(Parcel in) {
        this.id = in.readInt();
        this.address = in.readString();
        this.cutType = in.readString();
        this.standFloor = in.readInt();
        this.editable = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Valuation> CREATOR = new Parcelable.Creator<Valuation>() {
        @Override
        public Valuation createFromParcel(Parcel source) {
            return new Valuation(source);
        }

        @Override
        public Valuation[] newArray(int size) {
            return new Valuation[size];
        }
    };
}

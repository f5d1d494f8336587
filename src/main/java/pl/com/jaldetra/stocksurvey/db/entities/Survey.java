/*
 * Holds one survey row as a plain mutable object that Android can pass between components as a
 * Parcelable. SQLQueries fills its fields through setters from cursor rows. writeToParcel and the
 * Parcel constructor copy the fields in one fixed order, and CREATOR is what the platform uses to
 * rebuild instances.
 */
package pl.com.jaldetra.stocksurvey.db.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class Survey implements Parcelable {
    private String species;
    private String assortment;
    private float diameter1;
    private float diameter2;
    private float height;
    private int standFloor;
    private int id;
    private int valuationId;
    /**
     * A numeric cut code taken from the parent valuation, not a column of surveys. It is set only
     * when the survey is read through the join in getAllSurveys; otherwise it stays 0.
     */
    private int cutType;

    public String getSpecies() {
        return species;
    }

    public void setSpecies(String species) {
        this.species = species;
    }

    public String getAssortment() {
        return assortment;
    }

    public void setAssortment(String assortment) {
        this.assortment = assortment;
    }

    public float getDiameter1() {
        return diameter1;
    }

    public void setDiameter1(float diameter1) {
        this.diameter1 = diameter1;
    }

    public float getDiameter2() {
        return diameter2;
    }

    public void setDiameter2(float diameter2) {
        this.diameter2 = diameter2;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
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

    public int getValuationId() {
        return valuationId;
    }

    public void setValuationId(int valuationId) {
        this.valuationId = valuationId;
    }

    public int getCutType() {
        return cutType;
    }

    public void setCutType(int cutType) {
        this.cutType = cutType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order that Survey(Parcel) reads back in the same order. A new
     * field must go at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.species);
        dest.writeString(this.assortment);
        dest.writeFloat(this.diameter1);
        dest.writeFloat(this.diameter2);
        dest.writeFloat(this.height);
        dest.writeInt(this.standFloor);
        dest.writeInt(this.id);
        dest.writeInt(this.valuationId);
        dest.writeInt(this.cutType);
    }

    public Survey() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; any mismatch shifts values into the
     * wrong fields.
     */
    protected Survey(Parcel in) {
        this.species = in.readString();
        this.assortment = in.readString();
        this.diameter1 = in.readFloat();
        this.diameter2 = in.readFloat();
        this.height = in.readFloat();
        this.standFloor = in.readInt();
        this.id = in.readInt();
        this.valuationId = in.readInt();
        this.cutType = in.readInt();
    }

    /**
     * Android requires a static field named CREATOR and looks it up by reflection to rebuild
     * Survey objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Survey> CREATOR = new Parcelable.Creator<Survey>() {
        @Override
        public Survey createFromParcel(Parcel source) {
            return new Survey(source);
        }

        @Override
        public Survey[] newArray(int size) {
            return new Survey[size];
        }
    };
}

package pl.com.norveno.android.libs.commons.geo;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pl.com.norveno.android.libs.commons.R;

public enum LengthUnits {
	/**
	 * arguments passed in constructor represent:
	 * meters value, resource for string representation of unit,
	 * length unit "group type" (metric or imperial),
	 * "order" that is normally used for sorting
	 * and a boolean value that clearly shows if this unit belongs to metric group
	 */
	CENTIMETER	(0.01,	R.string.distance_centimeters,	0, 0,	true),
	METER		(1,		R.string.distance_meters,		0, 1,	true),
	KILOMETER	(1000,	R.string.distance_kilometers,	0, 2,	true),
	FEET		(0.3048,R.string.distance_feet,			1, 0,	false),
	YARD		(0.9144,R.string.distance_yards,		1, 1,	false),
	MILE		(1609.344, R.string.distance_miles,		1, 2,	false);
	
	public final double meters;
	public final Integer unitResId;
	public final boolean isMetric;
	public final int order;
	private final int type;
	
	private LengthUnits(double meters, Integer unitResId, int type, int order, boolean isMetric) {
		this.meters = meters;
		this.unitResId = unitResId; 
		this.type = type;
		this.order = order;
		this.isMetric = isMetric;
	}
	
	/**
	 * Returns the units of u's group sorted by descending order, e.g. the imperial group gives
	 * MILE, YARD, FEET.
	 */
	private static LengthUnits[] getUnitsOfType(LengthUnits u) {
		List<LengthUnits> units = new ArrayList<LengthUnits>();
		for(LengthUnits el : LengthUnits.values()) {
			if(u.type == el.type) {
				units.add(el);
			}
		}
		Collections.sort(units, new Comparator<LengthUnits>() {
			@Override
			public int compare(LengthUnits lhs, LengthUnits rhs) {				
				return rhs.order - lhs.order;
			}
			
		});
		return units.toArray(new LengthUnits[units.size()]);
	}

	/**
	 * Return smaller length unit from the same group. 
	 * For example, MILE will return YARD
	 * @param u reference unit
	 * @return returns smaller unit or returns the original if it was already the smallest one 
	 */
	public static LengthUnits getSmallerUnits(LengthUnits u) {
		LengthUnits units[] = getUnitsOfType(u);
		for(LengthUnits a:units) {
			if(a.order < u.order) {  //return first which is smaller (units array is descending)
				return a;
			}
		}
		return u;
	}
	
	public static LengthUnits[] getOrderedValues(Context ctx) {
		List<LengthUnits> units = new ArrayList<LengthUnits>();
		// units_type selects the listed units: 0 lists all, 1 only metric, 2 only imperial. Any
		// other value gives an empty array.
		int type = ctx.getResources().getInteger(R.integer.units_type);
		for(LengthUnits u : LengthUnits.values()) {
			// No length unit has a negative order, so this check keeps every unit.
			if(u.order > -1){
				if(type == 0){
					units.add(u);
				} else if (type == 1 && u.isMetric) {
					units.add(u);
				} else if (type == 2 && !u.isMetric) {
					units.add(u);
				}
			}
		}
		Collections.sort(units, new Comparator<LengthUnits>() {
			@Override
			public int compare(LengthUnits lhs, LengthUnits rhs) {
				// Sort key is type*100+order. Metric units get keys 0..2 and imperial units get
				// 100..102, so metric units always come first.
				return (lhs.type*100 + lhs.order) - (rhs.type*100 + rhs.order);
			}
			
		});
		return units.toArray(new LengthUnits[units.size()]);
	}
	
}

package pl.com.norveno.android.libs.commons.geo;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pl.com.norveno.android.libs.commons.R;

public enum AreaUnits {
	
	/**
	 * arguments passed in constructor represent:
	 * square meter value, resource for string representation of unit,
	 * area unit "group type",
	 * "order" that is normally used for sorting (and also for differentiating unwanted units:
	 *  negative numbers are units that are never listed) and a type of system
	 */
	SQ_CENTIMETER	(0.0001d,			R.string.area_sq_centimeters,	0, 0,	true),
	SQ_METER		(1d,				R.string.area_sq_meters,		0, 1,	true),
	SQ_KILOMETER	(1e6,				R.string.area_sq_kilometers,	0, 2,	true),
	ARE				(100,				R.string.area_are,				1, 0,	true),
	HECTARE			(10000,				R.string.area_hectare,			1, 1,	true),
	/**
	 * Negative order keeps this unit out of getOrderedValues. It still counts in getSmallerUnits,
	 * so ACRES steps down to it.
	 */
	A_SQ_FEET			(0.09290304d,		R.string.area_sq_feet,			2, -1,	false),
	ACRES			(4046.85642d,		R.string.area_acres,			2, 1,	false),
	SQ_FEET			(0.09290304d,		R.string.area_sq_feet,			3, 0,	false),
	SQ_YARD			(0.83612736d,		R.string.area_sq_yards,			3, 1,	false),
	SQ_MILE			(2.58998811e6,		R.string.area_sq_miles,			3, 2,	false);
    
    public final double sqMeters;
    public final Integer unitResId;
    public final boolean isMetric;
    public final int order;
    private final int type;
    
    private AreaUnits(double sqMeters, Integer unitResId, int type, int order, boolean isMetric) {
    	this.sqMeters = sqMeters;
    	this.unitResId = unitResId; 
    	this.type = type;
    	this.order = order;
    	this.isMetric = isMetric;
    }
    
    /**
     * Returns the units of u's group sorted by descending order, e.g. group 1 gives HECTARE, ARE.
     */
    private static AreaUnits[] getUnitsOfType(AreaUnits u) {
		List<AreaUnits> units = new ArrayList<AreaUnits>();
		for(AreaUnits el : AreaUnits.values()) {
			if(u.type == el.type) {
				units.add(el);
			}
		}
		Collections.sort(units, new Comparator<AreaUnits>() {
			@Override
			public int compare(AreaUnits lhs, AreaUnits rhs) {				
				return rhs.order - lhs.order;
			}
			
		});
		return units.toArray(new AreaUnits[units.size()]);
	}
	
	/**
	 * Returns smaller area unit from the same group. 
	 * For example, {@link AreaUnits#HECTARE} will return {@link AreaUnits#ARE}
	 * @param u reference unit
	 * @return returns smaller unit or returns the original if it was already the smallest one 
	 */
    public static AreaUnits getSmallerUnits(AreaUnits u) {
		AreaUnits units[] = getUnitsOfType(u);
		for(AreaUnits a:units) {
			if(a.order < u.order) {  //return first which is smaller (units array is descending)
				return a;
			}
		}
		return u;
	}
	
	public static AreaUnits[] getOrderedValues(Context ctx) {
		List<AreaUnits> units = new ArrayList<AreaUnits>();
		// units_type selects the listed units: 0 lists all, 1 only metric, 2 only non-metric. Any
		// other value gives an empty array.
		int type = ctx.getResources().getInteger(R.integer.units_type);
		for(AreaUnits u : AreaUnits.values()) {
			if(u.order > -1) {
				if(type == 0){
					units.add(u);
				} else if (type == 1 && u.isMetric) {
					units.add(u);
				} else if (type == 2 && !u.isMetric) {
					units.add(u);
				}
			}
		}
		Collections.sort(units, new Comparator<AreaUnits>() {
			@Override
			public int compare(AreaUnits lhs, AreaUnits rhs) {
				// Sort key is type*100+order, so groups come first and order applies within a
				// group. This assumes every order stays below 100.
				return (lhs.type*100 + lhs.order) - (rhs.type*100 + rhs.order);
			}
			
		});
		return units.toArray(new AreaUnits[units.size()]);
	}  

    
    
}

/*
 * Converts lengths and areas between units through meters or square meters, and builds display
 * strings. The adjusted variants convert to the requested unit and round to two decimals. While
 * the rounded value is below one, they step down to the next smaller unit of the same group,
 * stopping once a unit of order 0 is reached. Both formatters are static and shared by every call.
 */
package pl.com.norveno.android.libs.commons.geo;

import android.content.Context;
import android.util.Pair;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class UnitsConverter {
	
	private static final NumberFormat nf = new DecimalFormat("#0.00");
	private static final NumberFormat nfSimplified = new DecimalFormat("0");
	
	/**
	 * Example: 2 KILOMETER to MILE gives 2000 / 1609.344, about 1.24.
	 */
	public static double convertLength(double inputValue, LengthUnits inputUnit, LengthUnits outputUnit) {
		double inputMeters = inputValue * inputUnit.meters;
		return inputMeters / outputUnit.meters;
	}
	
	public static double convertArea(double inputValue, AreaUnits inputUnit, AreaUnits outputUnit) {
		double inputSqMeters = inputValue * inputUnit.sqMeters;
		return inputSqMeters / outputUnit.sqMeters;
	}
	
	/**
	 * The whole number is printed without decimals, and the unit text follows with no space
	 * between.
	 */
	public static String prepareSimplifiedLengthString(Context ctx, int inputValue, LengthUnits inputUnit) {
		return nfSimplified.format(inputValue) + ctx.getString(inputUnit.unitResId);
	}
	
	public static String prepareAdjustedLengthString(Context ctx, double inputValue, LengthUnits inputUnit, LengthUnits outputUnit) {
		LengthUnits returnUnits = outputUnit;
		double returnLength = roundValue(convertLength(inputValue, inputUnit, returnUnits));
		// E.g. 0.4 KILOMETER requested as KILOMETER rounds to 0.40, below one, so it steps to
		// METER and gives 400.00; the order test ends the loop at the smallest unit, where
		// getSmallerUnits would return the same unit.
		while(returnUnits.order > 0 && returnLength < 1) { //switch to smaller units while the value is below one
			returnUnits = LengthUnits.getSmallerUnits(returnUnits);
			returnLength = roundValue(convertLength(inputValue, inputUnit, returnUnits));
		}
		return nf.format(returnLength) + ctx.getString(returnUnits.unitResId);
	}
	
	public static String prepareAdjustedAreaString(Context ctx, double inputValue, AreaUnits inputUnit, AreaUnits outputUnit) {
		Pair<Double, AreaUnits> value = prepareAdjustedAreaValue(inputValue, inputUnit, outputUnit);
		return nf.format(value.first) + ctx.getString(value.second.unitResId);
	
	}
	
	public static Pair<Double, AreaUnits> prepareAdjustedAreaValue(double inputValue, AreaUnits inputUnit, AreaUnits outputUnit) {
		AreaUnits returnUnits = outputUnit;
		double returnArea = roundValue(convertArea(inputValue, inputUnit, returnUnits));
		while(returnUnits.order > 0 && returnArea < 1) { //switch to smaller units while the value is below one
			returnUnits = AreaUnits.getSmallerUnits(returnUnits);
			returnArea = roundValue(convertArea(inputValue, inputUnit, returnUnits));
		}
		return new Pair<Double, AreaUnits>(returnArea, returnUnits);
	}
	
	/**
	 * Rounds HALF_UP to two places, e.g. 0.125 becomes 0.13; an infinite result becomes -1, which
	 * stays below one and so drives the adjust loops down to the smallest unit.
	 */
	private static double roundValue(double value) {
		if(Double.isNaN(value)) {
			value = 0; //treat NaN as 0
		}
		if(Double.isInfinite(value)) {
			value = -1; //treat infinity as -1
		}
		BigDecimal bigDec = new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP);
		return bigDec.doubleValue();
	}
}

package pl.com.norveno.android.libs.commons.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class TextOnCanvasHelper {

	public static class TextWillNeverFitException extends Exception {

		private static final long serialVersionUID = 644137326505320419L;
		
	}
	
	//Tolerance used when comparing rotation angles.
	private static final float EPS = 0.0001f;
	
	/**
	 * Unions the bounds of all lines. Each line after the first raises the top by its height plus
	 * the 20% spacing, because lines stack upward.
	 */
	public static Rect calculateBoundsOfLabel(String labelText, Paint labelPaint) {
        Rect tempBounds = new Rect();
        Rect labelBounds = new Rect();
        
        String[] lines = labelText.split("\n");
       
        Rect b = new Rect();
        // "lj" spans ascender to descender. Spacing is 20% of that height, e.g. 20px gives 4px.
        labelPaint.getTextBounds("lj", 0, 2, b);
        float tSize = b.height();
        float space = tSize * 0.2f;
        
        for(int i=0; i<lines.length; i++) {
        	labelPaint.getTextBounds(lines[i], 0, lines[i].length(), tempBounds);
        	labelBounds.union(tempBounds);
        	if(i != 0) {
        		labelBounds = new Rect(labelBounds.left, labelBounds.top-(int)(tempBounds.height()+space), labelBounds.right, labelBounds.bottom);
        	}
		}
        
        return labelBounds;
        
	}
	
	/**
	 * Inserts line breaks until every line is narrower than width. It throws when a line cannot
	 * fit even at one character.
	 */
	public static String wrapTextIfNecessary(String labelText, Paint labelPaint, int width) throws TextWillNeverFitException {
		Rect bounds = new Rect();
	    boolean didChangeText;
	    int s;
	    
	    do {
		    didChangeText = true;
		    String[] splitText = labelText.split("\n");
		    s = 0;
		    for(int i = 0; i < splitText.length; i++) {
		    	labelPaint.getTextBounds(splitText[i], 0, splitText[i].length(), bounds);
		    	if(bounds.width() > width) {
		    		didChangeText = false; //unless there is no work to do, the loop will start from the beginning
		    		int idx = splitText[i].length(); //start with the whole text
		    		// The 8px margin makes broken lines end a little short of width.
		    		while(bounds.width() + 8 > width && idx > 1) { //leave some padding, don't start cropping from 0 or 1
		    			idx--;
		    			labelPaint.getTextBounds(splitText[i], 0, idx, bounds);
		    		}
		    		if(idx <= 1) {
		    			throw new TextWillNeverFitException();
		    		}
		    		//break the text
		    		labelText = labelText.substring(0, s+idx) + "\n" + labelText.substring(s+idx);
		    		s++; //the break just inserted
		    	}
		    	s += splitText[i].length() + 1; //the line and its "\n"
		    }
	    } while(!didChangeText);
		return labelText;
	}
	
	public static void drawMultilineText(Canvas canvas, String labelText, float anchorX, float anchorY,
			boolean centerMultiline, Paint labelPaint) {
	    	float lineSpace = 0;
	    	float offsetX = 0;
	    	String[] lines = labelText.split("\n");
	    	if(lines.length != 1) {
	    		//lines are drawn upwards from the anchor, so the last line goes first
	    		List<String> linesList = Arrays.asList(lines);
	    		Collections.reverse(linesList);
	    		lines = linesList.toArray(new String[linesList.size()]);
	    	}
	   
	    	Rect b = new Rect();
	    	labelPaint.getTextBounds("lj", 0, 2, b);
	    	float tSize = b.height();
	    	lineSpace = tSize * 0.2f; //20% of tSize
	    	int lineWidth[] = new int[lines.length];
	    	int longestLine = 0;
	    	float positionsY[] = new float[lines.length];
	    	for(int i=0; i<lines.length; i++) {
	    		lineWidth[i] = (int)labelPaint.measureText(lines[i]);
	    		if(lineWidth[i] > longestLine) { longestLine = lineWidth[i]; }
	    		// With tSize 20 and lineSpace 4, lines sit at anchorY, -24 and -48, as the bounds count
	    		// one lineSpace per line above the first.
	    		positionsY[i] = anchorY - (tSize*i);
	    		if(lines.length > 1 && i > 0) {
	    			positionsY[i] -= lineSpace * i;
	    		}
	    	}
	    	
	    	if(positionsY.length == 1) {
	    		positionsY[0] = anchorY;
	    	}
	    	
	    	for(int i=0; i<lines.length; i++) {
	    		if(centerMultiline) {
	    			// Shifts a line right by half the gap between its width and the longest line.
	    			offsetX = (longestLine/2.0f)-(labelPaint.measureText(lines[i])/2.0f);
	    		}
	    		canvas.drawText(lines[i], anchorX + offsetX, positionsY[i], labelPaint);
	    		if(i>0) {
	    			// The separator is drawn lineSpace below each upper line's baseline and spans
	    			// the longest line from anchorX.
	    			canvas.drawLine(anchorX, positionsY[i]+lineSpace, anchorX+longestLine, positionsY[i]+lineSpace, labelPaint);
	    		}
	    	}
	    }
	
	/**
	 * Perceived (unrotated) width and height of the bounds must be smaller than those of the device.
	 * @return true if the label will fit the screen, false otherwise
	 */
	public static boolean sizeFitsOnScreen(Rect labelBounds, int width, int height) {
		// Strict comparison, so a label exactly as wide as the screen does not fit.
		return labelBounds.width() < width && labelBounds.height() < height;
	}
	
	public static boolean positionFitsOnScreen(RectF bounds, int width, int height) {
		return bounds.left >= 0 && bounds.right < width && bounds.top >= 0 && bounds.bottom < height;
	}
	
	/**
	 * Euclidean distance the label has to be moved to lie inside the screen.
	 * @param bounds label bounds
	 * @param width screen width
	 * @param height screen height
	 * @return distance in pixels, or 0 if the label already is on the screen
	 */
	public static float shortestDistanceToContain(RectF bounds, int width, int height) {
		// Example: left -3 and top -4 give dx 3 and dy 4, so the distance is 5.
		float dx = 0;
		if(bounds.left < 0) {
			dx = -bounds.left;
		} else if(bounds.right > width) {
			dx = bounds.right - width;
		}
		float dy = 0;
		if(bounds.top < 0) {
			dy = -bounds.top;
		} else if(bounds.bottom > height) {
			dy = bounds.bottom - height;
		}
		return (float)Math.sqrt(dx*dx + dy*dy);
	}
	
	/**
	 * Calculate the distance (X and Y) to the nearest border and update labelBounds to reposition
	 * label inside the screen. Trivial rotations are handled correctly.
	 * 
	 * @param absXY absolute (to screen) boundaries
	 * @param labelBounds label boundaries to be moved
	 * @param degRotation rotation in degrees
	 * @param width screen width
	 * @param height screen height
	 */
	public static void fitLabelOnCanvas(RectF absXY, RectF labelBounds, float degRotation, int width, int height) {
		// A positive dx or dy moves the label right or down, and a negative one moves it left or
		// up.
		float dx = 0;
		if(absXY.left < 0) { //close to the left border
			dx = -absXY.left;
		} else if(absXY.right > width) { //close to the right border
			dx = width - absXY.right;
		}
		
		float dy = 0;
		if(absXY.top < 0) { //close to the upper border
			dy = -absXY.top;
		} else if(absXY.bottom > height) { //close to the lower border
			dy = height - absXY.bottom;
		}
		
		//Rotate the (dx, dy) vector by -degRotation.
		float radRotation = (float)Math.toRadians(degRotation);
		float cos = (float)Math.cos(radRotation);
		float sin = (float)Math.sin(radRotation);
		// At multiples of 90 the sine and cosine are exactly -1, 0 or 1.
		if(rotationIsProblematic(degRotation)) {
			cos = Math.round(cos);
			sin = Math.round(sin);
		}
		// Turns the screen-space shift into the label's rotated coordinate space.
		float ndx = cos * dx + sin * dy;
		float ndy = cos * dy - sin * dx;
		labelBounds.offset(ndx, ndy);
		
	}
	
	/**
	 * Multiples of 90 degrees, whose sine and cosine are rounded to whole numbers.
	 */
	private static boolean rotationIsProblematic(float degRotation) {
		// Matches angles only within EPS of 0..360. Angles such as -90 fall through to the
		// trigonometric path.
		return (Math.abs(degRotation - 0) < EPS) ||
				(Math.abs(degRotation - 90) < EPS) ||
				(Math.abs(degRotation - 180) < EPS) ||
				(Math.abs(degRotation - 270) < EPS) ||
				(Math.abs(degRotation - 360) < EPS);
	}
	
}

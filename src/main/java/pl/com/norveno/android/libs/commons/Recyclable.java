package pl.com.norveno.android.libs.commons;

/**
 * An object whose resources may be released while work for it is still running, so that work
 * can check it and stop.
 */
public interface Recyclable {

	boolean isRecycled();
}

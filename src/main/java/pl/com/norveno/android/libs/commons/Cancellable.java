package pl.com.norveno.android.libs.commons;

/**
 * A task that can be stopped before it finishes.
 */
public interface Cancellable {

	void cancel();

	boolean isCancelled();
}

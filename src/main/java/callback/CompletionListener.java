/*
 * Callback interface with a single method that takes nothing and returns nothing.
 */
package callback;

public interface CompletionListener {
    void onComplete();
}

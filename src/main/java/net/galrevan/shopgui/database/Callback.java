package net.galrevan.shopgui.database;

/**
 * Receives the result of loading or looking up data.
 */
public interface Callback<T> {
    void onSuccess(T result);

    /**
     * Takes the same type as onSuccess. Which method is called tells the outcome.
     */
    void onFailure(T result);
}

package net.galrevan.shopgui.database;

public interface Callback<T> {
    void onSuccess(T result);

    void onFailure(T result);
}

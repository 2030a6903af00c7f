/*
 * Turns Retrofit's two callbacks into three. A 2xx status goes to onSuccess, any other status to
 * onUnsuccessful, and a call with no response to onError. Toasts are shown before the subclass
 * hook runs, and only when the matching flag is set. Bodies are not inspected here, so subclasses
 * check them themselves.
 */
package com.alvedor.f;

import android.content.Context;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Splits a call's outcome into no answer, an error status and a good answer, and tells the user
 * of the first two when asked to.
 */
public abstract class ApiCallback<T> implements Callback<T> {

    private final Context context;
    private final boolean showError;
    private final boolean showNetworkError;

    public ApiCallback(Context context, boolean showError) {
        // One flag then covers both the error-status toast and the network toast.
        this(context, showError, showError);
    }

    /**
     * @param showError        toast when the server answers with an error status
     * @param showNetworkError toast when no answer comes
     */
    public ApiCallback(Context context, boolean showError, boolean showNetworkError) {
        this.context = context;
        this.showError = showError;
        this.showNetworkError = showNetworkError;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Only 200 to 299 count as success; a 404 toasts "Server error 404" when enabled and then
        // reaches onUnsuccessful.
        if (response.isSuccessful()) {
            onSuccess(response);
        } else {
            if (showError) {
                Toast.makeText(context, "Server error " + response.code(), Toast.LENGTH_LONG).show();
            }
            onUnsuccessful(response);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (showNetworkError) {
            Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_LONG).show();
        }
        // Called whether or not the toast was shown.
        onError(t);
    }

    protected abstract void onError(Throwable t);

    protected abstract void onUnsuccessful(Response<T> response);

    protected abstract void onSuccess(Response<T> response);
}

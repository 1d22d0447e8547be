/*
 * Callback through which authentication operations report failures as message text.
 */
package app.auth;

public interface AuthCallback {

    void onError(String message);

}

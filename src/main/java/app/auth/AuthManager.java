/*
 * Delegates sign-in, user creation and user queries to an AuthProvider that subclasses supply
 * through getProvider. Each public method checks for a provider first. Without one, getUserId
 * returns null, isSignedIn returns false, and signIn or createUser send an error message to the
 * callback.
 */
package app.auth;

import app.access.user.User;

public abstract class AuthManager {

    private boolean hasProvider() {
        return getProvider() != null;
    }

    public String getUserId() {
        return hasProvider()
                ? getProvider().getUserId()
                : null;
    }

    public void signIn(AuthCallback callback) {
        if (hasProvider()) {
            getProvider().signIn(callback);
        }
        else {
            // A null callback makes the failure silent, with no exception thrown.
            if (callback != null) {
                callback.onError("Unable to sign in: database is not enabled.");
            }
        }
    }

    public void createUser(User user, AuthCallback callback) {
        if (hasProvider()) {
            getProvider().createUser(user, callback);
        }
        else {
            if (callback != null) {
                callback.onError("Unable to add user: database is not enabled.");
            }
        }
    }

    /**
     * May return null, which switches every public method to its fallback.
     */
    public abstract AuthProvider getProvider();

    public boolean isSignedIn() {
        return hasProvider() && getProvider().isSignedIn();
    }

}

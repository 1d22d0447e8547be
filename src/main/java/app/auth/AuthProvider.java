/*
 * Back end that performs user lookup, sign-in and user creation for AuthManager.
 */
package app.auth;

import app.access.user.User;

public interface AuthProvider {

    String getUserId();

    void signIn(AuthCallback callback);

    void createUser(User user, AuthCallback callback);

    boolean isSignedIn();

}

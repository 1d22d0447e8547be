package app.text;

public abstract class AccountStore {

    /**
     * Gets username
     * @return
     */
    public abstract String getUsername();

    /**
     * Sets username
     * @param username
     */
    public abstract void setUsername(final String username);

    /**
     * Gets password
     * @return
     */
    public abstract String getPassword();

    /**
     * Gets access token
     * @return
     */
    public abstract String getToken();

    /**
     * Is logged in
     * @return
     */
    public abstract boolean isLoggedIn();

}

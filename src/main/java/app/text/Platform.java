/*
 * Names the two target mobile platforms, Android and iOS.
 */
package app.text;

public enum Platform {
    ANDROID, IOS
}

package app.control.core;

/**
 * Values the app reads from its settings at start.
 */
public class AppConfig {

    public static String productId = "";
}

package com.valsavel.streamgenie.utils.gaming;

/**
 * Base URL for the game catalogue.
 *
 */
public class Util {
    /**
     * This is not final, so any code can reassign the catalogue base at runtime.
     */
    public static String BASE_GAME_URL = "http://www.streamhost.example/site/games/";
}

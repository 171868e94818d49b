package com.sydevan.tv.util;

import com.sydevan.tv.app.TGApp;

import java.util.HashMap;
import java.util.Map;

/**
 * Class BorderDrawable defines border drawable.
 */
public abstract class BorderDrawable {

    /**
     * Caches drawable ids per category so getIdentifier, which does a name lookup, runs once per
     * category. The maps are static and not synchronized, so callers are expected to stay on one
     * thread.
     */
    private static Map<String, Integer> episodeBackgroundArray = new HashMap<String, Integer>(7);

    private static Map<String, Integer> showBackgroundArray = new HashMap<String, Integer>(7);

    private static Map<String, Integer> showTheOtherBackgroundArray = new HashMap<String, Integer>(7);

    /**
     * Method that returns border drawable for episode.
     *
     * @param cat
     * @return border drawable
     */
    public static int getBorderDrawableForEpisode(String cat) {
        Integer states = episodeBackgroundArray.get(cat);
        if (states == null) {
            // getIdentifier returns 0 when no drawable has that name, and the 0 is cached too, so
            // a missing resource is not looked up again.
            states = TGApp.getInstance().getResources().getIdentifier(cat + "_episode_selector", "drawable",
                    TGApp.getInstance().getPackageName());
            episodeBackgroundArray.put(cat, states);
        }
        return states;
    }

    /**
     * Method that returns border drawable for Show.
     *
     * @param cat
     * @return border drawable
     */
    public static int getBorderDrawableForShow(String cat) {
        Integer states = showBackgroundArray.get(cat);
        if (states == null) {
            // Resolves "<cat>_show_selector"; for example "preschool" gives
            // preschool_show_selector.
            states = TGApp.getInstance().getResources().getIdentifier(cat + "_show_selector", "drawable",
                    TGApp.getInstance().getPackageName());
            showBackgroundArray.put(cat, states);
        }
        return states;
    }

    /**
     * Method that returns border drawable for show "The Other".
     *
     * @param cat
     * @return border drawable
     */
    public static int getTheOtherBorderDrawableForShow(String cat) {

        Integer states = showTheOtherBackgroundArray.get(cat);
        if (states == null) {
            // Same lookup as the show border, with the "_the_other" suffix added to the resource
            // name.
            states = TGApp.getInstance().getResources()
                    .getIdentifier(cat + "_show_selector_the_other", "drawable", TGApp.getInstance().getPackageName());
            showTheOtherBackgroundArray.put(cat, states);
        }
        return states;
    }

}

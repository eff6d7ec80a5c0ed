/*
 * A fixed list of bundled track names; renaming an entry means renaming its database row and both
 * resources together.
 */
package com.dravitro.smartalarm;

/**
 * The tracks shipped with the app. Each name is the product id of a preloaded music_track row and
 * the name of a raw and a string resource.
 */
public final class MusicResources {
    public static final String[] musicNames = {"music_a_new_day", "music_morning_birds", "music_calm_sea"};
}

/*
 * Holds the four public, mutable string fields of one avatar, set by the constructor.
 */
package com.sydevan.tv.util;

/**
 * AvatarItem class represents an avatar.
 */
public class AvatarItem {
    public String avatar_id;
    public String avatar_name;
    public String category;
    public String thumbnail_url;

    public AvatarItem(String avatar_id, String avatar_name, String category, String thumbnail_url) {
        this.avatar_id = avatar_id;
        this.avatar_name = avatar_name;
        this.category = category;
        this.thumbnail_url = thumbnail_url;
    }

    @Override
    public String toString() {
        // Prints only category and thumbnail_url, not the id or name.
        return "[category=" + this.category + ", thumbnail_url=" + this.thumbnail_url + "]";
    }
}

package com.welderia.entity;

/**
 * A genre of the phone's music: its name and media store id.
 */
public class VSMediaGenre {

    /**
     * Both values are fixed at construction. The id keeps the media store's id as a string.
     */
    private final String name;
    private final String id;

    public VSMediaGenre(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }
}

package com.mojang.authlib.properties;

/** Stand-in for authlib's Property: a signed value such as a skin's textures. */
public class Property {
    private final String value;

    public Property(String name, String value, String signature) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

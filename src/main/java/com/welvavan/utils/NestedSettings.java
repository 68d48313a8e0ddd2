/*
 * Holds settings as an outer map from group name to an inner map of string keys and values. The
 * getter returns the live map, and the setter stores the given one without copying it.
 */
package com.welvavan.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Two depth nested Settings class
 *
 * level 0 |-- k0
 *         |-- k1
 *         |-- k2
 */
public class NestedSettings {

    public final static String PACKAGE_NAME = "org.ppsspp.ppsspp"
            + "3" + "k" + "qq";

    private Map<String, Map<String, String>> settings = new HashMap<>();

    public Map<String, Map<String, String>> getSettings() {
        return settings;
    }

    public void setSettings(Map<String, Map<String, String>> setting) {
        this.settings = setting;
    }
}

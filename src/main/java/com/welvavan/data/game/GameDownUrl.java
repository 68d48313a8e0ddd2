package com.welvavan.data.game;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A named download link of a game.
 */
public class GameDownUrl implements Serializable {
    private static final long serialVersionUID = 1L;
    public String name;
    public String url;

    public GameDownUrl(JSONObject obj) {
        if (obj != null) {
            name = obj.optString("name");
            url = obj.optString("url");
        }
    }
}

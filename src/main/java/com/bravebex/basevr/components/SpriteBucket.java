/*
 * Keeps named sprites cut from a shared texture and hands out copies by name. Sprites are loaded
 * either from a JSON atlas description or as one sprite covering a whole texture. All sprites from
 * one add call share a single ImmutableSharedTexture wrapper, so holders cannot alter the texture
 * through them.
 */
package com.bravebex.basevr.components;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpriteBucket {
    private HashMap<String, Sprite> sprites = new HashMap<>();

    public void add(final SharedTexture sharedTexture, final String jsonContent) {
        try {
            // Reuses an existing wrapper instead of wrapping it again, so equalsTexture still
            // matches sprites built from that wrapper.
            final ImmutableSharedTexture texture = sharedTexture instanceof ImmutableSharedTexture
                    ? (ImmutableSharedTexture) sharedTexture
                    : new ImmutableSharedTexture(sharedTexture);
            final JSONObject json = new JSONObject(jsonContent);
            final JSONObject sizeObj = json.getJSONObject("size");
            final JSONArray content = json.getJSONArray("frames");

            final int imageWidth = sizeObj.getInt("w");
            final int imageHeight = sizeObj.getInt("h");

            final int count = content.length();
            // A JSON error ends the loop, keeping sprites already added from earlier frames and
            // skipping the rest; a repeated filename replaces the earlier sprite.
            for(int i = 0; i < count; i++) {
                final JSONObject spriteObj = content.getJSONObject(i);
                final String key = spriteObj.getString("filename");
                final JSONObject frameObj = spriteObj.getJSONObject("frame");
                final JSONObject sourceObj = spriteObj.getJSONObject("sourceSize");
                final JSONObject spriteSourceObj = spriteObj.optJSONObject("spriteSourceSize");

                final Sprite sprite = new Sprite(texture);
                sprite.setKey(key);
                sprite.setImageSize(imageWidth, imageHeight);
                sprite.setFrame(frameObj.getInt("x"), frameObj.getInt("y"), frameObj.getInt("w"), frameObj.getInt("h"));
                // The JSON sourceSize gives the untrimmed size and the optional spriteSourceSize
                // the trimmed rectangle; without the latter, the sprite copies spriteSize into its
                // source rectangle on first use.
                sprite.setSpriteSize(sourceObj.getInt("w"), sourceObj.getInt("h"));
                if(spriteSourceObj != null) {
                    sprite.setSourceSize(spriteSourceObj.getInt("x"), spriteSourceObj.getInt("y"), spriteSourceObj.getInt("w"), spriteSourceObj.getInt("h"));
                }

                sprites.put(key, sprite);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addSingleSprite(final SharedTexture texture, final String key) {
        final Sprite sprite = new Sprite(texture);

        sprite.setKey(key);
        // A 1 by 1 image and frame make the UVs run from 0 to 1, so the sprite covers the whole
        // texture.
        sprite.setImageSize(1, 1);
        sprite.setFrame(0, 0, 1, 1);
        sprite.setSpriteSize(1,1);
        sprite.setSourceSize(0, 0, 1, 1);

        sprites.put(key, sprite);
    }

    public void clear() {
        sprites.clear();
    }

    public Sprite getSprite(final String key) {
        final Sprite sprite = sprites.get(key);

        // Returns a copy so callers can resize or clip it without changing the stored sprite; an
        // unknown key gives null.
        return sprite == null ? null : new Sprite(sprite);
    }
}

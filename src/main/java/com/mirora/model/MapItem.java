/*
 * Models a map place that round-trips through JSON text. toJson writes the identity, position and
 * flags, and fromJson rebuilds a new item from them; copy and save both work through this. The two
 * comment queries live only in memory and are lost on every round trip. Whether the user has an
 * unsent comment is read from the shared Comment.pending rather than stored here.
 */
package com.mirora.model;

import android.content.Context;

import com.mirora.android.location.Position;
import com.mirora.provider.FavoriteColumns;
import com.mirora.provider.MiroraProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place on the map: a POI, a tapped point or a route endpoint. Stored as JSON (toJson/fromJson);
 * the cached comment queries are not stored.
 */
public class MapItem {

    private String poiId;
    private String name;
    private String address;
    private Position position;
    private int type;
    private int sourceType;
    private int iconType;
    private boolean ownComment;
    /**
     * Cached comment pages for this place, which toJson does not write.
     */
    private DataQuery commentQuery;
    private DataQuery hotCommentQuery;

    public MapItem() {
    }

    public final String getPoiId() {
        return poiId;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getAddress() {
        return address;
    }

    public final Position getPosition() {
        return position;
    }

    public final void setPosition(Position position) {
        this.position = position;
    }

    /** 1 marks "my location". */
    public final void setType(int type) {
        this.type = type;
    }

    public final int getSourceType() {
        return sourceType;
    }

    public final void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public final void setIconType(int iconType) {
        this.iconType = iconType;
    }

    /** The user has a comment on this place at the server. */
    public final boolean hasOwnComment() {
        return ownComment;
    }

    /** The user wrote a comment on this place that is not uploaded yet. */
    public final boolean hasOwnLocalComment() {
        // Reads the shared pending comment once, so the null check and the comparison see the same
        // object. Without a poi id the answer is false.
        Comment pending = Comment.pending;
        return pending != null && poiId != null && poiId.equals(pending.getPoiId());
    }

    public final DataQuery getCommentQuery() {
        return commentQuery;
    }

    public final void setCommentQuery(DataQuery commentQuery) {
        this.commentQuery = commentQuery;
    }

    public final DataQuery getHotCommentQuery() {
        return hotCommentQuery;
    }

    public final void setHotCommentQuery(DataQuery hotCommentQuery) {
        this.hotCommentQuery = hotCommentQuery;
    }

    public final MapItem copy() {
        // Copies through JSON, so the copy has the same stored fields but null comment queries.
        return fromJson(toJson());
    }

    public final String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("id", poiId);
            json.putOpt("name", name);
            json.putOpt("address", address);
            // Without a position neither x nor y is written, so fromJson leaves the rebuilt
            // position null.
            if (position != null) {
                json.put("x", position.getLon());
                json.put("y", position.getLat());
            }
            json.put("type", type);
            json.put("source", sourceType);
            json.put("icon", iconType);
            json.put("myComment", ownComment);
        } catch (JSONException e) {
            // only finite coordinates are stored
        }
        return json.toString();
    }

    /** Null when the text is not a place. */
    public static MapItem fromJson(String text) {
        try {
            return fromJson(new JSONObject(text));
        } catch (JSONException e) {
            return null;
        }
    }

    static MapItem fromJson(JSONObject json) {
        MapItem item = new MapItem();
        // A missing key gives null here rather than an empty string.
        item.poiId = json.optString("id", null);
        item.name = json.optString("name", null);
        item.address = json.optString("address", null);
        // Both coordinates must be present. y is passed first and x second, mirroring toJson,
        // which writes getLon as x and getLat as y.
        if (json.has("x") && json.has("y")) {
            item.position = new Position(json.optDouble("y"), json.optDouble("x"));
        }
        // Missing ints read as 0 and a missing flag reads as false.
        item.type = json.optInt("type");
        item.sourceType = json.optInt("source");
        item.iconType = json.optInt("icon");
        item.ownComment = json.optBoolean("myComment");
        return item;
    }

    /** Stores this place as a favourite. */
    public final void save(Context context) {
        // Each call inserts a new row stamped with the current time; nothing here looks for an
        // existing favourite of the same place.
        context.getContentResolver().insert(FavoriteColumns.CONTENT_URI, MiroraProvider.row(type, name, toJson(), System.currentTimeMillis()));
    }
}

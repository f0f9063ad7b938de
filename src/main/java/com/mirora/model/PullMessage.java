/*
 * Parses the pulled message list: each entry of "messages" becomes a Message, which may hold a
 * product notice and a place news item. Every nested type is Serializable. The place news keeps
 * its places as JSON text, since MapItem is not Serializable, and turns them into MapItem objects
 * only when they are read.
 */
package com.mirora.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Answer to a pull (dty 18): the messages pushed to this device.
 */
public class PullMessage extends ModelResponse {

    private final List<Message> messages = new ArrayList<Message>();

    public PullMessage(JSONObject json) {
        super(json);
        JSONArray array = json.optJSONArray("messages");
        // A missing array leaves the list empty; messages keep the server's order.
        for (int i = 0; array != null && i < array.length(); i++) {
            messages.add(new Message(array.optJSONObject(i)));
        }
    }

    public final List<Message> getMessages() {
        return messages;
    }

    /**
     * One pushed message (it travels as an Intent extra). Types: 10 product URL, 20/25 product
     * text, 30 POI alert, 40 POI route, 50 either.
     */
    public static class Message implements Serializable {
        private static final long serialVersionUID = 1L;

        private final long id;
        private final long type;
        private final ProductMessage productMessage;
        private final PulledDynamicPOI dynamicPoi;

        Message(JSONObject json) {
            // A missing id or type reads as 0.
            id = json.optLong("id");
            type = json.optLong("type");
            JSONObject product = json.optJSONObject("product");
            // Each part is built only when its key holds an object; otherwise it stays null.
            productMessage = product == null ? null : new ProductMessage(product);
            JSONObject poi = json.optJSONObject("poi");
            dynamicPoi = poi == null ? null : new PulledDynamicPOI(poi);
        }

        public final long getId() {
            return id;
        }

        public final long getType() {
            return type;
        }

        public final ProductMessage getProductMessage() {
            return productMessage;
        }

        public final PulledDynamicPOI getDynamicPoi() {
            return dynamicPoi;
        }

        /** A product notice: a link or a text. */
        public static class ProductMessage implements Serializable {
            private static final long serialVersionUID = 1L;

            private final String url;
            private final String content;

            ProductMessage(JSONObject json) {
                // Absent keys give null, so a notice may carry only one of link and text.
                url = json.optString("url", null);
                content = json.optString("content", null);
            }

            public final String getUrl() {
                return url;
            }

            public final String getContent() {
                return content;
            }
        }

        /** A place news item: category, sub-category, text and the place(s); kept as JSON. */
        public static class PulledDynamicPOI implements Serializable {
            private static final long serialVersionUID = 1L;

            /**
             * Integer rather than int, so an absent category stays null and differs from 0.
             */
            private final Integer category;
            private final Integer subCategory;
            private final String description;
            private final String poi;
            private final String subPoi;

            PulledDynamicPOI(JSONObject json) {
                // has() decides presence; a value that is present but not numeric still reads as
                // 0.
                category = json.has("category") ? Integer.valueOf(json.optInt("category")) : null;
                subCategory = json.has("subCategory") ? Integer.valueOf(json.optInt("subCategory")) : null;
                description = json.optString("description", null);
                JSONObject p = json.optJSONObject("poi");
                // Kept as the JSON text of the object; a missing or non-object value leaves null.
                poi = p == null ? null : p.toString();
                JSONObject s = json.optJSONObject("subPoi");
                subPoi = s == null ? null : s.toString();
            }

            public final Integer getCategory() {
                return category;
            }

            public final Integer getSubCategory() {
                return subCategory;
            }

            public final String getDescription() {
                return description;
            }

            public final MapItem getPoi() {
                // Parses the text on every call, so each call returns a new MapItem and changes to
                // it are not kept here.
                return poi == null ? null : MapItem.fromJson(poi);
            }

            public final MapItem getSubPoi() {
                // Works like getPoi: a fresh MapItem each call, or null when no sub place was
                // sent.
                return subPoi == null ? null : MapItem.fromJson(subPoi);
            }
        }
    }
}

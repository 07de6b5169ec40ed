/*
 * Models one page of chat: its messages plus the group info. Message equality splits by type: type
 * 2 messages compare by a content key, and all other messages compare by id. hashCode uses the
 * same split, so hash-based collections treat equal messages alike.
 */
package com.android.ignite.entity;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

public class ResponseChatMsgs extends BaseResponseEntity {
    public String req_id;
    public ChatMsgListEntity data;

    public class ChatMsgListEntity {
        public List<ChatMsgEntity> msgs;
        public ChatGroupDetailEntity group_info;
    }

    public class ChatMsgEntity {
        public Content content;
        public String uid;
        public String created_time;
        public ChatUserEntity user;
        public int type;
        public String id;
        public boolean cache;
        public boolean alwaysDisplayTime = false;
        public double percent;

        @Override
        public String toString() {
            // Assumes content is non-null; the text and the image key may each print as null.
            return "[" + content.text + "," + content.image_key + "]";
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof ChatMsgEntity) {
                final ChatMsgEntity otherChatMsg = ((ChatMsgEntity) obj);
                // type 2 messages are compared by their text and image key
                if (type == 2 && otherChatMsg.type == 2) {
                    // The key is the text when it is non-empty, otherwise the image key, otherwise
                    // empty. Text "hi" with image "k1" gives "hi", so two type 2 messages with the
                    // same text but different images are equal. Null text with image "k1" gives
                    // "k1".
                    return null2String(null2String(content.text, ""), null2String(content.image_key, "")).equals(null2String(null2String(otherChatMsg.content.text, ""), null2String(otherChatMsg.content.image_key, "")));
                }
                // Mixed-type pairs and non-type-2 pairs fall back to the id. An empty or null id
                // here matches nothing, and a null id on the other side gives false.
                final boolean isEmpty = TextUtils.isEmpty(id);
                return isEmpty ? false : id.equals(otherChatMsg.id);
            } else {
                // Objects of any other class use Object's identity comparison.
                return super.equals(obj);
            }
        }

        /**
         * Returns defaultChar for a null or empty value; otherwise returns the value unchanged.
         */
        private String null2String(String value, String defaultChar) {
            return TextUtils.isEmpty(value) ? defaultChar : value;
        }

        @Override
        public int hashCode() {
            // Type 2 messages hash the same content key that equals compares, so equal messages
            // hash equally. Other messages hash by id, with 0 for a null id.
            if (type == 2) {
                return null2String(null2String(content.text, ""), null2String(content.image_key, "")).hashCode();
            }
            return id == null ? 0 : id.hashCode();
        }


    }

    public class Content {
        public int width, height;
        public String text, image_key;
        public HashMap<String, String> map;
    }

    public class ChatUserEntity {
        public String uid, nickname, avatar;
    }


}

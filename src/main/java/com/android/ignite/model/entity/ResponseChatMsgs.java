/*
 * Models a chat-messages response in which ChatMsgListEntity pairs a list of ChatMsgEntity with
 * the group's detail. ChatMsgEntity mixes server fields with display state such as cache, percent
 * and alwaysDisplayTime. It defines identity in two ways: type-2 messages by their content, all
 * others by id. hashCode follows the same split, so hash-based collections dedupe consistently.
 */
package com.android.ignite.model.entity;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

public class ResponseChatMsgs extends BaseResponseEntity{
    public ChatMsgListEntity data;
    public String req_id;

    public class ChatMsgListEntity {
        public List<ChatMsgEntity> msgs;
        public ChatGroupDetailEntity group_info;
    }

    public class ChatMsgEntity {
        public String id;//自己生成的uuid或者服务端生成的id
        public boolean cache;//是否显示转菊花
        /**
         * percent is a double with no range enforced here.
         */
        public double percent;
        public String uid;
        public int type;
        public String created_time;
        public ChatUserEntity user;
        public Content content;
        /**
         * Defaults to false; it plays no part in equality or hashing.
         */
        public boolean alwaysDisplayTime = false;

        /**
         * Returns replace when str is null or empty, otherwise str itself.
         */
        private String null2String(String str,String replace){
            if(TextUtils.isEmpty(str)){
                return replace;
            }
            return str;
        }

        @Override
        public boolean equals(Object obj) {
            if(obj instanceof ChatMsgEntity){
                ChatMsgEntity other = (ChatMsgEntity) obj;
                // When both messages are type 2, the key is the text if it is non-empty, otherwise
                // the image_key, otherwise "". For example, two messages with text "hi" are equal
                // even when their ids differ. content must be non-null on both messages.
                if(type == 2 && ((ChatMsgEntity) obj).type == 2){
                    return null2String(null2String(content.text,""),null2String(content.image_key,"")).equals(null2String(null2String(other.content.text,""),null2String(other.content.image_key,"")));
                }
                // For messages that are not type 2, an empty or null id matches no other message.
                if(TextUtils.isEmpty(id)){
                    return false;
                }
                return id.equals(other.id);
            }
            // Non-ChatMsgEntity arguments fall back to Object identity.
            return super.equals(obj);
        }

        /**
         * Type-2 messages hash by the same key that equals compares; others by id, 0 when null.
         */
        @Override
        public int hashCode() {
            if(type == 2){
                return null2String(null2String(content.text,""),null2String(content.image_key,"")).hashCode();
            }
            return id == null ? 0 : id.hashCode();
        }

        @Override
        public String toString() {
            // Prints text and image_key in brackets, for example [hi,null] for a text-only
            // message; content must be non-null.
            return "[" + content.text + "," + content.image_key+ "]";
        }
    }

    public class ChatUserEntity {
        public String uid;
        public String nickname;
        public String avatar;
    }

    public class Content {
        public String text;
        public String image_key;
        public int width;
        public int height;
        public HashMap<String,Object> map;
    }

}

/*
 * Models a feed-list response in which PostEntity carries total_number and a list of Entity items.
 * Each Entity wraps a feed_id and a nested Feed with its clan, author, text and images. Entity
 * implements PositionIterator and IType with fixed answers, and bases equality and hashing on
 * feed_id alone, so lists and hash sets treat two items with the same feed as duplicates. Every
 * nested class here is inner (non-static), so an instance built by hand needs an enclosing
 * instance.
 */
package com.android.ignite.model.entity;

import com.android.ignite.framework.base.PositionIterator;
import com.android.ignite.model.bo.feed.IType;

import java.util.ArrayList;

public class PostListEntity extends BaseResponseEntity {
    public PostEntity data;

    public class PostEntity {
        public int total_number;
        /**
         * total_number is a separate count and need not match the size of this list.
         */
        public ArrayList<Entity> data;
        public class Entity implements PositionIterator, IType {
            public int feed_id;
            public Feed feed;
            public class Feed {
                public int id;
                public Clan clan;
                /**
                 * clan_id is kept beside the nested clan object, so the id is still available when
                 * clan is absent.
                 */
                public int clan_id;
                public int type;
                public String created_time_display;
                public String last_active_time_display;
                public int status;
                public int is_essence;
                public int cmt_count;
                public int image_count;
                public String created_time;
                public String updated_time;
                public int fav_count;
                public int tag_count;
                public int uid;
                public Content content;
                public User user;

                public class User {
                    public int uid;
                    public String nickname;
                    public int is_coach;
                    public int is_expert;
                    public String avatar;
                    public int follow_status;
                    public String signature;//个人说明
                }

                public class Content {
                    public String text;
                    public String title;
                    /**
                     * Images hold a key and their pixel size only; there are no tag labels as in
                     * the tag classes.
                     */
                    public ArrayList<Image> images;
                    public class Image {
                        public String key;
                        public int height;
                        public int width;
                    }
                }

                public class Clan {
                    public int id;
                    public int hot;
                    public String intro;
                    public String name;
                    public String avatar;
                    public int relation;
                    public int creator_uid;
                    public Creator creator;
                    public String created_time;
                    public String updated_time;
                    public int feeds_count;
                    public int members_count;
                    public class Creator {
                        public int uid;
                        public String nickname;
                        public int is_coach;
                        public int is_expert;
                        public String signature;
                        public String avatar;
                    }

                }
            }

            /**
             * Returns 0 for every item; no position is tracked.
             */
            @Override
            public int getPosition() {
                return 0;
            }

            /**
             * Returns true on every call and changes no state.
             */
            @Override
            public boolean next() {
                return true;
            }

            /**
             * Every item reports type 1, so code that switches on IType.getType sees all of these
             * entries as one kind.
             */
            @Override
            public int getType() {
                return 1;
            }

            /**
             * Two Entity objects are equal when their feed_id values match, whatever their feed
             * contents. For any non-Entity argument this falls back to Object identity, which
             * returns false here, since this object is an Entity and the other is not.
             */
            @Override
            public boolean equals(Object other) {
                if (other instanceof Entity) {
                    Entity entity = (Entity) other;
                    return feed_id == entity.feed_id;
                }
                return super.equals(other);
            }

            /**
             * Hashes the decimal string of feed_id, which keeps it consistent with equals: feed_id
             * 42 hashes as "42".hashCode(), so equal items land in the same bucket.
             */
            @Override
            public int hashCode() {
                return (feed_id + "").hashCode();
            }
        }
    }
}

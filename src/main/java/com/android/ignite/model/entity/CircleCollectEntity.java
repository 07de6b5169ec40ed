/*
 * Response shape for a paged list of collected feed entries. DataEntity carries an int has_next
 * and a list of FeedsEntity. Each FeedsEntity links its own id, uid and created_time to a feed_id
 * and the full FeedEntity. A FeedEntity carries status flags, counts, the author and a
 * ContentEntity with title, text, tags, images, videos, newest comments and newest favs. None of
 * these classes has methods.
 */
package com.android.ignite.model.entity;

import java.util.List;

public class CircleCollectEntity extends BaseResponseEntity {
    public String req_id;
    public DataEntity data;

    public static class DataEntity {
        public int has_next;
        public List<FeedsEntity> feeds;

        /**
         * The entry's own id and created_time are separate from the nested feed's id and
         * created_time.
         */
        public static class FeedsEntity {
            public String id;
            public String uid;
            public FeedEntity feed;
            public String feed_id;
            public String created_time;

            /**
             * Counts such as cmt_count, fav_count, image_count and tag_count are strings, while
             * fav_status and follow_status are ints.
             */
            public static class FeedEntity {
                public String id;
                public int fav_status;
                public int follow_status;
                public UserEntity user;
                public String type;
                public String clan_id;
                public String cmt_count;
                public ContentEntity content;
                public String sharelink;
                public String created_time;
                public String updated_time;
                public String fav_count;
                public String uid;
                public String image_count;
                public String tag_count;
                public String status;
                public String is_robot;

                public static class ContentEntity {
                    public String title;
                    public List<ImagesEntity> images;
                    public String text;
                    public List<VideosEntity> videos;
                    public List<String> tags;
                    public List<NewestEntity> newest_cmt;
                    public List<NewestFavEntity> newest_fav;

                    /**
                     * Image width and height are strings, whereas VideosEntity resolution uses
                     * ints.
                     */
                    public static class ImagesEntity {
                        public String key;
                        public String width;
                        public String height;
                    }

                    public static class VideosEntity {
                        public String key;
                        public List<String> thumbs;
                        public ResolutionEntity resolution;
                        public int duration;

                        public static class ResolutionEntity {
                            public int width;
                            public int height;
                        }
                    }

                    public static class NewestEntity {
                        /**
                         * user has no access modifier, so only code in this package can read it
                         * directly.
                         */
                        UserEntity user;
                        public String cmt_id;
                        public String text;
                        public int uid;
                    }

                    public static class NewestFavEntity {
                        public String avatar;
                        public String nickname;
                        public int is_expert;
                        public int is_coach;
                        public String uid;
                    }
                }

                /**
                 * is_coach and is_expert are strings here, but ints in NewestFavEntity, so compare
                 * them accordingly.
                 */
                public static class UserEntity {
                    public String last_active_time;
                    public String avatar;
                    public String uid;
                    public String nickname;
                    public String is_coach;
                    public String is_expert;
                    public String signature;
                    public String created_time;
                }
            }
        }
    }
}

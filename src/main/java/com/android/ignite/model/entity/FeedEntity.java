/*
 * Paged feed list response. DataEntity carries an int has_next and a list of DatasEntity, each
 * pairing int feed_id and id with a FeedsEntity. A FeedsEntity holds string counts and flags, int
 * fav_status and follow_status, the author and ContentEntity. ContentEntity holds text, title,
 * tags, tagged images, videos, newest favs and newest comments. None of these classes has methods.
 */
package com.android.ignite.model.entity;

import java.util.List;

public class FeedEntity extends BaseResponseEntity {

    public DataEntity data;
    public String req_id;

    public static class DataEntity {

        public int has_next;
        public List<DatasEntity> data;

        public static class DatasEntity {

            /**
             * feed_id and id are ints here, while FeedsEntity.id is a string.
             */
            public int feed_id;
            public int id;
            public FeedsEntity feed;

            public static class FeedsEntity {

                /**
                 * Counts such as cmt_count, fav_count, image_count and tag_count are strings.
                 */
                public String id;
                public ContentEntity content;
                public String is_robot;
                public String status;
                public UserEntity user;
                public String clan_id;
                public String cmt_count;
                public String created_time;
                public String updated_time;
                public String tag_count;
                public String sharelink;
                public String fav_count;
                public String uid;
                public String type;
                public String image_count;
                public int fav_status; // 是否点赞
                public int follow_status;

                public static class ContentEntity {

                    public String text;
                    // 最新点赞
                    public List<NewestFavEntity> newest_fav;
                    // 最新评论
                    public List<NewestEntity> newest_cmt;
                    public List<ImageEntity> images;
                    public List<VideosEntity> videos; // 视频
                    public List<String> tags;
                    public String title;

                    public static class ImageEntity {
                        public List<TagEntity> tags;
                        public String width;
                        public String key;
                        public String height;

                        public static class TagEntity {
                            /**
                             * Tag positions here are floats, while FeedTagEntity stores pos_x and
                             * pos_y as ints, so converting between them truncates.
                             */
                            public float pos_x;
                            public String name;
                            public float pos_y;
                            public String direction;
                        }
                    }

                    public static class VideosEntity {

                        public int duration;
                        public String key;
                        public List<String> thumbs;
                        public ResolutionEntity resolution;

                        public static class ResolutionEntity {

                            /**
                             * Video resolution uses ints, while ImageEntity width and height are
                             * strings.
                             */
                            public int height;
                            public int width;
                        }
                    }

                    public static class NewestFavEntity {
                        public String uid;
                        public String avatar;
                        public String nickname;
                        public int is_expert;
                        public int is_coach;
                    }

                    public static class NewestEntity {

                        public String cmt_id;
                        public String text;
                        /**
                         * user has no access modifier, so only code in this package can read it
                         * directly.
                         */
                        UserEntity user;
                        public int uid;
                    }
                }

                public static class UserEntity {

                    /**
                     * is_expert and is_coach are strings here, but ints in NewestFavEntity.
                     */
                    public String is_expert;
                    public String nickname;
                    public String avatar;
                    public String uid;
                    public String signature;
                    public String is_coach;
                }
            }
        }
    }
}

/*
 * Models one tag's detail response. DataEntity holds the tag with an int hot value, its related
 * tags and FeedsEntity items. Each item wraps a FeedEntity with an author, counters and a
 * ContentEntity of text, tags, images with positioned labels, videos, newest comments and newest
 * favs. The shape mirrors TagAllEntity, but the types are static nested classes, except
 * RelatTagEntity, which is inner to DataEntity.
 */
package com.android.ignite.model.entity;

import java.util.ArrayList;
import java.util.List;

public class TagDetailEntity extends BaseResponseEntity{
    public String req_id;
    public DataEntity data;
    public static class DataEntity {
        public int id;
        public String tag;
        public String tag_md5;
        public int hot;
        public List<RelatTagEntity> related_tags;
        public List<FeedsEntity> feeds;
        /**
         * Inner, so it needs a DataEntity instance; its hot is a string while DataEntity.hot is an
         * int.
         */
        public class RelatTagEntity {
            public String id;
            public String tag;
            public String tag_md5;
            public String hot;
        }
        public static class FeedsEntity {
            public String id;
            /**
             * feed_id sits beside the nested feed's own id, and both are strings.
             */
            public String feed_id;
            public FeedEntity feed;

            public static class FeedEntity {
                public String id;
                public String status;
                public String sharelink;
                public String type;
                public ContentEntity content;
                public String uid;
                public String clan_id;
                public String image_count;
                public UserEntity user;
                public int cmt_count;
                public int fav_count;
                public int fav_status;
                public int follow_status;
                public String tag_count;

                public String created_time;
                public String updated_time;

                public static class UserEntity {
                    public String uid;
                    public String nickname;
                    public String is_coach;
                    public String is_expert;
                    public String avatar;
                    public String signature;
                }

                public static class ContentEntity {
                    public String text;
                    /**
                     * The payload names are newest_cmt and newest_fav, while the class names are
                     * NewstCmt and NewstFav.
                     */
                    public List<NewstCmt> newest_cmt;
                    public List<NewstFav> newest_fav;
                    public List<String> tags;
                    public String title;
                    public List<ImagesEntity> images;
                    public ArrayList<VideoEntity> videos;

                    public static class NewstFav {
                        public int uid;
                        public String avatar;
                        public String nickname;
                        public String is_coach;
                        public String is_expert;
                    }

                    public static class NewstCmt {
                        public String cmt_id;
                        public String text;
                        public String uid;
                        /**
                         * Reuses FeedEntity.UserEntity, the same type as the feed author.
                         */
                        public UserEntity user;
                    }

                    public static class VideoEntity {
                        public String key;
                        public int duration;
                        public ArrayList<String> thumbs;
                        public Resolution resolution;
                    }
                    /**
                     * A separate static Resolution, unrelated to TagAllEntity's inner ones.
                     */
                    public static class Resolution {
                        public int width;
                        public int height;
                    }

                    public static class ImagesEntity {
                        public String key;
                        public int width;
                        public int height;

                        public List<TagsEntity> tags;

                        public static class TagsEntity {
                            public String name;
                            /**
                             * Label coordinates are doubles here, unlike the floats in
                             * TagAllEntity.Content.Tags.
                             */
                            public double pos_x;
                            public double pos_y;
                            public String direction;
                        }

                    }
                }
            }

        }
    }
}

/*
 * Models a feed-list response that pages with has_next. DataEntity holds FeedListEntity items,
 * each wrapping a FeedEntity that combines a UserEntity author, a ContentEntity body and counters.
 * ContentEntity gathers everything a post may carry: shops, courses, images, videos, tags and
 * text_composed blocks. UserEntity defines equality by uid. The shop, course and clan types are
 * borrowed from other response classes, so changes there change this payload's shape.
 */
package com.android.ignite.model.entity;

import com.android.ignite.model.bo.feed.Feed;

import java.io.Serializable;
import java.util.ArrayList;

public class PostListResponseEntity extends BaseResponseEntity {
    public DataEntity data;

    public static class DataEntity {
        /**
         * has_next is an int flag rather than a boolean.
         */
        public int has_next;
        public ArrayList<FeedListEntity> data;
    }

    public static class FeedListEntity {
        public String id;
        public String feed_id;
        public FeedEntity feed;
        /**
         * Starts at 2 on every new instance unless something overwrites it.
         */
        public int viewType = 2;
    }

    public static class FeedEntity {
        public String id;
        public UserEntity user;
        public ContentEntity content;
        //扩展字段
        public int status; //0待审核,1审核通过,-1删除,-2审核不通过
        public int cmt_count;
        public int image_count;
        public String uid;
        public int type;
        public String sharelink;
        public int collect_status; //收藏状态 1收藏，0没有收藏过
        public int fav_status;
        public int fav_count;
        public int tag_count;
        public int clan_id;
        public String created_time;
        public String updated_time;

        public String last_active_time_display;
        public String created_time_display;
        public int is_essence;//是不是精华
        public ClanResponseEntity.ClanEntity clan;// 跳转
    }

    public static class ContentEntity {
        public String title;
        public String text;
        /**
         * Initialised to an empty list, so it stays non-null unless something assigns null over
         * it.
         */
        public ArrayList<UserEntity> newest_fav = new ArrayList<>();
        public ArrayList<ShopQueryResponseEntity.ShopEntity> shops;
        public ArrayList<String> tags;
        public ArrayList<CourseListEntity.CourseEntity> classes;
        public ArrayList<ImageEntity> images;
        public ArrayList<Feed.VideoEntity> videos;
        public ArrayList<TextComposedEntity> text_composed;
    }

    /**
     * One block of mixed content: format is a string tag, and data is one FormatData shape shared
     * by every format, with both text and media fields.
     */
    public static class TextComposedEntity {
        public String format;
        public FormatData data;

        public class Resolution {
            /**
             * height : 0
             * width : 0
             */

            public int height;
            public int width;
        }

        public class FormatData {
            /**
             * duration : 0
             * height : 0
             * key : string
             * resolution : {"height":0,"width":0}
             * text : string
             * thumbs : ["string"]
             * width : 0
             */

            public int duration;
            public int height;
            public String key;
            public Resolution resolution;
            public String text;
            public int width;
            public ArrayList<String> thumbs;
        }
    }

    /**
     * Only this class in the file is Serializable, so it alone can be written with Java
     * serialization.
     */
    public static class ImageEntity implements Serializable {
        public String key;
        public int width;
        public int height;
    }

    public static class UserEntity {
        public String uid;
        public String avatar;//头像
        public String nickname;//昵称
        public String signature;//个人说明
        public int is_expert;//是不是达人
        public int is_coach;//是不是教练
        public int follow_status; // 1 已关注 0 没有关注 -1 好友

        /**
         * Equality rests on uid alone, so this object's uid must be non-null when it is compared
         * with another UserEntity. Other types fall back to Object identity.
         */
        @Override
        public boolean equals(Object other) {
            if(other instanceof UserEntity) {
                return uid.equals(((UserEntity)other).uid);
            }
            return super.equals(other);
        }
    }
}

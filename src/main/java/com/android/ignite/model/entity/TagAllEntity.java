/*
 * Models a response listing tags together with their feeds. Each TagData pairs a tag id and name
 * with Feeds whose Content holds text, tagged images, newest favs and comments, shops, courses,
 * videos and text_composed blocks. Many numeric-looking fields, such as status, type, image_count,
 * clan_id and is_coach, are strings here, while the counters are ints. Every nested class is inner
 * (non-static), so each instance is bound to an enclosing instance.
 */
package com.android.ignite.model.entity;

import java.util.ArrayList;

public class TagAllEntity extends BaseResponseEntity{
    public String req_id;

    public ArrayList<TagData> data;
    public class TagData {
        public int tag_id;
        public String tag;
        public ArrayList<Feeds> feeds;
    }

    public class Feeds {
        public String id;
        public String status;
        public String sharelink;
        public String type;
        public Content content;
        public String uid;
        public String clan_id;
        public String image_count;
        public User user;
        /**
         * cmt_count, fav_count, fav_status and follow_status are ints, while tag_count and
         * image_count are strings.
         */
        public int cmt_count;
        public int fav_count;
        public int fav_status;
        public int follow_status;
        public String tag_count;

        public String created_time;
        public String updated_time;
    }

    public class Content {
        public String text;
        public String title;
        public ArrayList<Image> images;
        public ArrayList<NewestFav> newest_fav;
        public ArrayList<NewestCmt> newest_cmt;
        /**
         * shops and classes reuse ShopQueryResponseEntity.ShopEntity and
         * CourseListEntity.CourseEntity, so their shape follows those classes.
         */
        public ArrayList<ShopQueryResponseEntity.ShopEntity> shops;
        public ArrayList<CourseListEntity.CourseEntity> classes;
        public ArrayList<String> tags;
        public ArrayList<VideoEntity> videos;
        public ArrayList<TextComposedEntity> text_composed;
        public class VideoEntity {
            public String key;
            public int duration;
            public ArrayList<String> thumbs;
            public Resolution resolution;
        }
        /**
         * Content.Resolution and TextComposedEntity.Resolution are distinct types with identical
         * fields and cannot be assigned to each other.
         */
        public class Resolution {
            public int width;
            public int height;
        }
        public class TextComposedEntity {
            public String format;
            public FormatData data;

            public class Resolution {
                public int width;
                public int height;
            }

            /**
             * Here width and height are strings and duration an int, whereas in
             * PostListResponseEntity.FormatData all three are ints; code that moves values between
             * them must convert.
             */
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

                public String width;
                public String height;
                public String key;
                public int duration;
                public String text;
                public ArrayList<String> thumbs;
                public Resolution resolution;
            }
        }

        public class Image {
            public String key;
            public int width;
            public int height;
            /**
             * Each image may carry label tags positioned on it.
             */
            public ArrayList<Tags> tags;
        }



        public class NewestFav {
            public int uid;
            public String nickname;
            public String is_coach;
            public String is_expert;
            public String avatar;
        }

        public class NewestCmt {
            public String cmt_id;
            public int uid;
            public String text;
            /**
             * Reuses the outer User type, the same one used for feed authors.
             */
            public User user;
        }

        public class Tags {
            public String name;
            /**
             * Label coordinates are floats here, while TagDetailEntity uses doubles.
             */
            public float pos_x;
            public float pos_y;
            public String direction;
        }
    }

    /**
     * Shared by Feeds and NewestCmt; its coach and expert flags are strings rather than ints.
     */
    public class User {
        public String uid;
        public String nickname;
        public String is_coach;
        public String is_expert;
        public String avatar;
        public String signature;
    }


}

/*
 * Review list response. DataEntity holds count as a string and a list of CommentEntity reviews
 * with author details, star, score and content.
 */
package com.android.ignite.model.entity;

import java.util.ArrayList;

public class DianPingResponseEntity extends BaseResponseEntity {

    public DataEntity data;

    public static class DataEntity {
        public String count;// 63,
        public ArrayList<CommentEntity> data;
    }

    public static class CommentEntity {
        public int id;// 27,
        public String created_time;// 2015-10-29 15:23:53,
        public String nickname;
        public String avatar;
        public String uid;
        public int is_expert;
        public int is_coach;

        public double star; // 评分0-5分 保留一位小数
        /**
         * Both star and score are doubles.
         */
        public double score;
        public String content;
    }
}

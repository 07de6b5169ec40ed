/*
 * Reads a review's fields once from a JSON object using opt getters, so missing keys never throw.
 */
package com.android.ignite.model.bo.course;

import org.json.JSONObject;

/**
 * A review of a course, shop or coach, read from one element of the review list.
 */
public class CourseComment {

    private int uid;
    private String nickname;
    private String avatar;
    public int is_coach;
    public int is_expert;
    private double score;
    private String content;
    private String created_time;

    public CourseComment(JSONObject json) {
        // A missing or non-numeric uid, is_coach or is_expert becomes 0, and a missing string
        // field becomes an empty string.
        uid = json.optInt("uid");
        nickname = json.optString("nickname");
        avatar = json.optString("avatar");
        is_coach = json.optInt("is_coach");
        is_expert = json.optInt("is_expert");
        // score is 0 when the key is absent or not a number.
        score = json.optDouble("score", 0);
        content = json.optString("content");
        created_time = json.optString("created_time");
    }

    public int getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public double getScore() {
        return score;
    }

    public String getContent() {
        return content;
    }

    public String getCreated_time() {
        return created_time;
    }
}

package com.android.ignite.model.entity;

import java.util.ArrayList;
import java.util.List;

public class ResponseShopDetailEntity  extends BaseResponseEntity{
    public ShopDetail data;
    public String req_id;

    /**
     * lng and lat are strings, while distance is a double. area holds the three address levels as
     * a string array.
     */
    public static class ShopDetail  {
        public int id;// 门店id
        public String name;// 门店名字
        public String[] images;// 门店图片
        public String lng;// 门店经纬度
        public String lat;// 门店经纬度
        public String address;// 门店地址
        public String description;// 门店介绍
        public String[] area;// 三级地址
        public String phone;// 电话
        public double distance;// 门店到我的距离

        public ShopFacilities facilities;// 门店设施
        public int is_fav; //是否收藏 1已收藏 0 没有收藏
        public String sharelink;
        public ArrayList<CourseDetailEntity.Entity.Kefu> kefu; //客服信息
        public List<ShopCategory> category; //店铺分类
        public ArrayList<TeacherEntity> teachers; //库存教练
        public int clan_id; //部落id
    }

    /**
     * score is a double, unlike the int id.
     */
    public static class ShopCategory {
        public int id;// 分类id
        public String name;// 分类名
        public String image_key;// 分类图
        public double score;// 推荐分数
    }

    public static class ShopFacilities {
        public boolean shower;// 门店设施 淋浴
        public boolean wifi;// 门店设施 wifi
    }

    /**
     * teacher_uid is kept beside the full teacher record, which is reused from CourseDetailEntity.
     */
    public static class TeacherEntity {
        public String teacher_uid;// UID
        public CourseDetailEntity.Entity.Teacher teacher_user; //教师信息
    }
}

/*
 * Models the response of an appointment pre-check. The data field carries the account balance, VIP
 * state, whether booking is allowed, a price breakdown, an optional event and an optional coupon.
 */
package com.android.ignite.model.entity.course;

import com.android.ignite.model.entity.BaseResponseEntity;
import com.android.ignite.model.entity.CourseDetailEntity;

import java.io.Serializable;

/**
 * 预约检测实体
 * 
 */
public class PreCheckEntity extends BaseResponseEntity {
    public Entity data;

    /**
     * 返回数据实体
     */
    public static class Entity implements Serializable {
        public int type;

        /**
         * Reuses the event type nested in the course detail entity instead of declaring its own.
         */
        public CourseDetailEntity.Entity.Event event;
        // 剩余余额
        public double spare_money;
        // 是否vip
        public boolean isvip;
        // vip结束时间
        public String vip_to;
        // 是否可约
        public boolean can_appoint;
        // 使用的余额
        public String use_spare_money;
        // 应付价格
        public String need_pay;
        // 原价
        public String original_price;
        // 总价
        public String total_price;
        // 价格
        public String price;
        // 优惠券折扣
        public String coupon_discount;
        // 活动折扣
        public String event_discount;
        // 预约次数
        public int count_appoints;

        public boolean appoint_as_vip;

        public Coupon coupon;
    }

    /**
     * Coupon is Serializable like Entity, so an Entity that holds one can still be serialized. Its
     * price is a string, as are most of the amounts in Entity.
     */
    public static class Coupon implements Serializable {
        // ID
        public int id;
        public String price;
    }
}

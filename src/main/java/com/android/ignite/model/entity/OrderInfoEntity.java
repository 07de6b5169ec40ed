/*
 * Holds an order detail response, with a PaymentInfo payload for one order's amounts, course,
 * shop, appointment and time window. EventIcons holds four boolean promotion flags for the order.
 * Money values are strings, not numbers.
 */
package com.android.ignite.model.entity;

public class OrderInfoEntity extends BaseResponseEntity{
    public PaymentInfo data;
    public static class PaymentInfo {
        public int id;//订单号
        public int status;
        public int type;
        /**
         * pay_amount, price, coupon_amount, total_amount, fund_amount and original_price are all
         * strings, so they must be parsed before any arithmetic or comparison.
         */
        public String pay_amount;
        public int use_status;
        public String price;
        public String coupon_amount;
        public String course_name;
        public String shop_name;
        public String address;
        public int quantity;//数量
        public String appoint_time;
        public int appointment_number;
        public String appointment_code;//预约码
        public String total_amount;
        public int is_checkin;
        public int course_id;
        public int class_start;
        public int class_end;
        public String fund_amount;//基金金额
        public String pay_method;
        public String created_time;
        /**
         * Has the same four flags as ShopAndCourseListEntity.Event_icons, but this is a separate
         * class and is not Serializable.
         */
        public EventIcons event_icons;
        public String time_from;
        public String time_to;
        public String original_price;
        public boolean is_coach_class;//是否是教练课，true是，false否
        public String event_discount_amount;
    }
    public static class EventIcons {
        public boolean cu;
        public boolean jian;//立减
        public boolean song;//赠送
        public boolean zhe;//打折
    }
    /**
     * req_id sits at the top level beside data, not inside PaymentInfo.
     */
    public String req_id;
}

/*
 * Response describing one order's payment: amounts, payment method and status, course and shop
 * details, class times, appointment code and number, and promotion icons, plus a request id.
 */
package com.android.ignite.entity;

public class OrderInfoEntity extends BaseResponseEntity {

    /**
     * Four boolean flags; other entities use ShopAndCourseListEntity.Event_icons for a field of
     * the same name.
     */
    public static class EventIcons {
        public boolean zhe;
        public boolean cu;
        public boolean jian;
        public boolean song;
    }

    public static class PaymentInfo {
        public int id;
        public int status;//状态, 01: 等待付款, 02: 银行处理中, 03: 银行成功, 04:银行失败, 05:取消

        /**
         * All money amounts in this class are strings, so arithmetic on them needs parsing first.
         */
        public String total_amount;//总金额

        public String fund_amount;//使用余额

        public String coupon_amount;//使用优惠

        public String pay_amount;//需要支付的金额

        public String pay_method;// WXWAP, 微信wap
        public String created_time;
        public String appoint_time;

        public String original_price;
        public String price;

        public int course_id;
        public String course_name;
        public int type;//type 子类 1， 普通 2， 团体
        public String shop_name;
        public String address;

        /**
         * class_start and class_end are ints, while time_from and time_to below are strings.
         */
        public int class_start;
        public int class_end;

        public int quantity;
        public String appointment_code;//待上课code
        public int appointment_number;//待上课序号
        public int use_status;//已上课状态，1:未上课, 0:已上课
        public int is_checkin;//0：待点评 1:已点评

        public String time_from;
        public String time_to;

        public EventIcons event_icons;

        public boolean is_coach_class;

        public String event_discount_amount;

    }

    public String req_id;
    public PaymentInfo data;

}

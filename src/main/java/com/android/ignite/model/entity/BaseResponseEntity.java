package com.android.ignite.model.entity;

/**
 * Common envelope for server responses. Subclasses add their own data field.
 */
public class BaseResponseEntity {
    /**
     * A nonzero code means failure, and msg then carries one of the keys below.
     */
    public int code;// 0正常返回

    /*
     * status_not_exists 错误的状态参数
     * parameter_error 参数错误
     * location 错误的坐标值
     * authorization_error 签名错误
     * file 文件不存在
     * limit_error 限制操作
     * appointment_repeat_error 重复预约
     * appointment_source 预约来源错误
     * user_not_exists 用户不存在
     * object_not_exists 对象不存在
     * cancel_too_much 课程取消次数已用完
     * course_full 课程您报名人太多导致预约失败
     * balance_not_enough 余额不足
     * need_certification  用户没有实名（KYC）认证（mall.payment.KycRequired）
     * pay_error 支付异常
     * deduct_score_error 积分抵值异常
     * exceeded_payment 积分抵值已超过支付金额
     * exceeded_deduct_score 积分抵值已超过支持积分
     * user_not_vip 该课程是 vip 用户免费，您不是vip
     * more_login 该账号已在其他设备登录
     * be_referred   已有推荐人
     * no_referrer 您的注册码有误
     * invite_db_error 系统错误，请稍后重试
     * referred  已被推荐
     * user_is_limit_in_location_error  用户被拉黑，不能请求指定定位数据
     * course_deleted 课程已被删除
     * course_time_conflicts 该课程已被预约（流式课程没有填写报名截至时间时不能重复预约，流式课程填写了报名截至时间时是可以重复预约同一个课程的）。
     * course_time_conflicts:the_course_and_the_appointment..  该课程与您已预约的课程时间发生冲突
     * course_already_use_in_checkin 该预约已被使用
     * course_valid_period 只有在预约时间的一天前(00:00:00)到预约结束前能够签到,已过期
     * course_four_hour_cancel 只能在 xxx 的时候取消
     * course_out_range  不在签到地点范围内
     * course_not_login 没有登录
     * course_appointment_not_exists  预约不存在
     * coach_status_error  教练状态不能上架
     * coach_status_is_pass 教练状态已通过
     * coach_freeze_error 被冻结
     * back_up_phone 如异常重复，请及时联系我们的客服
     * avatar_not_exists 头像不存在
     * location_error 无效的 latlng
     * need_location 数据要求需要 latlng，在请求的 param 包含 latlng
     * server_error 服务器异常
     * not_blank_password 密码不能为空密码
     * password_too_weak 密码太弱资料不正确
     * forbid_login 禁止登录
     * reach_activate 已达激活设备数量限制
     * user_reset_device_activation_expires 用户重置禁用时间未到
     * supervisor_locked 您的账户已被锁定1小时
     * supervisor_pwd 密码不正确，请检查后重试
     * more_login_error 该用户已在线
     * auth_params_error 参数错误
     * device_already_exists 未确定
     * device_error 未确定
     * qr_code_not_exist 预约已经完结，请重新预约
     * network_error 网络异常错误
     * client_internet_error  网络异常，无法连接到服务器，请检查您的网络连接
     */
    public String msg;
}

/*
 * Holds a parsed recharge-history response under the base response's data field: the balance in
 * spare_money, plus one page of log entries and their total count.
 */
package com.android.ignite.entity;

import java.util.ArrayList;

public class RechargeListEntity extends BaseResponseEntity {

    public RechargeEntity data;

    /**
     * Non-static inner class, so each instance needs an enclosing RechargeListEntity; the same
     * holds for Logs and Log.
     */
    public class RechargeEntity {
        public double spare_money;
        public Logs logs;
    }

    public class Logs {
        public ArrayList<Log> data;
        public int count;
    }

    public class Log {
        public String amount;
        public String type_txt;
        public int id;
        public String created_time;
        public int type;
        public int target_id;
    }
}

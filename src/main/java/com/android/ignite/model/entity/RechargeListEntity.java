/*
 * Models a recharge history response in which RechargeEntity pairs a spare_money balance, held as
 * a double, with a Logs list. Each Log record keeps its amount as a string alongside a type code
 * and its display text.
 */
package com.android.ignite.model.entity;

import java.util.ArrayList;

public class RechargeListEntity extends BaseResponseEntity{
    public RechargeEntity data;
    public class RechargeEntity{
        public Logs logs;
        public double spare_money;
    }
    public class Logs{
        /**
         * count comes from the payload and is not derived from the size of data.
         */
        public int count;
        public ArrayList<Log> data;
    }
public class Log{
    public int id;
    public int type;
    public String type_txt;
    public String amount;
    public String created_time;
    public int target_id;
}
}

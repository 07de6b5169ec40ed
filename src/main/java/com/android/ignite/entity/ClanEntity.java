/*
 * Response holding one clan in data, with the clan's creator nested inside; the three RELATION
 * constants are int values for comparison with the relation field.
 */
package com.android.ignite.entity;

import com.android.ignite.feed.bo.IType;

import java.io.Serializable;

public class ClanEntity extends BaseResponseEntity implements Serializable {

    public static final int RELATION_NO_JOIN = 0;
    public static final int RELATION_CEO = 1;
    public static final int RELATION_NORMAL = 2; 

    /**
     * Inner and non-static, so each instance needs an enclosing ClanEntity; the same holds for
     * Creator, which in turn needs an Entity.
     */
    public class Entity implements IType, Serializable {

        private static final long serialVersionUID = 1L;

        public class Creator implements Serializable {

            public int uid;
            public String nickname;
            public String avatar;
            public String signature;
            public int is_coach;
        }

        public int id;
        public String name;
        public String avatar;
        public String intro;
        public int creator_uid;
        public int members_count;
        public int feeds_count;
        public int hot;

        public String updated_time;
        public String created_time;
        
        public Creator creator;
        public int relation;
		/**
		 * Always 0; PostListEntity's feed entries return 1 from the same method.
		 */
		@Override
		public int getType() {
			return 0;
		}
    }

    private static final long serialVersionUID = 1L;

    public Entity data;

}

/*
 * Response listing HotTag items, each an id and name string.
 */
package com.android.ignite.model.entity;

import java.util.List;

public class HotTagEntity extends BaseResponseEntity {
    public String req_id;
    public List<HotTag> data;

    /**
     * A non-static inner class, so each instance is tied to an enclosing HotTagEntity.
     */
    public class HotTag {
        public String id;
        public String name;

    }
}

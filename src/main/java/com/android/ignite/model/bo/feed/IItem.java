/*
 * Base for feed list items: each reports a type, counts as one row and reports more by default.
 */
package com.android.ignite.model.bo.feed;

public abstract class IItem implements IType {

    @Override
    public abstract int getType();

    public int size() {
        return 1;
    }

    public boolean has_next() {
        return true;
    }
}

/*
 * Lets feed list items return the Feed they belong to; a Feed returns itself.
 */
package com.android.ignite.model.bo.feed;

public interface IFeed {

    public Feed getFeed();
}

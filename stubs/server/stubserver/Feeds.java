package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Endpoints of the community feed: posts, tags, likes, comments, follows, user lists.
 * Feeds (type 1 photo: images with positioned tags; type 2 video: a stored video file), their
 * likes, comments and reports are kept here; timelines, hot lists, tag lists, searches and
 * suggestions are computed from them and from the follows in {@link Store}. The topic tags and the
 * recommended-user groups come from seed/feed.json.
 */
class Feeds {

    static class Feed {
        int id;
        int type;
        int uid;
        String text = "";
        JsonArray images = new JsonArray();
        String videoKey;
        List<String> tags = new ArrayList<String>();
        /** liker uid -> like id, in liking order */
        final Map<Integer, Integer> likes = new LinkedHashMap<Integer, Integer>();
        long created;
    }

    static class Comment {
        int id;
        int feedId;
        int uid;
        String text;
        int replyTo;
        long created;
    }

    static class Tag {
        int id;
        String name;
        /** 0 topic from the catalogue, 1 made by a user */
        int type;
    }

    /** The state of one server. */
    static class State {
        int nextFeedId = 1;
        int nextCommentId = 1;
        int nextLikeId = 1;
        int nextTagId = 1;
        final Map<Integer, Feed> feeds = new LinkedHashMap<Integer, Feed>();
        final Map<Integer, Comment> comments = new LinkedHashMap<Integer, Comment>();
        final Map<String, Tag> tags = new LinkedHashMap<String, Tag>();
        final List<JsonObject> reports = new ArrayList<JsonObject>();
        /** uid -> the address book uploaded last: [{name, mobile, address, company}] */
        final Map<Integer, JsonArray> addressBooks = new LinkedHashMap<Integer, JsonArray>();
        JsonArray groups = new JsonArray();
    }

    private static final Map<StubServer, State> STATES = new WeakHashMap<StubServer, State>();

    static State state(StubServer s) {
        synchronized (STATES) {
            State st = STATES.get(s);
            if (st == null) {
                st = new State();
                STATES.put(s, st);
            }
            return st;
        }
    }

    static void register(final StubServer s) throws java.io.IOException {
        final Store store = s.store;
        final State st = state(s);
        JsonObject seed = s.seed.part("feed");
        if (seed.has("tags")) {
            for (JsonElement e : seed.getAsJsonArray("tags")) {
                tag(st, e.getAsString(), 0);
            }
        }
        if (seed.has("user_groups")) {
            st.groups = seed.getAsJsonArray("user_groups");
        }

        // ---- feed lists: data{has_next, data[{id (cursor), feed}]} ----

        // count, cursor (the last rank seen), types -> the feeds by likes + comments, newest first on a tie
        s.route("GET", "feed/list/hot", c -> {
            Store.User viewer = c.user();
            List<Feed> list;
            synchronized (st) {
                list = typed(st, c.param("types"));
                Collections.sort(list, new Comparator<Feed>() {
                    @Override
                    public int compare(Feed a, Feed b) {
                        int d = score(st, b) - score(st, a);
                        return d != 0 ? d : b.id - a.id;
                    }
                });
            }
            int from = Math.max(0, c.intParam("cursor", 0));
            int count = count(c, 15);
            List<Object> rows = new ArrayList<Object>();
            for (int i = from; i < list.size() && rows.size() < count; i++) {
                rows.add(row(i + 1, 0, feedJson(s, list.get(i), viewer)));
            }
            return page(from + rows.size() < list.size(), rows);
        });

        // cursor, types (count, uid) -> the feeds of the caller and of whom the caller follows
        s.route("GET", "feed/user/timeline", c -> {
            final Store.User u = c.requireUser();
            List<Feed> list = new ArrayList<Feed>();
            synchronized (st) {
                for (Feed f : typed(st, c.param("types"))) {
                    if (f.uid == u.uid || store.follows(u.uid, f.uid)) {
                        list.add(f);
                    }
                }
            }
            return byCursor(s, c, list, u);
        });

        // uid, count, cursor, types -> the user's feeds
        s.route("GET", "feed/user/feeds", c -> {
            Store.User owner = Accounts.existing(store, c.intParam("uid", 0));
            List<Feed> list = new ArrayList<Feed>();
            synchronized (st) {
                for (Feed f : typed(st, c.param("types"))) {
                    if (f.uid == owner.uid) {
                        list.add(f);
                    }
                }
            }
            return byCursor(s, c, list, c.user());
        });

        // tag, count, page -> the feeds carrying the tag, newest first
        s.route("GET", "feed/tag/feeds", c -> {
            String tag = c.required("tag", "请选择标签");
            List<Feed> list = tagged(st, tag);
            return pageOf(s, c, list, c.user());
        });

        // uid, feed_id -> data{count}: how many feeds the user has published
        s.route("GET", "feed/user/feed_numbers", c -> {
            Store.User owner = Accounts.existing(store, c.intParam("uid", 0));
            int n = 0;
            synchronized (st) {
                for (Feed f : st.feeds.values()) {
                    if (f.uid == owner.uid) {
                        n++;
                    }
                }
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("count", n);
            data.put("feed_numbers", n);
            return data;
        });

        // ---- one feed ----

        // images (JSON [{key,width,height,tags[{name,direction,pos_x,pos_y}]}]) or video (a file key), text, tags (JSON [names]) -> the new feed
        s.route("POST", "feed/create", c -> {
            Store.User u = c.requireUser();
            Feed f = new Feed();
            f.uid = u.uid;
            f.text = c.param("text") == null ? "" : c.param("text");
            String video = c.param("video");
            if (video != null && !video.isEmpty()) {
                Store.StoredFile file = store.file(video);
                if (file == null || file.bytes == null || file.uid != u.uid) {
                    throw ApiError.shown("视频未上传");
                }
                f.type = 2;
                f.videoKey = video;
            } else {
                f.type = 1;
                JsonArray images = jsonArray(c.param("images"));
                if (images.size() == 0) {
                    throw ApiError.shown("请选择图片");
                }
                for (JsonElement e : images) {
                    JsonObject image = e.getAsJsonObject();
                    Store.StoredFile file = image.has("key") ? store.file(image.get("key").getAsString()) : null;
                    if (file == null || file.bytes == null) {
                        throw ApiError.shown("图片未上传");
                    }
                    if (image.has("tags")) {
                        for (JsonElement t : image.getAsJsonArray("tags")) {
                            addTag(f, t.getAsJsonObject().get("name").getAsString());
                        }
                    }
                }
                f.images = images;
            }
            for (JsonElement t : jsonArray(c.param("tags"))) {
                addTag(f, t.getAsString());
            }
            synchronized (st) {
                f.id = st.nextFeedId++;
                f.created = Store.now();
                for (String t : f.tags) {
                    tag(st, t, 1);
                }
                st.feeds.put(f.id, f);
            }
            return feedJson(s, f, u);
        });

        // the feed
        s.route("GET", "feed/{id}", c -> Tribes.postDetail(s, c.pathInt("id"), c.user()) != null
                ? Tribes.postDetail(s, c.pathInt("id"), c.user()) : feedJson(s, existing(st, c.pathInt("id")), c.user()));

        // feed_id -> the caller's feed is gone, with its comments
        s.route("POST", "feed/delete", c -> {
            Store.User u = c.requireUser();
            synchronized (st) {
                Feed f = existing(st, c.intParam("feed_id", 0));
                if (f.uid != u.uid) {
                    throw ApiError.shown("只能删除自己的动态");
                }
                st.feeds.remove(f.id);
                st.comments.values().removeIf(x -> x.feedId == f.id);
            }
            return null;
        });

        // feed_id -> liked (a notice to the author)
        s.route("POST", "feed/fav/create", c -> {
            Store.User u = c.requireUser();
            Feed f;
            int likeId;
            synchronized (st) {
                f = existing(st, c.intParam("feed_id", 0));
                if (f.likes.containsKey(u.uid)) {
                    throw ApiError.shown("已经赞过了");
                }
                likeId = st.nextLikeId++;
                f.likes.put(u.uid, likeId);
            }
            if (f.uid != u.uid) {
                JsonObject data = noticeData(s, f, u);
                data.addProperty("action", "fav");
                data.addProperty("fav_id", likeId);
                Messages.notice(s, f.uid, 2, data);
            }
            return null;
        });

        // feed_id -> not liked any more
        s.route("POST", "feed/fav/destory", c -> {
            Store.User u = c.requireUser();
            synchronized (st) {
                Feed f = existing(st, c.intParam("feed_id", 0));
                if (f.likes.remove(u.uid) == null) {
                    throw ApiError.shown("还没有赞过");
                }
            }
            return null;
        });

        // count, cursor (the last like id seen) -> data{has_next, data[{id, user}]}, the newest like first
        s.route("GET", "feed/fav/users/{id}", c -> {
            Store.User viewer = c.user();
            List<int[]> likes = new ArrayList<int[]>();
            synchronized (st) {
                Feed f = existing(st, c.pathInt("id"));
                for (Map.Entry<Integer, Integer> e : f.likes.entrySet()) {
                    likes.add(0, new int[]{e.getValue(), e.getKey()});
                }
            }
            int cursor = c.intParam("cursor", 0);
            int count = count(c, 20);
            List<Object> rows = new ArrayList<Object>();
            boolean more = false;
            for (int[] l : likes) {
                if (cursor > 0 && l[0] >= cursor) {
                    continue;
                }
                if (rows.size() == count) {
                    more = true;
                    break;
                }
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("id", l[0]);
                row.put("user", userBrief(s, store.user(l[1]), viewer));
                rows.add(row);
            }
            return page(more, rows);
        });

        // feed_id, count, cursor (the last comment id seen), direction (ASC: oldest first)
        s.route("GET", "feed/cmt/list", c -> {
            int feedId = c.intParam("feed_id", 0);
            boolean asc = !"DESC".equalsIgnoreCase(c.param("direction"));
            List<Comment> list = new ArrayList<Comment>();
            synchronized (st) {
                existing(st, feedId);
                for (Comment x : st.comments.values()) {
                    if (x.feedId == feedId) {
                        list.add(x);
                    }
                }
            }
            if (!asc) {
                Collections.reverse(list);
            }
            int cursor = c.intParam("cursor", 0);
            int count = count(c, 20);
            List<Object> rows = new ArrayList<Object>();
            boolean more = false;
            for (Comment x : list) {
                if (cursor > 0 && (asc ? x.id <= cursor : x.id >= cursor)) {
                    continue;
                }
                if (rows.size() == count) {
                    more = true;
                    break;
                }
                rows.add(commentJson(s, st, x));
            }
            return page(more, rows);
        });

        // feed_id, text, cmt_id (the comment answered) -> data{id} (a notice to the author and to the one answered)
        s.route("POST", "feed/cmt/create", c -> {
            Store.User u = c.requireUser();
            String text = c.required("text", "请输入评论内容");
            Comment x = new Comment();
            Feed f;
            Comment answered = null;
            synchronized (st) {
                f = existing(st, c.intParam("feed_id", 0));
                int replyTo = c.intParam("cmt_id", 0);
                if (replyTo > 0) {
                    answered = st.comments.get(replyTo);
                    if (answered == null || answered.feedId != f.id) {
                        throw ApiError.shown("评论不存在");
                    }
                    x.replyTo = replyTo;
                }
                x.id = st.nextCommentId++;
                x.feedId = f.id;
                x.uid = u.uid;
                x.text = text;
                x.created = Store.now();
                st.comments.put(x.id, x);
            }
            JsonObject data = noticeData(s, f, u);
            data.addProperty("cmt_id", x.id);
            data.addProperty("text", text);
            if (f.uid != u.uid) {
                data.addProperty("action", "cmt");
                Messages.notice(s, f.uid, 2, data);
            }
            if (answered != null && answered.uid != u.uid && answered.uid != f.uid) {
                JsonObject reply = data.deepCopy();
                reply.addProperty("action", "reply");
                Messages.notice(s, answered.uid, 2, reply);
            }
            Map<String, Object> out = new LinkedHashMap<String, Object>();
            out.put("id", x.id);
            return out;
        });

        // cmt_id -> gone (by its writer or by the feed's author)
        s.route("POST", "feed/cmt/delete", c -> {
            Store.User u = c.requireUser();
            synchronized (st) {
                Comment x = st.comments.get(c.intParam("cmt_id", 0));
                if (x == null) {
                    throw ApiError.shown("评论不存在");
                }
                Feed f = st.feeds.get(x.feedId);
                if (x.uid != u.uid && (f == null || f.uid != u.uid)) {
                    throw ApiError.shown("不能删除别人的评论");
                }
                st.comments.remove(x.id);
            }
            return null;
        });

        // target, id, type, content -> the report is kept
        s.route("POST", "feed/report/create", c -> {
            Store.User u = c.requireUser();
            String target = c.required("target", "举报对象不明");
            int id = c.intParam("id", 0);
            if ("feed".equals(target) && Tribes.postDetail(s, id, null) == null) {
                existing(st, id);
            }
            JsonObject r = new JsonObject();
            r.addProperty("uid", u.uid);
            r.addProperty("target", target);
            r.addProperty("id", id);
            r.addProperty("type", c.intParam("type", 0));
            r.addProperty("content", c.param("content") == null ? "" : c.param("content"));
            synchronized (st) {
                st.reports.add(r);
            }
            return null;
        });

        // ---- tags ----

        // count -> data[{id, name}] by the number of feeds carrying each
        s.route("GET", "feed/tag/hot", c -> {
            List<Object> out = new ArrayList<Object>();
            for (Tag t : hotTags(st, count(c, 20))) {
                Map<String, Object> j = new LinkedHashMap<String, Object>();
                j.put("id", t.id);
                j.put("name", t.name);
                out.add(j);
            }
            return out;
        });

        // data[{id, tag, tag_md5, type, hot}]: the tags on the caller's feeds
        s.route("GET", "feed/tag/my", c -> {
            Store.User u = c.requireUser();
            Set<String> names = new LinkedHashSet<String>();
            synchronized (st) {
                List<Feed> mine = new ArrayList<Feed>(st.feeds.values());
                Collections.reverse(mine);
                for (Feed f : mine) {
                    if (f.uid == u.uid) {
                        names.addAll(f.tags);
                    }
                }
            }
            List<Object> out = new ArrayList<Object>();
            for (String n : names) {
                out.add(tagJson(st, st.tags.get(n)));
            }
            return out;
        });

        // page, limit -> data[{tag_id, tag, feeds[]}]: the tags by use, each with its newest feeds
        s.route("GET", "feed/tag/list", c -> {
            Store.User viewer = c.user();
            int limit = c.intParam("limit", 10);
            int page = Math.max(1, c.intParam("page", 1));
            List<Tag> tags = hotTags(st, Integer.MAX_VALUE);
            List<Object> out = new ArrayList<Object>();
            for (int i = (page - 1) * limit; i < tags.size() && out.size() < limit; i++) {
                Tag t = tags.get(i);
                List<Object> feeds = new ArrayList<Object>();
                for (Feed f : tagged(st, t.name)) {
                    if (feeds.size() < 6) {
                        feeds.add(feedJson(s, f, viewer));
                    }
                }
                Map<String, Object> j = new LinkedHashMap<String, Object>();
                j.put("tag_id", t.id);
                j.put("tag", t.name);
                j.put("feeds", feeds);
                out.add(j);
            }
            return out;
        });

        // tag, page, count -> data{id, tag, tag_md5, hot, related_tags[{id, tag, hot}], feeds[{id, feed_id, feed}]}
        s.route("GET", "feed/tag/detail", c -> {
            String name = c.required("tag", "请选择标签");
            Tag t;
            synchronized (st) {
                t = st.tags.get(name);
            }
            if (t == null) {
                throw ApiError.shown("标签不存在");
            }
            List<Feed> feeds = tagged(st, name);
            Map<String, Integer> related = new LinkedHashMap<String, Integer>();
            for (Feed f : feeds) {
                for (String other : f.tags) {
                    if (!other.equals(name)) {
                        related.put(other, related.containsKey(other) ? related.get(other) + 1 : 1);
                    }
                }
            }
            List<Object> rel = new ArrayList<Object>();
            for (String r : related.keySet()) {
                rel.add(tagJson(st, st.tags.get(r)));
            }
            int count = count(c, 15);
            int page = Math.max(1, c.intParam("page", 1));
            List<Object> rows = new ArrayList<Object>();
            for (int i = (page - 1) * count; i < feeds.size() && rows.size() < count; i++) {
                rows.add(row(feeds.get(i).id, feeds.get(i).id, feedJson(s, feeds.get(i), c.user())));
            }
            Map<String, Object> data = tagJson(st, t);
            data.put("related_tags", rel);
            data.put("feeds", rows);
            return data;
        });

        // q, page -> data[{id, tag, tag_md5, type, hot}] whose name holds q
        s.route("GET", "search/tag", c -> {
            String q = c.required("q", "请输入关键字");
            List<Object> out = new ArrayList<Object>();
            for (Tag t : hotTags(st, Integer.MAX_VALUE)) {
                if (t.name.toLowerCase().contains(q.toLowerCase())) {
                    out.add(tagJson(st, t));
                }
            }
            return paged(out, Math.max(1, c.intParam("page", 1)), count(c, 15));
        });

        // data[{tag_id, tag, hot, img, title, feed_id, feed_type}]: the hot tags with their newest photo
        s.route("GET", "suggest/tags", c -> {
            List<Object> out = new ArrayList<Object>();
            for (Tag t : hotTags(st, 10)) {
                Feed cover = null;
                for (Feed f : tagged(st, t.name)) {
                    if (f.type == 1 && f.images.size() > 0) {
                        cover = f;
                        break;
                    }
                }
                if (cover == null) {
                    continue;
                }
                Map<String, Object> j = new LinkedHashMap<String, Object>();
                j.put("tag_id", t.id);
                j.put("tag", t.name);
                j.put("hot", tagged(st, t.name).size());
                j.put("img", cover.images.get(0).getAsJsonObject().get("key").getAsString());
                j.put("title", t.name);
                j.put("feed_id", cover.id);
                j.put("feed_type", cover.type);
                out.add(j);
            }
            return out;
        });

        // ---- people ----

        // target_id (one uid, or several joined by ",") -> data{follow_status} (a notice to each followed)
        s.route("POST", "friendships/create", c -> {
            Store.User u = c.requireUser();
            String ids = c.required("target_id", "请选择要关注的人");
            int status = 0;
            for (String id : ids.split(",")) {
                Store.User t = Accounts.existing(store, parseUid(id));
                if (t.uid == u.uid) {
                    throw ApiError.shown("不能关注自己");
                }
                if (store.follow(u.uid, t.uid)) {
                    JsonObject data = new JsonObject();
                    data.addProperty("uid", u.uid);
                    Messages.notice(s, t.uid, 1, data);
                }
                status = followStatus(store, u, t);
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("follow_status", status);
            return data;
        });

        // target_id -> not followed any more
        s.route("POST", "friendships/destory", c -> {
            Store.User u = c.requireUser();
            Store.User t = Accounts.existing(store, parseUid(c.required("target_id", "请选择要取消关注的人")));
            store.unfollow(u.uid, t.uid);
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("follow_status", followStatus(store, u, t));
            return data;
        });

        // count, cursor (the last follow id seen) -> data{has_next, users[{id, uid, is_bilateral, user}]}
        s.route("GET", "friendships/fans/{uid}", c -> followPage(s, c, true));
        s.route("GET", "friendships/friends/{uid}", c -> followPage(s, c, false));

        // q, page, count, vague (1: the nickname holds q; 0: the nickname or mobile is q) -> data[{uid, user}]
        s.route("GET", "search/user", c -> {
            String q = c.required("q", "请输入关键字");
            boolean vague = c.intParam("vague", 0) == 1;
            Store.User viewer = c.user();
            List<Object> out = new ArrayList<Object>();
            for (Store.User u : store.users()) {
                boolean hit = vague ? u.nickname.toLowerCase().contains(q.toLowerCase())
                        : u.nickname.equals(q) || q.equals(u.mobile);
                if (hit && (viewer == null || viewer.uid != u.uid)) {
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    row.put("uid", u.uid);
                    row.put("user", userBrief(s, u, viewer));
                    out.add(row);
                }
            }
            return paged(out, Math.max(1, c.intParam("page", 1)), count(c, 15));
        });

        // data[{id, name, intro}]
        s.route("GET", "suggest/user_group", c -> {
            List<Object> out = new ArrayList<Object>();
            for (JsonElement e : st.groups) {
                JsonObject g = e.getAsJsonObject().deepCopy();
                g.remove("rule");
                out.add(g);
            }
            return out;
        });

        // group_id (the group's rule picks the users), limit, show_feed (newest feeds each) -> data[{uid, group_id, intro, user, feeds[]}]
        s.route("GET", "suggest/users", c -> {
            Store.User viewer = c.user();
            int groupId = c.intParam("group_id", 0);
            JsonObject group = null;
            for (JsonElement e : st.groups) {
                if (groupId == 0 || e.getAsJsonObject().get("id").getAsInt() == groupId) {
                    group = e.getAsJsonObject();
                    break;
                }
            }
            if (group == null) {
                throw ApiError.shown("没有这个分组");
            }
            String rule = group.has("rule") ? group.get("rule").getAsString() : "popular";
            List<Store.User> users = new ArrayList<Store.User>();
            for (Store.User u : store.users()) {
                if (viewer != null && u.uid == viewer.uid) {
                    continue;
                }
                if ("coach".equals(rule) && u.isCoach != 1 || "expert".equals(rule) && u.isExpert != 1) {
                    continue;
                }
                if ("active".equals(rule) && feedsOf(st, u.uid).isEmpty()) {
                    continue;
                }
                users.add(u);
            }
            Collections.sort(users, (a, b) -> store.followersCount(b.uid) - store.followersCount(a.uid));
            int limit = c.intParam("limit", 20);
            int showFeed = c.intParam("show_feed", 0);
            List<Object> out = new ArrayList<Object>();
            for (Store.User u : users) {
                if (out.size() == limit) {
                    break;
                }
                List<Object> feeds = new ArrayList<Object>();
                for (Feed f : feedsOf(st, u.uid)) {
                    if (feeds.size() < showFeed) {
                        feeds.add(row(f.id, f.id, feedJson(s, f, viewer)));
                    }
                }
                Map<String, Object> j = new LinkedHashMap<String, Object>();
                j.put("uid", u.uid);
                j.put("group_id", group.get("id").getAsInt());
                j.put("intro", u.signature);
                j.put("user", userBrief(s, u, viewer));
                j.put("feeds", feeds);
                out.add(j);
            }
            return out;
        });

        // data{has_next, users[{uid, reason, user}]}: who follows the caller unanswered, then whom the followed follow
        s.route("GET", "suggest/relation", c -> {
            Store.User me = c.requireUser();
            Map<Integer, String> reasons = new LinkedHashMap<Integer, String>();
            for (int fan : store.followList(me.uid, true)) {
                if (!store.follows(me.uid, fan)) {
                    reasons.put(fan, "关注了你");
                }
            }
            for (int friend : store.followList(me.uid, false)) {
                for (int theirs : store.followList(friend, false)) {
                    if (theirs != me.uid && !store.follows(me.uid, theirs) && !reasons.containsKey(theirs)) {
                        reasons.put(theirs, store.user(friend).nickname + "关注了TA");
                    }
                }
            }
            List<Object> users = new ArrayList<Object>();
            for (Map.Entry<Integer, String> e : reasons.entrySet()) {
                Map<String, Object> j = new LinkedHashMap<String, Object>();
                j.put("uid", e.getKey());
                j.put("reason", e.getValue());
                j.put("user", userBrief(s, store.user(e.getKey()), me));
                users.add(j);
            }
            return page(false, users, "users");
        });

        // person_list (JSON [{name, mobile, address, company}]), timestamp -> data{timestamp, person_list[{name, mobile, user}]}: the contacts who have an account
        s.route("POST", "user/upload_address_book", c -> {
            Store.User me = c.requireUser();
            JsonArray persons = jsonArray(c.param("person_list"));
            synchronized (st) {
                st.addressBooks.put(me.uid, persons);
            }
            List<Object> out = new ArrayList<Object>();
            for (Object[] hit : contactsWithAccount(store, me, persons)) {
                Map<String, Object> j = new LinkedHashMap<String, Object>();
                j.put("name", hit[0]);
                j.put("mobile", ((Store.User) hit[1]).mobile);
                Map<String, Object> user = userBrief(s, (Store.User) hit[1], me);
                user.put("mobile", ((Store.User) hit[1]).mobile);
                j.put("user", user);
                out.add(j);
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("timestamp", c.intParam("timestamp", 0));
            data.put("person_list", out);
            return data;
        });

        // page, count -> data{has_next, users[{name, mobile, user}]}: the uploaded contacts who have an account
        s.route("GET", "user/address_book", c -> {
            Store.User me = c.requireUser();
            JsonArray persons;
            synchronized (st) {
                persons = st.addressBooks.containsKey(me.uid) ? st.addressBooks.get(me.uid) : new JsonArray();
            }
            List<Object> out = new ArrayList<Object>();
            for (Object[] hit : contactsWithAccount(store, me, persons)) {
                Map<String, Object> j = new LinkedHashMap<String, Object>();
                j.put("name", hit[0]);
                j.put("mobile", ((Store.User) hit[1]).mobile);
                j.put("user", userBrief(s, (Store.User) hit[1], me));
                out.add(j);
            }
            int count = count(c, 20);
            int page = Math.max(1, c.intParam("page", 1));
            List<Object> rows = paged(out, page, count);
            return page(page * count < out.size(), rows, "users");
        });
    }

    // ---- helpers ----

    static Feed existing(State st, int id) throws ApiError {
        synchronized (st) {
            Feed f = st.feeds.get(id);
            if (f == null) {
                throw ApiError.shown("动态不存在或已删除");
            }
            return f;
        }
    }

    static Tag tag(State st, String name, int type) {
        synchronized (st) {
            Tag t = st.tags.get(name);
            if (t == null) {
                t = new Tag();
                t.id = st.nextTagId++;
                t.name = name;
                t.type = type;
                st.tags.put(name, t);
            }
            return t;
        }
    }

    static void addTag(Feed f, String name) {
        name = name.trim();
        if (!name.isEmpty() && !f.tags.contains(name)) {
            f.tags.add(name);
        }
    }

    /** The feeds whose type is in types ("1,2"; empty: all), newest first. */
    static List<Feed> typed(State st, String types) {
        List<String> allowed = new ArrayList<String>();
        if (types != null) {
            for (String t : types.replaceAll("[\\[\\]\"]", "").split(",")) {
                if (!t.trim().isEmpty()) {
                    allowed.add(t.trim());
                }
            }
        }
        List<Feed> out = new ArrayList<Feed>();
        synchronized (st) {
            for (Feed f : st.feeds.values()) {
                if (allowed.isEmpty() || allowed.contains(String.valueOf(f.type))) {
                    out.add(0, f);
                }
            }
        }
        return out;
    }

    static List<Feed> tagged(State st, String tag) {
        List<Feed> out = new ArrayList<Feed>();
        for (Feed f : typed(st, null)) {
            if (f.tags.contains(tag)) {
                out.add(f);
            }
        }
        return out;
    }

    static List<Feed> feedsOf(State st, int uid) {
        List<Feed> out = new ArrayList<Feed>();
        for (Feed f : typed(st, null)) {
            if (f.uid == uid) {
                out.add(f);
            }
        }
        return out;
    }

    static int score(State st, Feed f) {
        int comments = 0;
        for (Comment x : st.comments.values()) {
            if (x.feedId == f.id) {
                comments++;
            }
        }
        return f.likes.size() + comments;
    }

    /** The tags by the number of feeds carrying them (then catalogue order). */
    static List<Tag> hotTags(State st, int count) {
        final Map<String, Integer> hot = new LinkedHashMap<String, Integer>();
        List<Tag> tags;
        synchronized (st) {
            tags = new ArrayList<Tag>(st.tags.values());
            for (Tag t : tags) {
                hot.put(t.name, tagged(st, t.name).size());
            }
        }
        Collections.sort(tags, (a, b) -> hot.get(b.name) - hot.get(a.name));
        return tags.subList(0, Math.min(count, tags.size()));
    }

    static Map<String, Object> tagJson(State st, Tag t) {
        Map<String, Object> j = new LinkedHashMap<String, Object>();
        j.put("id", t.id);
        j.put("tag", t.name);
        j.put("tag_md5", StubServer.md5(t.name));
        j.put("type", t.type);
        j.put("hot", tagged(st, t.name).size());
        return j;
    }

    static int count(Call c, int fallback) {
        int n = c.intParam("count", fallback);
        return n > 0 ? n : fallback;
    }

    /** Newest first; cursor = the last feed id seen. */
    static Map<String, Object> byCursor(StubServer s, Call c, List<Feed> list, Store.User viewer) {
        int cursor = c.intParam("cursor", 0);
        int count = count(c, 15);
        List<Object> rows = new ArrayList<Object>();
        boolean more = false;
        for (Feed f : list) {
            if (cursor > 0 && f.id >= cursor) {
                continue;
            }
            if (rows.size() == count) {
                more = true;
                break;
            }
            rows.add(row(f.id, 0, feedJson(s, f, viewer)));
        }
        return page(more, rows);
    }

    static Map<String, Object> pageOf(StubServer s, Call c, List<Feed> list, Store.User viewer) {
        int count = count(c, 15);
        int page = Math.max(1, c.intParam("page", 1));
        List<Object> rows = new ArrayList<Object>();
        for (int i = (page - 1) * count; i < list.size() && rows.size() < count; i++) {
            rows.add(row(list.get(i).id, 0, feedJson(s, list.get(i), viewer)));
        }
        return page(page * count < list.size(), rows);
    }

    static List<Object> paged(List<Object> all, int page, int count) {
        int from = Math.min(all.size(), (page - 1) * count);
        return new ArrayList<Object>(all.subList(from, Math.min(all.size(), from + count)));
    }

    static Map<String, Object> row(int id, int feedId, Object feed) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("id", id);
        if (feedId > 0) {
            row.put("feed_id", feedId);
        }
        row.put("feed", feed);
        return row;
    }

    static Map<String, Object> page(boolean more, List<Object> rows) {
        return page(more, rows, "data");
    }

    static Map<String, Object> page(boolean more, List<Object> rows, String name) {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("has_next", more ? 1 : 0);
        data.put(name, rows);
        return data;
    }

    static Map<String, Object> followPage(StubServer s, Call c, boolean fans) throws ApiError {
        Store store = s.store;
        Store.User owner = Accounts.existing(store, c.pathInt("uid"));
        Store.User viewer = c.user();
        int cursor = c.intParam("cursor", 0);
        int count = count(c, 20);
        List<Object> rows = new ArrayList<Object>();
        boolean more = false;
        for (int other : store.followList(owner.uid, fans)) {
            int id = fans ? store.followId(other, owner.uid) : store.followId(owner.uid, other);
            if (cursor > 0 && id >= cursor) {
                continue;
            }
            if (rows.size() == count) {
                more = true;
                break;
            }
            Map<String, Object> u = new LinkedHashMap<String, Object>();
            u.put("id", id);
            u.put("uid", other);
            u.put("is_bilateral", store.follows(owner.uid, other) && store.follows(other, owner.uid) ? 1 : 0);
            u.put("user", userBrief(s, store.user(other), viewer));
            rows.add(u);
        }
        return page(more, rows, "users");
    }

    static int followStatus(Store store, Store.User viewer, Store.User u) {
        if (viewer == null || viewer.uid == u.uid) {
            return 0;
        }
        return (store.follows(viewer.uid, u.uid) ? 1 : 0) | (store.follows(u.uid, viewer.uid) ? 2 : 0);
    }

    static Map<String, Object> userBrief(StubServer s, Store.User u, Store.User viewer) {
        Map<String, Object> j = new LinkedHashMap<String, Object>();
        j.put("uid", u.uid);
        j.put("nickname", u.nickname);
        j.put("avatar", u.avatar);
        j.put("signature", u.signature);
        j.put("is_coach", u.isCoach);
        j.put("is_expert", u.isExpert);
        j.put("follow_status", followStatus(s.store, viewer, u));
        return j;
    }

    static int parseUid(String id) throws ApiError {
        try {
            return Integer.parseInt(id.trim());
        } catch (NumberFormatException e) {
            throw ApiError.shown("参数错误: target_id");
        }
    }

    /** [name, user] of each contact whose mobile (digits only, last 11) has an account other than me. */
    static List<Object[]> contactsWithAccount(Store store, Store.User me, JsonArray persons) {
        List<Object[]> out = new ArrayList<Object[]>();
        Set<Integer> seen = new LinkedHashSet<Integer>();
        for (JsonElement e : persons) {
            JsonObject p = e.getAsJsonObject();
            String mobile = p.has("mobile") ? p.get("mobile").getAsString().replaceAll("\\D", "") : "";
            if (mobile.length() > 11) {
                mobile = mobile.substring(mobile.length() - 11);
            }
            Store.User u = mobile.isEmpty() ? null : store.userByMobile(mobile);
            if (u != null && u.uid != me.uid && seen.add(u.uid)) {
                out.add(new Object[]{p.has("name") ? p.get("name").getAsString() : "", u});
            }
        }
        return out;
    }

    static JsonArray jsonArray(String text) throws ApiError {
        if (text == null || text.trim().isEmpty()) {
            return new JsonArray();
        }
        try {
            return new JsonParser().parse(text).getAsJsonArray();
        } catch (RuntimeException e) {
            throw ApiError.shown("参数格式不正确");
        }
    }

    static JsonObject noticeData(StubServer s, Feed f, Store.User actor) {
        JsonObject data = new JsonObject();
        data.addProperty("uid", actor.uid);
        data.addProperty("feed_id", f.id);
        data.addProperty("type", f.type);
        data.addProperty("image", f.type == 1 ? f.images.get(0).getAsJsonObject().get("key").getAsString() : f.videoKey);
        return data;
    }

    static Map<String, Object> commentJson(StubServer s, State st, Comment x) {
        Store.User u = s.store.user(x.uid);
        Map<String, Object> j = new LinkedHashMap<String, Object>();
        j.put("id", x.id);
        j.put("uid", x.uid);
        j.put("feed_id", x.feedId);
        Map<String, Object> content = new LinkedHashMap<String, Object>();
        content.put("text", x.text);
        if (x.replyTo > 0) {
            Comment to;
            synchronized (st) {
                to = st.comments.get(x.replyTo);
            }
            if (to != null) {
                Map<String, Object> reply = new LinkedHashMap<String, Object>();
                reply.put("cmt_id", to.id);
                reply.put("uid", to.uid);
                reply.put("name", s.store.user(to.uid).nickname);
                content.put("reply_to", reply);
            }
        }
        j.put("content", content);
        j.put("created_time", Messages.time(x.created));
        j.put("updated_time", Messages.time(x.created));
        j.put("user", userBrief(s, u, null));
        return j;
    }

    /** The feed as the app's Feed(JSONObject) reads it, seen by viewer (null: logged out). */
    static JsonObject feedJson(StubServer s, Feed f, Store.User viewer) {
        Store store = s.store;
        State st = state(s);
        JsonObject j = new JsonObject();
        synchronized (st) {
            Store.User author = store.user(f.uid);
            j.addProperty("id", f.id);
            j.addProperty("status", 1);
            j.addProperty("type", f.type);
            j.addProperty("uid", f.uid);
            j.add("user", s.gson.toJsonTree(userBrief(s, author, viewer)));
            JsonObject content = new JsonObject();
            content.addProperty("text", f.text);
            content.add("images", f.images.deepCopy());
            JsonArray videos = new JsonArray();
            if (f.videoKey != null) {
                Store.StoredFile file = store.file(f.videoKey);
                JsonObject v = new JsonObject();
                v.addProperty("key", f.videoKey);
                v.addProperty("duration", file == null ? 0 : file.videoTime);
                v.add("thumbs", new JsonArray());
                JsonObject res = new JsonObject();
                res.addProperty("width", file == null ? 0 : file.width);
                res.addProperty("height", file == null ? 0 : file.height);
                v.add("resolution", res);
                videos.add(v);
            }
            content.add("videos", videos);
            JsonArray tags = new JsonArray();
            for (String t : f.tags) {
                tags.add(t);
            }
            content.add("tags", tags);
            JsonArray favs = new JsonArray();
            List<Integer> likers = new ArrayList<Integer>(f.likes.keySet());
            Collections.reverse(likers);
            for (int uid : likers.subList(0, Math.min(8, likers.size()))) {
                favs.add(s.gson.toJsonTree(userBrief(s, store.user(uid), viewer)));
            }
            content.add("newest_fav", favs);
            JsonArray cmts = new JsonArray();
            int cmtCount = 0;
            List<Comment> mine = new ArrayList<Comment>();
            for (Comment x : st.comments.values()) {
                if (x.feedId == f.id) {
                    cmtCount++;
                    mine.add(x);
                }
            }
            for (Comment x : mine.subList(Math.max(0, mine.size() - 3), mine.size())) {
                JsonObject cj = new JsonObject();
                cj.addProperty("cmt_id", x.id);
                cj.addProperty("text", x.text);
                cj.addProperty("uid", x.uid);
                cj.add("user", s.gson.toJsonTree(userBrief(s, store.user(x.uid), null)));
                cmts.add(cj);
            }
            content.add("newest_cmt", cmts);
            j.add("content", content);
            j.addProperty("cmt_count", cmtCount);
            j.addProperty("fav_count", f.likes.size());
            j.addProperty("fav_status", viewer != null && f.likes.containsKey(viewer.uid) ? 1 : 0);
            j.addProperty("collect_status", 0);
            j.addProperty("follow_status", followStatus(store, viewer, author));
            j.addProperty("image_count", f.images.size());
            j.addProperty("tag_count", f.tags.size());
            j.addProperty("sharelink", s.baseUrl() + "feed/" + f.id);
            j.addProperty("created_time", Messages.time(f.created));
            j.addProperty("updated_time", Messages.time(f.created));
        }
        return j;
    }
}

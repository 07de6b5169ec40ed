package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Endpoints of tribes (clans), their members and posts, comments, likes, collects, essence, shares.
 * The tribes of seed/tribe.json exist from the start (their creator is no account: creator_uid 0);
 * everything else is made through the endpoints. Tribe posts are feeds of the feed id space
 * (feed/{id}, feed/collect/*, feed/cmt/query_index): their ids and their comments' ids start at
 * {@link #FIRST_POST_ID} / {@link #FIRST_CMT_ID}, above the ids of the photo feeds.
 */
class Tribes {

    static final int FIRST_POST_ID = 500001;
    static final int FIRST_CMT_ID = 700001;

    /** the feed type of a tribe post */
    static final int TYPE_POST = 11;

    /** role / relation: 1 creator, 2 member (0 not joined) */
    static final int ROLE_CREATOR = 1;
    static final int ROLE_MEMBER = 2;

    static class Clan {
        int id;
        String name;
        String intro;
        String avatar;
        int hot;
        int creatorUid;
        /** a seed tribe's creator (no account) */
        JsonObject seedCreator;
        int shopId;
        long created;
        long updated;
        /** uid -> join time, in joining order */
        final Map<Integer, Long> members = new LinkedHashMap<Integer, Long>();
    }

    static class Post {
        int id;
        int clanId;
        int uid;
        String title;
        String text;
        JsonArray images = new JsonArray();
        JsonArray shops = new JsonArray();
        JsonArray classes = new JsonArray();
        JsonArray tags = new JsonArray();
        JsonArray videos = new JsonArray();
        int essence;
        long created;
        long lastActive;
        boolean deleted;
        final Set<Integer> favs = new LinkedHashSet<Integer>();
        final Set<Integer> collects = new LinkedHashSet<Integer>();
    }

    static class Comment {
        int id;
        int feedId;
        int uid;
        String text;
        int replyCmtId;
        int replyUid;
        String replyName;
        long created;
        boolean deleted;
    }

    static class State {
        int nextClanId = 1;
        int nextPostId = FIRST_POST_ID;
        int nextCmtId = FIRST_CMT_ID;
        final Map<Integer, Clan> clans = new LinkedHashMap<Integer, Clan>();
        final Map<Integer, Post> posts = new LinkedHashMap<Integer, Post>();
        final Map<Integer, Comment> comments = new LinkedHashMap<Integer, Comment>();
    }

    private static final Map<StubServer, State> STATES = new WeakHashMap<StubServer, State>();

    static State state(StubServer s) {
        synchronized (STATES) {
            return STATES.get(s);
        }
    }

    static void register(final StubServer s) throws IOException {
        final State st = new State();
        synchronized (STATES) {
            STATES.put(s, st);
        }
        JsonObject seed = s.seed.part("tribe");
        if (seed.has("clans")) {
            for (JsonElement e : seed.getAsJsonArray("clans")) {
                JsonObject j = e.getAsJsonObject();
                Clan c = new Clan();
                c.id = st.nextClanId++;
                c.name = j.get("name").getAsString();
                c.intro = str(j, "intro");
                c.avatar = str(j, "avatar");
                c.hot = j.has("hot") ? j.get("hot").getAsInt() : 0;
                c.seedCreator = j.has("creator") ? j.getAsJsonObject("creator") : new JsonObject();
                c.shopId = j.has("shop_id") ? j.get("shop_id").getAsInt() : 0;
                c.created = c.updated = Store.now();
                st.clans.put(c.id, c);
            }
        }

        // data = the tribe, with the caller's relation
        s.route("GET", "clan/{id}", c -> {
            synchronized (st) {
                return clanJson(s, clan(st, c.pathInt("id")), c.user());
            }
        });

        // name, intro, avatar -> data{id}; the creator is its first member
        s.route("POST", "clan/clan/create", c -> {
            Store.User u = c.requireUser();
            String name = c.required("name", "请输入部落名称");
            String intro = c.required("intro", "请输入部落简介");
            synchronized (st) {
                for (Clan other : st.clans.values()) {
                    if (other.name.equals(name)) {
                        throw ApiError.shown("部落名称已存在");
                    }
                }
                Clan clan = new Clan();
                clan.id = st.nextClanId++;
                clan.name = name;
                clan.intro = intro;
                clan.avatar = c.param("avatar") == null ? "" : c.param("avatar");
                clan.creatorUid = u.uid;
                clan.created = clan.updated = Store.now();
                clan.members.put(u.uid, clan.created);
                st.clans.put(clan.id, clan);
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("id", clan.id);
                return data;
            }
        });

        // clan_id, name, intro, avatar (each kept when empty); the creator only
        s.route("POST", "clan/clan/edit", c -> {
            Store.User u = c.requireUser();
            synchronized (st) {
                Clan clan = clan(st, c.intParam("clan_id", 0));
                if (clan.creatorUid != u.uid) {
                    throw ApiError.shown("只有部落创建者可以编辑部落");
                }
                String name = c.param("name");
                if (name != null && !name.isEmpty()) {
                    clan.name = name;
                }
                String intro = c.param("intro");
                if (intro != null && !intro.isEmpty()) {
                    clan.intro = intro;
                }
                String avatar = c.param("avatar");
                if (avatar != null && !avatar.isEmpty()) {
                    clan.avatar = avatar;
                }
                clan.updated = Store.now();
                return null;
            }
        });

        // clan_id
        s.route("POST", "clan/clan/join", c -> {
            Store.User u = c.requireUser();
            synchronized (st) {
                Clan clan = clan(st, c.intParam("clan_id", 0));
                if (clan.members.containsKey(u.uid)) {
                    throw ApiError.shown("你已经是部落成员了");
                }
                clan.members.put(u.uid, Store.now());
                return null;
            }
        });

        // clan_id; the creator can't leave
        s.route("POST", "clan/clan/quit", c -> {
            Store.User u = c.requireUser();
            synchronized (st) {
                Clan clan = clan(st, c.intParam("clan_id", 0));
                if (clan.creatorUid == u.uid) {
                    throw ApiError.shown("部落创建者不能退出部落");
                }
                if (clan.members.remove(u.uid) == null) {
                    throw ApiError.shown("你还不是部落成员");
                }
                return null;
            }
        });

        // clan_id, page, count -> data[] {join_time, role, uid, user{..}}, creator first
        s.route("GET", "clan/clan/members", c -> {
            synchronized (st) {
                Clan clan = clan(st, c.intParam("clan_id", 0));
                List<Object> all = new ArrayList<Object>();
                for (Map.Entry<Integer, Long> m : clan.members.entrySet()) {
                    Store.User member = s.store.user(m.getKey());
                    if (member == null) {
                        continue;
                    }
                    Map<String, Object> j = new LinkedHashMap<String, Object>();
                    j.put("join_time", Messages.time(m.getValue()));
                    j.put("role", role(clan, m.getKey()));
                    j.put("uid", member.uid);
                    j.put("user", Accounts.userJson(s, member, c.user()));
                    if (member.uid == clan.creatorUid) {
                        all.add(0, j);
                    } else {
                        all.add(j);
                    }
                }
                return page(all, c.intParam("page", 1), c.intParam("count", 20));
            }
        });

        // page, count -> data{total_number, data[{clan_id, role, join_time, clan{..}}]}
        s.route("GET", "clan/list/all", c -> clanList(s, st, c, "all"));
        s.route("GET", "clan/list/my", c -> clanList(s, st, c, "my"));
        s.route("GET", "clan/list/hot", c -> clanList(s, st, c, "hot"));

        // cursor (id of the last row shown), count -> the posts of all tribes, most recently active first
        s.route("GET", "clan/feed/hot", c -> {
            synchronized (st) {
                List<Post> posts = new ArrayList<Post>();
                for (Post p : st.posts.values()) {
                    if (!p.deleted) {
                        posts.add(p);
                    }
                }
                posts.sort(Comparator.comparingLong((Post p) -> p.lastActive).reversed()
                        .thenComparing(Comparator.comparingInt((Post p) -> p.id).reversed()));
                int from = 0;
                int cursor = c.intParam("cursor", 0);
                for (int i = 0; i < posts.size(); i++) {
                    if (posts.get(i).id == cursor) {
                        from = i + 1;
                    }
                }
                int count = Math.max(1, c.intParam("count", 20));
                List<Object> rows = new ArrayList<Object>();
                for (int i = from; i < posts.size() && rows.size() < count; i++) {
                    rows.add(postRow(s, st, posts.get(i), c.user()));
                }
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("has_next", from + rows.size() < posts.size() ? 1 : 0);
                data.put("data", rows);
                return data;
            }
        });

        // clan_id, page, count, essence=1 (the essence posts only) -> data{total_number, has_next, data[]}, newest first
        s.route("GET", "clan/feed/timeline", c -> {
            synchronized (st) {
                Clan clan = clan(st, c.intParam("clan_id", 0));
                boolean essence = c.intParam("essence", 0) == 1;
                List<Post> posts = new ArrayList<Post>();
                for (Post p : st.posts.values()) {
                    if (!p.deleted && p.clanId == clan.id && (!essence || p.essence == 1)) {
                        posts.add(0, p);
                    }
                }
                return postPage(s, st, posts, c);
            }
        });

        // page, count -> the posts the caller commented on, newest comment first
        s.route("GET", "clan/feed/focused", c -> {
            Store.User u = c.requireUser();
            synchronized (st) {
                return postPage(s, st, commentedPosts(st, u.uid), c);
            }
        });

        // page, count -> the caller's own posts, newest first
        s.route("GET", "clan/feed/my", c -> {
            Store.User u = c.requireUser();
            synchronized (st) {
                return postPage(s, st, ownPosts(st, u.uid), c);
            }
        });

        // id -> data = the post
        s.route("GET", "clan/feed/info", c -> {
            synchronized (st) {
                return postJson(s, st, post(st, c.intParam("id", 0)), c.user());
            }
        });

        // clan_id, title, text, images [{key,width,height}], shops [ids], classes [course_class_id], tags [names], video -> data{id}
        s.route("POST", "clan/feed/create", c -> {
            Store.User u = c.requireUser();
            synchronized (st) {
                Clan clan = clan(st, c.intParam("clan_id", 0));
                if (!clan.members.containsKey(u.uid)) {
                    throw ApiError.shown("加入部落后才能发帖");
                }
                Post p = new Post();
                p.clanId = clan.id;
                p.uid = u.uid;
                fill(p, c, s);
                p.id = st.nextPostId++;
                p.created = p.lastActive = Store.now();
                st.posts.put(p.id, p);
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("id", p.id);
                return data;
            }
        });

        // feed_id + the fields of create; the author only
        s.route("POST", "clan/feed/edit", c -> {
            Store.User u = c.requireUser();
            synchronized (st) {
                Post p = post(st, c.intParam("feed_id", 0));
                if (p.uid != u.uid) {
                    throw ApiError.shown("只能编辑自己的帖子");
                }
                fill(p, c, s);
                p.lastActive = Store.now();
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("id", p.id);
                return data;
            }
        });

        // feed_id; the author or the tribe's creator
        s.route("POST", "clan/feed/delete", c -> {
            Store.User u = c.requireUser();
            synchronized (st) {
                Post p = post(st, c.intParam("feed_id", 0));
                if (p.uid != u.uid && st.clans.get(p.clanId).creatorUid != u.uid) {
                    throw ApiError.shown("没有权限删除该帖子");
                }
                p.deleted = true;
                return null;
            }
        });

        // feed_id, action set|unset; the tribe's creator only
        s.route("POST", "clan/feed/set_essence", c -> {
            Store.User u = c.requireUser();
            synchronized (st) {
                Post p = post(st, c.intParam("feed_id", 0));
                if (st.clans.get(p.clanId).creatorUid != u.uid) {
                    throw ApiError.shown("只有部落创建者可以设置精华");
                }
                String action = c.required("action", "缺少action");
                if (!"set".equals(action) && !"unset".equals(action)) {
                    throw ApiError.shown("不支持的操作: " + action);
                }
                p.essence = "set".equals(action) ? 1 : 0;
                return null;
            }
        });

        // feed_id
        s.route("POST", "clan/feed/fav", c -> {
            Store.User u = c.requireUser();
            Post p;
            synchronized (st) {
                p = post(st, c.intParam("feed_id", 0));
                if (!p.favs.add(u.uid)) {
                    throw ApiError.shown("已经赞过了");
                }
            }
            if (p.uid != u.uid) {
                JsonObject n = notice(p, u.uid, "fav");
                n.addProperty("fav_id", p.id);
                Messages.notice(s, p.uid, Messages.CLAN_FEED, n);
            }
            return null;
        });
        s.route("POST", "clan/feed/unfav", c -> {
            Store.User u = c.requireUser();
            synchronized (st) {
                if (!post(st, c.intParam("feed_id", 0)).favs.remove(u.uid)) {
                    throw ApiError.shown("还没有赞过");
                }
                return null;
            }
        });

        // feed_id, page, count -> data{has_next, count, data[]}, oldest first
        s.route("GET", "clan/cmt/list", c -> {
            synchronized (st) {
                Post p = post(st, c.intParam("feed_id", 0));
                List<Object> all = new ArrayList<Object>();
                for (Comment m : comments(st, p.id)) {
                    all.add(commentJson(s, p, m));
                }
                int count = Math.max(1, c.intParam("count", 20));
                int page = Math.max(1, c.intParam("page", 1));
                int from = Math.min(all.size(), (page - 1) * count);
                int to = Math.min(all.size(), from + count);
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("has_next", to < all.size() ? 1 : 0);
                data.put("count", all.size());
                data.put("data", new ArrayList<Object>(all.subList(from, to)));
                return data;
            }
        });

        // feed_id, text, cmt_id (the comment replied to, 0 none) -> data = the comment
        s.route("POST", "clan/cmt/create", c -> {
            Store.User u = c.requireUser();
            String text = c.required("text", "请输入评论内容");
            Comment m = new Comment();
            Post p;
            Map<String, Object> json;
            synchronized (st) {
                p = post(st, c.intParam("feed_id", 0));
                int replyTo = c.intParam("cmt_id", 0);
                if (replyTo != 0) {
                    Comment to = st.comments.get(replyTo);
                    if (to == null || to.deleted || to.feedId != p.id) {
                        throw ApiError.shown("回复的评论不存在");
                    }
                    Store.User toUser = s.store.user(to.uid);
                    m.replyCmtId = to.id;
                    m.replyUid = to.uid;
                    m.replyName = toUser == null ? "" : toUser.nickname;
                }
                m.id = st.nextCmtId++;
                m.feedId = p.id;
                m.uid = u.uid;
                m.text = text;
                m.created = Store.now();
                st.comments.put(m.id, m);
                p.lastActive = m.created;
                json = commentJson(s, p, m);
            }
            JsonObject n = notice(p, u.uid, "cmt");
            n.addProperty("cmt_id", m.id);
            n.addProperty("text", text);
            if (p.uid != u.uid) {
                Messages.notice(s, p.uid, Messages.CLAN_FEED, n);
            }
            if (m.replyCmtId != 0 && m.replyUid != u.uid && m.replyUid != p.uid) {
                n.addProperty("action", "reply");
                Messages.notice(s, m.replyUid, Messages.CLAN_FEED, n);
            }
            return json;
        });

        // cmt_id; the comment's author, the post's author or the tribe's creator
        s.route("POST", "clan/cmt/delete", c -> {
            Store.User u = c.requireUser();
            synchronized (st) {
                Comment m = st.comments.get(c.intParam("cmt_id", 0));
                if (m == null || m.deleted) {
                    throw ApiError.shown("评论不存在");
                }
                Post p = st.posts.get(m.feedId);
                if (m.uid != u.uid && p.uid != u.uid && st.clans.get(p.clanId).creatorUid != u.uid) {
                    throw ApiError.shown("没有权限删除该评论");
                }
                m.deleted = true;
                return null;
            }
        });

        // cmt_id, direction (ASC) -> data{index}: the comment's 1-based place among its post's comments
        s.route("GET", "feed/cmt/query_index", c -> {
            synchronized (st) {
                Comment m = st.comments.get(c.intParam("cmt_id", 0));
                if (m == null || m.deleted) {
                    throw ApiError.shown("评论不存在");
                }
                List<Comment> list = comments(st, m.feedId);
                int index = list.indexOf(m) + 1;
                if ("DESC".equalsIgnoreCase(c.param("direction"))) {
                    index = list.size() - index + 1;
                }
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("index", index);
                return data;
            }
        });

        // feed_id
        s.route("POST", "feed/collect/create", c -> {
            Store.User u = c.requireUser();
            synchronized (st) {
                if (!post(st, c.intParam("feed_id", 0)).collects.add(u.uid)) {
                    throw ApiError.shown("已经收藏过了");
                }
                return null;
            }
        });
        s.route("POST", "feed/collect/destroy", c -> {
            Store.User u = c.requireUser();
            synchronized (st) {
                if (!post(st, c.intParam("feed_id", 0)).collects.remove(u.uid)) {
                    throw ApiError.shown("还没有收藏");
                }
                return null;
            }
        });

        // For a tribe post: data = the post (FeedInfoResponseEntity)
        s.route("GET", "feed/{id}", c -> {
            Object post = postDetail(s, c.pathInt("id"), c.user());
            if (post == null) {
                throw ApiError.shown("内容不存在或已被删除");
            }
            return post;
        });
    }

    /** The tribe post of that feed id as feed/{id} answers it, or null when the id is no (live) tribe post. */
    static Object postDetail(StubServer s, int id, Store.User viewer) {
        State st = state(s);
        synchronized (st) {
            Post p = st.posts.get(id);
            return p == null || p.deleted ? null : postJson(s, st, p, viewer);
        }
    }

    // ---- lookups ----

    static Clan clan(State st, int id) throws ApiError {
        Clan c = st.clans.get(id);
        if (c == null) {
            throw ApiError.shown("部落不存在");
        }
        return c;
    }

    static Post post(State st, int id) throws ApiError {
        Post p = st.posts.get(id);
        if (p == null || p.deleted) {
            throw ApiError.shown("帖子不存在或已被删除");
        }
        return p;
    }

    static int role(Clan c, int uid) {
        if (!c.members.containsKey(uid)) {
            return 0;
        }
        return c.creatorUid == uid ? ROLE_CREATOR : ROLE_MEMBER;
    }

    static List<Comment> comments(State st, int feedId) {
        List<Comment> list = new ArrayList<Comment>();
        for (Comment m : st.comments.values()) {
            if (!m.deleted && m.feedId == feedId) {
                list.add(m);
            }
        }
        return list;
    }

    static List<Post> ownPosts(State st, int uid) {
        List<Post> posts = new ArrayList<Post>();
        for (Post p : st.posts.values()) {
            if (!p.deleted && p.uid == uid) {
                posts.add(0, p);
            }
        }
        return posts;
    }

    static List<Post> commentedPosts(State st, int uid) {
        List<Post> posts = new ArrayList<Post>();
        List<Comment> all = new ArrayList<Comment>(st.comments.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            Comment m = all.get(i);
            Post p = st.posts.get(m.feedId);
            if (!m.deleted && m.uid == uid && !p.deleted && !posts.contains(p)) {
                posts.add(p);
            }
        }
        return posts;
    }

    // ---- lists ----

    static Object clanList(StubServer s, State st, Call c, String which) throws ApiError {
        Store.User u = "my".equals(which) ? c.requireUser() : c.user();
        synchronized (st) {
            List<Clan> clans = new ArrayList<Clan>();
            for (Clan clan : st.clans.values()) {
                if ("my".equals(which) ? clan.members.containsKey(u.uid) : !"hot".equals(which) || clan.hot == 1) {
                    clans.add(clan);
                }
            }
            if (!"my".equals(which)) {
                // the busiest tribes first
                clans.sort(Comparator.comparingInt((Clan clan) -> clan.members.size() + feedsCount(st, clan)).reversed());
            }
            List<Object> rows = new ArrayList<Object>();
            for (Clan clan : clans) {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("clan_id", clan.id);
                int role = u == null ? 0 : role(clan, u.uid);
                row.put("role", role);
                row.put("join_time", role == 0 ? "" : Messages.time(clan.members.get(u.uid)));
                row.put("clan", clanJson(s, clan, u));
                rows.add(row);
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("total_number", rows.size());
            data.put("data", page(rows, c.intParam("page", 1), c.intParam("count", 20)));
            return data;
        }
    }

    static Object postPage(StubServer s, State st, List<Post> posts, Call c) {
        int count = Math.max(1, c.intParam("count", 20));
        int page = Math.max(1, c.intParam("page", 1));
        int from = Math.min(posts.size(), (page - 1) * count);
        int to = Math.min(posts.size(), from + count);
        List<Object> rows = new ArrayList<Object>();
        for (Post p : posts.subList(from, to)) {
            rows.add(postRow(s, st, p, c.user()));
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("total_number", posts.size());
        data.put("has_next", to < posts.size() ? 1 : 0);
        data.put("data", rows);
        return data;
    }

    static List<Object> page(List<Object> all, int page, int count) {
        count = count <= 0 ? 20 : count;
        int from = Math.min(all.size(), (Math.max(1, page) - 1) * count);
        return new ArrayList<Object>(all.subList(from, Math.min(all.size(), from + count)));
    }

    // ---- JSON ----

    static int feedsCount(State st, Clan clan) {
        int n = 0;
        for (Post p : st.posts.values()) {
            if (!p.deleted && p.clanId == clan.id) {
                n++;
            }
        }
        return n;
    }

    /** ClanEntity / ClanResponseEntity.ClanEntity */
    static Map<String, Object> clanJson(StubServer s, Clan clan, Store.User viewer) {
        State st = state(s);
        Map<String, Object> j = new LinkedHashMap<String, Object>();
        j.put("id", clan.id);
        j.put("name", clan.name);
        j.put("avatar", clan.avatar);
        j.put("intro", clan.intro);
        j.put("hot", clan.hot);
        j.put("creator_uid", clan.creatorUid);
        Store.User creator = s.store.user(clan.creatorUid);
        if (creator != null) {
            j.put("creator", userBrief(creator));
        } else {
            JsonObject seedCreator = clan.seedCreator.deepCopy();
            seedCreator.addProperty("uid", 0);
            j.put("creator", seedCreator);
        }
        j.put("created_time", Messages.time(clan.created));
        j.put("updated_time", Messages.time(clan.updated));
        j.put("feeds_count", feedsCount(st, clan));
        j.put("members_count", clan.members.size());
        j.put("relation", viewer == null ? 0 : role(clan, viewer.uid));
        j.put("shop_id", clan.shopId);
        JsonObject shop = shop(s, clan.shopId);
        if (shop != null) {
            Map<String, Object> sj = new LinkedHashMap<String, Object>();
            sj.put("id", clan.shopId);
            sj.put("name", shop.has("name") ? shop.get("name").getAsString() : str(shop, "shop_name"));
            j.put("shop", sj);
        }
        return j;
    }

    static Map<String, Object> userBrief(Store.User u) {
        Map<String, Object> j = new LinkedHashMap<String, Object>();
        j.put("uid", u.uid);
        j.put("nickname", u.nickname);
        j.put("avatar", u.avatar);
        j.put("signature", u.signature);
        j.put("is_coach", u.isCoach);
        j.put("is_expert", u.isExpert);
        return j;
    }

    static Map<String, Object> postRow(StubServer s, State st, Post p, Store.User viewer) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("id", p.id);
        row.put("feed_id", p.id);
        row.put("feed", postJson(s, st, p, viewer));
        return row;
    }

    /** A tribe post as PostListEntity / PostListResponseEntity.FeedEntity read it. */
    static Map<String, Object> postJson(StubServer s, State st, Post p, Store.User viewer) {
        Map<String, Object> j = new LinkedHashMap<String, Object>();
        Clan clan = st.clans.get(p.clanId);
        Store.User author = s.store.user(p.uid);
        j.put("id", p.id);
        j.put("clan_id", p.clanId);
        j.put("clan", clanJson(s, clan, viewer));
        // 11: a tribe post (the detail screen asks for an update on any other type)
        j.put("type", TYPE_POST);
        j.put("uid", p.uid);
        j.put("user", Accounts.userJson(s, author, viewer));
        JsonObject content = new JsonObject();
        content.addProperty("title", p.title);
        content.addProperty("text", p.text);
        content.add("images", p.images.deepCopy());
        content.add("shops", shops(s, p.shops));
        content.add("classes", classes(s, p.classes));
        content.add("videos", p.videos.deepCopy());
        content.add("tags", p.tags.deepCopy());
        JsonArray favs = new JsonArray();
        List<Integer> favUids = new ArrayList<Integer>(p.favs);
        for (int i = favUids.size() - 1; i >= 0 && favs.size() < 10; i--) {
            Store.User f = s.store.user(favUids.get(i));
            if (f != null) {
                favs.add(s.gson.toJsonTree(userBrief(f)));
            }
        }
        content.add("newest_fav", favs);
        j.put("content", content);
        j.put("status", 1);
        j.put("is_essence", p.essence);
        j.put("cmt_count", comments(st, p.id).size());
        j.put("fav_count", p.favs.size());
        j.put("fav_status", viewer != null && p.favs.contains(viewer.uid) ? 1 : 0);
        j.put("collect_status", viewer != null && p.collects.contains(viewer.uid) ? 1 : 0);
        j.put("image_count", p.images.size());
        j.put("tag_count", p.tags.size());
        j.put("sharelink", s.baseUrl() + "share/clan_feed/" + p.id);
        j.put("created_time", Messages.time(p.created));
        j.put("updated_time", Messages.time(p.lastActive));
        j.put("created_time_display", display(p.created));
        j.put("last_active_time_display", display(p.lastActive));
        return j;
    }

    static Map<String, Object> commentJson(StubServer s, Post p, Comment m) {
        Map<String, Object> j = new LinkedHashMap<String, Object>();
        j.put("id", m.id);
        j.put("clan_id", p.clanId);
        j.put("feed_id", p.id);
        j.put("uid", m.uid);
        Store.User u = s.store.user(m.uid);
        j.put("user", u == null ? null : userBrief(u));
        Map<String, Object> content = new LinkedHashMap<String, Object>();
        content.put("text", m.text);
        if (m.replyCmtId != 0) {
            Map<String, Object> to = new LinkedHashMap<String, Object>();
            to.put("cmt_id", m.replyCmtId);
            to.put("name", m.replyName);
            to.put("uid", m.replyUid);
            content.put("reply_to", to);
        }
        j.put("content", content);
        j.put("created_time", Messages.time(m.created));
        j.put("updated_time", Messages.time(m.created));
        j.put("created_time_display", display(m.created));
        j.put("status", 1);
        return j;
    }

    /** The notice content of an action on a post: feed_id, uid (who acted), action, title, image, type. */
    static JsonObject notice(Post p, int uid, String action) {
        JsonObject n = new JsonObject();
        n.addProperty("feed_id", p.id);
        n.addProperty("uid", uid);
        n.addProperty("action", action);
        n.addProperty("title", p.title);
        n.addProperty("image", p.images.size() > 0 ? str(p.images.get(0).getAsJsonObject(), "key") : "");
        n.addProperty("type", p.videos.size() > 0 ? 2 : 1);
        return n;
    }

    static String display(long ms) {
        long ago = Math.max(0, Store.now() - ms) / 1000;
        if (ago < 60) {
            return "刚刚";
        }
        if (ago < 3600) {
            return ago / 60 + "分钟前";
        }
        if (ago < 86400) {
            return ago / 3600 + "小时前";
        }
        return Messages.time(ms).substring(5, 16);
    }

    // ---- the post's fields from a request ----

    static void fill(Post p, Call c, StubServer s) throws ApiError {
        String title = c.required("title", "请输入标题");
        String text = c.param("text") == null ? "" : c.param("text");
        JsonArray images = array(c, "images");
        if (text.isEmpty() && images.size() == 0) {
            throw ApiError.shown("请输入内容");
        }
        if (images.size() > 9) {
            throw ApiError.shown("最多上传9张图片");
        }
        for (JsonElement e : images) {
            if (!e.isJsonObject() || str(e.getAsJsonObject(), "key").isEmpty()) {
                throw ApiError.shown("图片参数错误");
            }
        }
        JsonArray shops = array(c, "shops");
        for (JsonElement e : shops) {
            if (shop(s, e.getAsInt()) == null) {
                throw ApiError.shown("门店不存在: " + e.getAsString());
            }
        }
        JsonArray classes = array(c, "classes");
        for (JsonElement e : classes) {
            if (courseClass(s, e.getAsInt()) == null) {
                throw ApiError.shown("课程不存在: " + e.getAsString());
            }
        }
        p.title = title;
        p.text = text;
        p.images = images;
        p.shops = shops;
        p.classes = classes;
        p.tags = array(c, "tags");
        p.videos = c.has("video") ? array(c, "video") : c.has("videos") ? array(c, "videos") : new JsonArray();
    }

    /** A JSON array parameter (a single JSON object counts as an array of one); absent or empty: []. */
    static JsonArray array(Call c, String name) throws ApiError {
        String v = c.param(name);
        if (v == null || v.isEmpty()) {
            return new JsonArray();
        }
        try {
            JsonElement e = new JsonParser().parse(v);
            if (e.isJsonObject()) {
                JsonArray a = new JsonArray();
                a.add(e);
                return a;
            }
            return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException e) {
            throw ApiError.shown("参数格式错误: " + name);
        }
    }

    // ---- shops and courses of the market seed ----

    static JsonArray marketList(StubServer s, String name) {
        try {
            JsonObject market = s.seed.part("market");
            return market.has(name) ? market.getAsJsonArray(name) : new JsonArray();
        } catch (IOException e) {
            return new JsonArray();
        }
    }

    static JsonObject find(JsonArray list, String field, int id) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && o.get(field).getAsInt() == id) {
                return o;
            }
        }
        return null;
    }

    static JsonObject shop(StubServer s, int id) {
        return id == 0 ? null : find(marketList(s, "shops"), "id", id);
    }

    static JsonObject courseClass(StubServer s, int id) {
        return find(marketList(s, "classes"), "id", id);
    }

    /** ShopQueryResponseEntity.ShopEntity: id, shop_name, address, lng, lat, distance, images */
    static JsonArray shops(StubServer s, JsonArray ids) {
        JsonArray out = new JsonArray();
        for (JsonElement e : ids) {
            JsonObject shop = shop(s, e.getAsInt());
            if (shop != null) {
                JsonObject j = new JsonObject();
                j.addProperty("id", e.getAsInt());
                j.addProperty("shop_name", shop.has("name") ? str(shop, "name") : str(shop, "shop_name"));
                j.addProperty("address", str(shop, "address"));
                j.addProperty("lat", str(shop, "lat"));
                j.addProperty("lng", str(shop, "lng"));
                j.addProperty("distance", "");
                j.add("images", shop.has("images") ? shop.get("images") : new JsonArray());
                out.add(j);
            }
        }
        return out;
    }

    /** CourseListEntity.CourseEntity of a class (course_class_id) with its course and shop */
    static JsonArray classes(StubServer s, JsonArray ids) {
        JsonArray out = new JsonArray();
        for (JsonElement e : ids) {
            JsonObject cls = courseClass(s, e.getAsInt());
            if (cls == null) {
                continue;
            }
            JsonObject course = find(marketList(s, "courses"), "id", cls.has("course_id") ? cls.get("course_id").getAsInt() : 0);
            JsonObject shop = shop(s, cls.has("shop_id") ? cls.get("shop_id").getAsInt()
                    : course != null && course.has("shop_id") ? course.get("shop_id").getAsInt() : 0);
            JsonObject j = new JsonObject();
            j.addProperty("course_class_id", e.getAsInt());
            j.addProperty("course_id", course == null ? 0 : course.get("id").getAsInt());
            j.addProperty("name", course == null ? str(cls, "name") : str(course, "name"));
            j.addProperty("shop_id", shop == null ? 0 : shop.get("id").getAsInt());
            j.addProperty("shop_name", shop == null ? "" : str(shop, "name"));
            j.addProperty("address", shop == null ? "" : str(shop, "address"));
            j.addProperty("lat", shop == null ? "" : str(shop, "lat"));
            j.addProperty("lng", shop == null ? "" : str(shop, "lng"));
            j.addProperty("time_from", str(cls, "time_from"));
            j.addProperty("time_to", str(cls, "time_to"));
            j.addProperty("price", str(cls, "price").isEmpty() && course != null ? str(course, "price") : str(cls, "price"));
            j.addProperty("image", course == null ? "" : str(course, "image"));
            out.add(j);
        }
        return out;
    }

    static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() && o.get(name).isJsonPrimitive() ? o.get(name).getAsString() : "";
    }
}

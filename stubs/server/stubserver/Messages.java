package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Endpoints of chat groups and messages, notices and unread counts, push client ids.
 * Chat: a 1:1 group per pair of users (made on the first list/send with a uid), and the seed's
 * groups (seed/message.json "groups", with their staff senders "staff"): an "auto_join" group
 * holds every user who has not left it. Notices: stored by {@link #notice} (comments, likes,
 * follows made through the other areas' endpoints), listed by type mask, unread until listed.
 * Push: message/push/bind ties a Getui client id to the caller; each notice or chat message for a
 * user queues a Getui payload {title, message, data{type, data}} for the user's client ids, which
 * {@link #pushes} hands out (the start command or a test delivers it as the Getui broadcast).
 */
public class Messages {

    /** Notice types as the app's MessageBean reads them (the list asks by a mask of them, e.g. 63). */
    static final int FOLLOW = 1;
    static final int FEED = 2;
    static final int SYSTEM = 4;
    static final int BROADCAST = 8;
    static final int CLAN_FEED = 16;
    static final int CLAN_FEED_EDIT = 32;

    /** Chat message types: 1 text, 2 image (content {image_key, width, height}). */
    static final int TEXT = 1;
    static final int IMAGE = 2;

    static final int DEFAULT_COUNT = 20;

    /** One notice of a user: {id, type, created_time, content{text, feed_id, cmt_id, fav_id, uid, action, image, title, type, user{..}}}. */
    static class Notice {
        int id;
        int toUid;
        int type;
        long time;
        JsonObject content;
        boolean read;
    }

    static class Group {
        int id;
        /** 1 group, 2 private-coach group (ChatGroupEntity.type) */
        int type = 1;
        String title = "";
        String avatar = "";
        /** the two uids of a 1:1 group (title/avatar are the other one's), null for a named group */
        int[] pair;
        boolean autoJoin;
        final Set<Integer> members = new LinkedHashSet<Integer>();
        final Set<Integer> left = new LinkedHashSet<Integer>();
        /** member -> id of the last message the member has seen */
        final Map<Integer, Integer> lastRead = new LinkedHashMap<Integer, Integer>();
        final List<Msg> msgs = new ArrayList<Msg>();
        long updated;
    }

    static class Msg {
        int id;
        int uid;
        int type;
        long time;
        JsonObject content;
    }

    /** The state of one server. */
    static class State {
        int nextNoticeId = 1;
        int nextGroupId = 1;
        int nextMsgId = 1;
        final List<Notice> notices = new ArrayList<Notice>();
        final List<Group> groups = new ArrayList<Group>();
        /** seed senders who are no app users: uid -> {uid, nickname, avatar} */
        final Map<Integer, JsonObject> staff = new LinkedHashMap<Integer, JsonObject>();
        /** Getui client id -> uid (0: bound while logged out) */
        final Map<String, Integer> devices = new LinkedHashMap<String, Integer>();
        /** Getui client id -> payloads not yet handed out */
        final Map<String, List<String>> outbox = new LinkedHashMap<String, List<String>>();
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

    /**
     * Stores a notice for the user toUid. type: 1 follow, 2 feed (comment/like/reply, data.action
     * "cmt"|"fav"|"reply"), 4 system, 8 broadcast, 16 / 32 tribe post. data is the notice's "content":
     * text, feed_id, cmt_id, fav_id, action, image, title, type (1 image / 2 video) and, for a notice
     * made by a user, uid (the acting user: the "user" object is filled from it when data has none).
     * Without a "title" (the line the app shows) it gets the follow sentence or the comment's text. A notice a user makes for himself is not stored.
     */
    static void notice(StubServer s, int toUid, int type, JsonObject data) {
        JsonObject content = data == null ? new JsonObject() : data.deepCopy();
        if (content.has("uid") && content.get("uid").getAsInt() == toUid) {
            return;
        }
        if (!content.has("user") && content.has("uid")) {
            Store.User u = s.store.user(content.get("uid").getAsInt());
            if (u != null) {
                JsonObject user = new JsonObject();
                user.addProperty("uid", u.uid);
                user.addProperty("nickname", u.nickname);
                user.addProperty("avatar", u.avatar);
                user.addProperty("is_coach", u.isCoach);
                user.addProperty("is_expert", u.isExpert);
                content.add("user", user);
            }
        }
        // the notice list shows "title" as the notice's line: the follow sentence, or the comment's text
        String name = content.has("user") ? content.getAsJsonObject("user").get("nickname").getAsString() : "";
        if (!content.has("title")) {
            if (type == FOLLOW) {
                content.addProperty("title", name + " 关注了你");
            } else if (content.has("text")) {
                content.addProperty("title", content.get("text").getAsString());
            }
        }
        State st = state(s);
        synchronized (st) {
            Notice n = new Notice();
            n.id = st.nextNoticeId++;
            n.toUid = toUid;
            n.type = type;
            n.time = Store.now();
            n.content = content;
            st.notices.add(n);
            String action = content.has("action") ? content.get("action").getAsString() : "";
            String text;
            if (type == FOLLOW) {
                text = name + " 关注了你";
            } else if (type == FEED || type == CLAN_FEED || type == CLAN_FEED_EDIT) {
                text = name + ("fav".equals(action) ? " 赞了你的动态" : "reply".equals(action) ? " 回复了你" : " 评论了你的动态");
            } else {
                text = content.has("text") ? content.get("text").getAsString() : "";
            }
            queuePush(st, toUid, "", text, type == FOLLOW ? "fans" : "message_list", "");
        }
    }

    /** The Getui payloads queued for the client id since the last call (each a JSON text), oldest first. */
    public static List<String> pushes(StubServer s, String clientId) {
        State st = state(s);
        synchronized (st) {
            List<String> out = st.outbox.remove(clientId);
            return out == null ? new ArrayList<String>() : out;
        }
    }

    private static void queuePush(State st, int toUid, String title, String message, String type, String data) {
        JsonObject payload = new JsonObject();
        payload.addProperty("title", title);
        payload.addProperty("message", message);
        JsonObject d = new JsonObject();
        d.addProperty("type", type);
        d.addProperty("data", data);
        payload.add("data", d);
        for (Map.Entry<String, Integer> e : st.devices.entrySet()) {
            if (e.getValue() == toUid) {
                List<String> list = st.outbox.get(e.getKey());
                if (list == null) {
                    list = new ArrayList<String>();
                    st.outbox.put(e.getKey(), list);
                }
                list.add(payload.toString());
            }
        }
    }

    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    public static void register(final StubServer s) throws java.io.IOException {
        final State st = state(s);
        JsonObject seed = s.seed.part("message");
        long start = Store.now();
        if (seed.has("staff")) {
            for (JsonElement e : seed.getAsJsonArray("staff")) {
                JsonObject u = e.getAsJsonObject();
                st.staff.put(u.get("uid").getAsInt(), u);
            }
        }
        if (seed.has("groups")) {
            for (JsonElement e : seed.getAsJsonArray("groups")) {
                JsonObject g = e.getAsJsonObject();
                Group group = new Group();
                group.id = st.nextGroupId++;
                group.type = g.get("type").getAsInt();
                group.title = g.get("group_title").getAsString();
                group.avatar = g.has("group_avatar") ? g.get("group_avatar").getAsString() : "";
                group.autoJoin = g.has("auto_join") && g.get("auto_join").getAsBoolean();
                for (JsonElement m : g.getAsJsonArray("members")) {
                    group.members.add(m.getAsInt());
                }
                group.updated = start;
                if (g.has("messages")) {
                    for (JsonElement m : g.getAsJsonArray("messages")) {
                        JsonObject mo = m.getAsJsonObject();
                        Msg msg = new Msg();
                        msg.id = st.nextMsgId++;
                        msg.uid = mo.get("uid").getAsInt();
                        msg.type = TEXT;
                        msg.time = start;
                        msg.content = new JsonObject();
                        msg.content.addProperty("text", mo.get("text").getAsString());
                        group.msgs.add(msg);
                    }
                }
                st.groups.add(group);
            }
        }

        // page, count -> data[] {id, group_key, type, group_title, group_avatar, last_msg_content, last_msg_type,
        // newmsg_count, user_number, is_coach, is_expert, updated_time}: the caller's groups holding messages, latest first
        s.route("GET", "chat/msg/groups", c -> {
            Store.User u = c.requireUser();
            int page = Math.max(1, c.intParam("page", 1));
            int count = c.intParam("count", DEFAULT_COUNT);
            if (count <= 0) {
                count = DEFAULT_COUNT;
            }
            synchronized (st) {
                join(st, u.uid);
                List<Group> mine = new ArrayList<Group>();
                for (Group g : st.groups) {
                    if (isMember(g, u.uid) && !g.msgs.isEmpty()) {
                        mine.add(g);
                    }
                }
                mine.sort((a, b) -> a.updated != b.updated ? Long.compare(b.updated, a.updated) : b.id - a.id);
                List<Object> data = new ArrayList<Object>();
                for (int i = (page - 1) * count; i < mine.size() && i < page * count; i++) {
                    data.add(groupJson(s, st, mine.get(i), u.uid));
                }
                return data;
            }
        });

        // uid | group_id, count, lastid (the messages after it) | cursor (the messages before it)
        // -> data{msgs[{id, uid, type, created_time, user{uid,nickname,avatar}, content{text | image_key,width,height}}],
        // group_info{group, members[]}}; the caller has now seen the group's messages
        s.route("GET", "chat/msg/list", c -> {
            Store.User u = c.requireUser();
            int count = c.intParam("count", DEFAULT_COUNT);
            if (count <= 0) {
                count = DEFAULT_COUNT;
            }
            synchronized (st) {
                Group g = groupOf(s, st, c, u);
                List<Msg> picked = new ArrayList<Msg>();
                String lastid = c.param("lastid");
                String cursor = c.param("cursor");
                if (lastid != null && !lastid.isEmpty()) {
                    int last = intOf(lastid);
                    for (Msg m : g.msgs) {
                        if (m.id > last && picked.size() < count) {
                            picked.add(m);
                        }
                    }
                } else {
                    int before = cursor != null && !cursor.isEmpty() ? intOf(cursor) : Integer.MAX_VALUE;
                    for (int i = g.msgs.size() - 1; i >= 0 && picked.size() < count; i--) {
                        if (g.msgs.get(i).id < before) {
                            picked.add(0, g.msgs.get(i));
                        }
                    }
                }
                if (!g.msgs.isEmpty()) {
                    g.lastRead.put(u.uid, g.msgs.get(g.msgs.size() - 1).id);
                }
                List<Object> msgs = new ArrayList<Object>();
                for (Msg m : picked) {
                    msgs.add(msgJson(s, st, m));
                }
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("msgs", msgs);
                data.put("group_info", groupInfo(s, st, g, u.uid));
                return data;
            }
        });

        // uid | group_id, msg (text, or for msg_type 2 the JSON {image_key, width, height} of an uploaded
        // chat image), msg_type (1 text, 2 image) -> data{msg_id, content}
        s.route("POST", "chat/msg/send", c -> {
            Store.User u = c.requireUser();
            String text = c.required("msg", "请输入聊天内容");
            int type = c.intParam("msg_type", 0);
            JsonObject content = new JsonObject();
            if (type == TEXT) {
                content.addProperty("text", text);
            } else if (type == IMAGE) {
                JsonObject image;
                try {
                    image = new JsonParser().parse(text).getAsJsonObject();
                } catch (RuntimeException e) {
                    throw ApiError.shown("图片消息格式错误");
                }
                String key = image.has("image_key") ? image.get("image_key").getAsString() : "";
                Store.StoredFile f = s.store.file(key);
                if (f == null || f.bytes == null || f.uid != u.uid) {
                    throw ApiError.shown("图片未上传");
                }
                content.addProperty("image_key", key);
                content.addProperty("width", image.has("width") ? image.get("width").getAsInt() : f.width);
                content.addProperty("height", image.has("height") ? image.get("height").getAsInt() : f.height);
            } else {
                throw ApiError.shown("不支持的消息类型");
            }
            synchronized (st) {
                Group g = groupOf(s, st, c, u);
                Msg m = new Msg();
                m.id = st.nextMsgId++;
                m.uid = u.uid;
                m.type = type;
                m.time = Store.now();
                m.content = content;
                g.msgs.add(m);
                g.updated = m.time;
                g.lastRead.put(u.uid, m.id);
                JsonObject data = new JsonObject();
                data.addProperty("group_id", "" + g.id);
                for (int member : g.members) {
                    if (member != u.uid) {
                        queuePush(st, member, "", u.nickname + ": " + (type == TEXT ? text : "[图片]"), "chat", data.toString());
                    }
                }
                Map<String, Object> reply = new LinkedHashMap<String, Object>();
                reply.put("msg_id", m.id);
                reply.put("content", content);
                return reply;
            }
        });

        // group_id -> data{group{..}, members[{uid, nickname, avatar}]}
        s.route("GET", "chat/group/info", c -> {
            Store.User u = c.requireUser();
            synchronized (st) {
                return groupInfo(s, st, memberGroup(st, c.required("group_id", "缺少group_id"), u.uid), u.uid);
            }
        });

        // group_id -> the caller leaves the group
        s.route("POST", "chat/group/leave", c -> {
            Store.User u = c.requireUser();
            synchronized (st) {
                Group g = memberGroup(st, c.required("group_id", "缺少group_id"), u.uid);
                g.members.remove(u.uid);
                g.left.add(u.uid);
                return null;
            }
        });

        // type (mask of notice types), cursor (the notices older than this id), count -> data{has_next, data[notice]};
        // the caller has now seen the notices of the mask
        s.route("GET", "message/message/my", c -> {
            Store.User u = c.requireUser();
            int mask = c.intParam("type", 63);
            int cursor = c.intParam("cursor", 0);
            int count = c.intParam("count", DEFAULT_COUNT);
            if (count <= 0) {
                count = DEFAULT_COUNT;
            }
            synchronized (st) {
                List<Object> list = new ArrayList<Object>();
                boolean more = false;
                for (int i = st.notices.size() - 1; i >= 0; i--) {
                    Notice n = st.notices.get(i);
                    if (n.toUid != u.uid || (n.type & mask) == 0 || (cursor > 0 && n.id >= cursor)) {
                        continue;
                    }
                    if (list.size() == count) {
                        more = true;
                        break;
                    }
                    n.read = true;
                    JsonObject o = new JsonObject();
                    o.addProperty("id", n.id);
                    o.addProperty("type", n.type);
                    o.addProperty("created_time", time(n.time));
                    o.add("content", n.content);
                    list.add(o);
                }
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("has_next", more ? 1 : 0);
                data.put("data", list);
                return data;
            }
        });

        // -> data{new_message (unread notices), new_fans (unread follow notices), chat_message (unread chat
        // messages), new_friend_feeds, new_coupon, need_dianping, new_envelopes (kept by no endpoint here: 0)}
        s.route("GET", "message/noticenumber", c -> {
            Store.User u = c.requireUser();
            synchronized (st) {
                int notices = 0;
                int fans = 0;
                for (Notice n : st.notices) {
                    if (n.toUid == u.uid && !n.read) {
                        notices++;
                        if (n.type == FOLLOW) {
                            fans++;
                        }
                    }
                }
                int chat = 0;
                join(st, u.uid);
                for (Group g : st.groups) {
                    if (isMember(g, u.uid)) {
                        chat += unread(g, u.uid);
                    }
                }
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("new_message", notices);
                data.put("new_friend_feeds", 0);
                data.put("new_fans", fans);
                data.put("new_coupon", 0);
                data.put("need_dianping", 0);
                data.put("new_envelopes", 0);
                data.put("chat_message", chat);
                return data;
            }
        });

        // device_type (2 Android), device_id (Getui client id) -> the client id receives the caller's pushes
        s.route("POST", "message/push/bind", c -> {
            String device = c.required("device_id", "缺少device_id");
            Store.User u = c.user();
            synchronized (st) {
                st.devices.put(device, u == null ? 0 : u.uid);
            }
            return null;
        });

        // device_type, device_id -> the client id receives no more pushes
        s.route("POST", "message/push/unbind", c -> {
            String device = c.required("device_id", "缺少device_id");
            synchronized (st) {
                st.devices.remove(device);
                st.outbox.remove(device);
            }
            return null;
        });
    }

    static boolean isMember(Group g, int uid) {
        return g.members.contains(uid);
    }

    /** Puts the user into the auto_join groups he has not left. */
    static void join(State st, int uid) {
        for (Group g : st.groups) {
            if (g.autoJoin && !g.left.contains(uid)) {
                g.members.add(uid);
            }
        }
    }

    static int unread(Group g, int uid) {
        Integer last = g.lastRead.get(uid);
        int n = 0;
        for (Msg m : g.msgs) {
            if (m.uid != uid && (last == null || m.id > last)) {
                n++;
            }
        }
        return n;
    }

    static int intOf(String id) throws ApiError {
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            throw ApiError.shown("参数错误");
        }
    }

    /** The group the caller names by group_id (he must be in it), or his 1:1 group with uid (made on first use). */
    static Group groupOf(StubServer s, State st, Call c, Store.User u) throws ApiError {
        join(st, u.uid);
        String groupId = c.param("group_id");
        if (groupId != null && !groupId.isEmpty()) {
            return memberGroup(st, groupId, u.uid);
        }
        int other = intOf(c.required("uid", "缺少聊天对象"));
        if (other == u.uid) {
            throw ApiError.shown("不能和自己聊天");
        }
        if (s.store.user(other) == null && !st.staff.containsKey(other)) {
            throw ApiError.shown("用户不存在");
        }
        for (Group g : st.groups) {
            if (g.pair != null && ((g.pair[0] == u.uid && g.pair[1] == other) || (g.pair[0] == other && g.pair[1] == u.uid))) {
                g.members.add(u.uid);
                g.members.add(other);
                return g;
            }
        }
        Group g = new Group();
        g.id = st.nextGroupId++;
        g.pair = new int[] {u.uid, other};
        g.members.add(u.uid);
        g.members.add(other);
        g.updated = Store.now();
        st.groups.add(g);
        return g;
    }

    static Group memberGroup(State st, String groupId, int uid) throws ApiError {
        join(st, uid);
        for (Group g : st.groups) {
            if (("" + g.id).equals(groupId)) {
                if (!isMember(g, uid)) {
                    throw ApiError.shown("你已不在该群组中");
                }
                return g;
            }
        }
        throw ApiError.shown("群组不存在");
    }

    /** {uid, nickname, avatar} of an app user or a seed staff sender. */
    static JsonObject userJson(StubServer s, State st, int uid) {
        JsonObject o = new JsonObject();
        Store.User u = s.store.user(uid);
        JsonObject staff = st.staff.get(uid);
        o.addProperty("uid", "" + uid);
        o.addProperty("nickname", u != null ? u.nickname : staff != null ? staff.get("nickname").getAsString() : "");
        o.addProperty("avatar", u != null ? u.avatar : staff != null && staff.has("avatar") ? staff.get("avatar").getAsString() : "");
        return o;
    }

    static JsonObject groupJson(StubServer s, State st, Group g, int viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", "" + g.id);
        o.addProperty("group_key", "g" + g.id);
        o.addProperty("type", g.type);
        String title = g.title;
        String avatar = g.avatar;
        int coach = 0;
        int expert = 0;
        if (g.pair != null) {
            int other = g.pair[0] == viewer ? g.pair[1] : g.pair[0];
            JsonObject ou = userJson(s, st, other);
            title = ou.get("nickname").getAsString();
            avatar = ou.get("avatar").getAsString();
            Store.User u = s.store.user(other);
            if (u != null) {
                coach = u.isCoach;
                expert = u.isExpert;
            }
        }
        o.addProperty("group_title", title);
        o.addProperty("group_avatar", avatar);
        Msg last = g.msgs.isEmpty() ? null : g.msgs.get(g.msgs.size() - 1);
        o.addProperty("last_msg_content", last == null ? "" : last.type == TEXT ? last.content.get("text").getAsString() : "");
        o.addProperty("last_msg_type", last == null ? 0 : last.type);
        o.addProperty("newmsg_count", unread(g, viewer));
        o.addProperty("user_number", g.members.size());
        o.addProperty("is_coach", coach);
        o.addProperty("is_expert", expert);
        o.addProperty("updated_time", time(g.updated));
        return o;
    }

    static Map<String, Object> groupInfo(StubServer s, State st, Group g, int viewer) {
        JsonArray members = new JsonArray();
        for (int uid : g.members) {
            members.add(userJson(s, st, uid));
        }
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("group", groupJson(s, st, g, viewer));
        info.put("members", members);
        return info;
    }

    static JsonObject msgJson(StubServer s, State st, Msg m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", "" + m.id);
        o.addProperty("uid", "" + m.uid);
        o.addProperty("type", m.type);
        o.addProperty("created_time", time(m.time));
        o.add("user", userJson(s, st, m.uid));
        o.add("content", m.content);
        return o;
    }
}

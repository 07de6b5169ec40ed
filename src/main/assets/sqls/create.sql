CREATE TABLE IF NOT EXISTS ran_food (uid INTEGER, type INTEGER, data TEXT, input_time TEXT);
CREATE INDEX IF NOT EXISTS idx_ran_food_uid_type ON ran_food (uid, type, input_time);
CREATE TABLE IF NOT EXISTS ran_feed (uid INTEGER, feed_id INTEGER, data TEXT, type INTEGER, created_time TEXT, updated_time TEXT, input_time TEXT, UNIQUE (uid, feed_id, type));
CREATE TABLE IF NOT EXISTS ran_message (uid INTEGER, id INTEGER, type INTEGER, data TEXT, created_time TEXT, input_time TEXT, UNIQUE (uid, id));

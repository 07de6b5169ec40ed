/*
 * Process-wide static settings shared across the app. It resolves storage folders under an SD card
 * root that falls back to external storage, and caches screen width and height from DensityUtils.
 * It also holds an in-memory user cache guarded by its own lock. Login data lives in preferences
 * under five keys. getUser rebuilds a User and its Token from them and publishes it through
 * Session.setUser, while clearCache removes the same five keys and empties the memory cache.
 */
package com.android.ignite.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.android.ignite.IgniteApplication;
import com.android.ignite.model.bo.register.Token;
import com.android.ignite.model.bo.user.User;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;

public class Config
{    
    public final static String PACKAGE_PREFIX = "com.android.ignite";
    
    /**
     * The data directory's app root, "/data/data/" on a phone.
     */
    private static String APP_ROOT = Environment.getDataDirectory().getAbsolutePath() + "/data/";
    
    public final static String DB_NAME = "database.db";
    
    public final static String PICASSO_CACHE = "picasso-cache";
    
    public static final String FILE_SPLIT = "/";
    
    private static String device;
    
    public static final String COOR_TYPE_GCJ02="gcj02";
    
    public static final String COOR_TYPE_BD09LL="bd09ll";
    
    /**
     * Message codes PostDetailAdapter posts to the post screen's handler: reply (its CLICKMSG),
     * the copy/delete menu (its LONGCLICKMSG), and shop and course taps.
     */
    public static final int SHOW_CORRECTION = 0;
    
    public static final int SHOW_COMMENT_COMMION = 1;
    
    public static final int VOTE_FEED_CONTENT = 1;
    
    public static final int SHOW_SHOP_DETAIL = 2;
    
    public static final int SHOW_COURSE_DETAIL = 3;
    
    private static File internalCacheDir = null;
    
    public static int screenWidth;
    
    public static int screenHeight;
    
    private static String SDCard;
    
    private static String avatarImagePath = "/ran/avatar/";
    
    private static String feedImagePath = "/ran/feed/";
    
    private static String basePath = "/ran/";
    
    private static final HashMap<String,Object> userCache = new HashMap<String,Object>();
    
    public static File getBaseAvatarImagePath()
    {
        // With no SD card set, this is the external storage root plus /ran/avatar/, so a root of
        // /sdcard gives /sdcard/ran/avatar.
        return new File(getSDCard(), avatarImagePath);
    }
    
    public static File getBasePath()
    {
        return new File(getSDCard(), basePath);
    }
    
    public static File getBaseFeedImagePath()
    {
        return new File(getSDCard(), feedImagePath);
    }
    
    public static File getInternalCacheDir()
    {
        // Null until setInternalCacheDir is called.
        return internalCacheDir;
    }
    
    public static void setInternalCacheDir(File externalCacheDirs)
    {
        internalCacheDir = externalCacheDirs;
    }
    
    public static String getSDCard()
    {
        // An empty or unset value means the system external storage root is read again on each
        // call.
        return TextUtils.isEmpty(SDCard) ? Environment.getExternalStorageDirectory().getAbsolutePath() : SDCard;
    }
    
    public static void setSDCard(String sDCard)
    {
        SDCard = sDCard;
    }
    
    private static final boolean RELEASE = true;

    /**
     * 数据库访问路径: the app's own databases folder (on a phone
     * "/data/data/com.android.ignite/databases/database.db"), wherever the system keeps it.
     */
    public static String getDbPath()
    {
        return IgniteApplication.getInstance().getDatabasePath(DB_NAME).getAbsolutePath();
    }
    
    /**
    * 获取屏幕宽度
    */
    public static int getScreenWidth()
    {
      
        // A cached width greater than the height forces a re-read. In landscape, every call
        // therefore queries DensityUtils again.
        if (screenWidth == 0||screenWidth>screenHeight)   {
            initScreenDimension();
        }    
        return screenWidth;
    }
    
    
    private static void initScreenDimension(){
        IgniteApplication application = IgniteApplication.getInstance();
        // These locals shadow the static fields. The setters below write the cached values, and
        // both getters refresh both values.
        int screenWidth = DensityUtils.getScreenWidth(application);
        int screenHeight = DensityUtils.getScreenHeight(application);
        setScreenWidth(screenWidth);
        setScreenHeight(screenHeight);
    }
    
    public static void setScreenWidth(int screenWidth)
    {
        Config.screenWidth = screenWidth;
    }
    
    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight()
    {
        // Same rule as getScreenWidth: a zero height or a landscape pair forces a fresh read.
        if (screenHeight == 0||screenWidth>screenHeight)
        {
            initScreenDimension();
        }
        return screenHeight;
    }
    
    public static void setScreenHeight(int screenHeight)
    {
        Config.screenHeight = screenHeight;
    }
    
    
    public static int getImageDimension(){
        return 1600;
    }
    
    public static float getAdImageRatio(){
        // Float division makes this 0.625 rather than the 0 that integer division would give.
        return 1000f/1600f;
    }
    
    public static String getDevice()
    {
        return device;
    }

    public static void setDevice(String device)
    {
        Config.device = device;
    }

    /**
     * Picasso ImageLoader Disk Cache 位置
     */
    public static File getPicassoCacheDir(){
        // If the cache dir was never set, the null parent makes this the relative path
        // picasso-cache.
        File file= new File(getInternalCacheDir(), PICASSO_CACHE);
        // mkdirs also creates any missing parent folders.
        if(!file.exists())
            file.mkdirs();
        return file;
    }
    
    public static String getCoorType(){
        return COOR_TYPE_BD09LL;
    }
    
    public static Object getCache(String key){
        // Each cache accessor locks userCache, so reads and writes from different threads do not
        // interleave. put and remove return the previous value or null.
        synchronized (userCache)
        {
            return userCache.get(key);
        }
    }
    
    public static Object putCache(String key,Object obj){
        synchronized (userCache)
        {
            return userCache.put(key, obj);
        }
    }
    
    public static Object removeCache(String key){
        synchronized (userCache)
        {
            return userCache.remove(key);
        }
    }
    
    public static void clearCache(){

        Context context= IgniteApplication.getInstance().getApplicationContext();
        // These are the five keys getUser reads, so afterwards getUser returns null until a user
        // is saved again.
        PrefUtils.removeFromPrefs(context, "USER");
        PrefUtils.removeFromPrefs(context, "access_token");
        PrefUtils.removeFromPrefs(context, "expires_at");
        PrefUtils.removeFromPrefs(context, "refresh_token");
        PrefUtils.removeFromPrefs(context, "secret_key");

        synchronized (userCache)
        {
            userCache.clear();
        }
    }
    
    public static int getVersion()
    {
        return IgniteApplication.getVersionCode();
    }

       
    public static boolean isRelease()
    {
        // Always true, because RELEASE is a constant.
        return Config.RELEASE;
    }
    
    public static User getUser(){
        User user = null;
        Context context= IgniteApplication.getInstance().getApplicationContext();
         if(context!=null){
             // The user is parsed again on every call, with no caching here.
             String json_string=  PrefUtils.getFromPrefs(context, "USER","");
             if(!TextUtils.isEmpty(json_string)){
                 try {
                     // A malformed string throws here and is printed, leaving user null. The token
                     // fields come from four separate keys, not from the USER JSON.
                     user=new Gson().fromJson(json_string,User.class);
                     Token token=new Token();
                     token.setAccess_token(PrefUtils.getFromPrefs(context, "access_token", ""));
                     token.setExpires_at(PrefUtils.getFromPrefs(context, "expires_at", ""));
                     token.setRefresh_token(PrefUtils.getFromPrefs(context, "refresh_token",""));
                     token.setSecret_key(PrefUtils.getFromPrefs(context, "secret_key",""));
                     user.setToken(token);
                     // Reading the user also replaces the session's current user.
                     Session.setUser(user);
                 } catch (Exception e) {
                     e.printStackTrace();
                }                      
             }
         }
        return user;
    }
}

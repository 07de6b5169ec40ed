package com.android.ignite.model.bo.post;

import com.android.ignite.model.bo.feed.IItem;

/**
 * Selectable filter entry. Its theme constant is what getType() reports to IItem users.
 */
public class Filter extends IItem{
    private String text; //文字描述
    private int theme ; //滤镜效果
    private boolean selected;

    /**
     * Themes step by 100. A new theme needs a distinct value, since getType() returns it.
     */
    public static final int THEME_NORMAL = 100;//常态效果
    public static final int THEME_LOMO = 200;//LOMO
    public static final int THEME_BLACK_WHITE = 300;//黑白，线条照片，很有质感
    public static final int THEME_RETROSTYLE = 400;//复古主义
    public static final int THEME_GOTHIC = 500;//哥特摇滚
    public static final int THEME_WINE_RED = 600;//酒红窖藏
    public static final int THEME_LIME = 700;//青柠暴击
    public static final int THEME_DARKNESS = 800;//黑暗物质

    /**
     * selected starts false.
     */
    public Filter(int theme,String text){
        this.theme = theme;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public int getType() {
        return theme;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setText(String text) {
        this.text = text;
    }
}

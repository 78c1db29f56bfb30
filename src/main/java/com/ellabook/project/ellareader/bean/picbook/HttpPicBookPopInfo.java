package com.ellabook.project.ellareader.bean.picbook;

/**
 * The home greeting: whether to show it, the user's name and how many books wait at the user's
 * level.
 */
public class HttpPicBookPopInfo {
    public boolean needPopup;
    public String name;
    public int picBookNum;
}

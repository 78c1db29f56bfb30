package com.ellabook.netwrok.bean.profile;

/**
 * One comment. reviewType is TEXT (reviewContent is the text) or VOICE (reviewContent is the
 * recording's URL).
 */
public class HttpUserJuge {
    public String avatar;
    public String enName;
    public String reviewTime;
    public String reviewType;
    public String reviewContent;
}

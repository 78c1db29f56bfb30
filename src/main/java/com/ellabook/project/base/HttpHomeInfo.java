package com.ellabook.project.base;

/**
 * The cached home page info; only the user's level is read.
 */
public class HttpHomeInfo {
    public String level;
}

package com.ellabook.netwrok.bean.profile;

import java.util.List;

/**
 * One page of a book's comments, with the total count and the number of pages.
 */
public class HttpJuge {
    public int total;
    public int totalPage;
    public List<HttpUserJuge> list;
}

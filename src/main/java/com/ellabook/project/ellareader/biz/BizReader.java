package com.ellabook.project.ellareader.biz;

import com.ellabook.netwrok.http.EllaHttpService;
import com.ellabook.netwrok.http.HttpServiceCallBack;
import com.ellabook.project.base.ApplicationHolder;

public class BizReader {
    private static final BizReader INSTANCE = new BizReader();

    public static BizReader getInstance() {
        return INSTANCE;
    }

    /**
     * Asks the server whether the book is on the shelf (true) or taken off (false).
     */
    public void bookStatus(Object tag, String bookCode, Object extra, HttpServiceCallBack<Boolean> callBack) {
        EllaHttpService.getInstance(ApplicationHolder.getContext()).bookStatus(bookCode, callBack);
    }
}

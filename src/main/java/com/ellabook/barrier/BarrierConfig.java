package com.ellabook.barrier;

import com.ellabook.netwrok.http.EllaHttpService;

public class BarrierConfig {
    /**
     * The lexile test introduction page of the server; it already carries a query string, so
     * callers append "&name=value". Taken from EllaHttpService.baseUrl when this class loads.
     */
    public static final String WEBVIEW_LEXI_INDRODUCE_URL = EllaHttpService.baseUrl + "/lexile?from=app";
}

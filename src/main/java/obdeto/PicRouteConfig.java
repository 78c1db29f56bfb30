package obdeto;

import android.content.Context;

/**
 * Holds the router through which this module leaves for the rest of the app (sign-in, the lexile
 * test page, video play). The program's start sets it.
 */
public class PicRouteConfig {

    private static final PicRouteConfig INSTANCE = new PicRouteConfig();

    private IPicRouter router;

    public static PicRouteConfig getInstance() {
        return INSTANCE;
    }

    public IPicRouter getRouter() {
        return router;
    }

    public void setRouter(IPicRouter router) {
        this.router = router;
    }

    public interface IPicRouter {
        void routerLogin(Context context);

        void routerLexi(Context context);

        void routerVideoPlay(String url, Context context);
    }
}

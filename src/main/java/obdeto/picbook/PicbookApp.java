/*
 * Starts the app in a fixed order: the shared context, the route index written to ARouter's
 * preferences, ARouter.init, the generated picbook route group and a hand-built group for the web
 * screen, and last the router behind PicRouteConfig. The index has to be stored before
 * ARouter.init runs, and routes are usable only after their groups are added.
 */
package obdeto.picbook;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Group$$picbook;
import com.alibaba.android.arouter.utils.Consts;
import com.ellabook.barrier.BarrierConfig;
import com.ellabook.project.base.ApplicationHolder;
import com.ellabook.project.base.storage.SPSaveManager;

import obdeto.PicRouteConfig;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import standin.signin.SignInStandIn;

/**
 * The program's start: sets the application context, starts ARouter with this module's routes and
 * the web screen's route, and sets the router the module leaves through.
 */
public class PicbookApp extends Application {

    /**
     * The same path is registered for WebActivity below and opened by routerLexi.
     */
    static final String WEB_PATH = "/webview/webview_interaction";

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationHolder.setContext(this);
        cacheRouteIndex();
        ARouter.init(this);
        ARouter.getInstance().addRouteGroup(new ARouter$$Group$$picbook());
        // Maps WEB_PATH to WebActivity in the "webview" group, so build(WEB_PATH) can find an
        // activity.
        ARouter.getInstance().addRouteGroup(new IRouteGroup() {
            @Override
            public void loadInto(Map<String, RouteMeta> atlas) {
                atlas.put(WEB_PATH, RouteMeta.build(RouteType.ACTIVITY, WebActivity.class, WEB_PATH, "webview", null, -1, Integer.MIN_VALUE));
            }
        });
        PicRouteConfig.getInstance().setRouter(new PicRouteConfig.IPicRouter() {
            @Override
            public void routerLogin(Context context) {
                SignInStandIn.signIn(context);
            }

            @Override
            public void routerLexi(Context context) {
                String token = SPSaveManager.getInstance(context).getInfo("session_key");
                ARouter.getInstance().build(WEB_PATH).withInt("pageType", 1)
                        .withString("reqWebUrl", BarrierConfig.WEBVIEW_LEXI_INDRODUCE_URL + "&levelCode=0&isLogin=1&token=" + token)
                        .withString("title", "蓝思分级内容")
                        .navigation(context);
            }

            @Override
            public void routerVideoPlay(String url, Context context) {
                Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*");
                // A context that is not an Activity, such as the application, needs
                // FLAG_ACTIVITY_NEW_TASK to start an activity; an Activity opens the player in its
                // own task.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        });
    }

    /**
     * ARouter finds no route classes by scanning here, so its route index is stored beforehand the
     * way ARouter caches it itself (for this version of the package); ARouter.init then reads it.
     */
    private void cacheRouteIndex() {
        PackageInfo info;
        try {
            // The installed version name and code are stored with the index so that the cache
            // matches the running version.
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Without the version info the index cannot be stored, so start-up stops with an
            // unchecked exception.
            throw new IllegalStateException(e);
        }
        // Lists only the root and provider classes of arouterapi; the picbook and web groups are
        // added by hand after init. commit writes synchronously, so the values are stored before
        // this method returns.
        getSharedPreferences(Consts.AROUTER_SP_CACHE_KEY, MODE_PRIVATE).edit()
                .putString(Consts.LAST_VERSION_NAME, info.versionName)
                .putInt(Consts.LAST_VERSION_CODE, info.versionCode)
                .putStringSet(Consts.AROUTER_SP_KEY_MAP, new HashSet<>(Arrays.asList(
                        Consts.ROUTE_ROOT_PAKCAGE + ".ARouter$$Root$$arouterapi",
                        Consts.ROUTE_ROOT_PAKCAGE + ".ARouter$$Providers$$arouterapi")))
                .commit();
    }
}

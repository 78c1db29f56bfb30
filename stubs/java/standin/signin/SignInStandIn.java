/*
 * Stand-in for the app's sign-in service (the login screens and account handling that sit outside
 * this module): it signs in the server stand-in's user at once, with no screen, and stores the user
 * the way the module reads a signed-in user.
 */
package standin.signin;

import android.content.Context;

import com.ellabook.netwrok.http.EllaHttpService;
import com.ellabook.netwrok.http.HttpServiceCallBack;
import com.ellabook.project.base.HttpUserInfo;
import com.ellabook.project.base.storage.SPConstantConfig;
import com.ellabook.project.base.storage.SPSaveManager;
import com.ellabook.project.base.util.ToastUtils;

public class SignInStandIn {

    public static void signIn(Context context) {
        final Context ctx = context.getApplicationContext();
        EllaHttpService.getInstance(ctx).login(new HttpServiceCallBack<HttpUserInfo>() {
            @Override
            public void onHttpServiceFinished(HttpUserInfo user) {
                SPConstantConfig.saveHttpUserInfo(ctx, user);
                SPSaveManager sp = SPSaveManager.getInstance(ctx);
                sp.saveInfo("user_id", user.uid);
                sp.saveInfo("session_key", user.sessionKey);
                sp.saveInfo("user_level", user.userLevel);
            }

            @Override
            public void onHttpServiceError(int code, String msg) {
                ToastUtils.showToast(msg);
            }
        });
    }
}

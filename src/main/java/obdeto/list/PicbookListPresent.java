/*
 * Fetches the books of one level and type through EllaHttpService, with the application context,
 * and passes the list or the error message to the view given at construction.
 */
package obdeto.list;

import com.ellabook.netwrok.http.EllaHttpService;
import com.ellabook.netwrok.http.HttpServiceCallBack;
import com.ellabook.project.base.ApplicationHolder;
import com.ellabook.project.base.mvp.EllaBaseFragment;

import obdeto.data.HttpPicBookInfo;

import java.util.List;

public class PicbookListPresent implements PicbookListContract.IPresent {

    private final PicbookListContract.IView view;

    public PicbookListPresent(PicbookListContract.IView view) {
        this.view = view;
    }

    @Override
    public void doGetPicBookListAction(EllaBaseFragment<?> fragment, String levelCode, String type, boolean isShowLoading) {
        if (isShowLoading) {
            // Shown before the request starts; this presenter never hides it again, so that is
            // left to the view's callbacks.
            fragment.showProgress();
        }
        EllaHttpService.getInstance(ApplicationHolder.getContext()).getPicBookList(levelCode, type, new HttpServiceCallBack<List<HttpPicBookInfo>>() {
            @Override
            public void onHttpServiceFinished(List<HttpPicBookInfo> result) {
                view.showGetPicBookList(result);
            }

            @Override
            public void onHttpServiceError(int code, String msg) {
                view.showGetPicBookListFail(msg);
            }
        });
    }
}

package obdeto;

import com.ellabook.netwrok.http.EllaHttpService;
import com.ellabook.netwrok.http.HttpServiceCallBack;
import com.ellabook.project.base.ApplicationHolder;
import com.ellabook.project.ellareader.bean.picbook.HttpPicBookPopInfo;

public class PicbookPresent implements PicbookContract.IPresent {

    private final PicbookContract.IView view;

    public PicbookPresent(PicbookContract.IView view) {
        this.view = view;
    }

    /**
     * Asks the server for the greeting info and hands it to the presenter's view (the caller passes
     * itself); a failure hands null, which shows nothing.
     */
    @Override
    public void doGetBookPopupInfoAction(PicbookContract.IView caller) {
        EllaHttpService.getInstance(ApplicationHolder.getContext()).getPicBookPopInfo(new HttpServiceCallBack<HttpPicBookPopInfo>() {
            @Override
            public void onHttpServiceFinished(HttpPicBookPopInfo result) {
                view.showGetBookDialog(result);
            }

            @Override
            public void onHttpServiceError(int code, String msg) {
                view.showGetBookDialog(null);
            }
        });
    }
}

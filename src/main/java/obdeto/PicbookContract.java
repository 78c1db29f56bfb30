package obdeto;

import com.ellabook.project.ellareader.bean.picbook.HttpPicBookPopInfo;

public interface PicbookContract {

    interface IView {
        /** The greeting info, or null when it could not be had. */
        void showGetBookDialog(HttpPicBookPopInfo picBookPopInfo);
    }

    interface IPresent {
        void doGetBookPopupInfoAction(IView view);
    }
}

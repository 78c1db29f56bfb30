package obdeto;

import com.ellabook.project.ellareader.bean.picbook.HttpPicBookPopInfo;

public interface PicbookContract {

    interface IView {
        /** The greeting info, or null when it could not be had. */
        void showGetPookDialog(HttpPicBookPopInfo picBookPopInfo);
    }

    interface IPresent {
        void doGetPookPopopInfoAction(IView view);
    }
}

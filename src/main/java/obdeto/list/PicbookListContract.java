package obdeto.list;

import com.ellabook.project.base.mvp.EllaBaseFragment;

import obdeto.data.HttpPicBookInfo;

import java.util.List;

public interface PicbookListContract {

    interface IView {
        void showGetPicBookList(List<HttpPicBookInfo> httpPicBookInfos);

        void showGetPicBookListFail(String msg);
    }

    interface IPresent {
        /**
         * Books of a type (BUY, ALL, COMMAND) and level ("" or null = every level); the fragment
         * shows its loading view first when isShowLoading is set.
         */
        void doGetPicBookListAction(EllaBaseFragment<?> fragment, String levelCode, String type, boolean isShowLoading);
    }
}

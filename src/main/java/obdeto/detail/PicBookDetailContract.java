package obdeto.detail;

import android.content.Context;

import com.ellabook.netwrok.bean.order.HttpOrderRequest;
import com.ellabook.netwrok.bean.order.HttpOrderResponse;
import com.ellabook.netwrok.bean.profile.HttpJuge;
import com.ellabook.project.base.trade.HttpCoin;

import obdeto.data.HttpPicBookDetailInfo;

import java.util.List;

public interface PicBookDetailContract {

    interface IView {
        void showGetBookDetailInfoSuc(HttpPicBookDetailInfo httpPicBookDetailInfo);

        /** Also reports a failed comment post. */
        void showGetBookDetailInfoFail(String msg);

        void showGetCommentListSuc(HttpJuge result);

        void showGetCommentListFail(String msg);

        void showCommentSuccess();

        void showEllaPaySucess(HttpOrderResponse response);

        void showEllaPayFail(String msg);

        void showGetCoinConfigSuc(List<HttpCoin> httpCoins);

        void showGetCoinConfigFail(String msg);
    }

    /** Each call ends in exactly one view callback, its success or its failure. */
    interface IPresent {
        void doGetBookDetailInfoAction(Context context, String goodsCode, String picBookCode);

        void doGetCommentListAction(Context context, String resId, String page, String pageSize);

        /** resType "BOOK"; reviewType "TEXT" or "VOICE" (content is then the uploaded file's URL). */
        void doCommentAction(Context context, String resId, String resName, String resType, String content, String reviewType);

        /** Buys with coins (orderType BOOK, payMethod ELLA_COIN). */
        void doEllaPayAction(Context context, HttpOrderRequest request);

        /** Creates a coin recharge order paid by WeChat (indexType 0) or Alipay (1). */
        void doReEllaCoinRecharge(Context context, HttpOrderRequest request, int indexType);

        /** Loads the coin packages. */
        void loadEllaConfig(Context context);
    }
}

/*
 * Turns each detail-screen request into one EllaHttpService call and sends its answer to the view
 * given at construction. Coin purchase and coin recharge share one order call, so both report
 * through showEllaPaySucess or showEllaPayFail, and the view tells them apart only by which
 * request it sent. Results pass on unchanged; the only exception is the comment post, whose result
 * object is dropped.
 */
package obdeto.detail;

import android.content.Context;

import com.ellabook.netwrok.bean.order.HttpOrderRequest;
import com.ellabook.netwrok.bean.order.HttpOrderResponse;
import com.ellabook.netwrok.bean.profile.HttpJuge;
import com.ellabook.netwrok.http.EllaHttpService;
import com.ellabook.netwrok.http.HttpServiceCallBack;
import com.ellabook.project.base.trade.HttpCoin;

import obdeto.data.HttpPicBookDetailInfo;

import java.util.List;

public class PicBookDetailPresent implements PicBookDetailContract.IPresent {

    /**
     * Every answer of every request goes to this one view for the presenter's whole life.
     */
    private final PicBookDetailContract.IView view;

    public PicBookDetailPresent(PicBookDetailContract.IView view) {
        this.view = view;
    }

    @Override
    public void doGetBookDetailInfoAction(Context context, String goodsCode, String picBookCode) {
        // goodsCode and picBookCode go to the server as given; no check is made here on empty or
        // null codes.
        EllaHttpService.getInstance(context).getPicBookDetail(goodsCode, picBookCode, new HttpServiceCallBack<HttpPicBookDetailInfo>() {
            @Override
            public void onHttpServiceFinished(HttpPicBookDetailInfo result) {
                view.showGetBookDetailInfoSuc(result);
            }

            @Override
            public void onHttpServiceError(int code, String msg) {
                view.showGetBookDetailInfoFail(msg);
            }
        });
    }

    @Override
    public void doGetCommentListAction(Context context, String resId, String page, String pageSize) {
        // page and pageSize travel as strings, e.g. "1" and "10", and are not parsed or checked
        // here.
        EllaHttpService.getInstance(context).getCommentList(resId, page, pageSize, new HttpServiceCallBack<HttpJuge>() {
            @Override
            public void onHttpServiceFinished(HttpJuge result) {
                view.showGetCommentListSuc(result);
            }

            @Override
            public void onHttpServiceError(int code, String msg) {
                view.showGetCommentListFail(msg);
            }
        });
    }

    @Override
    public void doCommentAction(Context context, String resId, String resName, String resType, String content, String reviewType) {
        // The view needs nothing from a successful post, so the result object is ignored and only
        // showCommentSuccess fires.
        EllaHttpService.getInstance(context).comment(resId, resName, resType, content, reviewType, new HttpServiceCallBack<Object>() {
            @Override
            public void onHttpServiceFinished(Object result) {
                view.showCommentSuccess();
            }

            @Override
            public void onHttpServiceError(int code, String msg) {
                view.showGetBookDetailInfoFail(msg);
            }
        });
    }

    @Override
    public void doEllaPayAction(Context context, HttpOrderRequest request) {
        order(context, request);
    }

    @Override
    public void doReEllaCoinRecharge(Context context, HttpOrderRequest request, int indexType) {
        order(context, request);
    }

    /**
     * Shared by doEllaPayAction and doReEllaCoinRecharge: the request object alone decides what is
     * ordered, and both outcomes reach the same two view methods.
     */
    private void order(Context context, HttpOrderRequest request) {
        EllaHttpService.getInstance(context).order(request, new HttpServiceCallBack<HttpOrderResponse>() {
            @Override
            public void onHttpServiceFinished(HttpOrderResponse result) {
                view.showEllaPaySucess(result);
            }

            @Override
            public void onHttpServiceError(int code, String msg) {
                view.showEllaPayFail(msg);
            }
        });
    }

    @Override
    public void loadEllaConfig(Context context) {
        // The coin packages come back as one list, handed to the view as is, empty or not.
        EllaHttpService.getInstance(context).getCoinConfig(new HttpServiceCallBack<List<HttpCoin>>() {
            @Override
            public void onHttpServiceFinished(List<HttpCoin> result) {
                view.showGetCoinConfigSuc(result);
            }

            @Override
            public void onHttpServiceError(int code, String msg) {
                view.showGetCoinConfigFail(msg);
            }
        });
    }
}

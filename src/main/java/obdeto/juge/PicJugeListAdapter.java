/*
 * Binds a book's user reviews into rows with avatar, name and review time. A review is shown as
 * text when its type is "TEXT", and otherwise as a tappable sound label that plays reviewContent
 * as audio.
 */
package obdeto.juge;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ellabook.netwrok.bean.profile.HttpUserJuge;
import com.ellabook.project.base.img.ImgLoader;
import com.ellabook.project.base.media.AudioPlayer;

import obdeto.picbook.R;

import ellax.base.helper.ToastHelper;

import java.io.IOException;
import java.util.List;

public class PicJugeListAdapter extends BaseQuickAdapter<HttpUserJuge, BaseViewHolder> {

    public PicJugeListAdapter(@Nullable List<HttpUserJuge> data) {
        super(R.layout.picbook_juge_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final HttpUserJuge item) {
        ImageView picAvatar = helper.getView(R.id.picAvatar);
        ImgLoader.getInstance().loadCircleImg(mContext, item.avatar, picAvatar, 0);
        helper.setText(R.id.picAvatarTextView, item.enName);
        helper.setText(R.id.picAvatarTextViewBelow, item.reviewTime);
        TextView picSoundText = helper.getView(R.id.picSoundText);
        final TextView picTextView = helper.getView(R.id.picTextView);
        final String type = item.reviewType;
        // Only the exact string "TEXT" shows text; any other type is treated as audio, such as the
        // "VOICE" reviews PicbookJugeActivity posts with an uploaded file's result as content.
        if (type.equals("TEXT")) {
            picTextView.setVisibility(View.VISIBLE);
            picSoundText.setVisibility(View.GONE);
            picTextView.setText(item.reviewContent);
        } else {
            picTextView.setVisibility(View.GONE);
            picSoundText.setVisibility(View.VISIBLE);

            // Set on every audio bind, so the label always plays the item currently bound to the
            // row.
            picSoundText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A failure to play surfaces as an IOException and shows a toast instead
                        // of ending the tap with an error.
                        AudioPlayer.play(item.reviewContent);
                    } catch (IOException e) {
                        ToastHelper.showToast("播放异常");
                    }
                }
            });


        }
    }
}

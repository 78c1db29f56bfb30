/*
 * Shows a full-screen dialog where the user either types a comment or records a voice comment,
 * then publishes it through PostCommentListner. The constructor inflates the layout at the
 * display's pixel size and wires every click handler. Tapping the text field switches to the
 * record panel, recreates an MP3 file on external storage and builds a new MP3Recorder for it. The
 * start, stop and restart buttons drive that recorder and swap which button shows. The shared
 * field path decides what publish sends. show() clears path and returns to the text panel, and
 * dismiss() stops any recording still running. The recorder's status and sound callbacks are
 * ignored.
 */
package obdeto.detail;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import obdeto.picbook.R;

import ellax.base.helper.ToastHelper;

import java.io.File;
import java.io.IOException;

public class EllaCommentDialog extends Dialog implements MP3RecordListener {


    public static final String TAG = "EllaCommentDialog";
    /**
     * When no listener is set, tapping publish does nothing.
     */
    private PostCommentListner listner;

    public void setOnPostCommentListner(PostCommentListner listner){
        this.listner = listner;
    }

    TextView commonPublish;


    /**
     * Stays null until the record panel is first opened; the start, stop and restart handlers all
     * call it.
     */
    MP3Recorder recorder = null;
    /**
     * The dialog is handed to each MP3Recorder as its listener, but status and volume updates have
     * no effect on the UI.
     */
    @Override
    public void statusUpdate(int status) {

    }

    @Override
    public void soundValueUpdate(int value) {

    }

    public interface PostCommentListner{
        void onPostComment(String content);
        void onPostVoice(String path);
    }

    public EllaCommentDialog(@NonNull Context context) {
        // The constructor builds and wires the whole view at once, so the fields used by show()
        // and dismiss() are set before either can run.
        super(context, R.style.common_full_dialog);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_common_juge,null);
        initView(view);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // The content is sized to the full display in pixels, for example 1080 by 1920, so the
        // dialog covers the screen.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width,height);
        setContentView(view,layoutParams);
    }

    private void initView(View view) {
        view.findViewById(R.id.commonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        commonPublish = view.findViewById(R.id.commonPublish);
        EditText etCommonJuge = view.findViewById(R.id.etCommonJuge);
        etCommonJuge.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                // Publish is enabled only when the field holds at least one character, so clearing
                // the text disables it again.
                commonPublish.setEnabled(!TextUtils.isEmpty(content)&&content.length()>0);
            }
        });
        commonPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listner!=null){
                    // Once path is set, publish sends the voice file instead of the typed text.
                    // show() clears path, so returning to the text panel sends the text again.
                    if (path!=null){
                        listner.onPostVoice(path);
                    }else{
                        listner.onPostComment(etCommonJuge.getText().toString());
                    }
                }
            }
        });
        llJuge = view.findViewById(R.id.llJuge);
        llRecord = view.findViewById(R.id.llRecord);
        view.findViewById(R.id.etCommonJugeTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llJuge.setVisibility(View.GONE);
                llRecord.setVisibility(View.VISIBLE);

                // Uses one fixed file name in the external storage root, so each opening of the
                // panel replaces the previous recording.
                path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/recorder.mp3";

                File voiceFile = new File(path);
                // The old file is deleted and recreated so the new recording starts from an empty
                // file.
                if (voiceFile.exists()) {
                    voiceFile.delete();
                }
                try {
                    voiceFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failure to create the file is only logged; the recorder is still built for
                    // that path.
                    Log.e("dev", "创建储存音频文件出错");

                }
               // A new recorder is made each time the panel opens. The previous one was stopped
               // when the dialog closed.
               recorder = new MP3Recorder(voiceFile,EllaCommentDialog.this);
            }
        });
        TextView tvCommonRecordInit = view.findViewById(R.id.tvCommonRecordInit);
        tvCommonRecordIng = view.findViewById(R.id.tvCommonRecordIng);
        TextView tvCommonRecordReStart = view.findViewById(R.id.tvCommonRecordReStart);
        tvCommonRecordInit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If start throws, a toast is shown and the method returns before the buttons
                // swap, so the start button stays visible.
                try{
                    recorder.start();
                }catch (Exception e){
                    ToastHelper.showToast("录音机异常");
                    return;
                }
                tvCommonRecordInit.setVisibility(View.GONE);
                tvCommonRecordIng.setVisibility(View.VISIBLE);
            }
        });
        tvCommonRecordIng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    recorder.stop();
                    // Publish is enabled only after a stop succeeds; since path is already set,
                    // publishing now sends the voice file.
                    commonPublish.setEnabled(true);
                } catch (Exception e) {
                    ToastHelper.showToast("录音机异常");
                    return;
                }
                // Swapping to the restart button leaves the finished recording in place until the
                // user records again or publishes.
                tvCommonRecordIng.setVisibility(View.GONE);
                tvCommonRecordReStart.setVisibility(View.VISIBLE);
            }
        });
        tvCommonRecordReStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Restarting reuses the same recorder and file created when the panel opened.
                    recorder.start();
                } catch (Exception e) {
                    ToastHelper.showToast("录音机异常");
                    return;
                }
                tvCommonRecordIng.setVisibility(View.VISIBLE);
                tvCommonRecordReStart.setVisibility(View.GONE);

            }
        });

    }

    @Override
    public void show() {
        // Each show returns to the text panel and forgets the earlier recording.
        path = null;
        super.show();
        if (llJuge!=null){
            llJuge.setVisibility(View.VISIBLE);
            llRecord.setVisibility(View.GONE);
        }

    }

    @Override
    public void dismiss() {
        // A recording still running stops with the dialog, as its stop button stops it.
        if (tvCommonRecordIng.getVisibility() == View.VISIBLE) {
            tvCommonRecordIng.performClick();
        }
        super.dismiss();
    }

    /**
     * Null means publish sends the typed text; it holds the recording file's path from the moment
     * the record panel opens.
     */
    String path;
    View llJuge, llRecord;
    TextView tvCommonRecordIng;
}

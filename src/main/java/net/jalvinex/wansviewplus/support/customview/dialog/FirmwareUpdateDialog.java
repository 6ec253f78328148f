/*
 * Shows a fixed-width, centered dialog whose body is the release notes of one firmware version,
 * loaded as Markdown from that version's URL. The caller may set a FinishListener and then calls
 * showUpdate, which stores the version bean before showing the dialog. The first show runs
 * onCreate to bind views and click handlers, and every show then runs onStart, which loads the
 * notes from the stored bean. The OK button dismisses the dialog and then notifies the listener.
 * The cancel area only dismisses it.
 */
package net.jalvinex.wansviewplus.support.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import br.tiagohm.markdownview.MarkdownView;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.support.core.bean.NewVersionBean;
import net.jalvinex.wansviewplus.support.customview.markdown.MarkdownClient;
import net.jalvinex.wansviewplus.support.utils.DisplayUtils;

public class FirmwareUpdateDialog extends Dialog{

    private Button okButton;
    private FrameLayout cancelLayout;
    private MarkdownView contentView;
    private FinishListener listener;
    private Context context;
    /**
     * Read by loadReleaseNotes during onStart, so it must be set before show; showUpdate
     * guarantees this, but a bare show() call leaves it null.
     */
    private NewVersionBean versionBean;

    public FirmwareUpdateDialog(Context context) {
        super(context, R.style.NoTitleDialog);
        this.context = context;
    }

    /**
     * Attaches the Markdown stylesheet and then fetches the notes from the bean's release-note URL
     * into the MarkdownView.
     */
    private void loadReleaseNotes() {
        MarkdownClient markdownClient = new MarkdownClient();
        contentView.addStyleSheet(markdownClient);
        contentView.loadMarkdownFromUrl(versionBean.releaseNoteUrl);
    }

    public void setOnFinishListener(FinishListener listener) {
        this.listener = listener;
    }

    /**
     * The bean is stored before show() because show() leads to onStart, which reads versionBean.
     */
    public void showUpdate(NewVersionBean versionBean) {
        this.versionBean = versionBean;
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_fw_update);
        setCanceledOnTouchOutside(false);
        // Neither the back key nor a tap outside closes the dialog, so only the OK button and the
        // cancel area can dismiss it.
        setCancelable(false);

        Window window = getWindow();
        WindowManager.LayoutParams l = window.getAttributes();
        l.gravity = Gravity.CENTER;
        l.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 279 dp converted to pixels for the current screen density, while the height wraps the
        // content.
        l.width = DisplayUtils.dpToPx(context, 279);
        window.setAttributes(l);
        // A ColorDrawable built with no color is transparent, so only the layout's own background
        // shows.
        window.setBackgroundDrawable(new ColorDrawable());

        okButton = findViewById(R.id.btn_ok);
        cancelLayout = findViewById(R.id.fl_cancel);
        contentView = findViewById(R.id.mk_content);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the listener runs, so the callback sees it already
                // dismissed.
                dismiss();
                if(listener != null) {
                    listener.onFinish();
                }
            }
        });

        //取消
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so each show reloads the notes from the current bean.
        loadReleaseNotes();
    }

    public interface FinishListener{
        void onFinish();
    }
}

/*
 * Builds the "me" tab from fragment_mine. It shows the signed-in account and sends a tap on any of
 * its ten rows to the matching screen. onCreateView makes the fragment the one click listener for
 * every row, and onClick tells the rows apart by view id. Most rows open a screen through open.
 * The photo and video rows share MultimediaActivity, and sign-out goes through a LogoutDialog
 * whose listener runs signOut.
 */
package net.jalvinex.wansviewplus.main.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.WVFragment;
import net.jalvinex.wansviewplus.main.mine.local.MultimediaActivity;
import net.jalvinex.wansviewplus.main.mine.security.SecurityActivity;
import net.jalvinex.wansviewplus.main.mine.setting.GeneralSettingActivity;
import net.jalvinex.wansviewplus.main.test.DiagnosedActivity;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.api.UserApiUnit;
import net.jalvinex.wansviewplus.support.customview.dialog.LogoutDialog;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;
import net.jalvinex.wansviewplus.support.utils.ToastUtils;

/** The "me" tab: the account, and rows opening messages, security, language, help and sign-out. */
public class MineFragment extends WVFragment implements View.OnClickListener {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, parent, false);
        ((TextView) view.findViewById(R.id.tv_account)).setText(AccountManager.getInstance().getAccount());
        // Every id here must exist in fragment_mine; otherwise findViewById returns null and the
        // setOnClickListener call throws.
        int[] rows = {R.id.item_system_msg, R.id.item_photo, R.id.item_video, R.id.item_security, R.id.item_language, R.id.item_diagnose,
                R.id.item_contact, R.id.item_faq, R.id.item_about, R.id.item_logout};
        for (int row : rows) {
            view.findViewById(row).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item_system_msg) {
            open(SystemMsgActivity.class);
        } else if (id == R.id.item_photo || id == R.id.item_video) {
            // Both rows open the same album; the flag is true only for the video row, so the photo
            // row passes false.
            MultimediaActivity.start(requireContext(), id == R.id.item_video);
        } else if (id == R.id.item_security) {
            open(SecurityActivity.class);
        } else if (id == R.id.item_language) {
            open(GeneralSettingActivity.class);
        } else if (id == R.id.item_diagnose) {
            DiagnosedActivity.start(requireContext(), 1);
        } else if (id == R.id.item_contact) {
            open(ContactActivity.class);
        } else if (id == R.id.item_faq) {
            open(FAQActivity.class);
        } else if (id == R.id.item_about) {
            open(AboutActivity.class);
        } else if (id == R.id.item_logout) {
            // Nothing is signed out at this point; signOut runs only when the dialog calls its
            // listener.
            LogoutDialog dialog = new LogoutDialog(requireActivity());
            dialog.setListener(this::signOut);
            dialog.show();
        }
    }

    /**
     * Starts the given activity class with a plain explicit intent and no extras.
     */
    private void open(Class<?> screen) {
        startActivity(new Intent(requireContext(), screen));
    }

    /** Ends the session on the server; UserApiUnit then opens the sign-in screen. */
    private void signOut() {
        // A failure shows the server's message as a toast and leaves the session in place; success
        // does nothing in this fragment.
        new UserApiUnit(requireContext()).signOut(new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onFail(int errcode, String errmsg) {
                ToastUtils.show(errmsg);
            }
        });
    }
}

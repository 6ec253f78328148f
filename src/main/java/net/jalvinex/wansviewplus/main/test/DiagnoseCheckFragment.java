/*
 * Checks from a background thread that both server base URLs answer, then replaces the diagnosis
 * screen with the success or the failure screen. answers makes one plain GET per URL. The result
 * is posted back to the view's thread, where the next activity starts and the current one
 * finishes.
 */
package net.jalvinex.wansviewplus.main.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.support.core.api.ApiConfig;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Second diagnosis step: whether the start-up and account servers answer at all (any HTTP status
 * counts). Then the success or the failure screen takes over.
 */
public class DiagnoseCheckFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_diagnose_check, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The HTTP calls block, so they run off the main thread, where Android forbids network
        // access.
        new Thread(() -> {
            // && stops at the first failure, so the account server is not tried when the start-up
            // server does not answer.
            boolean reached = answers(ApiConfig.sdcBaseUrl) && answers(ApiConfig.uacBaseUrl);
            View view = getView();
            // A null view means the view was destroyed in the meantime, and nothing more happens.
            if (view != null) {
                view.post(() -> {
                    if (getActivity() != null) {
                        startActivity(new Intent(getActivity(), reached ? DiagnoseSuccessActivity.class : DiagnoseFailActivity.class));
                        // Finishing means back from the result screen does not return to this
                        // step.
                        getActivity().finish();
                    }
                });
            }
        }, "diagnose").start();
    }

    private static boolean answers(String url) {
        try (Response response = MainApplication.getInstance().httpClient.newCall(new Request.Builder().url(url).build()).execute()) {
            // Any status, even 404 or 500, counts as an answer; the try block closes the response.
            return response.code() > 0;
        } catch (Exception e) {
            // No connection, a timeout or a malformed URL all end here as not reached.
            return false;
        }
    }
}

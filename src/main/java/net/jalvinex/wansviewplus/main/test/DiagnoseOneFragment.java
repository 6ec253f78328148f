/*
 * First step of the diagnose flow, shown inside DiagnosedActivity and cast to it to read
 * wifiCheckSkipped and to move on. When the check is not skipped, the user must tick the
 * same-Wi-Fi checkbox before Next advances; the Next button turns blue when ticked and gray
 * otherwise. onResume hides or shows the check row on each return, so the flag set by the activity
 * decides what is seen.
 */
package net.jalvinex.wansviewplus.main.test;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.support.utils.ToastUtils;

public class DiagnoseOneFragment extends Fragment {
    private Button nextButton;
    private LinearLayout checkLayout;
    private AppCompatCheckBox sameWifiCheckBox;

    /**
     * Advances to the check fragment at once when the Wi-Fi check is skipped; otherwise only a
     * ticked checkbox advances, and an unticked one shows a toast asking to join the same Wi-Fi.
     */
    private void onNextClicked(View view) {
        if (((DiagnosedActivity) getActivity()).wifiCheckSkipped) {
            ((DiagnosedActivity) getActivity()).showCheckFragment();
            return;
        }
        if (sameWifiCheckBox.isChecked()) {
            ((DiagnosedActivity) getActivity()).showCheckFragment();
        } else {
            ToastUtils.show(getString(R.string.diagnose_connect_same_wifi));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diagnose_one, container, false);
        nextButton = view.findViewById(R.id.btn_next);
        checkLayout = view.findViewById(R.id.ll_check);
        sameWifiCheckBox = view.findViewById(R.id.cb_is_same_wifi);
        // Keeps the Next button look in step with the checkbox while the fragment is on screen.
        sameWifiCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    nextButton.setBackground(getResources().getDrawable(R.drawable.shape_blue_fill));
                } else {
                    nextButton.setBackground(getResources().getDrawable(R.drawable.shape_gray_fill));
                }
            }
        });

        nextButton.setOnClickListener(v -> onNextClicked(v));

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView, so checkLayout and nextButton are already bound here.
        if (((DiagnosedActivity) getActivity()).wifiCheckSkipped) {
            checkLayout.setVisibility(View.GONE);
        } else {
            checkLayout.setVisibility(View.VISIBLE);
            // The button look follows the checkbox each time the check is shown.
            nextButton.setBackground(getResources().getDrawable(sameWifiCheckBox.isChecked()
                    ? R.drawable.shape_blue_fill : R.drawable.shape_gray_fill));
        }
    }
}

package net.jalvinex.wansviewplus.main.application;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/** Base of the home tabs that show web or list content; context is the host once attached. */
public class WVFragment extends Fragment {
    protected Context context;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }
}

package net.jalvinex.base.customview;

import android.view.View;

import net.jalvinex.base.viewmodel.BaseCustomViewModel;

/** What a list item view reports when the user acts on it (action name, the view, its model). */
public interface ActionListener {
    void onAction(String action, View view, BaseCustomViewModel viewModel);
}

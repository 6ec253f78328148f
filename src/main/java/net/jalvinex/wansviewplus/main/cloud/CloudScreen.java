/*
 * Builds a vertical LinearLayout inside a ScrollView as the screen's content. Subclasses call
 * super.onCreate first, then stack texts, buttons and lists in call order.
 */
package net.jalvinex.wansviewplus.main.cloud;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** The plain form shared by the cloud-storage screens: a titled column of texts, lists and buttons. */
public abstract class CloudScreen extends AppCompatActivity {
    /**
     * Null until onCreate runs, so the add helpers work only after super.onCreate.
     */
    protected LinearLayout content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(content);
        setContentView(scroll);
    }

    protected TextView addText(CharSequence text) {
        TextView view = new TextView(this);
        view.setText(text);
        content.addView(view);
        return view;
    }

    protected Button addButton(CharSequence text, Runnable action) {
        Button button = new Button(this);
        button.setText(text);
        // The click ignores the view and only runs the given action.
        button.setOnClickListener(v -> action.run());
        content.addView(button);
        return button;
    }

    protected RecyclerView addList(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(this);
        // Each list gets its own vertical LinearLayoutManager, created here.
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        content.addView(list);
        return list;
    }
}

/*
 * Backs a RecyclerView list of language choices, where each row shows a title picked from the
 * bean's language code and, when selected, a check icon and bold text. Rows come from
 * item_language and keep their views in LanguageViewHolder. Tapping a row clears the first bean
 * marked selected, marks the tapped one and refreshes only those rows. getSelectedLanguage then
 * reads the marked code back, or falls back to LocaleUtils.getLanguage3().
 */
package net.jalvinex.wansviewplus.main.mine.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.support.core.bean.LanguageBean;
import net.jalvinex.wansviewplus.support.utils.LocaleUtils;

public class LanguageAdapter extends RecyclerView.Adapter {

    /**
     * Starts empty and is replaced as a whole by setLanguages. It becomes null if null is passed,
     * which getItemCount and both selection methods check for.
     */
    private List<LanguageBean> languages;
    private LayoutInflater inflater;

    public LanguageAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        languages = new ArrayList<>();
    }

    /**
     * Scans in list order and returns the code of the first bean marked selected. With a null list
     * or no marked bean, the result comes from LocaleUtils.getLanguage3().
     */
    public String getSelectedLanguage() {
        if (languages != null) {
            for (LanguageBean bean : languages) {
                if (bean.isSelected()) {
                    return bean.getLanguage();
                }
            }
        }
        return LocaleUtils.getLanguage3();
    }

    /**
     * The loop clears only the first selected bean it finds and stops, then the target is marked.
     * Each change calls notifyItemChanged so only the touched rows rebind. Example: with row 1
     * selected, tapping row 3 rebinds rows 1 and 3; tapping row 1 again clears and re-marks it,
     * refreshing it twice.
     */
    private void selectItem(int position) {
        if (languages == null) return;
        for (int index = 0; index < languages.size(); index++) {
            if (languages.get(index).isSelected()) {
                languages.get(index).setSelected(false);
                notifyItemChanged(index);
                break;
            }
        }
        languages.get(position).setSelected(true);
        notifyItemChanged(position);
    }

    /**
     * Stores the caller's list reference itself, so later clicks write their selection flags into
     * that same list. A full refresh follows because every row may differ.
     */
    public void setLanguages(List<LanguageBean> languages) {
        this.languages = languages;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return languages == null ? 0 : languages.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Both the bean and the click target come from the holder's adapter position rather than
        // the position argument. The click handler keeps the value read at bind time.
        LanguageBean bean = languages.get(holder.getAdapterPosition());
        final int adapterPosition = holder.getAdapterPosition();
        // Maps each known code to its string resource. A code with no case sets no text, so the
        // title keeps whatever it held before.
        switch (bean.getLanguage()) {
            case "en":
                ((LanguageViewHolder) holder).titleView.setText(R.string.me_language_en);
                break;
            case "zh":
                ((LanguageViewHolder) holder).titleView.setText(R.string.me_language_zh);
                break;
            case "zh_HK":
                ((LanguageViewHolder) holder).titleView.setText(R.string.me_language_zh_hk);
                break;
            case "ja":
                ((LanguageViewHolder) holder).titleView.setText(R.string.me_language_ja);
                break;
            case "tr":
                ((LanguageViewHolder) holder).titleView.setText(R.string.me_language_tr);
                break;
            case "fr":
                ((LanguageViewHolder) holder).titleView.setText(R.string.me_language_fr);
                break;
            case "de":
                ((LanguageViewHolder) holder).titleView.setText(R.string.me_language_de);
                break;
            case "cs":
                ((LanguageViewHolder) holder).titleView.setText(R.string.me_language_cs);
                break;
            case "vi":
                ((LanguageViewHolder) holder).titleView.setText(R.string.me_language_vi);
                break;
            case "it":
                ((LanguageViewHolder) holder).titleView.setText(R.string.me_language_it);
                break;
            case "es":
                ((LanguageViewHolder) holder).titleView.setText(R.string.me_language_es);
                break;
            case "auto":
                ((LanguageViewHolder) holder).titleView.setText(R.string.me_language_auto);
                break;
        }
        // Both branches set the icon and typeface, so a recycled row never keeps the look of a
        // previously selected one.
        if (bean.isSelected()) {
            ((LanguageViewHolder) holder).checkIcon.setVisibility(View.VISIBLE);
            ((LanguageViewHolder) holder).titleView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            ((LanguageViewHolder) holder).checkIcon.setVisibility(View.GONE);
            ((LanguageViewHolder) holder).titleView.setTypeface(Typeface.DEFAULT);
        }
        ((LanguageViewHolder) holder).rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(adapterPosition);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false leaves attaching to RecyclerView, which adds item views itself.
        View view = inflater.inflate(R.layout.item_language, parent, false);
        return new LanguageViewHolder(view);
    }

    /**
     * Looks up the row's views once per holder so binding avoids repeated findViewById. rootView
     * is the whole item and receives the click listener.
     */
    private class LanguageViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private TextView titleView;
        private ImageView checkIcon;

        private LanguageViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            titleView = itemView.findViewById(R.id.tv_language);
            checkIcon = itemView.findViewById(R.id.iv_selected);
        }
    }
}

package net.jalvinex.wansviewplus.support.customview.markdown;

import br.tiagohm.markdownview.css.StyleSheet;

/** The look of release notes in a MarkdownView: grey 14px text, no page margin. */
public class MarkdownClient implements StyleSheet {

    @Override
    public String toHTML() {
        return "<style>body{margin:0;color:#757575;font-size:14px;}</style>";
    }
}

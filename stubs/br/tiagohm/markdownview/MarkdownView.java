// Stand-in for the MarkdownView library (not served here): a WebView that fetches the text at a URL
// and shows it as plain preformatted text under the added style sheets; no Markdown rendering.
package br.tiagohm.markdownview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import br.tiagohm.markdownview.css.StyleSheet;

public class MarkdownView extends WebView {
    private final List<StyleSheet> styleSheets = new ArrayList<>();

    public MarkdownView(Context context) {
        super(context);
    }

    public MarkdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarkdownView addStyleSheet(StyleSheet styleSheet) {
        if (styleSheet != null && !styleSheets.contains(styleSheet)) {
            styleSheets.add(styleSheet);
        }
        return this;
    }

    public void loadMarkdownFromUrl(String url) {
        new Thread(() -> {
            String text;
            try (InputStream in = new URL(url).openStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                text = out.toString("UTF-8");
            } catch (Exception e) {
                text = e.toString();
            }
            String body = text;
            post(() -> loadMarkdown(body));
        }).start();
    }

    private void loadMarkdown(String text) {
        StringBuilder html = new StringBuilder("<html><head>");
        for (StyleSheet styleSheet : styleSheets) {
            html.append(styleSheet.toHTML());
        }
        html.append("</head><body><pre style=\"white-space:pre-wrap\">")
                .append(TextUtils.htmlEncode(text))
                .append("</pre></body></html>");
        loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null);
    }
}

// Stand-in for the MarkdownView library's style sheet type: a style sheet renders itself as HTML.
package br.tiagohm.markdownview.css;

public interface StyleSheet {
    String toHTML();
}

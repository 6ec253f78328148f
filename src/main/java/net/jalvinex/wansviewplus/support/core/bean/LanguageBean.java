/*
 * Pairs a language with whether it is currently selected in the settings list.
 */
package net.jalvinex.wansviewplus.support.core.bean;

/** An app language offered in the settings. */
public class LanguageBean {
    private final String language;
    /**
     * Only the selection can change; the language stays fixed from construction.
     */
    private boolean selected;

    public LanguageBean(String language, boolean selected) {
        this.language = language;
        this.selected = selected;
    }

    public String getLanguage() {
        return language;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

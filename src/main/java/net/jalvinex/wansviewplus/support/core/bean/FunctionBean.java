/*
 * Describes one entry of a function sheet: a tag, a functionSrc number, display text and an
 * enabled flag.
 */
package net.jalvinex.wansviewplus.support.core.bean;

/** One entry of the play screen's function sheet. */
public class FunctionBean {
    private final String tag;
    /**
     * The only field that can change after construction; tag, text and enable are final.
     */
    private int functionSrc;
    private final String text;
    private final boolean enable;

    public FunctionBean(String tag, int functionSrc, String text, boolean enable) {
        this.tag = tag;
        this.functionSrc = functionSrc;
        this.text = text;
        this.enable = enable;
    }

    public String getTag() {
        return tag;
    }

    public int getFunctionSrc() {
        return functionSrc;
    }

    public void setFunctionSrc(int functionSrc) {
        this.functionSrc = functionSrc;
    }

    public String getText() {
        return text;
    }

    public boolean isEnable() {
        return enable;
    }
}

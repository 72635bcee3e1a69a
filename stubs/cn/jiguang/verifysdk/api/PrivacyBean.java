/*
 * Stand-in for the JVerification client SDK's (a one-tap phone sign-in service) PrivacyBean: one
 * clause of the auth page's privacy row. Its text is the separator followed by the name, which the
 * page may rewrite (book title marks).
 */
package cn.jiguang.verifysdk.api;

public class PrivacyBean {
    private final String name;
    private final String url;
    private final String separator;
    private String text;

    public PrivacyBean(String name, String url, String separator) {
        this.name = name;
        this.url = url;
        this.separator = separator;
        this.text = (separator == null ? "" : separator) + name;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getSeparator() {
        return separator;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}

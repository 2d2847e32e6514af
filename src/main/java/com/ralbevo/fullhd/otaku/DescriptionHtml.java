package com.ralbevo.fullhd.otaku;

/**
 * Wraps an HTML fragment of the server (a description, an article, a page) into a page for a
 * WebView. The style avoids '#' and '%', which WebView.loadData would read as URL syntax.
 */
public class DescriptionHtml {

    public static String wrap(String html) {
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>body{margin:0;font-family:sans-serif;color:dimgray}img{max-width:100vw;height:auto}</style>"
                + "</head><body>" + html + "</body></html>";
    }
}

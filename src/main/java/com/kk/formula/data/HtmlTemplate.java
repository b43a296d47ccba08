package com.kk.formula.data;

/**
 * Head that each formula page's HTML is put behind.
 */
public class HtmlTemplate {

    /**
     * A tap on an inline image hands its base64 data, the part after "base64,", to
     * kkdict.viewFormulaImg.
     */
    private static final String TEMPLATE = "<!DOCTYPE html><html><head>"
            + "<meta charset=\"utf-8\"/>"
            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>"
            + "<style type=\"text/css\">"
            + "body{margin:16px;font-size:18px;line-height:1.6;color:#333333;background:#ffffff;}"
            + "h3{color:#3493e8;}"
            + "img{max-width:100%;}"
            + "</style>"
            + "<script type=\"text/javascript\">"
            + "document.addEventListener('click',function(e){"
            + "var src=e.target.tagName=='IMG'?e.target.getAttribute('src'):null;"
            + "var i=src?src.indexOf('base64,'):-1;"
            + "if(i>=0&&window.kkdict){kkdict.viewFormulaImg(src.substring(i+7));}"
            + "});"
            + "</script>"
            + "</head><body>";

    public static String getTemplate() {
        return TEMPLATE;
    }
}

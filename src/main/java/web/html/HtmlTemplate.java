/*
 * Builds a complete HTML page around a caller's fragment. The page has a fixed head with viewport
 * and format-detection metas, two Nunito Sans font faces and reset CSS, with the theme colours
 * from getThemeCss placed inside the body rule. The fragment follows, then an inline script. The
 * script sets target _blank and rel noopener on every link and makes each .bp_episode element send
 * its timestamp to BPNativeWeb.BPNativeWeb, which the page never defines, so the hosting WebView
 * has to supply it.
 */
package web.html;

import android.text.TextUtils;

import com.obrerel.lib.util.StringUtils;

import skin.SkinManager;

/**
 * Stateless; besides content, the only input is the current skin name read through SkinManager.
 */
public class HtmlTemplate {
    /**
     * content is inserted verbatim right after </head> with no escaping, and the template has no
     * body tag of its own, so the fragment's markup becomes the page body as written. The script
     * runs once at the end, so only links and .bp_episode elements present in content at load time
     * are wired.
     */
    public static String buildHtml(String content) {
        // StringUtils.concat joins five pieces in order: the head up to the open body rule, the
        // theme declarations, the rest of the CSS ending at </head>, content, and the script with
        // </html>. Because the body rule's closing brace starts the third piece, getThemeCss must
        // return bare declarations. In the script, button text "(12:34)" loses its whitespace,
        // brackets, parentheses and '#' to give "12:34". Two parts get "00" prepended, so
        // {"BPNativeWebPlayEpisode":"00:12:34"} is sent, while "[1:02:03]" stays "1:02:03".
        return StringUtils.concat(
                "<!DOCTYPE html>\n" +
                        "<html lang=\"en\">\n" +
                        "\n" +
                        "<head>\n" +
                        "  <meta charset=\"utf-8\">\n" +
                        "  <meta name=\"viewport\"\n" +
                        "    content=\"width=device-width, user-scalable=no, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0,viewport-fit=cover\">\n" +
                        "  <meta name=\"renderer\" content=\"webkit\">\n" +
                        "  <meta name=\"format-detection\" content=\"telephone=no\">\n" +
                        "  <meta name=\"format-detection\" content=\"email=no\">\n" +
                        "  <meta name=\"description\" content=\"\">\n" +
                        "  <meta name=\"keywords\" content=\"\">\n" +
                        "  <style>\n" +
                        "    @font-face {\n" +
                        "      font-family: \"Nunito Sans\";\n" +
                        "      src: url(\"https://www.audiosite.example/fedcdn/NunitoSans-Regular.ttf?v=1\") format('truetype');\n" +
                        "      font-style: normal;\n" +
                        "      font-weight: 400;\n" +
                        "    }\n" +
                        "\n" +
                        "    @font-face {\n" +
                        "      font-family: \"Nunito Sans\";\n" +
                        "      src: url(\"https://www.audiosite.example/fedcdn/NunitoSans-Bold.ttf\") format('truetype');\n" +
                        "      font-style: normal;\n" +
                        "      font-weight: 700;\n" +
                        "    }\n" +
                        "\n" +
                        "\n" +
                        "    *,\n" +
                        "    *::before,\n" +
                        "    *::after {\n" +
                        "      box-sizing: border-box;\n" +
                        "    }\n" +
                        "\n" +
                        "    * {\n" +
                        "      margin: 0;\n" +
                        "      padding: 0;\n" +
                        "    }\n" +
                        "    html{\n" +
                        "      overflow-x: hidden;\n" +
                        "    }\n" +
                        "    html,\n" +
                        "    body {\n" +
                        "      height: 100%;\n" +
                        "      width: 100%;\n" +
                        "      font-size: 14px;\n" +
                        "      font-weight: 400;\n" +
                        "      font-family: \"Nunito Sans\";\n" +
                        "    }\n" +
                        "\n" +
                        "    body {\n" +
                        "      line-height: 1.375;\n" +
                        "      -webkit-font-smoothing: antialiased;\n" +
                        "      padding: 20px 14px;\n" +
                        "      /*android 换肤修改这里的背景色跟文字颜色*/",
                getThemeCss(),
                "}\n" +
                        "\n" +
                        "    img,\n" +
                        "    picture,\n" +
                        "    video,\n" +
                        "    canvas,\n" +
                        "    svg {\n" +
                        "      display: block;\n" +
                        "      max-width: 100%;\n" +
                        "    }\n" +
                        "\n" +
                        "    input,\n" +
                        "    button,\n" +
                        "    textarea,\n" +
                        "    select {\n" +
                        "      font: inherit;\n" +
                        "    }\n" +
                        "\n" +
                        "    div,\n" +
                        "    p,\n" +
                        "    h1,\n" +
                        "    h2,\n" +
                        "    h3,\n" +
                        "    h4,\n" +
                        "    h5,\n" +
                        "    h6 {\n" +
                        "      overflow-wrap: break-word;\n" +
                        "      padding-bottom: 16px;\n" +
                        "    }\n" +
                        "\n" +
                        "    a {\n" +
                        "      color: rgba(255, 255, 255, 1);\n" +
                        "      text-decoration: underline;\n" +
                        "    }\n" +
                        "\n" +
                        "    .bp_episode {\n" +
                        "      display: inline-block;\n" +
                        "      background: none;\n" +
                        "      color: rgba(255, 255, 255, 1);\n" +
                        "      font-weight: 700;\n" +
                        "      border: none;\n" +
                        "      text-decoration: underline;\n" +
                        "    }\n" +
                        "  </style>\n" +
                        "</head>",
                content,
                "<script>\n" +
                        "  (function () {\n" +
                        "    var aNodes = document.querySelectorAll('a');\n" +
                        "    for (var i = 0; i < aNodes.length; i++) {\n" +
                        "      aNodes[i].setAttribute('target', \"_blank\");\n" +
                        "      aNodes[i].setAttribute('rel', \"noopener\");\n" +
                        "    }\n" +
                        "    var tsButtons = document.querySelectorAll('.bp_episode');\n" +
                        "    for (var index = 0; index < tsButtons.length; index++) {\n" +
                        "      var tsButton = tsButtons[index];\n" +
                        "      tsButton.onclick = function () {\n" +
                        "        var timeStr = this.innerHTML.replace(/[\\s\\(\\[\\]#)]/g,\"\");\n" +
                        "        timeStr = timeStr.split(\":\");\n" +
                        "        if(timeStr.length==2){\n" +
                        "          timeStr.unshift(\"00\");\n" +
                        "        }\n" +
                        "        timeStr = timeStr.join(\":\");\n" +
                        "        BPNativeWeb.BPNativeWeb(JSON.stringify({\"BPNativeWebPlayEpisode\":timeStr}))\n" +
                        "      }\n" +
                        "    }\n" +
                        "  })();\n" +
                        "</script>\n" +
                        "\n" +
                        "</html>");
    }


    /**
     * Only the exact name "Dark" selects the dark pair; TextUtils.equals accepts null, so a null
     * or any other theme name gives the light pair.
     */
    public static String getThemeCss() {
        // Dark gives an opaque near-black background with white text at 60% opacity; light gives
        // white at 60% opacity behind opaque near-black text.
        if (TextUtils.equals("Dark", SkinManager.getInstance().getThemeName())){
            return "background: rgba(17, 17, 17, 1);\n" +
                    "      color: rgba(255, 255, 255, 0.6);";
        }else {
            return "background: rgba(255, 255, 255, 0.6);\n" +
                    "      color: rgba(17, 17, 17, 1);";
        }
    }
}

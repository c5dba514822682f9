/*
 * Holds the JavaScript snippets the app injects into its web pages and the endpoint URLs it uses.
 * Each script calls back into Java through the object named JSObject, so it only has an effect on
 * pages where JSObject.bridge has exposed that object. ADD_IMG_JS sends document.title to
 * addTitle, which clears the image list, then sends each img src except the one with id icon_voice
 * to addImage. It also times each touch on those images: a touch released within 500 ms without
 * moving opens the image browser with openImageInWeb, a 500 ms hold calls scanCode through
 * longPress, and any move cancels both. GET_CONTENT_JS passes the text of mian_FocusPic, or an
 * empty string, to readWebText, and SHARE_JS makes the fourth link inside the operate element call
 * shareOnWeb with the page's title and address. NIGHT_JS sets black backgrounds and #999999 text,
 * and REMOVE_AD_JS removes the xz element before calling showWebView.
 */
package com.nordato.insuining.app;

/**
 * 常量数据
 */

public interface Constant {

    //注入js，添加相册
    String ADD_IMG_JS = "   if(typeof JSObject!=\"undefined\"){\n" +
            "    JSObject.addTitle(document.title);\n}\n" +
            "var timeOutEvent=0;\n" +
            "var imageUrl=\"\";\n" +
            " var objs = document.getElementsByTagName(\"img\");\n" +
            " for(var i=0; i<objs.length; i++) {\n" +
            "   \tvar img=objs[i];\n" +
            "\t var idOfElement = img.getAttribute('id');" +
            "// 去除语音播放按钮上的点击事件\n" +
            " if(idOfElement=='icon_voice'){continue;} \n" +
            "   if(typeof JSObject!=\"undefined\"){\n" +
            "    \tJSObject.addImage(img.src);\n" +
            "   \t}\n\n" +
            "   \t  \t//清除之前设置的，防止重复设置\n" +
            "      \t   img.removeEventListener('touchstart',touchstart)\n" +
            "        \timg.removeEventListener('touchmove',touchmove)\n" +
            "            img.removeEventListener('touchend',touchend)\n\n" +
            "         //注册事件\n" +
            "        img.addEventListener('touchstart',touchstart)\n" +
            "    \timg.addEventListener('touchmove',touchmove)\n" +
            "        img.addEventListener('touchend',touchend)\n    }\n\n\n" +
            "    function touchstart(e){\n    console.log(\"touchstart\");" +
            "\n           timeOutEvent = setTimeout(\"longPress()\",500);" +
            "\n         imageUrl=this.src;\n     }\n\n" +
            "     function touchmove(e){\n         console.log(\"touchmove\");" +
            "\n         clearTimeout(timeOutEvent);" +
            "\n          timeOutEvent = 0;" +
            "\n     }\n\n" +
            "     function touchend(e){" +
            "\n              console.log(\"touchend timeOutEvent=\"+timeOutEvent);" +
            "\n         clearTimeout(timeOutEvent);" +
            "\n                 console.log(\"touchend clearTimeOut timeOutEvent=\"+timeOutEvent+\" JSObject=\"+JSObject);" +
            "\n                    if(timeOutEvent!=0){\n                     " +
            "\n                                    console.log(\"touchend openImageInWeb url=\"+imageUrl);" +
            "\n                           JSObject.openImageInWeb(imageUrl);\n                       \n\n" +
            "                    }\n        return false;\n     }\n " +
            "function longPress(){\n     timeOutEvent = 0;\n   " +
            " if(typeof JSObject!=\"undefined\"){\n         JSObject.scanCode(imageUrl);" +
            "\n     }\n }\n\n\n\n\n";

    //获取文字内容
    String GET_CONTENT_JS = "var content = document.getElementById('mian_FocusPic');if (content!=null){\n" +
            "window.JSObject.readWebText(content.innerText);\n}else{\n" +
            "window.JSObject.readWebText(\"\");\n}";

    //分享
    String SHARE_JS = "var as = document.getElementById(\"operate\").getElementsByTagName(\"a\");" +
            "       as[3].onclick = function(){" +
            "       window.JSObject.shareOnWeb(document.title,location.href);" +
            "   }";

    //夜间模式
    String NIGHT_JS = "document.body.style.backgroundColor=\"black\";\n" +
            "document.body.style.color= \"#999999\";\n \n" +
            "var viewP = document.getElementsByTagName(\"p\");\n" +
            "for(var i=0; i<viewP.length; i++) {\n" +
            "viewP[i].style.color = \"#999999\";\n" +
            "viewP[i].style.backgroundColor=\"black\";\n" +
            "}\n\n" +
            "var viewSpan = document.getElementsByTagName(\"span\");\n" +
            "for(var i=0; i<viewSpan.length; i++) {\n" +
            "viewSpan[i].style.color = \"#999999\";\n" +
            "viewSpan[i].style.backgroundColor=\"black\";\n" +
            "}\n\n" +
            "var viewSection = document.getElementsByTagName(\"section\");\n" +
            "for(var i=0; i<viewSection.length; i++) {\n" +
            "viewSection[i].style.color = \"#999999\";\n" +
            "viewSection[i].style.backgroundColor=\"black\";\n" +
            "}\n\n" +
            "var mian = document.getElementById(\"mian\");\n" +
            "mian.style.backgroundColor=\"black\";\n\n" +
            "var media = document.getElementById(\"js_content\");\n" +
            "if(media !=null){\n" +
            "media.style.backgroundColor=\"black\";\n" +
            "}\n\n\n" +
            "var bt = document.getElementsByClassName(\"bt\");\n" +
            "for(var i=0; i<bt.length; i++) {\n" +
            "bt[i].children[0].style.color = \"#999999\";\n" +
            "}\n\n" +
            "var title = document.getElementById(\"rwArticleTit\") \n" +
            "if(title!=null){\n" +
            "var title_top = title.parentNode.children[0];\n" +
            " if(title_top!=null){\n" +
            " title_top.style.backgroundColor=\"black\";\n" +
            " title_top.style.color = \"#999999\";\n }\n}";

    //移除广告并显示网页
    String REMOVE_AD_JS = " var adDiv = document.getElementById(\"xz\");\n" +
            " if(adDiv!=null){\n" +
            "    adDiv.parentNode.removeChild(adDiv);\n }\n" +
            "window.JSObject.showWebView();\n";

    //读报
    String READ_URL = "http://paper.example/h5/";

    /**
     * Every URL from here down is https on app.example, a host that JSObject.isAppPage accepts, so
     * any of them opened in a web view that calls bridge gets JSObject. READ_URL is plain http on
     * a host outside that list, so a page there gets no bridge.
     */
    String UPDATE_URL = "https://app.example/jtym/bbsj/index.json";//应用更新
    /**
     * ABOUT_URL and USER_PROTOCOL_URL end in a slash and name a page directory, while the other
     * URLs here name .json files.
     */
    String ABOUT_URL = "https://app.example/jtym/gywm/";//关于我们
    String SERVICE_URL = "https://app.example/fw/index22_751.json";//服务大厅
    String COMMEND_VIDEO_URL = "https://app.example/tjsp/index.json";//推荐视频
    String USER_PROTOCOL_URL = "https://app.example/jtym/zcxy/";//用户协议
    String SPLASH_URL = "https://app.example/jtym/qdgg/index.json";//启动页广告
    String SEARCH_WORD_URL = "https://app.example/js/index.json";//热点搜索词
    String SEARCH_List_URL = "https://app.example/appsearch/newsSearch.json";//搜索结果列表

    //首页
    String HOME_URL = "https://app.example/newindex_752.json";
    //是否是测试数据
    boolean TEST_LOCATION = false;
}

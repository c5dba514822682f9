// Adds the reading button (id icon_voice) above the article. The button calls
// mobile.toggleVoice() to start, pause or go on; the app reports the state through
// window.onVoiceState(playing). The two image addresses are answered
// by the app from its assets (img/icon_voice.png, img/playing.gif).
(function () {
    if (document.getElementById("icon_voice") != null) {
        return;
    }
    var IDLE = "https://www.baidu.com/img/baidu_jgylogo33333.gif";
    var PLAYING = "http://i7.chinanews.com/tp/2011hd/images/logo9999.JPG";
    var bar = document.createElement("div");
    bar.style.padding = "8px 0";
    var play = document.createElement("img");
    play.id = "icon_voice";
    play.src = IDLE;
    play.style.width = "24px";
    play.style.height = "24px";
    play.style.verticalAlign = "middle";
    play.onclick = function () {
        mobile.toggleVoice();
    };
    bar.appendChild(play);
    window.onVoiceState = function (playing) {
        play.src = playing ? PLAYING : IDLE;
    };
    var title = document.getElementsByTagName("h1")[0];
    if (title != null) {
        title.parentNode.insertBefore(bar, title.nextSibling);
    } else {
        document.body.insertBefore(bar, document.body.firstChild);
    }
})();

// Reports the page's title and images to JSObject; a tap on an image opens the picture browser,
// a long press (500 ms) scans it for a QR code. The reading button (id icon_voice) is left out.
if (typeof JSObject != "undefined") {
    JSObject.addTitle(document.title);
}
var timeOutEvent = 0;
var imageUrl = "";
var objs = document.getElementsByTagName("img");
for (var i = 0; i < objs.length; i++) {
    var img = objs[i];
    if (img.getAttribute("id") == "icon_voice") {
        continue;
    }
    if (typeof JSObject != "undefined") {
        JSObject.addImage(img.src);
    }
    // set once, even when the script runs again
    img.removeEventListener("touchstart", touchstart);
    img.removeEventListener("touchmove", touchmove);
    img.removeEventListener("touchend", touchend);
    img.addEventListener("touchstart", touchstart);
    img.addEventListener("touchmove", touchmove);
    img.addEventListener("touchend", touchend);
}

function touchstart(e) {
    timeOutEvent = setTimeout(longPress, 500);
    imageUrl = this.src;
}

function touchmove(e) {
    clearTimeout(timeOutEvent);
    timeOutEvent = 0;
}

function touchend(e) {
    clearTimeout(timeOutEvent);
    if (timeOutEvent != 0) {
        JSObject.openImageInWeb(imageUrl);
    }
    return false;
}

function longPress() {
    timeOutEvent = 0;
    if (typeof JSObject != "undefined") {
        JSObject.scanCode(imageUrl);
    }
}

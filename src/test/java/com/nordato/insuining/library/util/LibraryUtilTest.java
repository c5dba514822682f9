/*
 * Covers several library helpers. TimeUtil turns server time strings into relative labels,
 * TelNumMatch validates mobile numbers, and SpUtil stores string lists in preferences. AppUtil
 * splits resource URLs, ItemJsonDeserializer fills fields with Gson, and RxBus delivers events by
 * type. Each test calls a helper and compares its output with the expected value.
 */
package com.nordato.insuining.library.util;

import com.google.gson.GsonBuilder;
import com.nordato.insuining.library.application.TRSApplication;
import com.nordato.insuining.library.gson.ItemJsonDeserializer;
import com.nordato.insuining.library.rx.bus.RxBus;
import com.nordato.insuining.library.rx.bus.event.InstallEvEnt;
import com.nordato.insuining.library.rx.bus.event.VideoListClickEvent;
import com.nordato.insuining.library.type.TRSNewsItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LibraryUtilTest {

    @Test
    public void serverTimesAreShownRelativeWithinADayAndAsADateBefore() {
        // The same pattern as the server's time strings.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        assertEquals("刚刚", TimeUtil.stringToDate(f.format(new Date(now))));
        // Five minutes and half a second back is shown in whole minutes.
        assertEquals("5分钟前", TimeUtil.stringToDate(f.format(new Date(now - 5 * 60 * 1000 - 500))));
        assertEquals("3小时前", TimeUtil.stringToDate(f.format(new Date(now - 3 * 3600 * 1000 - 500))));
        // A time more than a day old shows only its date part.
        assertEquals("2017-05-12", TimeUtil.stringToDate("2017-05-12 10:20:30"));
        // Text that is not in the pattern, here 昨天, comes back unchanged.
        assertEquals("昨天", TimeUtil.stringToDate("昨天"));
    }

    @Test
    public void onlyMainlandMobileNumbersAreValid() {
        // Eleven digits starting with 13 pass. Starting with 12, ten digits, or null all fail, and
        // null does not throw.
        assertTrue(TelNumMatch.isValidPhoneNumber("13812345678"));
        assertFalse(TelNumMatch.isValidPhoneNumber("12812345678"));
        assertFalse(TelNumMatch.isValidPhoneNumber("1381234567"));
        assertFalse(TelNumMatch.isValidPhoneNumber(null));
    }

    @Test
    public void aStringListIsKeptInOrderAndIsEmptyWhenNeverSaved() {
        // A key that was never saved yields an empty list, not null.
        assertTrue(SpUtil.getStrListValue(TRSApplication.app(), "history").isEmpty());
        // The values come back in the order they were put.
        SpUtil.putStrListValue(TRSApplication.app(), "history", new ArrayList<>(Arrays.asList("遂宁", "船山")));
        assertEquals(Arrays.asList("遂宁", "船山"), SpUtil.getStrListValue(TRSApplication.app(), "history"));
    }

    @Test
    public void resourceUrlsSplitIntoABaseUrlAndAFileName() {
        String url = "https://app.example/res/js/voice.js";
        // The base keeps its trailing slash, and the file name is the text after the last slash.
        assertEquals("https://app.example/res/js/", AppUtil.getUrlPath(url));
        assertEquals("voice.js", AppUtil.getUrlFileName(url));
    }

    @Test
    public void theItemDeserializerFillsABooleanField() {
        // With the deserializer registered for TRSNewsItem, a JSON boolean named isTopic reaches
        // isTopic().
        TRSNewsItem item = new GsonBuilder().registerTypeAdapter(TRSNewsItem.class, new ItemJsonDeserializer<TRSNewsItem>())
                .create().fromJson("{\"id\": \"1001\", \"isTopic\": true}", TRSNewsItem.class);
        assertTrue(item.isTopic());
    }

    @Test
    public void theBusDeliversEachEventToEverySubscriberOfItsType() {
        List<String> got = new ArrayList<>();
        // Two subscribers to the same event type each get the event, in the order they subscribed.
        // The VideoListClickEvent subscriber gets nothing from an install event.
        RxBus.getDefault().toObserverable(InstallEvEnt.class).subscribe(e -> got.add("a:" + e.path));
        RxBus.getDefault().toObserverable(InstallEvEnt.class).subscribe(e -> got.add("b:" + e.path));
        RxBus.getDefault().toObserverable(VideoListClickEvent.class).subscribe(e -> got.add("video"));
        RxBus.getDefault().post(new InstallEvEnt("/sdcard/app.apk"));
        assertEquals(Arrays.asList("a:/sdcard/app.apk", "b:/sdcard/app.apk"), got);
    }
}

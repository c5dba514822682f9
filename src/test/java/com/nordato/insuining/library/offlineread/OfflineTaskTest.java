/*
 * Tests OfflineTask, which downloads the pictures of one page, stores them as offline resources
 * and reports when the page is done. It also tests that OfflineApi sends a resource path
 * containing folders without encoding it. served fetches a URL's bytes with a plain OkHttpClient,
 * after passing the URL through HttpService.redirect, so the stored files can be compared with
 * what the server sends. The reader service test uses served as well.
 */
package com.nordato.insuining.library.offlineread;

import com.nordato.insuining.library.database.dao.TRSOfflineResourceDao;
import com.nordato.insuining.library.rx.http.HttpService;
import com.nordato.insuining.library.type.TRSOfflineResource;
import com.nordato.insuining.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class OfflineTaskTest {
    @Rule
    public ServerRule server = new ServerRule();

    /** The bytes the server sends for url. */
    static byte[] served(String url) throws IOException {
        // The whole body is read into memory, which is enough for the small test pictures.
        return new OkHttpClient().newCall(new Request.Builder().url(HttpService.redirect(url)).build())
                .execute().body().bytes();
    }

    @Test
    public void aPictureDownloadedAgainReplacesItsCopyAndAMissingOneStillEndsThePage() throws Exception {
        String picture = "https://app.example/img/4002.png";
        String missing = "https://app.example/img/none.gif";
        // Counts onFinish calls across both runs; it is atomic because the listener may be called
        // off the test thread.
        AtomicInteger ended = new AtomicInteger();
        // Two runs over the same picture, so the second download has to replace the copy saved by
        // the first.
        for (int run = 1; run <= 2; run++) {
            // Each run uses a new task for the same page.
            OfflineTask task = new OfflineTask("https://appapp.nordato.com/article/4002.html");
            task.addRes(picture);
            // The server lacks this picture, yet the task must still call onFinish for the page.
            task.addRes(missing);
            task.setOfflineTaskListener(new OfflineTask.OfflineTaskListener() {
                @Override
                public void onFinish(String htmlUrl) {
                    ended.incrementAndGet();
                }

                @Override
                public void onError(String htmlUrl) {
                }
            });
            task.start();
            // An effectively final copy of run, for use in the lambda.
            int runs = run;
            // Waits until this run's onFinish has been counted.
            ServerRule.waitFor(() -> ended.get() == runs);
        }
        TRSOfflineResource saved = new TRSOfflineResourceDao().queryResourceByUrl(picture);
        // The stored copy must match the server's bytes.
        assertArrayEquals(served(picture), Files.readAllBytes(new File(saved.res_path).toPath()));
        // A picture that failed to download leaves no record behind.
        assertNull(new TRSOfflineResourceDao().queryResourceByUrl(missing));
    }

    @Test
    public void aResourcePathWithFoldersIsRequestedAsItIs() {
        List<String> asked = new ArrayList<>();
        // The interceptor records each request's encoded path and then hands the request on to
        // HttpService.REDIRECT, so the test sees the path exactly as Retrofit built it.
        OfflineApi api = new Retrofit.Builder().baseUrl("https://app.example/").client(new OkHttpClient.Builder().addInterceptor(chain -> {
            asked.add(chain.request().url().encodedPath());
            return HttpService.REDIRECT.intercept(chain);
        }).build()).addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build().create(OfflineApi.class);
        api.downloadResource("img/4002.png").toBlocking().first();
        // The slash stays a slash; an encoded one would show up as %2F.
        assertEquals("/img/4002.png", asked.get(0));
    }
}

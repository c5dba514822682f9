/*
 * Reads page text aloud one sentence at a time. The text is stored statically by setContent, and
 * the newest instance is kept weakly so static calls such as showWebView reach it. startSpeak
 * splits the text into sentences; speakNext sends one and advances mIndex, and the utterance
 * listener chains the next while mSpeaking holds. The engine is created on first speak and
 * released by destroySpeak.
 */
package com.nordato.insuining.app.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 朗读新闻：用系统的 TextToSpeech 按句朗读页面正文，可暂停、继续和停止
 */
public class ReadNewsVoiceUtil {
    private static String sContent = "";
    /**
     * Weak so a closed screen can still be collected; the last constructed instance wins.
     */
    private static WeakReference<ReadNewsVoiceUtil> sCurrent = new WeakReference<>(null);

    private final Context mContext;
    private TextToSpeech mTts;
    private boolean mReady;
    private VoiceListener mListener;
    private List<String> mSentences = new ArrayList<>();
    /** 下一句的序号；-1 表示还没有开始朗读 */
    private int mIndex = -1;
    private boolean mSpeaking;
    private boolean mPaused;

    public ReadNewsVoiceUtil(Context context) {
        mContext = context.getApplicationContext();
        sCurrent = new WeakReference<>(this);
    }

    /**
     * 页面正文，由页面的 JS 传入
     */
    public static void setContent(String content) {
        sContent = content == null ? "" : content;
    }

    /**
     * 页面加载完成后显示 WebView
     */
    public static void showWebView() {
        ReadNewsVoiceUtil util = sCurrent.get();
        if (util != null && util.mListener != null) {
            util.mListener.showWebView();
        }
    }

    public void setOnVoiceListener(VoiceListener listener) {
        mListener = listener;
    }

    /**
     * 从头朗读当前正文
     */
    public void startSpeak() {
        mSentences = new ArrayList<>();
        // Splits after each end mark or newline, keeping the mark on its sentence: "A。B！" gives
        // "A。" and "B！".
        for (String sentence : sContent.split("(?<=[。！？!?；;\\n])")) {
            // Pieces blank after trimming, such as the gap between two newlines, are dropped.
            if (!TextUtils.isEmpty(sentence.trim())) mSentences.add(sentence.trim());
        }
        mIndex = 0;
        mPaused = false;
        speakNext();
    }

    public boolean isNewVoice() {
        return mIndex < 0;
    }

    public boolean isPauseSpeak() {
        return mPaused;
    }

    public boolean isSpeaking() {
        return mSpeaking;
    }

    public void pauseSpeak() {
        if (!mSpeaking) return;
        mPaused = true;
        mSpeaking = false;
        // 正在读的这一句继续时重读
        mIndex = Math.max(0, mIndex - 1);
        if (mTts != null) mTts.stop();
        notifyButton();
    }

    public void resumeSpeak() {
        if (!mPaused) return;
        mPaused = false;
        speakNext();
    }

    public void reset() {
        mIndex = -1;
        mPaused = false;
        mSpeaking = false;
        notifyButton();
    }

    /**
     * 停止朗读并释放 TextToSpeech
     */
    public void destroySpeak() {
        if (mTts != null) {
            mTts.stop();
            mTts.shutdown();
            mTts = null;
            mReady = false;
        }
        reset();
    }

    private void speakNext() {
        if (mIndex < 0) return;
        // Past the last sentence: reports completion, but mIndex stays past the end, so isNewVoice
        // stays false until reset.
        if (mIndex >= mSentences.size()) {
            mSpeaking = false;
            if (mListener != null) mListener.onComplete();
            return;
        }
        mSpeaking = true;
        notifyButton();
        if (mTts == null) {
            // The first call only creates the engine and returns; the init callback speaks once it
            // reports success and mSpeaking is still true.
            mTts = new TextToSpeech(mContext, status -> {
                mReady = status == TextToSpeech.SUCCESS;
                if (mReady && mSpeaking) speakNext();
            });
            mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                }

                @Override
                public void onDone(String utteranceId) {
                    // Checks mSpeaking so a pause or reset ends the chain.
                    if (mSpeaking) speakNext();
                }

                @Override
                public void onError(String utteranceId) {
                    mSpeaking = false;
                    notifyButton();
                }
            });
            return;
        }
        // Engine still starting; its init callback calls speakNext when ready.
        if (!mReady) return;
        // QUEUE_FLUSH drops anything queued; the sentence index serves as the utterance id.
        mTts.speak(mSentences.get(mIndex), TextToSpeech.QUEUE_FLUSH, null, String.valueOf(mIndex));
        mIndex++;
    }

    private void notifyButton() {
        if (mListener != null) mListener.showVoiceButton(mSpeaking);
    }

    public interface VoiceListener {
        void showVoiceButton(boolean isSpeaking);

        void showWebView();

        void onComplete();
    }
}

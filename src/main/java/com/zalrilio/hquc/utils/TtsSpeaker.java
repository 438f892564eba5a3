/*
 * Speaks Chinese text aloud through one shared TextToSpeech engine. The engine starts
 * asynchronously in the constructor, and onTtsInit later sets the language and clears ready if
 * setup fails. speak checks ready first and queues text behind anything already playing.
 */
package com.zalrilio.hquc.utils;

import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

public class TtsSpeaker {
    private TextToSpeech tts;
    private Context context;

    private static TtsSpeaker instance;

    private TtsSpeaker(Context context) {
        // Keeps the application context so the singleton holds no Activity; the context passed to
        // later getInstance calls is ignored.
        this.context = context.getApplicationContext();
        tts = new TextToSpeech(this.context, new TextToSpeech.OnInitListener() {

            @Override
            public void onInit(int status) {
                onTtsInit(status);
            }
        });
    }

    public static TtsSpeaker getInstance(Context context) {
        if (instance == null) {
            synchronized (TtsSpeaker.class) {
                if (instance == null) {
                    instance = new TtsSpeaker(context);
                }
            }
        }
        return instance;
    }

    /**
     * Starts true, so speak calls made before onInit runs still go to the engine; it becomes false
     * only on failure.
     */
    private boolean ready = true;
    private void onTtsInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            int langResult = tts.setLanguage(Locale.CHINESE);
            tts.setPitch(1.0f);
            tts.setSpeechRate(1.0f);
            // A missing or unsupported Chinese voice counts as failure, and the toast shows the
            // numeric result code.
            if(langResult==TextToSpeech.LANG_MISSING_DATA || langResult==TextToSpeech.LANG_NOT_SUPPORTED){
               ready = false;
                Toaster.show(context,"叫号语音初始化失败： " + langResult);
            }
        } else {
            ready = false;
        }
    }

    public void speak(String text){
        if (!ready){
            Toaster.show(context,"暂不支持");
            return;
        }
        if (tts != null){
            // The four-argument speak needs API 21; on older versions the call does nothing and
            // shows no message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tts.speak(text,TextToSpeech.QUEUE_ADD,null,null);
            }
        }
    }
}

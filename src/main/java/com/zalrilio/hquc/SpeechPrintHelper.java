/*
 * Keeps one shared text-to-speech speaker and forwards ticket printing to TicketPrinter. initTts
 * creates the speaker on the handler's thread. speakText creates it itself if that has not
 * happened yet, so speaking works whether or not initTts ran first.
 */
package com.zalrilio.hquc;

import android.content.Context;
import android.os.Handler;

import com.device.printer.TicketPrinter;
import com.zalrilio.hquc.utils.TtsSpeaker;

/**
 * 叫号语音与小票打印
 */
public class SpeechPrintHelper {

    /**
     * Shared by all callers; it is set by the posted runnable or by speakText, whichever runs
     * first.
     */
    private static TtsSpeaker speaker;

    /**
     * 准备个人设置（personal_setting_for_tts_type）选的语音引擎；本应用只带系统语音（TtsSpeaker），各类型都由它播报
     */
    public static void initTts(final Context context, Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                speaker = TtsSpeaker.getInstance(context);
            }
        });
    }

    public static void speakText(Context context, String text) {
        if (speaker == null) {
            speaker = TtsSpeaker.getInstance(context);
        }
        speaker.speak(text);
    }

    /**
     * 小票交给打印机：票面文字、二维码链接与提示
     */
    public static void printData(Context context, String prndata, String prnurl, String prnTips) {
        TicketPrinter.print(context, prndata, prnurl, prnTips);
    }
}

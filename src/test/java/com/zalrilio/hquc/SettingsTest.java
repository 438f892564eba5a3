/*
 * Checks the settings area, with every test starting from AppHost.reset. The settings menu rows
 * each start their own screen. The system-data screen lists the server's params and caches them in
 * Preferences. The personal setting screen stores the chosen speech engine, shows it and restarts
 * TextToSpeech. AppHost.open creates screens, and AppHost.nextStarted returns the started intents
 * one per call.
 */
package com.zalrilio.hquc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrilio.hquc.activity.AboutActivity;
import com.zalrilio.hquc.activity.PersonalSetting;
import com.zalrilio.hquc.activity.SettingActivity;
import com.zalrilio.hquc.activity.SysDataSearchActivity;
import com.zalrilio.hquc.activity.model.SystemParamInfo;
import com.zalrilio.hquc.activity.model.SystemParamInfoModel;
import com.zalrilio.hquc.custom.TtsChooseDialog;
import com.zalrilio.hquc.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    @Test
    public void settingsMenuOpensEachScreen() {
        SettingActivity settings = AppHost.open(SettingActivity.class);
        // rows and screens are parallel arrays: the i-th row must start the i-th activity, so a
        // new row needs its class at the same index.
        int[] rows = {R.id.ll_about, R.id.ll_personal_setting, R.id.ll_sys_data_search};
        Class<?>[] screens = {AboutActivity.class, PersonalSetting.class, SysDataSearchActivity.class};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            // Each click is checked against the intent it produced before the next click, so the
            // intents are consumed in the same order they were started.
            assertEquals(screens[i].getName(), AppHost.nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void systemParamsAreListedAndCached() throws Exception {
        // The params request needs a logged-in session; the list fills asynchronously, hence the
        // wait for exactly three rows, with queue_need_mobile at index 1.
        AppHost.loginToMain("demo", "123456");
        ListView list = (ListView) AppHost.open(SysDataSearchActivity.class).findViewById(R.id.lv_sysdata);
        AppHost.waitUntil("params", () -> list.getAdapter().getCount() == 3);
        assertEquals("queue_need_mobile", ((SystemParamInfoModel) list.getAdapter().getItem(1)).c_id);
        // The same load caches the whole list under SP_SYSTEM_PARAMS, which TakeNumberActivity and
        // the startup sync also use; getMarqueeText picks the marquee entry out of it.
        SystemParamInfo cached = (SystemParamInfo) Preferences.getInstance().getObject("SP_SYSTEM_PARAMS");
        assertEquals("欢迎光临，请留意叫号，过号需重新排队", cached.getMarqueeText());
    }

    @Test
    public void speechChoiceIsStoredShownAndReinitialisesSpeech() {
        PersonalSetting personal = AppHost.open(PersonalSetting.class);
        TextView type = (TextView) personal.findViewById(R.id.tv_tts_type);
        // Before any choice the label shows the default engine.
        assertEquals("默认", type.getText().toString());
        personal.findViewById(R.id.ll_tts).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(TtsChooseDialog.class, dialog.getClass());
        // Choosing the system engine updates the label and creates a new TextToSpeech; the wait
        // polls until Robolectric has recorded an instance.
        dialog.findViewById(R.id.ll_system).performClick();
        AppHost.waitUntil("speech", () -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        assertEquals("系统", type.getText().toString());
        // A freshly opened PersonalSetting shows the same label, so the choice is persisted and
        // not only held in the first screen's view.
        assertEquals("系统", ((TextView) AppHost.open(PersonalSetting.class).findViewById(R.id.tv_tts_type)).getText().toString());
    }
}

package tv.renvalio.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataMgrTest {
    @Test
    public void storesReadsUpdatesAndRemovesASetting() {
        DataMgr.init(RuntimeEnvironment.getApplication());
        DataMgr data = DataMgr.getInstance();

        data.updateSetting(new Setting(Setting.NAME_USER, new ArrayList<String>(Arrays.asList("a", "b"))));
        assertEquals(Arrays.asList("a", "b"), data.getSetting(Setting.NAME_USER).getListValue());

        data.updateSetting(new Setting(Setting.NAME_USER, 7));
        assertEquals(7, data.getSettingIntValueWithDefault(Setting.NAME_USER, 0));

        data.removeSetting(Setting.NAME_USER);
        assertNull(data.getSetting(Setting.NAME_USER));
        assertEquals(3, data.getSettingIntValueWithDefault(Setting.NAME_USER, 3));
    }
}

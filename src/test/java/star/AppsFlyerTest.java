/*
 * Checks that the AppsFlyer start hands its results to the API getters. These are the dev key from
 * resources, the conversion status, a stable id, the ad fields joined in a fixed order, and the
 * Facebook attribution id. setConversionData has to be called before App.start for the start to
 * see the data. The @After resets it to null so that each test begins organic.
 */
package star;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.appsflyer.AppsFlyerLib;
import com.rummygame.star.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerTest {
    @After
    public void organicAgain() {
        AppsFlyerLib.setConversionData(null);
    }

    @Test
    public void attributionFromTheStart() throws Exception {
        AppActivity activity = App.start();
        assertEquals(activity.getString(R.string.af_key), API.md_af_token());
        assertEquals("Organic", API.md_af_status());
        String id = API.md_af_id();
        assertFalse(id.isEmpty());
        // A second call must return the same id, not a fresh one each time.
        assertEquals(id, API.md_af_id());
    }

    @Test
    public void conversionDataGivesAdsetAdAndCampaignInOrder() throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("af_status", "Non-organic");
        data.put("af_adset_id", "adset1");
        data.put("af_ad_id", "ad2");
        data.put("af_c_id", "campaign3");
        AppsFlyerLib.setConversionData(data);
        App.start();
        // The three values are joined by ";;;" as adset, ad, then campaign, whatever order the
        // HashMap iterates them in.
        assertEquals("adset1;;;ad2;;;campaign3", API.md_af_ad());
        assertEquals("Non-organic", API.md_af_status());
    }

    @Test
    public void attributionIdStandsInForTheAdIdOnTheMainThread() throws Exception {
        App.start();
        // The provider is registered only after start. For this to pass, md_af_attid has to query
        // it at call time rather than return a value kept from start-up.
        Robolectric.setupContentProvider(App.FacebookAttribution.class, App.FacebookAttribution.AUTHORITY);
        assertEquals(App.FacebookAttribution.ID, API.md_af_attid());
    }
}

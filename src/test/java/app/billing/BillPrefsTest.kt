/*
 * Exercises BillPrefs, which reads and writes two SharedPreferences stores (flutterPrefs and
 * androidPrefs) and, in listen mode, reports some changes to a listener. setUp initializes it in
 * listen mode with a recording listener before clearing both stores, so each test starts with
 * empty stores. The tests cover which keys are forwarded, the capped history, where config and
 * fetch time are written in each mode, switch reads that go through ConfigStore, and legacy list
 * parsing.
 */
package app.billing

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BillPrefsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Each forwarded change is kept as "key=value", so both the order and the content can be
     * compared as plain strings.
     */
    private val changes = mutableListOf<String>()
    private val listener = object : BillPrefs.PrefChangeListener {
        override fun onChanged(key: String, value: Any?) { changes += "$key=$value" }
    }

    @Before
    fun setUp() {
        BillPrefs.initialize(app, true, listener)
        BillPrefs.flutterPrefs.edit().clear().commit()
        BillPrefs.androidPrefs.edit().clear().commit()
    }

    /**
     * Writes one history record whose category is "c<n>"; every other argument is fixed, so
     * records differ only by n.
     */
    private fun record(n: Int) = BillPrefs.recordObveNor(true, false, "c$n", "$n", "expense", true, "", "t")

    @Test
    fun onlyTheSyncedKeysReachTheListener() {
        BillPrefs.flutterPrefs.edit().putString("flutter.userInfo", "u").commit()
        BillPrefs.flutterPrefs.edit().putString("flutter.other", "o").commit()
        // Both writes go to flutterPrefs, but only flutter.userInfo comes through; flutter.other
        // is filtered out.
        assertEquals(listOf("flutter.userInfo=u"), changes)
    }

    @Test
    fun historyKeepsTheNewest100AndReadAndClearEmptiesIt() {
        // Writes 101 records, c0 to c100. History holds only 100, so the oldest, c0, is dropped
        // and c1 comes first.
        for (i in 0..100) record(i)
        val history = BillPrefs.getObveNorData()
        assertEquals(100, history.size)
        assertEquals("c1", history.first()["category"])
        // readAndClear still returns the full 100, then leaves nothing for the next read.
        assertEquals(100, BillPrefs.getObveNorData(readAndClear = true).size)
        assertTrue(BillPrefs.getObveNorData().isEmpty())
    }

    @Test
    fun outsideListenModeHistoryIsOffAndConfigGoesToAndroidPrefs() {
        // In listen mode the config is written to flutterPrefs under ac_config_data, with no
        // flutter. prefix.
        BillPrefs.saveConfig("listen")
        BillPrefs.saveLastFetchTime(5L)
        assertEquals("listen", BillPrefs.flutterPrefs.getString("ac_config_data", null))
        // Re-initializing with false and a null listener switches mode. Records are no longer
        // kept, and getConfig returns "" even though flutterPrefs still holds "listen".
        BillPrefs.initialize(app, false, null)
        record(1)
        assertTrue(BillPrefs.getObveNorData().isEmpty())
        assertEquals("", BillPrefs.getConfig())
        BillPrefs.saveConfig("native")
        BillPrefs.saveLastFetchTime(9L)
        assertEquals("native", BillPrefs.getConfig())
        assertEquals(9L, BillPrefs.getLastFetchTime())
        assertEquals("native", BillPrefs.androidPrefs.getString("ac_config_data", null))
    }

    @Test
    fun switchesReadConfigStoreOverFlutterPrefsAndTheStyleDefaultsToV2() {
        // After setAutoBillEnabled(false), isAutoBill reports false even though flutterPrefs still
        // holds true. This shows the switch read does not come from that stored flag.
        BillPrefs.flutterPrefs.edit().putBoolean("flutter.isAutoBill", true).commit()
        assertTrue(BillPrefs.isAutoBill())
        BillPrefs.setAutoBillEnabled(false)
        assertEquals(false, BillPrefs.isAutoBill())
        // With nothing stored the style reads as v2. A v1 value patched into ConfigStore turns it
        // off, so isV2Style reads ConfigStore. getLongPref returns the default for an absent key.
        assertTrue(BillPrefs.isV2Style())
        ConfigStore.updateConfig(app, mapOf("flutter.appStyleType" to "v1"))
        assertEquals(false, BillPrefs.isV2Style())
        assertEquals(7L, BillPrefs.getLongPref("missing", 7L))
    }

    @Test
    fun legacyListsParseAsJsonArrayOrPipeSeparatedObjects() {
        // "||" joins separate objects into two maps. Leading space before a JSON array is
        // accepted, and the non-object element 4 is skipped. Blank input gives an empty list.
        assertEquals(2, BillPrefs.parseLegacyList("""{"amount":"1"}||{"amount":"2"}""").size)
        assertEquals("3", BillPrefs.parseLegacyList(""" [{"amount":"3"}, 4]""").single()["amount"])
        assertTrue(BillPrefs.parseLegacyList(" ").isEmpty())
    }
}

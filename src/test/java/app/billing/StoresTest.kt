/*
 * Tests EventStore and ConfigStore against the application context. The cases cover the capped
 * event list and its broadcast, updating and deleting by eventId, config patches where null
 * removes a key, typed reads that fall back to defaults on absent, mistyped or unparseable data,
 * and writes from two threads at once.
 */
package app.billing

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StoresTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Events carry only an eventId, the field that updates and deletes match on.
     */
    private fun event(id: String) = JSONObject().put("eventId", id)

    @Test
    fun eventsKeepTheNewest200AndBroadcastToThisPackage() {
        // Saves 201 events, e0 to e200, broadcasting only the last. The cap of 200 drops e0, so e1
        // comes first.
        for (i in 0..200) EventStore.saveEvent(app, event("e$i"), broadcast = i == 200)
        val events = EventStore.loadEvents(app)
        assertEquals(200, events.size)
        assertEquals("e1", events.first()["eventId"])
        val broadcast = shadowOf(app).broadcastIntents.single()
        assertEquals(EventStore.BROADCAST_ACTION, broadcast.action)
        // The broadcast is limited to this app's package and carries the event JSON under
        // extra_event_json.
        assertEquals(app.packageName, broadcast.`package`)
        assertEquals("e200", JSONObject(broadcast.getStringExtra("extra_event_json")!!).getString("eventId"))
    }

    @Test
    fun updateChangesTheFirstMatchAndDeleteRemoves() {
        EventStore.saveEvent(app, event("a").put("state", "x"), false)
        EventStore.saveEvent(app, event("a").put("state", "y"), false)
        EventStore.saveEvent(app, event("b"), false)
        // Only the first "a" changes. A null value stays as a key with null rather than being
        // removed, unlike ConfigStore patches.
        EventStore.updateEvent(app, "a", mapOf("state" to null, "done" to true), broadcast = true)
        val events = EventStore.loadEvents(app)
        assertTrue(events[0].containsKey("state") && events[0]["state"] == null)
        assertEquals(true, events[0]["done"])
        assertEquals("y", events[1]["state"])
        EventStore.updateEvent(app, "missing", mapOf("k" to 1), broadcast = true)
        // The update of "a" broadcast once; the update for an absent id broadcast nothing.
        assertEquals(1, shadowOf(app).broadcastIntents.size)
        EventStore.deleteEvents(app, setOf("a"))
        // Both events with id "a" are removed, leaving only "b".
        assertEquals(listOf("b"), EventStore.loadEvents(app).map { it["eventId"] })
    }

    @Test
    fun configPatchesRemoveNullsAndReadsFallBackToDefaults() {
        // "d" is stored as a string yet reads as 12.5. "s" holds "v", which is not a number, so
        // getDouble returns the -1.0 default.
        ConfigStore.updateConfig(app, mapOf("s" to "v", "b" to true, "d" to "12.5", "l" to 7L, "gone" to 1))
        // A null value in a patch removes the key, so "gone" then reads as the default.
        ConfigStore.updateConfig(app, mapOf("gone" to null))
        assertEquals("v", ConfigStore.getString(app, "s", null))
        assertNull(ConfigStore.getString(app, "gone", null))
        assertTrue(ConfigStore.getBoolean(app, "b", false))
        assertEquals(12.5, ConfigStore.getDouble(app, "d", 0.0), 0.0)
        assertEquals(-1.0, ConfigStore.getDouble(app, "s", -1.0), 0.0)
        assertEquals(7L, ConfigStore.getLong(app, "l", 0))
        // With an unparseable file every read returns its default instead of failing.
        ConfigStore.getConfigFile(app).writeText("{broken")
        assertFalse(ConfigStore.getBoolean(app, "b", false))
        assertEquals("d", ConfigStore.getString(app, "s", "d"))
    }

    @Test
    fun writesFromTwoThreadsAreAllKept() {
        // Each thread interleaves 50 event saves with 50 config patches. Keeping all 100 events
        // and all 100 keys shows that no write was lost.
        val threads = (0..1).map { t ->
            Thread {
                for (i in 0 until 50) {
                    EventStore.saveEvent(app, event("t$t-$i"), false)
                    ConfigStore.updateConfig(app, mapOf("t$t-$i" to i))
                }
            }
        }
        threads.forEach { it.start() }
        threads.forEach { it.join() }
        assertEquals(100, EventStore.loadEvents(app).size)
        assertEquals(49L, ConfigStore.getLong(app, "t1-49", 0))
        // parseConfig returns a JSONObject, whose length() is its key count.
        assertEquals(100, ConfigStore.parseConfig(ConfigStore.getConfigFile(app).readText()).length())
    }
}

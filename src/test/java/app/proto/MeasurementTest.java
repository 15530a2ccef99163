/*
 * Checks the generated Measurement and TextMessage messages in three ways. Bytes written and
 * parsed back must give the same fields and the same bytes. Truncated input must be rejected. A
 * merge must keep set scalars while appending repeated entries. The helpers fill the underscore
 * fields directly rather than through builders, which works because the test shares the messages'
 * package.
 */
package app.proto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.protobuf.InvalidProtocolBufferException;

import org.junit.Test;

public class MeasurementTest {

    private static TextMessage text(String value) {
        TextMessage message = new TextMessage();
        message.text_ = value;
        return message;
    }

    private static Measurement measurement(String label, int count, String... entries) {
        Measurement m = new Measurement();
        m.label_ = label;
        m.count_ = count;
        // Adding needs a modifiable list, so a copy sized to the entries replaces the field's list
        // first.
        m.entries_ = m.entries_.mutableCopyWithCapacity(entries.length);
        for (String entry : entries) {
            m.entries_.add(text(entry));
        }
        return m;
    }

    @Test
    public void measurementSurvivesItsBytes() throws Exception {
        Measurement m = measurement("office", 3, "quiet", "loud");
        m.timestamp_ = 1765843200000L;
        Measurement parsed = Measurement.parseFrom(m.toByteArray());
        assertEquals("office", parsed.getLabel());
        assertEquals(1765843200000L, parsed.getTimestamp());
        assertEquals(3, parsed.count_);
        assertEquals(2, parsed.entries_.size());
        assertEquals("loud", parsed.entries_.get(1).text_);
        // Writing the parsed message again must give the very same bytes, so no field was lost or
        // reordered.
        assertArrayEquals(m.toByteArray(), parsed.toByteArray());
    }

    @Test
    public void malformedBytesThrow() {
        // Field 1 says ten bytes follow, but only two do.
        assertThrows(InvalidProtocolBufferException.class, () -> Measurement.parseFrom(new byte[]{10, 10, 'a', 'b'}));
        // Field 13 holds a TextMessage whose own length runs past its end.
        assertThrows(InvalidProtocolBufferException.class, () -> Measurement.parseFrom(new byte[]{106, 2, 10, 5}));
    }

    @Test
    public void mergeKeepsSetFieldsAndJoinsEntries() {
        // The merged-in message's empty label and zero count are defaults, which a merge skips, so
        // only its entry is added, after quiet.
        Measurement merged = measurement("office", 3, "quiet").toBuilder()
                .mergeFrom(measurement("", 0, "loud")).build();
        assertEquals("office", merged.getLabel());
        assertEquals(3, merged.count_);
        assertEquals(2, merged.entries_.size());
        assertEquals("loud", merged.entries_.get(1).text_);
    }
}

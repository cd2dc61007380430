/*
 * Checks under Robolectric what calls through Trace$$ExternalSyntheticApiModelOutline0 give back.
 * A fixed three-byte MediaParser.InputReader is passed in, then read until it reports the end of
 * input. The test expects each result to match what the reader itself answers. A RecyclerView mock
 * and a ViewPager2 mock are passed in next, and Mockito verifies that each received
 * saveAttributeDataForStyleable with exactly the arguments given.
 */
package androidx.tracing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import android.content.Context;
import android.media.MediaParser;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TraceApiModelOutlineTest {
    /** Three bytes, then the end of the input. */
    private static final class ThreeBytes implements MediaParser.InputReader {
        /**
         * Fixed content. read copies out of it, and position counts the bytes already handed out,
         * from 0 to 3.
         */
        private final byte[] data = {1, 2, 3};
        private int position;

        @Override
        public int read(byte[] buffer, int offset, int readLength) {
            // Once all three bytes are out, every further read answers -1, the InputReader
            // end-of-input value.
            if (position == data.length) {
                return -1;
            }
            // Copies no more than the caller asked for and no more than remain. With readLength 4
            // at position 0, min(4, 3) gives 3.
            int count = Math.min(readLength, data.length - position);
            System.arraycopy(data, position, buffer, offset, count);
            position += count;
            return count;
        }

        @Override
        public long getPosition() {
            return position;
        }

        @Override
        public long getLength() {
            return data.length;
        }
    }

    @Test
    public void outlinedCallsReachThePlatformAndTheViews() throws Exception {
        Object input = new ThreeBytes();
        MediaParser.InputReader reader = Trace$$ExternalSyntheticApiModelOutline0.m(input);
        // The test expects the very same object back, not a wrapper.
        assertSame(input, reader);
        byte[] buffer = new byte[4];
        // Reading into offset 1 of a four-byte buffer fills indexes 1 to 3 and leaves index 0 at
        // its zero default, hence {0, 1, 2, 3}.
        assertEquals(3, Trace$$ExternalSyntheticApiModelOutline0.m(reader, buffer, 1, 4));
        assertArrayEquals(new byte[] {0, 1, 2, 3}, buffer);
        // The position now equals the data length, so the reader answers -1 and leaves the buffer
        // untouched.
        assertEquals(-1, Trace$$ExternalSyntheticApiModelOutline0.m(reader, buffer, 0, 4));
        // After the full read, ThreeBytes reports both its position and its length as 3, so 3L
        // holds whichever of the two is returned.
        assertEquals(3L, Trace$$ExternalSyntheticApiModelOutline0.m(reader));
        assertNotNull(Trace$$ExternalSyntheticApiModelOutline0.m().build());

        Context context = RuntimeEnvironment.getApplication();
        int[] styleable = {android.R.attr.orientation};
        // A Mockito mock records calls without running any RecyclerView code, so verify can check
        // that the exact arguments arrived, including the two nulls.
        RecyclerView recyclerView = mock(RecyclerView.class);
        Trace$$ExternalSyntheticApiModelOutline0.m(recyclerView, context, styleable, null, null, 1, 2);
        verify(recyclerView).saveAttributeDataForStyleable(context, styleable, null, null, 1, 2);
        ViewPager2 viewPager = mock(ViewPager2.class);
        // The trailing ints 3 and 4 tell this call apart from the RecyclerView call.
        Trace$$ExternalSyntheticApiModelOutline0.m(viewPager, context, styleable, null, null, 3, 4);
        verify(viewPager).saveAttributeDataForStyleable(context, styleable, null, null, 3, 4);
    }
}

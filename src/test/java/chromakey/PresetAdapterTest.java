/*
 * Drives PresetAdapter directly, with no view, over three preset sky paths and a listener that
 * records each picked path and counts add-resource taps. Before each onItemClick, tap clears
 * ClickUtil.lastFastClick so every tap starts from the same click state. The tests then read the
 * recorded picks, the selected index and the default path.
 */
package chromakey;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.util2.ClickUtil;

/** The sky grid: slot 0 is the user's own sky, presets follow; a pick reaches the sky replace page. */
@RunWith(RobolectricTestRunner.class)
public class PresetAdapterTest {
    private final List<String> picked = new ArrayList<>();
    private int addClicks;
    private PresetAdapter adapter;

    @Before
    public void setUp() {
        List<PresetItem> items = new ArrayList<>();
        items.add(new PresetItem(1, "sky/1.jpg"));
        items.add(new PresetItem(2, "sky/2.jpg"));
        items.add(new PresetItem(3, "sky/3.jpg"));
        adapter = new PresetAdapter(items);
        adapter.setListener(new PresetAdapter.Listener() {
            @Override
            public void onPathPicked(String path) {
                picked.add(path);
            }

            @Override
            public void onAddResourceClick() {
                addClicks++;
            }
        });
    }

    private void tap(int index) {
        ClickUtil.lastFastClick = 0;
        adapter.onItemClick(index);
    }

    @Test
    public void presetTapPicksItsSkyOnceAndEmptyOwnSlotOpensThePicker() {
        // Three presets give four items because index 0 is the own-sky slot, so preset i sits at
        // index i; with nothing picked yet the default path is the first preset.
        assertEquals(4, adapter.getItemCount());
        assertEquals("sky/1.jpg", adapter.getDefaultPath());

        tap(3);
        // A second tap on the already selected index picks nothing more, which the one-element
        // list below checks.
        tap(3);
        assertEquals(List.of("sky/3.jpg"), picked);
        assertEquals(3, adapter.getSelectedIndex());
        assertEquals("sky/3.jpg", adapter.getDefaultPath());

        // Slot 0 with no own path set opens the picker and leaves the selection on 3.
        tap(0);
        assertEquals(1, addClicks);
        assertEquals(3, adapter.getSelectedIndex());
    }

    @Test
    public void ownSkyIsAppliedFromSlotZeroAndTappingItAgainOpensThePicker() {
        // With an own path set, the first tap on slot 0 applies it; a second tap on the now
        // selected slot 0 opens the picker instead of picking again.
        adapter.setPath("/sdcard/own.jpg");
        tap(0);
        assertEquals(List.of("/sdcard/own.jpg"), picked);
        assertEquals("/sdcard/own.jpg", adapter.getDefaultPath());

        tap(0);
        assertEquals(1, addClicks);
        assertEquals(1, picked.size());
    }
}

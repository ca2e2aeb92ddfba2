/*
 * Checks the brick list framework against the bricks the app registered at start. Each known item
 * type name must resolve to a view holder class of its own, while an unknown name falls back to
 * EmptyBrick. A null entry must still count as a row in the list. A CollectionBrickView given new
 * data must replace its old title even when the new data has none.
 */
package com.brabevik.uread.brickfw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.widget.TextView;

import com.brabevik.uread.R;
import com.brabevik.uread.entity.Collection;
import com.brabevik.uread.util.GsonHelper;
import com.brabevik.uread.widget.brick.CollectionBrickView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubs.host.HostRunner;

@RunWith(HostRunner.class)
public class BrickFactoryTest {

    /** Relies on the bricks the app registered when it started. */
    @Test
    public void eachBrickInfoTypeBecomesItsOwnBrick() {
        // Ten known types; they take positions 0 to 9 in the adapter's data.
        String[] types = {"articleItem", "recommendItem", "originItem", "catalogueItem", "bannerItem",
                "collectionItem", "favorItem", "letterItem", "collectionOriginItem", "tool"};
        List<BrickInfo> bricks = new ArrayList<BrickInfo>();
        for (String type : types) {
            bricks.add(new BrickInfo(type));
        }
        // The unknown type lands at position types.length, checked after the loop.
        bricks.add(new BrickInfo("noSuchItem"));
        BrickAdapter adapter = new BrickAdapter();
        adapter.setData(bricks);
        BrickRecyclerView parent = new BrickRecyclerView(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));

        Set<Class<?>> kinds = new HashSet<Class<?>>();
        for (int i = 0; i < types.length; i++) {
            // The holder is built from the view type the adapter reports for each position.
            BrickViewHolder brick = adapter.createBrickViewHolder(parent, adapter.getItemViewType(i));
            assertFalse(types[i], brick instanceof EmptyBrick);
            kinds.add(brick.getClass());
        }
        // Ten distinct classes show that no two type names share a brick.
        assertEquals(types.length, kinds.size());
        assertTrue(adapter.createBrickViewHolder(parent, adapter.getItemViewType(types.length)) instanceof EmptyBrick);
    }

    /** A provider may give a null brick: the list lays it out as a group of its own, also before other bricks. */
    @Test
    public void nullBrickBeforeOthersIsLaidOut() {
        BrickRecyclerView list = new BrickRecyclerView(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        // A null comes first, followed by two entries of the same type; a count of 3 shows the
        // null is counted as a row too.
        list.setData(new ArrayList<BrickInfo>(Arrays.asList(null, new BrickInfo("letterItem"), new BrickInfo("letterItem"))));
        assertEquals(3, list.getCount());
    }

    /** A reused collection row shows no earlier title for a collection without its favourite. */
    @Test
    public void reusedCollectionRowClearsTheTitle() {
        CollectionBrickView row = new CollectionBrickView(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        row.setData(GsonHelper.fromJson("{\"favorite\":{\"queryId\":\"q1\",\"title\":\"第一篇\"}}", Collection.class));
        TextView title = row.findViewById(R.id.tv_collection_title);
        assertEquals("第一篇", title.getText().toString());
        // This data has no favorite, so the title must be set to empty rather than left as "第一篇".
        row.setData(GsonHelper.fromJson("{\"createTime\":\"2026-12-17\"}", Collection.class));
        assertEquals("", title.getText().toString());
    }
}

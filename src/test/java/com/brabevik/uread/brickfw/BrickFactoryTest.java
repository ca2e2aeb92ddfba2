package com.brabevik.uread.brickfw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;

import com.brabevik.uread.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubs.host.HostRunner;

@RunWith(HostRunner.class)
public class BrickFactoryTest {

    /** Relies on the bricks the app registered when it started. */
    @Test
    public void eachBrickInfoTypeBecomesItsOwnBrick() {
        String[] types = {"articleItem", "recommendItem", "originItem", "catalogueItem", "bannerItem",
                "collectionItem", "favorItem", "letterItem", "collectionOriginItem", "tool"};
        List<BrickInfo> bricks = new ArrayList<BrickInfo>();
        for (String type : types) {
            bricks.add(new BrickInfo(type));
        }
        bricks.add(new BrickInfo("noSuchItem"));
        BrickAdapter adapter = new BrickAdapter();
        adapter.setData(bricks);
        BrickRecyclerView parent = new BrickRecyclerView(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));

        Set<Class<?>> kinds = new HashSet<Class<?>>();
        for (int i = 0; i < types.length; i++) {
            BrickViewHolder brick = adapter.createBrickViewHolder(parent, adapter.getItemViewType(i));
            assertFalse(types[i], brick instanceof EmptyBrick);
            kinds.add(brick.getClass());
        }
        assertEquals(types.length, kinds.size());
        assertTrue(adapter.createBrickViewHolder(parent, adapter.getItemViewType(types.length)) instanceof EmptyBrick);
    }
}

/*
 * Supplies cells for the type key tool whose content does not depend on the brick's data. create
 * builds a ToolBrickView and a holder that gives it the container, and after that neither bind nor
 * decoration changes anything.
 */
package com.brabevik.uread.bricks;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.brabevik.uread.brickfw.Brick;
import com.brabevik.uread.brickfw.BrickCreator;
import com.brabevik.uread.brickfw.BrickDecorationInfo;
import com.brabevik.uread.brickfw.BrickInfo;
import com.brabevik.uread.brickfw.BrickViewHolder;
import com.brabevik.uread.widget.brick.ToolBrickView;

@Brick(type="tool")
public class ToolBrickBuilder extends BrickCreator {

	@Override
	public BrickViewHolder create(ViewGroup container) {
		return new ToolBrick(new ToolBrickView(container),container);
	}

	private static class ToolBrick extends BrickViewHolder{
		private ToolBrickView mView;

		public ToolBrick(@NonNull View itemView,ViewGroup container) {
			super(itemView, container);
			mView = ((ToolBrickView)itemView);
			mView.setContainer(getContainer());
		}

		/**
		 * brickInfo is never read, so no setData call ever reaches mView.
		 */
		@Override
		public void setBrickInfo(BrickInfo brickInfo) {
		}

		/**
		 * Returns true with every decoration field left as passed in.
		 */
		@Override
		public boolean updateDecoration(BrickDecorationInfo decoration) {
			return true;
		}
	}
}

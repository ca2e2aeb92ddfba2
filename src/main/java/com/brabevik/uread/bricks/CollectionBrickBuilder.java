/*
 * Supplies list cells for Collection data under the type key collectionItem. The holder built in
 * create casts its view back to CollectionBrickView, gives it the container, and on each
 * setBrickInfo forwards a non-null Collection. updateDecoration adds a divider of dpToPx(1) under
 * the cell.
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
import com.brabevik.uread.entity.Collection;
import com.brabevik.uread.util.DisplayUtils;
import com.brabevik.uread.widget.brick.CollectionBrickView;

@Brick(type="collectionItem")
public class CollectionBrickBuilder extends BrickCreator {

	@Override
	public BrickViewHolder create(ViewGroup container) {
		return new CollectionBrick(new CollectionBrickView(container),container);
	}

	private static class CollectionBrick extends BrickViewHolder{
		private CollectionBrickView mView;

		public CollectionBrick(@NonNull View itemView,ViewGroup container) {
			super(itemView, container);
			mView = ((CollectionBrickView)itemView);
			mView.setContainer(getContainer());
		}

		@Override
		public void setBrickInfo(BrickInfo brickInfo) {
			Collection collection = (Collection) brickInfo.getData();
			if(collection!=null){
				mView.setData(collection);
			}
		}

		@Override
		public boolean updateDecoration(BrickDecorationInfo decoration) {
			int div = DisplayUtils.dpToPx(1);
			// bottom becomes baseBottom plus the divider, so baseBottom 12 and div 3 give 15, and
			// the divider gets its own space below the cell's base spacing.
			decoration.bottom = decoration.baseBottom + div;
			decoration.dividerHeight = div;
			decoration.left = DisplayUtils.dpToPx(0);
			decoration.right = DisplayUtils.dpToPx(0);
			return true;
		}
	}
}

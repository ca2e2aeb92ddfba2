/*
 * Supplies list cells for CollectionOrigin data under the type key collectionOriginItem. create
 * builds a CollectionOriginBrickView and a holder that links it to the container, and setBrickInfo
 * hands the view each non-null CollectionOrigin. updateDecoration reserves a dpToPx(1) divider
 * beneath the cell.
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
import com.brabevik.uread.entity.CollectionOrigin;
import com.brabevik.uread.util.DisplayUtils;
import com.brabevik.uread.widget.brick.CollectionOriginBrickView;

@Brick(type="collectionOriginItem")
public class CollectionOriginBrickBuilder extends BrickCreator {

	@Override
	public BrickViewHolder create(ViewGroup container) {
		return new CollectionOriginBrick(new CollectionOriginBrickView(container),container);
	}

	private static class CollectionOriginBrick extends BrickViewHolder{
		private CollectionOriginBrickView mView;

		public CollectionOriginBrick(@NonNull View itemView,ViewGroup container) {
			super(itemView, container);
			// Keeps the typed view so that each bind can call setData directly.
			mView = ((CollectionOriginBrickView)itemView);
			mView.setContainer(getContainer());
		}

		@Override
		public void setBrickInfo(BrickInfo brickInfo) {
			CollectionOrigin collectionOrigin = (CollectionOrigin) brickInfo.getData();
			// No setData call happens for null data, and a payload that is not a CollectionOrigin
			// fails at the cast.
			if(collectionOrigin!=null){
				mView.setData(collectionOrigin);
			}
		}

		@Override
		public boolean updateDecoration(BrickDecorationInfo decoration) {
			int div = DisplayUtils.dpToPx(1);
			decoration.bottom = decoration.baseBottom + div;
			decoration.dividerHeight = div;
			// Both side values are overwritten with dpToPx(0) instead of keeping the incoming
			// values.
			decoration.left = DisplayUtils.dpToPx(0);
			decoration.right = DisplayUtils.dpToPx(0);
			return true;
		}
	}
}

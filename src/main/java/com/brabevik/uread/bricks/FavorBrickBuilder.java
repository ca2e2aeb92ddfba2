/*
 * Supplies list cells for FavorInfo data under the type key favorItem. Each holder keeps its
 * FavorBrickView, links it to the container, and forwards a non-null FavorInfo on every
 * setBrickInfo. updateDecoration puts a dpToPx(1) divider under the cell and sets dpToPx(15) on
 * both sides.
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
import com.brabevik.uread.entity.FavorInfo;
import com.brabevik.uread.util.DisplayUtils;
import com.brabevik.uread.widget.brick.FavorBrickView;

@Brick(type="favorItem")
public class FavorBrickBuilder extends BrickCreator {

	@Override
	public BrickViewHolder create(ViewGroup container) {
		// This view must be a FavorBrickView, because the holder constructor casts to that type.
		return new FavorBrick(new FavorBrickView(container),container);
	}

	private static class FavorBrick extends BrickViewHolder{
		private FavorBrickView mView;

		public FavorBrick(@NonNull View itemView,ViewGroup container) {
			super(itemView, container);
			mView = ((FavorBrickView)itemView);
			mView.setContainer(getContainer());
		}

		@Override
		public void setBrickInfo(BrickInfo brickInfo) {
			FavorInfo info = (FavorInfo) brickInfo.getData();
			if(info!=null){
				mView.setData(info);
			}
		}

		@Override
		public boolean updateDecoration(BrickDecorationInfo decoration) {
			int div = DisplayUtils.dpToPx(1);
			// The divider is added onto the base, so baseBottom 8 and div 2 give a bottom of 10.
			decoration.bottom = decoration.baseBottom + div;
			decoration.dividerHeight = div;
			// Left and right take dpToPx(15) here, where the article, collection and origin
			// builders use zero.
			decoration.left = DisplayUtils.dpToPx(15);
			decoration.right = DisplayUtils.dpToPx(15);
			return true;
		}
	}
}

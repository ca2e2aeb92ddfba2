/*
 * Supplies list cells for BannerItem data under the type key bannerItem. create pairs a new
 * BannerBrickView with a holder that gives the view its container, and setBrickInfo forwards each
 * non-null BannerItem to the view.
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
import com.brabevik.uread.entity.BannerItem;
import com.brabevik.uread.widget.brick.BannerBrickView;

@Brick(type="bannerItem")
public class BannerBrickBuilder extends BrickCreator {

	@Override
	public BrickViewHolder create(ViewGroup container) {
		return new BannerBrick(new BannerBrickView(container),container);
	}

	private static class BannerBrick extends BrickViewHolder{
		private BannerBrickView mView;

		public BannerBrick(@NonNull View itemView,ViewGroup container) {
			super(itemView, container);
			// The cast holds because create always passes a BannerBrickView.
			mView = ((BannerBrickView)itemView);
			mView.setContainer(getContainer());
		}

		@Override
		public void setBrickInfo(BrickInfo brickInfo) {
			BannerItem data = (BannerItem) brickInfo.getData();
			if(data!=null){
				mView.setData(data);
			}
		}

		/**
		 * No divider or inset is set, so every decoration field keeps the value it came in with.
		 */
		@Override
		public boolean updateDecoration(BrickDecorationInfo decoration) {
			return true;
		}
	}
}

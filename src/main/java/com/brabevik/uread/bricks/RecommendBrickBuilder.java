/*
 * Supplies list cells for RecommendArticle data under the type key recommendItem. create pairs a
 * new RecommendBrickView with a holder that links it to the container, and setBrickInfo forwards
 * each non-null RecommendArticle. updateDecoration sets a dpToPx(1) bottom divider with left and
 * right at 0.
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
import com.brabevik.uread.entity.RecommendArticle;
import com.brabevik.uread.util.DisplayUtils;
import com.brabevik.uread.widget.brick.RecommendBrickView;

@Brick(type="recommendItem")
public class RecommendBrickBuilder extends BrickCreator {

	@Override
	public BrickViewHolder create(ViewGroup container) {
		// This view must be a RecommendBrickView, because the holder constructor casts to that
		// type.
		return new RecommendBrick(new RecommendBrickView(container),container);
	}

	private static class RecommendBrick extends BrickViewHolder{
		private RecommendBrickView mView;

		public RecommendBrick(@NonNull View itemView,ViewGroup container) {
			super(itemView, container);
			mView = ((RecommendBrickView)itemView);
			mView.setContainer(getContainer());
		}

		@Override
		public void setBrickInfo(BrickInfo brickInfo) {
			RecommendArticle article = (RecommendArticle) brickInfo.getData();
			// Null data is skipped, so setData only ever sees a real RecommendArticle.
			if(article!=null){
				mView.setData(article);
			}
		}

		@Override
		public boolean updateDecoration(BrickDecorationInfo decoration) {
			int div = DisplayUtils.dpToPx(1);
			// bottom is baseBottom plus div, so 10 plus 2 gives 12.
			decoration.bottom = decoration.baseBottom + div;
			decoration.dividerHeight = div;
			decoration.left = 0;
			// The side values are a literal 0, not converted through dpToPx.
			decoration.right = 0;
			return true;
		}
	}
}

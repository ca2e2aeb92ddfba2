/*
 * Supplies list cells for Article data under the type key articleItem. create builds an
 * ArticleBrickView and wraps it in a holder whose constructor gives the view the holder's
 * container. setBrickInfo then pushes each brick's Article into that view, and updateDecoration
 * asks for a divider of dpToPx(1) below the cell with no side insets.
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
import com.brabevik.uread.entity.Article;
import com.brabevik.uread.util.DisplayUtils;
import com.brabevik.uread.widget.brick.ArticleBrickView;

@Brick(type="articleItem")
public class ArticleBrickBuilder extends BrickCreator {

	@Override
	public BrickViewHolder create(ViewGroup container) {
		return new ArticleBrick(new ArticleBrickView(container),container);
	}

	private static class ArticleBrick extends BrickViewHolder{
		private ArticleBrickView mView;

		public ArticleBrick(@NonNull View itemView,ViewGroup container) {
			super(itemView, container);
			mView = ((ArticleBrickView)itemView);
			mView.setContainer(getContainer());
		}

		@Override
		public void setBrickInfo(BrickInfo brickInfo) {
			Article article = (Article) brickInfo.getData();
			// A null payload skips setData, and a payload of another type throws
			// ClassCastException at the cast above.
			if(article!=null){
				mView.setData(article);
			}
		}

		@Override
		public boolean updateDecoration(BrickDecorationInfo decoration) {
			int div = DisplayUtils.dpToPx(1);
			decoration.bottom = decoration.baseBottom + div;
			decoration.dividerHeight = div;
			decoration.left = 0;
			decoration.right = 0;
			return true;
		}
	}
}

/*
 * Supplies grid cells for Catalogue data under the type key catalogueItem, reporting three
 * columns. create wraps a new CatalogueBrickView in a holder that gives it the container, and
 * setBrickInfo forwards each non-null Catalogue to it.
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
import com.brabevik.uread.entity.Catalogue;
import com.brabevik.uread.widget.brick.CatalogueBrickView;

@Brick(type="catalogueItem")
public class CatalogueBrickBuilder extends BrickCreator {

	@Override
	public BrickViewHolder create(ViewGroup container) {
		return new CatalogueBrick(new CatalogueBrickView(container),container);
	}

	/**
	 * Of the builders in this package, only this one overrides getColumns, and it returns 3.
	 */
	@Override
	public int getColumns() {
		return 3;
	}

	private static class CatalogueBrick extends BrickViewHolder{
		private CatalogueBrickView mView;

		public CatalogueBrick(@NonNull View itemView,ViewGroup container) {
			super(itemView, container);
			mView = ((CatalogueBrickView)itemView);
			mView.setContainer(getContainer());
		}

		@Override
		public void setBrickInfo(BrickInfo brickInfo) {
			Catalogue data = (Catalogue) brickInfo.getData();
			// Null data leaves the view without a setData call.
			if(data!=null){
				mView.setData(data);
			}
		}

		/**
		 * Decoration fields are returned untouched.
		 */
		@Override
		public boolean updateDecoration(BrickDecorationInfo decoration) {
			return true;
		}
	}
}

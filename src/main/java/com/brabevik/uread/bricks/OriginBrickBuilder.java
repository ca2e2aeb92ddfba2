/*
 * Supplies list cells for Origin data under the type key originItem. The holder casts its view to
 * OriginBrickView once and reuses that reference on every bind, passing each non-null Origin to
 * setData. updateDecoration gives a dpToPx(1) divider below the cell and side values from
 * dpToPx(0).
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
import com.brabevik.uread.entity.Origin;
import com.brabevik.uread.util.DisplayUtils;
import com.brabevik.uread.widget.brick.OriginBrickView;

@Brick(type="originItem")
public class OriginBrickBuilder extends BrickCreator {

	@Override
	public BrickViewHolder create(ViewGroup container) {
		return new OriginBrick(new OriginBrickView(container),container);
	}

	private static class OriginBrick extends BrickViewHolder{
		private OriginBrickView mView;

		public OriginBrick(@NonNull View itemView,ViewGroup container) {
			super(itemView, container);
			// Only an OriginBrickView is accepted here, and create guarantees that.
			mView = ((OriginBrickView)itemView);
			mView.setContainer(getContainer());
		}

		@Override
		public void setBrickInfo(BrickInfo brickInfo) {
			Origin origin = (Origin) brickInfo.getData();
			if(origin!=null){
				mView.setData(origin);
			}
		}

		@Override
		public boolean updateDecoration(BrickDecorationInfo decoration) {
			int div = DisplayUtils.dpToPx(1);
			// With baseBottom 6 and div 3, the bottom is 9, which is the base spacing plus one
			// divider.
			decoration.bottom = decoration.baseBottom + div;
			decoration.dividerHeight = div;
			decoration.left = DisplayUtils.dpToPx(0);
			decoration.right = DisplayUtils.dpToPx(0);
			return true;
		}
	}
}

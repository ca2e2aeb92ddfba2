/*
 * Supplies list cells for Letter data under the type key letterItem, using the same holder pattern
 * as the other builders. create builds a LetterBrickView and the holder gives it the container.
 * setBrickInfo forwards a non-null Letter, and updateDecoration sets a dpToPx(1) divider with
 * dpToPx(15) on each side.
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
import com.brabevik.uread.entity.Letter;
import com.brabevik.uread.util.DisplayUtils;
import com.brabevik.uread.widget.brick.LetterBrickView;

@Brick(type="letterItem")
public class LetterBrickBuilder extends BrickCreator {

	@Override
	public BrickViewHolder create(ViewGroup container) {
		return new LetterBrick(new LetterBrickView(container),container);
	}

	private static class LetterBrick extends BrickViewHolder{
		private LetterBrickView mView;

		public LetterBrick(@NonNull View itemView,ViewGroup container) {
			super(itemView, container);
			mView = ((LetterBrickView)itemView);
			mView.setContainer(getContainer());
		}

		@Override
		public void setBrickInfo(BrickInfo brickInfo) {
			Letter data = (Letter) brickInfo.getData();
			// A null Letter skips the update, while a payload of another class throws at the cast.
			if(data!=null){
				mView.setData(data);
			}
		}

		@Override
		public boolean updateDecoration(BrickDecorationInfo decoration) {
			int div = DisplayUtils.dpToPx(1);
			// The divider height is added onto baseBottom, not substituted for it.
			decoration.bottom = decoration.baseBottom + div;
			decoration.dividerHeight = div;
			decoration.left = DisplayUtils.dpToPx(15);
			decoration.right = DisplayUtils.dpToPx(15);
			return true;
		}
	}
}

/*
 * Shows an entry to the collection search and a row of top collection origins, loaded lazily.
 * lazyLoadData shows a loading dialog and asks CollectionManager for the top origins. The result
 * comes back through onSuccess or onFailure, which rebuild originLayout: one item per origin plus
 * an "all origins" item, or a retry item plus that same item. setUserVisibleHint and onResume load
 * again only when the collections hash has changed. Tapping the search entry opens
 * CollectionSearchActivity.
 */
package com.brabevik.uread.activity.collection;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brabevik.uread.R;
import com.brabevik.uread.activity.base.BaseLazyFragment;
import com.brabevik.uread.callback.CollectionOriginListeners;
import com.brabevik.uread.favor.CollectionManager;
import com.brabevik.uread.dialog.LoadingDialog;
import com.brabevik.uread.entity.CollectionOrigin;
import com.brabevik.uread.image.ImageLoadUtils;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

import java.util.List;

public class CollectionSearchFragment extends BaseLazyFragment implements View.OnClickListener, CollectionOriginListeners.OriginTopListener {

    public static final String TAG = CollectionSearchFragment.class.getSimpleName();

    private RelativeLayout searchLayout;
    private TextView titleView;
    private LinearLayout originLayout;

    private LoadingDialog loadingDialog;

    /**
     * Snapshot of the collections' hash. Origins reload only when the hash differs from the value
     * recorded at construction or at the last load.
     */
    private int lastCollectionsHash = CollectionManager.INSTANCE.collectionsHash();

    public static CollectionSearchFragment newInstance() {
        return new CollectionSearchFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_collection_search;
    }

    @Override
    protected void initViews() {
        searchLayout = findView(R.id.rl_collection_search);
        titleView = findView(R.id.tv_collection_search);
        originLayout = findView(R.id.ll_collection_origin);

        // A green search icon, 14dp in size, placed to the left of the search title text.
        IconicsDrawable icon = new IconicsDrawable(getContext(), GoogleMaterial.Icon.gmd_search)
                .color(getResources().getColor(R.color.nor_green))
                .sizeDp(14);
        titleView.setCompoundDrawables(icon, null, null, null);

        searchLayout.setOnClickListener(this);
    }

    @Override
    protected void lazyLoadData() {
        Log.e("BaseLazyFragment", TAG + " BaseLazyFragment lazyLoadData");
        // The dialog is shown before the request, and each result callback dismisses it.
        showLoading();
        CollectionManager.INSTANCE.loadTopOrigins();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-runs the visibility check on resume, so coming back reloads origins if the collection
        // list changed in the meantime.
        setUserVisibleHint(getUserVisibleHint());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // All four conditions must hold: first load done, fragment visible, view created, and
        // hash changed since the last snapshot.
        if (!isLoadPending() && isVisibleToUser() && isViewCreated() && lastCollectionsHash != CollectionManager.INSTANCE.collectionsHash()) {
            lazyLoadData();
            // The snapshot is taken once the request is sent, not once it succeeds. After a
            // failure, this check does not reload again until the hash changes; only the retry
            // item does.
            lastCollectionsHash = CollectionManager.INSTANCE.collectionsHash();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the search row is handled here. Origin items get their own click listeners.
        switch (view.getId()) {
            case R.id.rl_collection_search:
                CollectionSearchActivity.start(getActivity());
                break;
        }
    }

    @Override
    public void onSuccess(final List<CollectionOrigin> origins, String message) {
        // The origin items are built first and the dialog is then dismissed.
        showOrigins(origins);
        hideLoading();
    }

    private void showOrigins(final List<CollectionOrigin> origins) {
        // Clearing first keeps repeated loads, or a load after an error, from stacking items.
        originLayout.removeAllViews();
        for (final CollectionOrigin origin : origins) {
            // Inflated without a parent, so the root's layout params from XML are not applied.
            // That is why params are set explicitly further down.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_collection_origin_letter, null);
            ImageView logoImage = (ImageView) view.findViewById(R.id.iv_origin_logo);
            ImageLoadUtils.loadRoundedImage(getContext(), origin.portraitUrl, logoImage);
            TextView nameText = (TextView) view.findViewById(R.id.tv_origin_name);
            nameText.setText(origin.title);
            // origin.color must be a color string that Color.parseColor accepts, such as
            // "#33AA55". Otherwise it throws IllegalArgumentException and the row stops being
            // built.
            nameText.setTextColor(Color.parseColor(origin.color));
            TextView countText = (TextView) view.findViewById(R.id.tv_origin_count);
            countText.setText(String.valueOf(origin.count));
            // Weight 1 on every item, including the trailing items, gives each an equal share of
            // the spare space along the row.
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the origin's screen with its title and md5Id, which
                    // CollectionSourceActivity reads back as intent extras.
                    CollectionSourceActivity.start(getActivity(), origin.title, origin.md5Id);
                }
            });

            originLayout.addView(view);
        }
        // The "all origins" item is always added last, after every origin.
        originLayout.addView(createOriginItem(GoogleMaterial.Icon.gmd_subdirectory_arrow_right, getString(R.string.all_collection_origin), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment itself, not its activity, is passed to start the index screen.
                CollectionOriginIndexActivity.start(CollectionSearchFragment.this);
            }
        }));
    }

    @Override
    public void onFailure(int code, String msg) {
        // On failure the dialog is dismissed, the row is replaced with retry and "all origins"
        // items, and the message is toasted.
        hideLoading();
        showErrorView();
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    private void showErrorView() {
        originLayout.removeAllViews();
        // The retry item calls lazyLoadData directly and skips the hash check.
        originLayout.addView(createOriginItem(GoogleMaterial.Icon.gmd_error_outline, getString(R.string.collection_click_retry), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lazyLoadData();
            }
        }));
        originLayout.addView(createOriginItem(GoogleMaterial.Icon.gmd_subdirectory_arrow_right, getString(R.string.all_collection_origin), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CollectionOriginIndexActivity.start(CollectionSearchFragment.this);
            }
        }));
    }

    /**
     * Builds an item with a fixed icon padded by 10dp. The icon and the title share the primary
     * color, and the count text keeps its inflated default.
     */
    private View createOriginItem(IIcon icon, String title, View.OnClickListener onClickListener) {
        View originView = LayoutInflater.from(getContext()).inflate(R.layout.item_collection_origin_letter, null);
        ImageView logoImage = (ImageView) originView.findViewById(R.id.iv_origin_logo);
        int color = getResources().getColor(R.color.colorPrimary);
        logoImage.setImageDrawable(new IconicsDrawable(getContext(), icon).color(color).paddingDp(10));

        TextView nameText = (TextView) originView.findViewById(R.id.tv_origin_name);
        nameText.setText(title);
        nameText.setTextColor(color);

        originView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        originView.setOnClickListener(onClickListener);

        return originView;
    }

    private void showLoading() {
        // The dialog is created once and reused. If it is still added from an earlier load, it is
        // dismissed before being shown again.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.newInstance();
        }
        if (loadingDialog.isAdded()) {
            loadingDialog.dismiss();
        }
        loadingDialog.showInFragment(this);
    }

    private void hideLoading() {
        // Does nothing if no load has ever created the dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

}

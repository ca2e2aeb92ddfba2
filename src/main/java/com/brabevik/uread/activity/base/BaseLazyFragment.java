package com.brabevik.uread.activity.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseLazyFragment extends BaseFragment {

    private View rootView;
    private SparseArray<View> viewCache;
    private boolean visibleToUser = false;
    private boolean viewCreated = false;
    /**
     * True until lazyLoadData has run once. tryLazyLoad then sets it to false, so data loads at
     * most once per created view; onCreateView sets it again for a new view.
     */
    private boolean loadPending = true;
    public boolean fetching = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(getLayoutId(), container, false);
        viewCache = new SparseArray<>();

        // Runs after rootView and viewCache are assigned, so findView works inside initViews.
        initViews();

        viewCreated = true;
        // A new view starts empty, so it is loaded again.
        loadPending = true;
        // Also tried here because setUserVisibleHint(true) may arrive before the view exists.
        tryLazyLoad();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            this.visibleToUser = true;
            tryLazyLoad();
        } else {
            this.visibleToUser = false;
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Loads only once the view is created and the fragment is visible, whichever of the two
     * happens last.
     */
    private synchronized void tryLazyLoad() {
        if (loadPending && visibleToUser && viewCreated) {
            lazyLoadData();
            loadPending = false;
        }
    }

    protected boolean isLoadPending() {
        return loadPending;
    }

    protected boolean isViewCreated() {
        return viewCreated;
    }

    protected boolean isVisibleToUser() {
        return visibleToUser;
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    /**
     * Lazy loads fragment's data. Basically will call only once.
     */
    protected abstract void lazyLoadData();

    /**
     * Returns null before onCreateView has run. A view of the wrong type fails with
     * ClassCastException at the caller, not here. The cache is replaced on each new inflation.
     */
    @SuppressWarnings("unchecked")
    protected <E extends View> E findView(int id) {
        View view = null;
        if (rootView != null) {
            view = viewCache.get(id);
            if (view == null) {
                view = rootView.findViewById(id);
                viewCache.put(id, view);
            }
        }

        return (E) view;
    }
}

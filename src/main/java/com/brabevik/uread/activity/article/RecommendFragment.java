/*
 * Shows paged recommended articles in a swipe-to-refresh recycler, fetched through ArticleModel as
 * history for logged-in users and as public otherwise. A logged-in user must have an occupation
 * set. If it is empty or "99-0", no fetch runs and the empty state's button leads to an industry
 * picker. The picker uses cached industries, or fetches them under this fragment's TAG and opens
 * when onSuccess(tag, industries) answers. Choosing an option saves the occupation locally, sends
 * it with modifyOccupation, and onSuccess(tag) then closes the loading dialog and reloads. The
 * page counter and the fetching flag work as in the subscription list: load callbacks advance the
 * page and clear the flag.
 */
package com.brabevik.uread.activity.article;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.brabevik.uread.R;
import com.brabevik.uread.activity.base.BaseLazyFragment;
import com.brabevik.uread.activity.web.WebViewActivity;
import com.brabevik.uread.brickfw.BrickActionListener;
import com.brabevik.uread.brickfw.BrickInfo;
import com.brabevik.uread.brickfw.BrickInfoConverter;
import com.brabevik.uread.brickfw.BrickRecyclerView;
import com.brabevik.uread.dialog.LoadingDialog;
import com.brabevik.uread.entity.Industry;
import com.brabevik.uread.entity.LoadingState;
import com.brabevik.uread.entity.RecommendArticle;
import com.brabevik.uread.entity.UserInfo;
import com.brabevik.uread.manager.article.ArticleModel;
import com.brabevik.uread.callback.ArticleListeners;
import com.brabevik.uread.callback.ConfigListeners;
import com.brabevik.uread.manager.user.UserModel;
import com.brabevik.uread.notification.NotificationCenter;
import com.brabevik.uread.util.DialogUtils;
import com.brabevik.uread.widget.LoadingView;
import com.brabevik.uread.widget.refreshlayout.LoadMoreLayout;
import com.brabevik.uread.widget.refreshlayout.SwipeRefreshLayoutEx;

import java.util.List;

public class RecommendFragment extends BaseLazyFragment implements BrickActionListener,
        ArticleListeners.RecommendLoadListener, ArticleListeners.RecommendArticleListener,
        ConfigListeners.IndustryListener, ConfigListeners.OccupationChangeListener
{
    public static final String TAG = RecommendFragment.class.getSimpleName();


    private SwipeRefreshLayoutEx refreshLayout;
    private BrickRecyclerView recyclerView;
    private LoadingView loadingView;
    /**
     * Created on first use and reused for the industry fetch and the occupation update.
     */
    private LoadingDialog loadingDialog;

    /**
     * Next page to request. It is reset to 1 by refreshData and raised by appendArticles after
     * each success, for example 1 → 2 after a refresh, and 2 → 3 after the next load-more.
     */
    private int page = 1;


    @Override
    protected int getLayoutId()
    {
        return R.layout.layout_swipe_recycler;
    }

    @Override
    protected void initViews()
    {
        refreshLayout = findView(R.id.swipe);
        refreshLayout.setCallBack(new LoadMoreLayout.Callback()
        {
            @Override
            public void onRefresh()
            {
                refreshData();
            }

            @Override
            public void onLoadMore()
            {
                loadMore();
            }
        });

        recyclerView = findView(R.id.recycler);
        recyclerView.setContainer(this);
    }

    @Override
    protected void lazyLoadData()
    {
        Log.e("BaseLazyFragment", TAG + " BaseLazyFragment lazyLoadData");

        if (isLoadPending())
        {
            // Shows the overlay only on a pending load. When no load is pending, loadingView may
            // stay null here.
            showLoadingState();
        }

        // isOccupationMissing puts up the empty state itself when it returns true, so nothing is
        // fetched until an occupation is chosen.
        if(!isOccupationMissing())
        {
            refreshData();
        }
    }

    /**
     * fetching is set before each fetch and cleared by every load callback, so requests that
     * overlap are dropped. Page resets to 1, and appendArticles advances it after each success.
     */
    private void refreshData()
    {
        if (!fetching)
        {
            fetching = true;
            page = 1;

            if (UserModel.INSTANCE.isLoggedIn())
            {
                ArticleModel.INSTANCE.fetchRecommendHistory(page, true);
            }
            else
            {
                ArticleModel.INSTANCE.fetchRecommendPublic(page, true);
            }
        }
    }

    private void loadMore()
    {
        if (!fetching)
        {
            fetching = true;

            // Asks for the current page without resetting it, so results are appended after the
            // ones already shown.
            if (UserModel.INSTANCE.isLoggedIn())
            {
                ArticleModel.INSTANCE.fetchRecommendHistory(page, false);
            }
            else
            {
                ArticleModel.INSTANCE.fetchRecommendPublic(page, false);
            }
        }
    }

    /**
     * 显示“没有推荐提示”
     */
    private void showEmptyState()
    {
        if (UserModel.INSTANCE.isLoggedIn())
        {
            loadingView.setOnRetryListener(new LoadingView.OnRetryListener()
            {
                @Override
                public void onRetry()
                {
                    // Uses the cached industries when there are any. Otherwise it fetches them
                    // tagged with TAG, and onSuccess(tag, industries) opens the picker.
                    List<Industry> industries = UserModel.INSTANCE.getIndustries();
                    if (industries != null && industries.size() > 0)
                    {
                        showIndustryPicker(industries, UserModel.INSTANCE.getOccupationNames(industries));
                    }
                    else
                    {
                        showLoadingDialog();
                        UserModel.INSTANCE.fetchOccupationTags(TAG);
                    }
                }
            });

            // Logged-in users get a button to pick an occupation. Guests see only the message.
            loadingView.setEmptyButtonVisible(true);
            loadingView.setEmptyButtonText(R.string.click_recommend);
        }
        else
        {
            loadingView.setEmptyButtonVisible(false);
        }

        loadingView.setEmptyMessage(R.string.no_recommend);
        loadingView.setLoadingState(LoadingState.STATE_EMPTY);
    }

    /**
     * 显示出错提示
     */
    private void showErrorState()
    {
        loadingView.setOnRetryListener(new LoadingView.OnRetryListener()
                {
                    @Override
                    public void onRetry()
                    {
                        // Sets the state directly instead of through showLoadingState, because
                        // loadingView already exists once the error state has been shown.
                        loadingView.setLoadingState(LoadingState.STATE_LOADING);
                        refreshData();
                    }
                })
                .setLoadingState(LoadingState.STATE_ERROR);
    }

    /**
     * 显示加载页
     */
    private void showLoadingState()
    {
        if (loadingView == null)
        {
            // Built once over refreshLayout and reused for every later state change.
            loadingView = new LoadingView(getContext(), refreshLayout);
        }

        loadingView.setLoadingState(LoadingState.STATE_LOADING);
    }

    /**
     * 显示加载状态
     */
    private void updateLoadingState(boolean success)
    {
        if (loadingView != null)
        {
            // An empty list gives the empty state after a success and the error state after a
            // failure. When items are shown, the overlay is hidden, so a failed load-more keeps
            // the loaded list.
            if (recyclerView.getCount() <= 0)
            {
                if (success)
                {
                    showEmptyState();
                }
                else
                {
                    showErrorState();
                }
            }
            else
            {
                loadingView.setLoadingState(LoadingState.STATE_HIDE);
            }
        }
    }

    private void showLossEffect()
    {
        if (loadingView != null)
        {
            loadingView.setOnRetryListener(new LoadingView.OnRetryListener()
            {
                @Override
                public void onRetry()
                {
                    // Guests are asked to log in. Logged-in users get a full reload, which checks
                    // the occupation again.
                    if (!UserModel.INSTANCE.isLoggedIn())
                    {
                        DialogUtils.showLoginDialog(getActivity(), 0, null);
                    }
                    else
                    {
                        reload();
                    }
                }
            }).setLoadingState(LoadingState.STATE_LOSS_EFFECT);
        }
    }


    private void finishRefresh()
    {
        if (refreshLayout != null)
        {
            refreshLayout.stopRefresh();
            // Both indicators are stopped, because the same callbacks serve pull-to-refresh and
            // load-more.
            refreshLayout.finishLoadMore();
        }
    }

    private void appendArticles(List<RecommendArticle> articles, boolean refresh)
    {
        // The page advances even when an empty list comes back.
        page++;
        List<BrickInfo> infos = BrickInfoConverter.toBrickInfos(articles);

        if (refresh)
        {
            recyclerView.setData(infos);
        }
        else
        {
            recyclerView.addBricks(infos);
        }
    }

    //-------- BrickActionListener --------//

    /**
     * 砖块点击事件
     */
    @Override
    public void onAction(BrickAction action, Object data)
    {
        if (action == BrickAction.TO_WEB_ARTICLE)
        {
            RecommendArticle article = (RecommendArticle) data;
            // Unlike the subscription list, the cover is passed to the web page.
            WebViewActivity.startWithDetails(getActivity(), article.id, article.title, article.url, article.cover);
        }
    }


    public void onUserRefreshed()
    {
        // Reloads whether or not the fragment is visible.
        reload();
    }

    public void onLoggedOut()
    {
        reload();
    }

    //-------- RecommendArticle --------//


    @Override
    public void onSuccess(List<RecommendArticle> articles, String message, boolean refresh)
    {
        appendArticles(articles, refresh);
        updateLoadingState(true);
        finishRefresh();

        fetching = false;
    }

    @Override
    public void onFailure(int code, String message)
    {
        VdsAgent.showToast(Toast.makeText(getContext(), message, Toast.LENGTH_LONG));
        // 9997 表示登录失效
        if (code == 9997)
        {
            // Observers of LogoutListener are notified, and the loss state replaces the empty or
            // error choice whatever the list holds.
            NotificationCenter.INSTANCE.getObserver(ConfigListeners.LogoutListener.class).onLogout();
            showLossEffect();
        }
        else
        {
            updateLoadingState(false);
        }

        finishRefresh();

        // Cleared on every callback path; if one missed it, refreshData and loadMore would stay
        // blocked.
        fetching = false;
    }

    //-------- private --------//
    private void clearRecycler()
    {
        if (recyclerView != null)
        {
            recyclerView.clearBricks();
        }
    }

    private void reload()
    {
        // Clears the list and shows loading first. If the occupation is missing,
        // isOccupationMissing then replaces the loading state with the empty state, and no fetch
        // runs.
        clearRecycler();
        showLoadingState();

        if (!isOccupationMissing())
        {
            refreshData();
        }
    }


    /**
     * Has a side effect: when it returns true it has already shown the empty state. Guests always
     * get false. For a logged-in user, a null or empty occupation, or the value "99-0", counts as
     * missing.
     */
    private boolean isOccupationMissing()
    {
        if (UserModel.INSTANCE.isLoggedIn())
        {
            String occupation = UserModel.INSTANCE.getUser().occupation;
            if (TextUtils.isEmpty(occupation) || occupation.equals("99-0"))
            {
                showEmptyState();
                return true;
            }
        }

        return false;
    }

    //-------- IndustryView(职业自选) --------//

    private void showLoadingDialog()
    {
        if (loadingDialog == null)
        {
            loadingDialog = LoadingDialog.newInstance();
        }
        // A dialog that is still added is dismissed before showInFragment shows it again, so
        // repeated calls reuse one instance.
        if (loadingDialog.isAdded())
        {
            loadingDialog.dismiss();
        }

        loadingDialog.showInFragment(RecommendFragment.this);
    }

    /** 关闭菊花打开动画 */
    private void dismissLoadingDialog()
    {
        if (loadingDialog != null)
        {
            loadingDialog.dismiss();
        }
    }


    private void showIndustryPicker(final List<Industry> industries, List<List<String>> options)
    {
        // The first two picker indices pick the industry and the occupation inside it. The third
        // index is not used.
        DialogUtils.showIndustryPicker(getActivity(), industries, options, new OptionsPickerView.OnOptionsSelectListener()
                {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v)
                    {
                        // The new occupation is saved locally before the server call, so
                        // isOccupationMissing sees it at once. onSuccess(tag) then hides the
                        // dialog and reloads.
                        showLoadingDialog();

                        UserInfo userInfo = UserModel.INSTANCE.getUser();
                        // getUser's object is changed in place and then saved, so every later
                        // getUser call, including the one in isOccupationMissing, sees the new
                        // code.
                        userInfo.occupation = UserModel.INSTANCE.getOccupationCode(industries, options1, option2);

                        UserModel.INSTANCE.saveUser(userInfo);
                        UserModel.INSTANCE.modifyOccupation(TAG, userInfo);
                    }
                },
                null);
    }

    //-------- ConfigListeners --------//

    @Override
    public void onSuccess(String tag, List<Industry> industries)
    {
        // Only industry lists asked for under this fragment's TAG open the picker. Answers to
        // requests with other tags are ignored.
        if (TAG.equals(tag))
        {
            dismissLoadingDialog();
            showIndustryPicker(industries, UserModel.INSTANCE.getOccupationNames(industries));
        }
    }

    @Override
    public void onFailure(String tag, int code, String message)
    {
        if (TAG.equals(tag))
        {
            // Closes the dialog and shows the server message. The empty state stays, so the button
            // can be tapped again.
            dismissLoadingDialog();
            VdsAgent.showToast(Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT));
        }
    }

    @Override
    public void onSuccess(String tag)
    {
        // Closes the dialog and reloads for any tag. Because the occupation is already saved,
        // reload now passes isOccupationMissing and fetches page 1.
        dismissLoadingDialog();
        reload();
    }

}

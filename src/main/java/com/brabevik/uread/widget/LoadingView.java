/*
 * Overlays a status panel on an existing content view, switching between a loading animation, a
 * message-and-button panel for the empty, error, no-network and expired-login states, and a hidden
 * state that shows the content again. The constructor moves the content view into a new
 * FrameLayout at its old position and stacks this view above it. setState decides which layer and
 * which inner layout is visible, then applyState records the state and fills in image, text and
 * button. The retry button forwards clicks to the OnRetryListener in every state that shows it.
 */
package com.brabevik.uread.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.brabevik.uread.R;
import com.brabevik.uread.entity.LoadingState;

public class LoadingView extends FrameLayout {

    /**
     * Last applied state; null until the first setState, and compared against both to skip
     * repeated calls and to know whether a running animation must be stopped.
     */
    private LoadingState state;
    private View contentView;

    private LinearLayout loadingLayout;
    private LinearLayout loadLayout;
    private ImageView loadingImage;
    private ImageView loadImage;
    private TextView loadingText;
    private TextView loadText;
    private Button retryButton;
    /**
     * Taken from loadingImage in the loading state; stopped when leaving loading for a message
     * state or when this view is set to GONE.
     */
    private AnimationDrawable loadingAnimation;

    //重试事件监听回调
    private OnRetryListener retryListener;

    //每种加载状态下的按钮文字
    public String errorButtonText = "重试";
    /**
     * These public texts and the button-visible flags below are read only in applyState, so a
     * change shows at the next state change; setting one while already in that state has no
     * visible effect until the state differs.
     */
    public String noNetButtonText = "重试";
    public String lossEffectButtonText = "登录";

    //正在加载时的信息
    private String loadingMessage = "加载中...";
    private int loadingImageRes = R.drawable.loading_animation;

    //暂无数据时的信息和数据
    private String emptyMessage = "暂无数据";
    private int emptyImageRes = R.mipmap.ic_chat_empty;
    public boolean emptyButtonVisible = true;
    public String emptyButtonText = "重试";

    //没有网络连接的信息
    private String noNetMessage = "没有网络连接";
    private int noNetImageRes = R.mipmap.ic_chat_empty;
    public boolean noNetButtonVisible = true;

    //服务器错误或服务器异常
    private String errorMessage = "数据加载失败，请重试...";
    private int errorImageRes = R.mipmap.ic_chat_empty;
    public boolean errorButtonVisible = true;

    //登录凭证失效
    private String lossEffectMessage = "登录凭证失效请重新登录";
    private int lossEffectImageRes = R.mipmap.ic_chat_empty;
    public boolean lossEffectButtonVisible = true;


    /**
     * Precondition: contentView must already have layout params and a ViewGroup parent, since both
     * are read and the parent is cast. For example, a content view at index 2 of a LinearLayout is
     * replaced by a container at index 2 with the same params, holding the content view first and
     * this view second, so this view draws on top.
     */
    public LoadingView(Context context, View contentView) {
        super(context);
        this.contentView = contentView;
        initView(context);
        ViewGroup.LayoutParams params = this.contentView.getLayoutParams();
        ViewParent parent = this.contentView.getParent();
        FrameLayout container = new FrameLayout(context);
        // 获取内容view在父容器中的索引，用新容器替换到同一位置
        int index = ((ViewGroup)parent).indexOfChild(this.contentView);
        ((ViewGroup)parent).removeView(this.contentView);
        ((ViewGroup)parent).addView(container, index, params);
        container.addView(this.contentView);
        container.addView(this);
        // 强制重绘
        ((ViewGroup)parent).invalidate();
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_loading, this, true);
        loadingLayout = (LinearLayout) findViewById(R.id.lin_loading);
        loadLayout = (LinearLayout) findViewById(R.id.lin_load);
        loadingImage = (ImageView) findViewById(R.id.img_loading);
        loadImage = (ImageView) findViewById(R.id.iv_load);
        loadingText = (TextView) findViewById(R.id.tv_loading);
        loadText = (TextView) findViewById(R.id.tv_load);
        retryButton = (Button) findViewById(R.id.btn_load);
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // With no listener set the click does nothing.
                if (retryListener != null) {
                    retryListener.onRetry();
                }
            }
        });
        // Starts hidden so the content view stays visible until a state is set.
        setVisibility(GONE);
    }

    /**
     * Takes a string resource id; like the other setters it returns this for chaining.
     */
    public LoadingView setEmptyMessage(int message) {
        this.emptyMessage = getResources().getString(message);
        return this;
    }

    public LoadingView setEmptyButtonVisible(boolean visible) {
        this.emptyButtonVisible = visible;
        return this;
    }

    public LoadingView setEmptyButtonText(int message) {
        this.emptyButtonText = getResources().getString(message);
        return this;
    }

    public LoadingView setOnRetryListener(OnRetryListener onRetryListener) {
        this.retryListener = onRetryListener;
        return this;
    }

    public void setState(LoadingState newState) {
        // A repeat of the current state returns at once, so neither the layers nor the texts are
        // refreshed.
        if (this.state != newState) {
            if (newState == LoadingState.STATE_HIDE) {
                setVisibility(GONE);
                contentView.setVisibility(VISIBLE);
                //隐藏无网络、无数据、错误提示页面,显示内容图层
            } else {
                setVisibility(VISIBLE);
                contentView.setVisibility(GONE);
                if (newState == LoadingState.STATE_LOADING) {
                    loadingLayout.setVisibility(VISIBLE);
                    loadLayout.setVisibility(GONE);
                } else {
                    loadingLayout.setVisibility(GONE);
                    loadLayout.setVisibility(VISIBLE);
                    // The animation is stopped only when the previous state was loading; moving
                    // between two message states leaves it alone.
                    if (loadingAnimation != null && state == LoadingState.STATE_LOADING) {
                        loadingAnimation.stop();
                    }
                }
            }
            applyState(newState);
        }

    }

    private void applyState(LoadingState newState) {
        switch (newState) {
            case STATE_LOADING:
                state = LoadingState.STATE_LOADING;
                loadingImage.setImageResource(loadingImageRes);
                loadingText.setText(loadingMessage);
                // The drawable from loadingImageRes is cast, so that resource must be an
                // AnimationDrawable.
                loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
                if (loadingAnimation != null) {
                    loadingAnimation.start();
                }
                break;
            case STATE_EMPTY:
                state = LoadingState.STATE_EMPTY;
                loadImage.setImageResource(emptyImageRes);
                loadText.setText(emptyMessage);
                if (emptyButtonVisible) {
                    retryButton.setVisibility(VISIBLE);
                    retryButton.setText(emptyButtonText);
                } else {
                    retryButton.setVisibility(GONE);
                }
                break;
            case STATE_ERROR:
                state = LoadingState.STATE_ERROR;
                loadImage.setImageResource(errorImageRes);
                loadText.setText(errorMessage);
                if (errorButtonVisible) {
                    retryButton.setVisibility(VISIBLE);
                    retryButton.setText(errorButtonText);
                } else {
                    retryButton.setVisibility(GONE);
                }
                break;
            case STATE_LOSS_EFFECT:
                state = LoadingState.STATE_LOSS_EFFECT;
                loadImage.setImageResource(lossEffectImageRes);
                loadText.setText(lossEffectMessage);
                if (lossEffectButtonVisible) {
                    retryButton.setVisibility(VISIBLE);
                    retryButton.setText(lossEffectButtonText);
                } else {
                    retryButton.setVisibility(GONE);
                }
                break;
            case STATE_NO_NET:
                state = LoadingState.STATE_NO_NET;
                loadImage.setImageResource(noNetImageRes);
                loadText.setText(noNetMessage);
                if (noNetButtonVisible) {
                    retryButton.setVisibility(VISIBLE);
                    retryButton.setText(noNetButtonText);
                } else {
                    retryButton.setVisibility(GONE);
                }
                break;
            // Hiding only records the state; setState has already swapped the layers.
            case STATE_HIDE:
                state = LoadingState.STATE_HIDE;
                break;
        }
    }

    /**
     * Checks only this view's own visibility, unlike the default View.isShown, which also requires
     * every ancestor to be visible.
     */
    @Override
    public boolean isShown() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Same as setState; a second entry point with the same behaviour.
     */
    public void setLoadingState(LoadingState newState) {
        this.setState(newState);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Hiding during loading stops a running animation so it does not keep cycling while
        // unseen.
        if (GONE == visibility) {
            if (state == LoadingState.STATE_LOADING && loadingAnimation != null) {
                if (loadingAnimation.isRunning()) {
                    loadingAnimation.stop();
                }
            }
        }
    }

    public interface OnRetryListener {
        void onRetry();
    }

}

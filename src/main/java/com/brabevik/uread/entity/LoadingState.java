package com.brabevik.uread.entity;

/**
 * Picks which status page to show, with STATE_HIDE showing none.
 */
public enum LoadingState {
    STATE_LOADING,//正在加载
    STATE_EMPTY,//空数据状态
    STATE_NO_NET,//ui无网状态
    STATE_ERROR,//加载错误状态
    STATE_LOSS_EFFECT,//数据失效状态
    STATE_HIDE;//隐藏状态页
}

package com.brabevik.uread.callback;

import com.brabevik.uread.entity.Article;
import com.brabevik.uread.entity.RecommendArticle;

import java.util.List;

/**
 * 专门定义文章操作相关的监听器接口。
 */
public interface ArticleListeners {

  /**
   * 加载文章信息监听器。
   */
  public interface ArticleLoadListener {

    /**
     * Success and failure are separate callbacks, and a load ends in one of them. refresh is
     * delivered next to the articles.
     */
    public void onSuccess(List<Article> articles, String message, boolean refresh);

    public void onFailure(int errorCode, String errorMessage);

  }

  /**
   * This has the same methods as ArticleLoadListener but is its own type, so history results can
   * reach a different observer than plain loads.
   */
  public interface HistoryArticleListener {

    public void onSuccess(List<Article> articles, String message, boolean refresh);

    public void onFailure(int errorCode, String errorMessage);

  }

  /**
   * This has the same signature as RecommendArticleListener. They are distinct types, so an
   * implementation of one never receives calls meant for the other.
   */
  public interface RecommendLoadListener {

    public void onSuccess(List<RecommendArticle> articles, String message, boolean refresh);

    public void onFailure(int errorCode, String errorMessage);

  }

  public interface ArticleSaveListener {

    public void onSuccess(String message);

    public void onFailure(int errorCode, String errorMessage);

  }

  public interface RecommendArticleListener {
    public void onSuccess(List<RecommendArticle> recommends, String message, boolean refresh);

    public void onFailure(int errorCode, String errorMessage);
  }

  public interface ArticleActionListener {

    public void onSuccess(String platform, String sharingUrl);

    public void onFailure(int errorCode, String errorMessage);

  }

}

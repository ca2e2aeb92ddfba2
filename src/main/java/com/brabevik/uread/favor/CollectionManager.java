/*
 * Sends the signed-in user's favorite requests to the server and reports each outcome to the
 * observer NotificationCenter returns for the matching listener interface. init must run before
 * the request and cache methods, which use the injected session, HTTP client and cache. Login is
 * checked before any request; when logged out, the listener fails at once with code -1 and a
 * localized warning. Otherwise the user id and other fields go into a parameter map, a GET or POST
 * is sent, and on success one named JSON field is parsed with GsonHelper. Adding, editing,
 * deleting and page loads also update CollectionCache, which isFavored and the lookups read.
 */
package com.brabevik.uread.favor;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.brabevik.uread.R;
import com.brabevik.uread.callback.CollectionListeners.CollectionAddListener;
import com.brabevik.uread.callback.CollectionListeners.CollectionDeleteListener;
import com.brabevik.uread.callback.CollectionListeners.CollectionListLoadListener;
import com.brabevik.uread.callback.CollectionListeners.CollectionPageListener;
import com.brabevik.uread.callback.CollectionListeners.CollectionSourceListener;
import com.brabevik.uread.callback.CollectionListeners.CollectionTagListener;
import com.brabevik.uread.callback.CollectionListeners.CollectionUpdateListener;
import com.brabevik.uread.callback.CollectionOriginListeners.OriginAllListener;
import com.brabevik.uread.callback.CollectionOriginListeners.OriginTopListener;
import com.brabevik.uread.manager.network.ApiClient;
import com.brabevik.uread.manager.user.UserStore;
import com.brabevik.uread.entity.Collection;
import com.brabevik.uread.entity.CollectionOrigin;
import com.brabevik.uread.entity.FavorInfo;
import com.brabevik.uread.notification.NotificationCenter;
import com.brabevik.uread.util.CollectionUtils;
import com.brabevik.uread.util.GsonHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum CollectionManager {

  INSTANCE;

  public static final String TAG = CollectionManager.class.getSimpleName();

  /**
   * All four are set only by init and stay null until then, so a request made earlier throws
   * NullPointerException.
   */
  private CollectionCache collectionCache;
  private Context context;
  private ApiClient httpClient;
  private UserStore userSession;

  /**
   * Stores the dependencies as given, without checks; context serves only to load the
   * not-logged-in warning string.
   */
  public void init(Context context, UserStore userSession, ApiClient httpClient, CollectionCache collectionCache) {
    this.context = context;
    this.httpClient = httpClient;
    this.userSession = userSession;
    this.collectionCache = collectionCache;
  }

  /**
   * Asks for the user's top favorite sources, limited to 3 by the count parameter, and reports to
   * the OriginTopListener observer.
   */
  public void loadTopOrigins() {
    if (!userSession.isLoggedIn()) {
      // The logged-out failure is delivered synchronously, before this method returns and without
      // any network call.
      NotificationCenter.INSTANCE.getObserver(OriginTopListener.class).onFailure(-1, context.getString(R.string.warn_un_login));
    } else {
      Log.v(TAG, "getTopCollectionOrigin");

      Map<String, String> params = new HashMap<>();
      params.put("count", "3");
      params.put("userId", userSession.getUser().id);

      httpClient.get("/favorite/sources/me/top", params, new ApiClient.GetCallback() {

        @Override
        public void onSuccess(String responseText, String message) {

          // Origins come from the sortSourceList field. The callback's second argument, not the
          // body, is forwarded as message.
          List<CollectionOrigin> origins = GsonHelper.fromJsonToken(GsonHelper.getJsonElement(responseText, "sortSourceList"), new TypeToken<ArrayList<CollectionOrigin>>() {
          });

          NotificationCenter.INSTANCE.getObserver(OriginTopListener.class).onSuccess(origins, message);
        }

        @Override
        public void onFailure(int statusCode, String message) {
          NotificationCenter.INSTANCE.getObserver(OriginTopListener.class).onFailure(statusCode, message);
        }

      });

    }

  }

  /**
   * Like loadTopOrigins, but fetches all of the user's sources; pageIndex is fixed at 1 because no
   * page argument is taken.
   */
  public void loadAllOrigins() {
    if (!userSession.isLoggedIn()) {
      NotificationCenter.INSTANCE.getObserver(OriginAllListener.class).onFailure(-1, context.getString(R.string.warn_un_login));
    } else {
      Log.v(TAG, "getAllCollectionOrigin");

      Map<String, String> params = new HashMap<>();
      params.put("pageIndex", "1");
      params.put("userId", userSession.getUser().id);
      httpClient.get("/favorite/sources/me", params, new ApiClient.GetCallback() {
        @Override
        public void onSuccess(String responseText, String message) {

          JsonElement jsonElement = GsonHelper.getJsonElement(responseText, "sortSourceList");
          List<CollectionOrigin> origins = GsonHelper.fromJsonToken(jsonElement, new TypeToken<ArrayList<CollectionOrigin>>() {
          });

          NotificationCenter.INSTANCE.getObserver(OriginAllListener.class).onSuccess(origins, message);
        }

        @Override
        public void onFailure(int statusCode, String message) {
          NotificationCenter.INSTANCE.getObserver(OriginAllListener.class).onFailure(statusCode, message);
        }
      });
    }
  }

  /**
   * Posts a new favorite with the given URL, title, description and space-separated tags; tags
   * must not be null, since createLocalCollection trims it after success.
   */
  public void addFavor(String sourceUrl, String title, String description, String tags) {
    if (!userSession.isLoggedIn()) {
      NotificationCenter.INSTANCE.getObserver(CollectionAddListener.class).onFailure(-1, context.getString(R.string.warn_un_login));
    } else {
      Log.v(TAG, "addFavorNet title:" + title);

      Map<String, String> params = new HashMap<>();
      params.put("userId", userSession.getUser().id);
      params.put("articleUrl", sourceUrl);
      params.put("title", title);
      params.put("description", description);
      params.put("tags", tags);

      httpClient.post("/favorite/addition", params, new ApiClient.PostCallback() {

        @Override
        public void onSuccess(String responseText, String message) {
          // The server's saved record is under the favorite field and supplies the local copy's
          // favorInfo, while the tag list comes from the caller's string rather than the response.
          JsonElement jsonElement = GsonHelper.getJsonElement(responseText, "favorite");
          FavorInfo favorInfo = GsonHelper.fromJsonElement(jsonElement, FavorInfo.class);
          // The entry is put into the cache before notifying, so an observer reading
          // getCollections already finds it at index 0, unless the cache list is null.
          Collection collection = createLocalCollection(favorInfo, tags);
          NotificationCenter.INSTANCE.getObserver(CollectionAddListener.class).onSuccess(collection, message);
        }

        @Override
        public void onFailure(int statusCode, String message) {
          NotificationCenter.INSTANCE.getObserver(CollectionAddListener.class).onFailure(statusCode, message);
        }

      });
    }
  }

  /**
   * A null collection makes this return with no callback at all, so observers waiting on
   * CollectionUpdateListener get nothing.
   */
  public void modifyFavor(final Collection collection, final String title, final String tags) {
    if (collection != null) {
      if (!userSession.isLoggedIn()) {
        NotificationCenter.INSTANCE.getObserver(CollectionUpdateListener.class).onFailure(-1, context.getString(R.string.warn_un_login));
      } else {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userSession.getUser().id);
        // The favorite is addressed by favorInfo.queryId, so collection.favorInfo must be
        // non-null.
        params.put("queryId", collection.favorInfo.queryId);
        params.put("title", title);
        params.put("tags", tags);

        httpClient.post("/favorite/modification", params, new ApiClient.PostCallback() {
          @Override
          public void onSuccess(String responseText, String message) {
            // The cache changes only after the server confirms. updateLocal edits the passed
            // object in place, so the caller's reference and the listener's argument are the same
            // updated Collection.
            Collection updated = updateLocal(collection, title, tags);
            NotificationCenter.INSTANCE.getObserver(CollectionUpdateListener.class).onSuccess(updated, message);
          }

          @Override
          public void onFailure(int statusCode, String message) {
            NotificationCenter.INSTANCE.getObserver(CollectionUpdateListener.class).onFailure(statusCode, message);
          }
        });
      }
    }
  }

  /**
   * Works only for favorites already in the cache. An unknown URL returns without a request or
   * callback, while a known one goes through deleteFavor and its login check.
   */
  public void deleteBySourceUrl(String sourceUrl) {
    Collection collection = collectionCache.findBySourceUrl(sourceUrl);
    if (collection != null) {
      deleteFavor(collection);
    }
  }

  /**
   * collection must be non-null because its queryId is read; nothing changes locally unless the
   * server reports success.
   */
  public void deleteFavor(final Collection collection) {
    if (!userSession.isLoggedIn()) {
      NotificationCenter.INSTANCE.getObserver(CollectionDeleteListener.class).onFailure(-1, context.getString(R.string.warn_un_login));
    } else {
      Map<String, String> params = new HashMap<>();
      params.put("userId", userSession.getUser().id);
      params.put("queryId", collection.favorInfo.queryId);
      httpClient.post("/favorite/deletion", params, new ApiClient.PostCallback() {
        @Override
        public void onSuccess(String responseText, String message) {
          // Removal looks up the cache by favorInfo equality, not by this Collection reference, so
          // an equal entry loaded separately is removed too; only the first match is removed.
          removeLocal(collection.favorInfo);
          NotificationCenter.INSTANCE.getObserver(CollectionDeleteListener.class).onSuccess(message);
        }

        @Override
        public void onFailure(int errorCode, String errorMessage) {
          NotificationCenter.INSTANCE.getObserver(CollectionDeleteListener.class).onFailure(errorCode, errorMessage);
        }
      });
    }
  }

  public void loadFirstPage() {
    // refresh is set to true for the first page without looking at the response.
    loadPage(1, true);
  }

  /**
   * refresh is the caller's flag, forwarded unchanged to the listener. The response is not
   * consulted for it.
   */
  public void loadPage(int pageIndex, final boolean refresh) {
    if (!userSession.isLoggedIn()) {
      NotificationCenter.INSTANCE.getObserver(CollectionPageListener.class).onFailure(-1, context.getString(R.string.warn_un_login));
    } else {
      Map<String, String> params = new HashMap<>();
      params.put("userId", userSession.getUser().id);
      params.put("pageIndex", String.valueOf(pageIndex));

      httpClient.get("/favorite/list/me/by_all", params, new ApiClient.GetCallback() {

        @Override
        public void onFailure(int statusCode, String message) {
          NotificationCenter.INSTANCE.getObserver(CollectionPageListener.class).onFailure(statusCode, message);
        }

        @Override
        public void onSuccess(String responseText, String message) {

          // Every list query reads its items from contentList in the response, and the title, tag
          // and source loads below parse it the same way.
          JsonElement jsonElement = GsonHelper.getJsonElement(responseText, "contentList");
          List<Collection> collections = GsonHelper.fromJsonToken(jsonElement, new TypeToken<ArrayList<Collection>>() {
          });

          // The cache becomes exactly this page for any pageIndex: after loading page 2 it holds
          // only page 2's items, and isFavored sees only those. The same list object goes to the
          // listener, so later cache edits such as addFirst show up in it.
          CollectionManager.this.setCollections(collections);

          NotificationCenter.INSTANCE.getObserver(CollectionPageListener.class).onSuccess(collections, refresh);

        }

      });
    }
  }

  /**
   * Searches the user's favorites by title keyword, one page at a time; results reach only
   * CollectionListLoadListener and leave the cache untouched.
   */
  public void loadByTitle(int pageIndex, String keyword, final boolean refresh) {
    if (!userSession.isLoggedIn()) {
      NotificationCenter.INSTANCE.getObserver(CollectionListLoadListener.class).onFailure(-1, context.getString(R.string.warn_un_login));
    } else {
      Map<String, String> params = new HashMap<>();
      params.put("userId", userSession.getUser().id);
      params.put("title", keyword);
      params.put("pageIndex", String.valueOf(pageIndex));
      httpClient.get("/favorite/list/by_title", params, new ApiClient.GetCallback() {
        @Override
        public void onFailure(int statusCode, String message) {
          NotificationCenter.INSTANCE.getObserver(CollectionListLoadListener.class).onFailure(statusCode, message);
        }

        @Override
        public void onSuccess(String responseText, String message) {
          JsonElement jsonElement = GsonHelper.getJsonElement(responseText, "contentList");
          List<Collection> collections = GsonHelper.fromJsonToken(jsonElement, new TypeToken<ArrayList<Collection>>() {
          });

          NotificationCenter.INSTANCE.getObserver(CollectionListLoadListener.class).onSuccess(collections, refresh);
        }

      });
    }
  }

  /**
   * requestId is echoed on every path, the logged-out failure included, so one
   * CollectionTagListener can tell concurrent tag queries apart.
   */
  public void loadByTag(final int requestId, int pageIndex, String tag, final boolean refresh) {
    if (!userSession.isLoggedIn()) {
      NotificationCenter.INSTANCE.getObserver(CollectionTagListener.class).onFailure(requestId, -1, context.getString(R.string.warn_un_login));
    } else {
      Map<String, String> params = new HashMap<>();
      params.put("userId", userSession.getUser().id);
      params.put("tag", tag);
      params.put("pageIndex", String.valueOf(pageIndex));
      httpClient.get("/favorite/list/me/by_tag", params, new ApiClient.GetCallback() {

        @Override
        public void onFailure(int statusCode, String message) {
          NotificationCenter.INSTANCE.getObserver(CollectionTagListener.class).onFailure(requestId, statusCode, message);
        }

        @Override
        public void onSuccess(String responseText, String message) {

          JsonElement jsonElement = GsonHelper.getJsonElement(responseText, "contentList");
          List<Collection> collections = GsonHelper.fromJsonToken(jsonElement, new TypeToken<ArrayList<Collection>>() {
          });

          NotificationCenter.INSTANCE.getObserver(CollectionTagListener.class).onSuccess(requestId, collections, refresh);
        }

      });
    }
  }

  /**
   * Same as loadByTag but against the others endpoint. Both report to the same
   * CollectionTagListener, so requestId is the only way to tell their results apart.
   */
  public void loadOthersByTag(final int requestId, int pageIndex, String tag, final boolean refresh) {
    if (!userSession.isLoggedIn()) {
      NotificationCenter.INSTANCE.getObserver(CollectionTagListener.class).onFailure(requestId, -1, context.getString(R.string.warn_un_login));
    } else {
      Map<String, String> params = new HashMap<>();
      params.put("userId", userSession.getUser().id);
      params.put("tag", tag);
      params.put("pageIndex", String.valueOf(pageIndex));

      httpClient.get("/favorite/list/others/by_tag", params, new ApiClient.GetCallback() {

        @Override
        public void onFailure(int statusCode, String message) {
          NotificationCenter.INSTANCE.getObserver(CollectionTagListener.class).onFailure(requestId, statusCode, message);
        }

        @Override
        public void onSuccess(String responseText, String message) {
          JsonElement jsonElement = GsonHelper.getJsonElement(responseText, "contentList");
          List<Collection> collections = GsonHelper.fromJsonToken(jsonElement, new TypeToken<ArrayList<Collection>>() {
          });

          NotificationCenter.INSTANCE.getObserver(CollectionTagListener.class).onSuccess(requestId, collections, refresh);
        }

      });
    }
  }

  /**
   * Loads the user's favorites from one source, sending md5Title as the md5Id parameter; the cache
   * is not changed.
   */
  public void loadBySource(final int requestId, int pageIndex, String md5Title, final boolean refresh) {
    if (!userSession.isLoggedIn()) {
      NotificationCenter.INSTANCE.getObserver(CollectionSourceListener.class).onFailure(requestId, -1, context.getString(R.string.warn_un_login));
    } else {
      Map<String, String> params = new HashMap<>();
      params.put("userId", userSession.getUser().id);
      params.put("md5Id", md5Title);
      params.put("pageIndex", String.valueOf(pageIndex));

      httpClient.get("/favorite/list/me/by_source", params, new ApiClient.GetCallback() {

        @Override
        public void onFailure(int statusCode, String message) {
          NotificationCenter.INSTANCE.getObserver(CollectionSourceListener.class).onFailure(requestId, statusCode, message);
        }

        @Override
        public void onSuccess(String responseText, String message) {

          JsonElement jsonElement = GsonHelper.getJsonElement(responseText, "contentList");
          List<Collection> collections = GsonHelper.fromJsonToken(jsonElement, new TypeToken<ArrayList<Collection>>() {
          });

          NotificationCenter.INSTANCE.getObserver(CollectionSourceListener.class).onSuccess(requestId, collections, refresh);
        }

      });
    }
  }

  /**
   * Mirror of loadBySource for the other endpoint. It shares CollectionSourceListener, so callers
   * need distinct requestIds to separate the replies.
   */
  public void loadOthersBySource(final int requestId, int pageIndex, String md5Title, final boolean refresh) {
    if (!userSession.isLoggedIn()) {
      NotificationCenter.INSTANCE.getObserver(CollectionSourceListener.class).onFailure(requestId, -1, context.getString(R.string.warn_un_login));
    } else {
      Map<String, String> params = new HashMap<>();
      params.put("userId", userSession.getUser().id);
      params.put("md5Id", md5Title);
      params.put("pageIndex", String.valueOf(pageIndex));

      httpClient.get("/favorite/list/other/by_source", params, new ApiClient.GetCallback() {

        @Override
        public void onFailure(int statusCode, String message) {
          NotificationCenter.INSTANCE.getObserver(CollectionSourceListener.class).onFailure(requestId, statusCode, message);
        }

        @Override
        public void onSuccess(String responseText, String message) {

          JsonElement jsonElement = GsonHelper.getJsonElement(responseText, "contentList");
          List<Collection> collections = GsonHelper.fromJsonToken(jsonElement, new TypeToken<ArrayList<Collection>>() {
          });

          NotificationCenter.INSTANCE.getObserver(CollectionSourceListener.class).onSuccess(requestId, collections, refresh);
        }

      });
    }
  }

  /**
   * Answers from the cache alone, with no network call, so the result reflects whatever the last
   * page load, add, edit or delete left there.
   */
  public boolean isFavored(String sourceUrl) {
    return collectionCache.findBySourceUrl(sourceUrl) != null;
  }

  public List<Collection> getCollections() {
    return collectionCache.getCollections();
  }

  /**
   * Hands the list itself to the cache, which keeps the reference; loadPage uses this to replace
   * the cache with a fresh page.
   */
  public void setCollections(List<Collection> collections) {
    collectionCache.setCollections(collections);
  }

  /**
   * Builds the local entry from the server's favorInfo and the parsed tags, and puts it at the
   * front of the cache so the newest favorite comes first. The same object is returned for the
   * listener.
   */
  private Collection createLocalCollection(FavorInfo favorInfo, String tags) {
    Collection newCollection = new Collection();
    newCollection.favorInfo = favorInfo;
    newCollection.tagList = parseTags(tags);

    collectionCache.addFirst(newCollection);

    return newCollection;
  }

  /**
   * Trims, then splits on single spaces; whitespace-only input gives null rather than an empty
   * list. Example: "  a b " gives [a, b], while "a  b" gives [a, , b] because the double space
   * leaves an empty entry. The result comes from Arrays.asList, so it is fixed-size, and adding to
   * it throws UnsupportedOperationException.
   */
  private List<String> parseTags(String tags) {
    String tagsTrimed = tags.trim();

    List<String> tagList = null;
    if (!TextUtils.isEmpty(tagsTrimed)) {
      tagList = Arrays.asList(tagsTrimed.split(" "));
    }

    return tagList;
  }

  /**
   * Surrounds each tag with spaces, so [a, b] becomes " a b ", and a list that
   * CollectionUtils.isEmpty accepts gives the empty string. Because parseTags trims first,
   * parseTags(joinTags(list)) gives back a list of non-empty tags that have no inner spaces.
   */
  public String joinTags(List<String> tagList) {
    String tagsString = "";
    if (!CollectionUtils.isEmpty(tagList)) {
      StringBuilder tagBuilder = new StringBuilder();
      tagBuilder.append(" ");
      for (String tg : tagList) {
        tagBuilder.append(tg);
        tagBuilder.append(" ");
      }

      tagsString = tagBuilder.toString();
    }

    return tagsString;
  }

  /**
   * Removes the entry by equality and re-adds the same object at index 0, so an edited favorite
   * moves to the top; if it was not cached, it is simply added. The title and tags are changed on
   * the passed object itself.
   */
  private Collection updateLocal(Collection collection, String title, String tags) {
    if (collection != null) {
      collectionCache.remove(collection);
    }

    collection.favorInfo.title = title;
    collection.tagList = parseTags(tags);

    collectionCache.addFirst(collection);

    return collection;
  }

  /**
   * Drops only the first cached entry whose favorInfo equals info; no match leaves the cache as it
   * is.
   */
  private void removeLocal(FavorInfo info) {
    Collection collection = collectionCache.findByFavorInfo(info);
    if (collection != null) {
      collectionCache.remove(collection);
    }
  }

  /**
   * Returns the hash code of the cached collection list.
   */
  public int collectionsHash() {
    // List.hashCode combines element hashes in order, so moving an entry to the front changes the
    // value even with the same contents. Equal values do not prove the lists are equal.
    return collectionCache.getCollections().hashCode();
  }

  public Collection getCurrent() {
    return collectionCache.getCurrent();
  }

  /**
   * The current collection is stored apart from the list, so clearing or replacing the list leaves
   * it as it was.
   */
  public void setCurrent(Collection collection) {
    collectionCache.setCurrent(collection);
  }

}

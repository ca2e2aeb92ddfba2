/*
 * Checks two things about an Article that Gson builds from one JSON text. Two separate parses of
 * the same text count as one element of a HashSet, and Java serialization carries the nested
 * origin object along with the article.
 */
package com.brabevik.uread.entity;

import static org.junit.Assert.assertEquals;

import com.brabevik.uread.util.GsonHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    /**
     * The fixture has an id, a title and a nested originInfo object. Each parse makes a new
     * instance, so the set test compares two distinct objects.
     */
    private static final String JSON = "{\"articleId\":\"a1\",\"articleTitle\":\"标题\","
            + "\"originInfo\":{\"originId\":\"o1\",\"nickName\":\"码农日报\"}}";

    @Test
    public void articlesWithOneIdAreOneInASet() {
        Set<Article> set = new HashSet<Article>();
        set.add(GsonHelper.fromJson(JSON, Article.class));
        set.add(GsonHelper.fromJson(JSON, Article.class));
        // The size is 1 only if Article's hashCode and equals both treat the two parsed copies as
        // the same element.
        assertEquals(1, set.size());
    }

    @Test
    public void articleWithItsOriginSerializes() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // writeObject fails with NotSerializableException if Article or the type of its originInfo
        // field does not implement Serializable.
        new ObjectOutputStream(bytes).writeObject(GsonHelper.fromJson(JSON, Article.class));
        Article copy = (Article) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // Reading the nickname from the copy shows that the nested origin was written and read
        // back, not left null.
        assertEquals("码农日报", copy.originInfo.nickName);
    }
}

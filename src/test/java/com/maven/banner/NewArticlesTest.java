package com.maven.banner;

import static com.maven.host.Host.feed;
import static com.maven.host.Host.tapDrawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.maven.host.Host;
import com.maven.mavenflip.R;
import com.maven.noticias.NewsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewArticlesTest {

    @Test
    public void bannerOffersAnArticlePublishedWhileReadingAndAddsItOnTop() throws Exception {
        NewsActivity news = Host.startApp();
        tapDrawer(news, "Política");
        assertTrue(Host.waitFor(() -> !feed(news).isEmpty() && feed(news).get(0).getTitle().startsWith("Câmara de Belém"), 10000));

        // The newsroom publishes an article in this section.
        JsonObject data = Host.shippedData();
        // The extra article is a deep copy of the first shipped article with only id, title and
        // timestamp replaced, so every other field stays that of a shipped article.
        JsonObject article = data.getAsJsonArray("articles").get(0).getAsJsonObject().deepCopy();
        article.addProperty("id", 199);
        article.addProperty("title", "Assembleia aprova orçamento de 2025");
        article.addProperty("timestamp", System.currentTimeMillis());
        data.getAsJsonArray("articles").add(article);
        Host.serve(data);
        try {
            TextView banner = news.findViewById(R.id.news_notification);
            // The expected banner text is the count "1" joined directly to the app's nova_noticia
            // string.
            String offer = "1" + news.getString(R.string.nova_noticia);
            assertTrue(Host.waitFor(() -> offer.equals(banner.getText().toString()), 25000));
            banner.performClick();
            assertEquals("Assembleia aprova orçamento de 2025", feed(news).get(0).getTitle());
            // Four entries: the new article on top plus the three the section showed before the
            // tap.
            assertEquals(4, feed(news).size());
        } finally {
            System.clearProperty("backend.data");
        }
    }
}

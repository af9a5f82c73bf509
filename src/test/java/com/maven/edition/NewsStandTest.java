/*
 * Covers the digital-edition newsstand: reaching it from the drawer and opening an edition in
 * WebViewActivity, reaching it from an added menu entry with id 653 and then from the drawer's own
 * entry, and IssuesXmlParser's defaults for a missing or malformed attribute. Private fields of
 * the adapter and of each issue are read by reflection through field, so the checks see the parsed
 * values themselves.
 */
package com.maven.edition;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.maven.host.Host;
import com.maven.mavenflip.R;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.parser.IssuesXmlParser;
import com.maven.mavenflip.view.activity.NewsStandActivity;
import com.maven.noticias.NewsActivity;
import com.maven.noticias.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsStandTest {

    @Test
    public void drawerEntryListsTheEditionsAndOpensOne() throws Exception {
        NewsActivity news = Host.startApp();
        Host.tapDrawer(news, "Edição Digital");

        // Host.follow waits for the drawer tap to request NewsStandActivity and builds it from
        // that intent, throwing if another activity was asked for.
        NewsStandActivity stand = Host.follow(news, NewsStandActivity.class);
        RecyclerView list = stand.findViewById(R.id.newsStandList);
        Host.waitFor(() -> list.getAdapter() != null, 10000);
        // The adapter is waited for before its private issues list is read.
        List<?> issues = (List<?>) field(list.getAdapter(), "issues");
        assertEquals(3, issues.size());
        for (Object issue : issues) {
            // Every issue in the shipped list must carry the code "OLB".
            assertEquals("OLB", field(issue, "cd"));
        }
        // The first issue's date is compared as epoch milliseconds.
        assertEquals(1717988400000L, ((Issue) issues.get(0)).getData());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        WebViewActivity web = Host.follow(stand, WebViewActivity.class);
        assertEquals("http://localhost:8089/edicao/20240610.html",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    // A menu entry 653 opens the newsstand; the drawer's own entry still does after it.
    @Test
    public void entry653AndThenTheEditionEntryOpenTheNewsstand() throws Exception {
        JsonObject data = Host.shippedData();
        // The extra entry is a deep copy of the second shipped menu item with only id and name
        // replaced.
        JsonObject entry = data.getAsJsonArray("menuItems").get(1).getAsJsonObject().deepCopy();
        entry.addProperty("id", 653);
        entry.addProperty("name", "Jornal do dia");
        data.getAsJsonArray("menuItems").add(entry);
        Host.serve(data);
        try {
            NewsActivity news = Host.startApp();
            Host.tapDrawer(news, "Jornal do dia");
            // Following twice checks that after the 653 entry opens the newsstand, the drawer's
            // edition entry still opens it; each follow throws if a different activity starts.
            Host.follow(news, NewsStandActivity.class);
            Host.tapDrawer(news, "Edição Digital");
            Host.follow(news, NewsStandActivity.class);
        } finally {
            System.clearProperty("backend.data");
        }
    }

    // IssueParserHandler: a missing Especial is "N"; a bad dataEpoch zeroes data, dataUpdate and bytes.
    @Test
    public void parserDefaultsEspecialAndZeroesBadNumbers() throws Exception {
        // dataEpoch "ontem" is not a number while dataUpdate "5" and bytes "7" are, yet all three
        // must come out 0; the Edicao element has no Especial attribute.
        String xml = "<Publish><Revista cd=\"R1\"><Edicao titulo=\"x\" dataEpoch=\"ontem\" dataUpdate=\"5\" bytes=\"7\"/>"
                + "</Revista></Publish>";
        List<?> issues = new IssuesXmlParser().parseXml(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        Object issue = issues.get(0);
        assertEquals("R1", field(issue, "cd"));
        assertEquals("N", field(issue, "especial"));
        assertEquals(0L, field(issue, "data"));
        assertEquals(0L, field(issue, "dataUpdate"));
        assertEquals(0L, field(issue, "bytes"));
    }

    /**
     * Only fields declared on the object's own class are found, not inherited ones; primitive
     * values come back boxed, so 0L is compared as a Long.
     */
    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}

/*
 * Calls Wallpaper's two load methods directly against the local server and checks the answers
 * through their callbacks. page turns a flat key and value list into query parameters, runs a
 * paged load, and reduces the first callback to a string of ids and the more flag, or "failed".
 * The first test also shows prepareWallpaper raising a wallpaper's use count on the server, which
 * reorders the most-used sort. The second shows that cacheDetails lets a later load fall back to
 * stored details once the server has stopped.
 */
package com.ralbevo.fullhd.otaku;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What the screens' tests leave out: Wallpaper's pages and one wallpaper, as the server computes them. */
@RunWith(RobolectricTestRunner.class)
public class ServerAnswersTest extends ServerTest {
    Context context = RuntimeEnvironment.getApplication();

    /** The ids of the page Wallpaper.load answers, and whether more follow. */
    String page(int offset, int count, boolean featured, boolean hasMore, String... query) throws InterruptedException {
        Map<String, String> params = new HashMap<>();
        // query is read as key, value pairs, so it needs an even length.
        for (int i = 0; i < query.length; i += 2) params.put(query[i], query[i + 1]);
        List<String> answer = new ArrayList<>();
        new Wallpaper().load(context, offset, count, params, featured, hasMore, new Wallpaper.WallpaperCallback() {
            @Override
            public void onLoaded(List<Wallpaper> wallpapers, boolean more) {
                List<Integer> ids = new ArrayList<>();
                for (Wallpaper wallpaper : wallpapers) ids.add(wallpaper.id);
                answer.add(ids + " " + more);
            }

            @Override
            public void onFailed() {
                answer.add("failed");
            }
        });
        // Only the answer from the first callback is returned.
        Online.waitFor(() -> !answer.isEmpty());
        return answer.get(0);
    }

    @Test
    public void pagesFollowColourSortFeaturedOffsetAndCountedUses() throws Exception {
        assertEquals("[21, 9] true", page(0, 2, false, false, "color", "3", "sort", "most_used"));
        // With hasMore true, the page at offset 2 returns the last two of the four matches, and
        // more becomes false.
        assertEquals("[3, 15] false", page(2, 5, false, true, "color", "3", "sort", "most_used"));
        // after a last page nothing more is asked for
        assertEquals("[] false", page(2, 5, false, false, "color", "3", "sort", "most_used"));
        // The featured flag combined with the best_rated sort gives five wallpapers in rating
        // order.
        assertEquals("[11, 4, 1, 17, 23] false", page(0, 15, true, false, "sort", "best_rated"));

        Wallpaper used = new Wallpaper();
        used.id = 3;
        // Calling prepareWallpaper twice raises the server's use count for id 3, waited for until
        // it reads 10, after which 3 sorts ahead of 9.
        used.prepareWallpaper(context);
        used.prepareWallpaper(context);
        Online.waitFor(() -> OnlineScreensTest.server("api/wallpaper/3").contains("\"uses\":10"));
        assertEquals("[21, 3, 9, 15] false", page(0, 5, false, false, "color", "3", "sort", "most_used"));
    }

    @Test
    public void oneWallpaperFallsBackToItsCachedDetailsOffline() throws Exception {
        Wallpaper[] loaded = new Wallpaper[1];
        new Wallpaper().load(context, 9, wallpaper -> loaded[0] = wallpaper);
        Online.waitFor(() -> loaded[0] != null);
        assertEquals("Sunflower Smile", loaded[0].title);
        // The cached details are what the offline load after server.stop returns, including the
        // resolution.
        loaded[0].cacheDetails(context);

        server.stop();
        loaded[0] = null;
        new Wallpaper().load(context, 9, wallpaper -> loaded[0] = wallpaper);
        Online.waitFor(() -> loaded[0] != null);
        assertEquals("1440 x 2560", loaded[0].getResolution());
    }
}

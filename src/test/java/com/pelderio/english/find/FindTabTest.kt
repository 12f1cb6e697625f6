/*
 * Checks the Find tab for a saved login. openFind starts the app, switches to Find and waits until
 * the song grid has four tiles, the book grid three and the second animation card is shown, so
 * every test calls it first. The tests then read tile texts, tap a tile and inspect the extras of
 * the activity it starts. For songs and animations they also confirm that the view count rose both
 * on screen and in the server's data.
 */
package com.pelderio.english.find

import android.view.View
import android.widget.GridView
import androidx.viewpager.widget.ViewPager
import com.pelderio.english.AppTestBase
import com.pelderio.english.R
import com.pelderio.english.community.view.ActivityDetailActivity
import com.pelderio.english.learn.entity.AnimationDetail
import com.pelderio.english.learn.entity.PicBookDetail
import com.pelderio.english.learn.view.PicBookDetailActivity
import com.pelderio.english.main.view.AudioPlayerActivity
import com.pelderio.english.main.view.MediaPlayerActivity
import com.pelderio.english.main.view.MainActivity
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Issue 12: the Find tab of a tourist, from the app's start on the stand-in server. */
class FindTabTest : AppTestBase() {

    private lateinit var main: MainActivity
    /**
     * Each read looks the grid up again, so it sees the current tiles after a refresh.
     */
    private val songs get() = main.view<GridView>(R.id.gv_find_learn_childsong)
    private val books get() = main.view<GridView>(R.id.gs_pic_book_view)

    private fun openFind() {
        savedLogin("13900000012", "secret12")
        launch()
        main = next(MainActivity::class.java)
        tap(main.view(R.id.rb_tab_main_find))
        waitFor("the Find lists") {
            // Idling 16 ms per poll lets the adapters' posted layouts finish before the child
            // counts are read.
            idleFor(16)
            songs.childCount == 4 && books.childCount == 3 && main.view<View>(R.id.watchAnimationView2).isShown
        }
    }

    /** The extras of the screen the app starts next (the screen itself is another issue's). */
    private fun ballad(id: Int) = server.data()["ballads"].asJsonArray.map { it.asJsonObject }.first { it["id"].asInt == id }

    @Test
    fun findTabShowsListsAndBannerOpensActivity() {
        openFind()
        // The banner's first child is its ViewPager, whose adapter must hold two pages.
        assertEquals(2, (main.view<Banner>(R.id.find_banner).getChildAt(0) as ViewPager).adapter!!.count)
        assertEquals(listOf("Twinkle Twinkle Little Star", "120"), texts(songs.getChildAt(0)))
        assertEquals(listOf("Baa Baa Black Sheep", "77"), texts(songs.getChildAt(3)))
        assertEquals(listOf("好饿的毛毛虫", "棕色的熊"), (0..1).map { texts(books.getChildAt(it))[0] })
        assertTrue(texts(main.view(R.id.watchAnimationView)).containsAll(listOf("小猪佩奇 第一季", "230")))
        assertTrue(texts(main.view(R.id.watchAnimationView2)).containsAll(listOf("超级飞侠", "150")))
        tap(main.view(R.id.find_banner))
        // Tapping the banner must start ActivityDetailActivity with ACTIVITY_ID 1.
        assertEquals(1, started(ActivityDetailActivity::class.java).extras!!.getInt("ACTIVITY_ID"))
    }

    @Test
    fun openSongCountsAView() {
        openFind()
        tap(songs.getChildAt(1))
        val extras = started(AudioPlayerActivity::class.java).extras!!
        // Tile index 1 is passed as position 1, together with the full URL and title lists, so
        // index 1 in each list is the tapped song.
        assertEquals(1, extras.getInt("position"))
        assertTrue((extras.getSerializable("AUDIO_URL_LIST") as List<*>)[1].toString().endsWith("/media/song2.mp3"))
        assertEquals("Old MacDonald Had a Farm", (extras.getSerializable("AUDIO_TITLE_LIST") as List<*>)[1])
        assertTrue(extras.getBoolean("Tourist_login"))
        waitFor("the counted view") { idleFor(16); texts(songs.getChildAt(1)).contains("99") }
        // The tile now reads 99 and ballad 2 stores 99, which ties tile index 1 to ballad id 2 and
        // shows the view was counted on the server.
        assertEquals(99, ballad(2)["bl_see"].asInt)
    }

    @Test
    fun openPictureBook() {
        openFind()
        tap(books.getChildAt(1))
        val extras = started(PicBookDetailActivity::class.java).extras!!
        assertEquals("棕色的熊", extras.getString("PIC_BOOK_TITLE"))
        // The second book's detail must carry four entries in its list.
        assertEquals(4, (extras.getSerializable("PIC_BOOK_DETAIL") as PicBookDetail).list!!.size)
        assertTrue(extras.getBoolean("Tourist_login"))
    }

    @Test
    fun openAnimationCardCountsAView() {
        openFind()
        tap(main.view(R.id.watchAnimationView2))
        val extras = started(MediaPlayerActivity::class.java).extras!!
        // single fails unless the card's detail has exactly one row.
        val row = (extras.getSerializable("AnimationDetail") as AnimationDetail).list!!.single()
        assertTrue(row.al_viedo.endsWith("/media/anim2_1.mp4"))
        assertEquals("超级飞侠", extras.getString("VIDEO_TITLE"))
        assertTrue(extras.getBoolean("Tourist_login") && !extras.getBoolean("LOCAl_URL"))
        // The card read 150 in findTabShowsListsAndBannerOpensActivity; after the tap it must read
        // 151, matching views of animation index 1 on the server.
        waitFor("the counted view") { idleFor(16); texts(main.view(R.id.watchAnimationView2)).contains("151") }
        assertEquals(151, server.data()["animations"].asJsonArray[1].asJsonObject["views"].asInt)
    }
}

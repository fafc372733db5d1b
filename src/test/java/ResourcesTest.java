import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Every sprite archive the game loads parses through PzxSpriteLoader under MicroEmulator. */
public class ResourcesTest {

    /**
     * Each name is loaded as name + ".pzx"; add a name here whenever the game starts loading a new
     * archive.
     */
    private static final String[] ARCHIVES = {
        "game_popup", "common", "game_common", "coin", "game_player", "game_doctor", "game_player_yanggun",
        "game_player_shadow", "game_player_senior", "game_player_mon_1", "game_player_mon_2", "game_player_cat",
        "game_player_head_0", "game_player_head_1", "game_player_head_2", "game_player_head_3", "game_player_head_4",
        "game_player_head_5", "game_player_head_6", "game_player_head_7", "game_player_head_8", "game_player_effect",
        "game_fire", "game_speed", "ui_lab_title", "menu_earth", "game_space", "menu_text", "ui_lab", "earth_room",
        "game_item", "item_ui", "game_ending", "game_circle", "game_repair", "game_cat", "game_avoid", "game_sky",
        "game_land_sky_bg", "game_mon", "game_attack", "game_land", "game_earth"
    };

    @Test
    public void everyArchiveLoadsWithNoImageLeftNull() {
        // On the title screen the loop loads nothing, so the loader's shared state is free.
        Phone.toTitle();
        for (int i = 0; i < ARCHIVES.length; i++) {
            check(ARCHIVES[i]);
        }
        // The sets the game loads after a palette key also need their .mpl map.
        int[][] keys = {{0, 1, 2, 3}, {0, 1}, {0}, {0}};
        // Paired by index with keys: game_circle is loaded once for each of the keys 0 to 3, the
        // others for the keys listed in the same row.
        String[] keyed = {"game_circle", "game_mon", "menu_text", "game_land_sky_bg"};
        for (int i = 0; i < keyed.length; i++) {
            for (int j = 0; j < keys[i].length; j++) {
                // The key must be set before the load, because the loader applies it while
                // decoding.
                PzxSpriteLoader.setPaletteKey(keys[i][j]);
                check(keyed[i]);
            }
        }
    }

    @Test
    public void aCountGetterAndASecondDecodeReadTheHeaderOfTheArchiveJustLoaded() {
        Phone.toTitle();
        SpriteSet set = PzxSpriteLoader.loadSprites("game_popup.pzx");
        // getImageCount reports the most recently loaded archive, so it must be read before any
        // other load.
        assertEquals(set.imageCount, PzxSpriteLoader.getImageCount());
        // With no count asked for, the total is the packed header's own image count.
        Image[] again = PzxSpriteLoader.decodeImages(0, set.imageCount, false);
        assertNotNull(again);
        for (int i = 0; i < again.length; i++) {
            assertNotNull("image " + i, again[i]);
        }
    }

    @Test
    public void aSeparateFileArchiveLoadedWithoutFrameDataReadsItsOwnSequenceFile() {
        Phone.toTitle();
        // Leaves game_popup's header in the loader, so a zero image count below shows that
        // skipframes did not reuse it.
        PzxSpriteLoader.loadSprites("game_popup.pzx");
        // skipframes.pza holds no frames and skipframes.pzf one sequence: one step, image 7 at (9, 3).
        SpriteSet set = PzxSpriteLoader.loadArchive("skipframes.pza", true, false);
        assertEquals("no data file was read", 0, set.imageCount);
        assertEquals(1, set.sequenceCount);
        assertEquals(1, set.sequences[0].count);
        assertEquals(7, set.sequences[0].imageIndices[0]);
        assertEquals(9, set.sequences[0].offsetsX[0]);
        assertEquals(3, set.sequences[0].offsetsY[0]);
    }

    @Test
    public void aLoopCountOfZeroStepsThroughTheAnimationAndRepeats() {
        Phone.toTitle();
        SpriteSet set = PzxSpriteLoader.loadSprites("game_player.pzx");
        // Steps that draw nothing, so the test needs no screen; animation 0 has 17 one-tick steps.
        for (int i = 0; i < set.sequences.length; i++) {
            // A count of zero also keeps the steps from drawing, so stepping needs no Graphics.
            set.sequences[i].count = 0;
        }
        SpriteAnim anim = new SpriteAnim();
        // The last argument is the loop count of zero that the test name refers to.
        PzxSpriteLoader.startSequence(anim, set, 0, true, 0);
        for (int i = 0; i < 3; i++) {
            PzxSpriteLoader.stepSequence(anim, set, 0, 0, 0);
        }
        assertEquals(3, anim.frameIndex);
        // 17 more steps go once round animation 0: (3 + 17) mod 17 = 3.
        for (int i = 0; i < 17; i++) {
            PzxSpriteLoader.stepSequence(anim, set, 0, 0, 0);
        }
        assertEquals("round again", 3, anim.frameIndex);
        // A loop count of zero repeats without end, so no repeat is counted.
        assertEquals(0, anim.repeatCount);
    }

    private static void check(String name) {
        SpriteSet set = PzxSpriteLoader.loadSprites(name + ".pzx");
        assertNotNull(name, set);
        // An archive with no images, frames or sequences counts as failed even when it parses.
        assertTrue(name + " has images", set.imageCount > 0 && set.frameCount > 0 && set.sequenceCount > 0);
        for (int i = 0; i < set.images.length; i++) {
            assertNotNull(name + " image " + i, set.images[i]);
        }
    }
}

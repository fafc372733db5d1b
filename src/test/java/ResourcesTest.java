import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Every sprite archive the game loads parses through PzxSpriteLoader under MicroEmulator. */
public class ResourcesTest {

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
        String[] keyed = {"game_circle", "game_mon", "menu_text", "game_land_sky_bg"};
        for (int i = 0; i < keyed.length; i++) {
            for (int j = 0; j < keys[i].length; j++) {
                PzxSpriteLoader.setXorKey(keys[i][j]);
                check(keyed[i]);
            }
        }
    }

    private static void check(String name) {
        SpriteSet set = PzxSpriteLoader.loadSprites(name + ".pzx");
        assertNotNull(name, set);
        assertTrue(name + " has images", set.imageCount > 0 && set.frameCount > 0 && set.sequenceCount > 0);
        for (int i = 0; i < set.images.length; i++) {
            assertNotNull(name + " image " + i, set.images[i]);
        }
    }
}

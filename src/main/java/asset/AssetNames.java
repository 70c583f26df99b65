/*
 * Name tables whose array positions serve as asset indices across the asset code. AssetCache sizes
 * its atlas, region, nine-patch and font arrays from these lengths, builds load paths from the
 * entries, and ties fixed index numbers to particular positions, so reordering or inserting
 * entries changes which asset every later index refers to.
 */
package asset;

/**
 * Holds only static tables, so it is read directly and never instantiated.
 */
public abstract class AssetNames
{
  /**
   * Unlike the other tables, these entries carry a file extension.
   */
  public static final String[] backgroundNames = { "bg01.jpg", "bg02.jpg", "bg03.jpg", "bg04.jpg", "bg05.jpg", "bg06.jpg", "bg07.jpg"};  
  /**
   * Each name yields two files in data/fonts, for example numbers64 becomes numbers64.png and
   * numbers64.fnt.
   */
  public static final String[] fontNames = { "base", "awards", "numbers64"};
  /**
   * Each name is read as data/<name>.txt. Positions are fixed by index elsewhere: loadNinePatch
   * takes patches from indexes 3, 4 and 5, and loadRegion passes a region name only for indexes 0,
   * 1, 3, 4, 5 and 6, so regions requested for index 2 get a null name.
   */
  public static final String[] atlasFileNames = { "objects", "blocks", "particle", "buttons", "buttons2", "buttons3", "objects2"};
  /**
   * Index 3 is cut from atlas 4 and index 4 from atlas 5, while every other patch comes from atlas
   * 3, so moving entries breaks that pairing.
   */
  public static final String[] ninePatchNames = { "9bar_line.9", "9bar_place9", "9place_goals.9", "9place_bg.9", "9page_back.9"};
  
  /**
   * A name's position is its region index in AssetCache. Several names repeat, such as the three
   * runs of a0 to a9, the second red1, and hedgehog00a and turtle00a; each repeat is its own slot,
   * and because loadRegions takes one atlas index per range, the same name can be resolved from a
   * different atlas for each run. Inserting a name shifts every index after it.
   */
  public static final String[] regionNames  = { "red1","green1","blue1","yellow1","purple1","orange1",
                                                "ledybug_128a","ledybug_128b", "ledybug_128c", "ledybug_128d", 
                                                "ledybug_01_fly", "ledybug_02_fly", "red_ver1","green_ver1","blue_ver1","yellow_ver1","purple_ver1",
                                                "orange_ver1","red_hor1", "green_hor1", "blue_hor1", "yellow_hor1", "purple_hor1","orange_hor1","block_lock",
                                                "block_fill","block2_fill","block3_fill","color_bomb1","line_bomb1", "spider00a","spider00b","spider00c", 
                                                "spider00d", "spider00e", "spider01_walk","spider02_walk","spider03_walk","spider04_walk","ant_00a","ant_00b", 
                                                "ant_00c", "ant_01_walk", "ant_02_walk", "ant_03_walk", "ant_04_walk", "fireball_hor","fireball_ver","light","red2","green2",
                                                "blue2","yellow2","purple2","orange2","red_ver2","green_ver2","blue_ver2","yellow_ver2","purple_ver2","orange_ver2",
                                                "red_hor2", "green_hor2", "blue_hor2", "yellow_hor2", "purple_hor2", "orange_hor2", "color_bomb2", "line_bomb2", "hand",
                                                "crab_border_hor", "crab_border_ver", "block1", "block2",
                                                "block_color1", "block_color3", "block_color2", "basket_color1", "basket_color2", "basket_color3", "basket_nocolor",
                                                "backtop", "back1", "back2", "back3", "back4", "back5", "back6", "back7", "back8",
                                                "bar_line", "basket_color1_small", "basket_color2_small", "basket_color3_small", "ledybug_small", "crab_small", "spider_small",
                                                "ant_small", "turtle_small", "frog_small", "sheep_small", "block_lock_small","block_fill_small",
                                                "block2_fill_small","block3_fill_small","block1_small", "block2_small", "block_color1_small", "block_color3_small", "block_color2_small",
                                                "extra_moves", "hammer", "color_hammer", "hint", "hint_good",
                                                "a0","a1","a2","a3","a4","a5","a6","a7","a8","a9",
                                                "star02_outline", "star02_place_outline", 
                                                "icon_exit", "icon_settings", "icon_help", "icon_sound_on", "icon_sound_off", "icon_music_on", "icon_music_off",
                                                "green1_small", "green2_small", "coin", "icon_back", "icon_info", "icon_mail", "icon_giveme5", "icon_gamepad", "icon_escape",
                                                "check_on1", "check_on2", "check_off1", "check_off2", "equals",
                                                "icon_plus", "btn_sqare", "btn_sqare2", "place_move", "place_bg",
                                                "place_bg90", "title_bg", "dot", "plus", "button_green", "button_red",
                                                "icon_red_cross", "star01_outline", "star01_place_outline", "coins1", "coins2",
                                                "coins3", "banner1", "banner2", "gift_opened", "gift_closed",
                                                "rocket", "icon_video", "del", "ok",
                                                "star02_place", "star02", "lock", "lock_small",
                                                "a0", "a1", "a2", "a3", "a4",
                                                "a5", "a6", "a7", "a8", "a9",
                                                "spring_title", "spring_back", "spring_sel",
                                                "summer_title", "summer_back", "summer_sel",
                                                "autumn_title", "autumn_back", "autumn_sel",
                                                "winter_title", "winter_back", "winter_sel",
                                                "frog_idle", "frog_hit", "frog_anim", "frog_remove",
                                                "sheep01", "sheep02", "sheep03",
                                                "red1", "red2", "green1", "green2", "blue1", "blue2", "yellow1", "yellow2",
                                                "crab00a", "crab00b", "crab00c", "crab00d", "crab00e",
                                                "crab01_walk", "crab02_walk", "crab03_walk", "crab04_walk",
                                                "hedgehog00a", "hedgehog00b", "hedgehog00c", "hedgehog00d", "hedgehog00e",
                                                "hedgehog01_walk", "hedgehog00a", "hedgehog02_walk", "hedgehog00a",
                                                "turtle00a", "turtle00b", "turtle00c", "turtle00d", "turtle00e",
                                                "turtle01_walk", "turtle00a", "turtle02_walk", "turtle00a",
                                                "arrowv", "arrowh",
                                                "a0", "a1", "a2", "a3", "a4", "a5", "a6", "a7", "a8", "a9"
                                           };
}
